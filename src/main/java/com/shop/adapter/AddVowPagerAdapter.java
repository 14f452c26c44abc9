/*
 * Supplies one AddVowChildFragment per VType and uses the type names as page titles. Fragments the
 * pager destroys are cleared and pooled in dFragments. getItem reuses the oldest pooled fragment
 * if it is no longer added, and creates a new one otherwise.
 */
package com.shop.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.shop.bean.VType;
import com.shop.view.AddVowChildFragment;

import java.util.ArrayList;

public class AddVowPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<VType> vTypes;
    private ArrayList<AddVowChildFragment> dFragments = new ArrayList<>();

    public AddVowPagerAdapter(ArrayList<VType> types , FragmentManager fm) {
        super(fm);
        vTypes = types;
    }

    @Override
    public Fragment getItem(int position) {
        AddVowChildFragment fragment = null;
        // Only the head of the pool is checked. An attached fragment cannot back a second page, so
        // in that case a new one is made and the pool stays as it is.
        if(dFragments.size() > 0){
            AddVowChildFragment oldFragment = dFragments.get(0);
            if(oldFragment.isAdded()){
                fragment = new AddVowChildFragment();
                fragment.setData(vTypes.get(position));
            }else {
                fragment = oldFragment;
                fragment.setData(vTypes.get(position));
                // The fragment is removed from the pool so it cannot be handed out again while it
                // backs this page.
                dFragments.remove(0);
            }
        }else {
            fragment = new AddVowChildFragment();
            fragment.setData(vTypes.get(position));
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        AddVowChildFragment destoryFragment = (AddVowChildFragment) object;
        // Cleared before pooling so it holds none of the old page's data until getItem calls
        // setData for its next page.
        destoryFragment.clear();
        dFragments.add(destoryFragment);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return vTypes.get(position).getSname();
    }

    @Override
    public int getCount() {
        return vTypes.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
        // keeping existing fragments.
        return POSITION_NONE;
    }
}
