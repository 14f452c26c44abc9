/*
 * Supplies one SYChildFragment page for each Terrace in the given list, and takes the page count
 * and titles from that same list. Fragments passed to destroyItem go into a reuse queue. getItem
 * takes the head of that queue when it is no longer attached and binds it to the new position's
 * Terrace, so a few fragment objects get rebound instead of new ones being made. getItemPosition
 * answers POSITION_NONE, so after notifyDataSetChanged every page is rebuilt through getItem.
 */
package com.share.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.share.bean.Terrace;
import com.share.view.SYChildFragment;

import java.util.ArrayList;

//适配器
public class SYPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, not copied, so later changes to the caller's list change getCount and the
     * titles.
     */
    private ArrayList<Terrace> mTerraces;
    //已销毁、可复用的页面
    private ArrayList<SYChildFragment> dFragments = new ArrayList<>();

    public SYPageAdapter(ArrayList<Terrace> terraces, FragmentManager fm){
        super(fm);
        mTerraces = terraces;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if(dFragments.size()>0) {
            SYChildFragment child = dFragments.get(0);
            // A queued fragment can still be added to the manager. Then a fresh fragment is built
            // and the queued one stays at the head, to be tried again on the next call.
            if(child.isAdded()) {
                child = new SYChildFragment();
                child.setData(mTerraces.get(position));
            }else {
                child.setData(mTerraces.get(position));
                // The fragment leaves the queue only when it is reused, so the same instance is
                // never handed out for two pages.
                dFragments.remove(0);
            }
            fragment = child;
        }else {
            SYChildFragment child = new SYChildFragment();
            child.setData(mTerraces.get(position));
            fragment = child;
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The cast holds because getItem only ever returns SYChildFragment instances.
        SYChildFragment destoryFragment = (SYChildFragment) object;
        dFragments.add(destoryFragment);
    }
    @Override
    public int getCount() {
        return mTerraces.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTerraces.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
