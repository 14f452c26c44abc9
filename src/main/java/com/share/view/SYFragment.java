/*
 * Home screen that fetches the category ("Terrace") list once, shows the chosen categories as
 * ViewPager tabs under a TabTipStripIndicator, and offers a slide-down panel to edit which
 * categories are tabs. onEnd splits the reply into all (items with mnum above zero, offered in the
 * add grid) and recommends (the tabs), choosing tabs from the saved "s_type" preference or,
 * without one, from each item's recommend flag. Edits go into the tempRecommends copy. The confirm
 * button copies it into recommends and sets change, and sava then writes the tab ids to
 * preferences. onBack and setMsgCount serve the host activity.
 */
package com.share.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.activity.AddTerraceActivity;
import com.share.activity.LoginActivity;
import com.share.activity.MessageActivity;
import com.share.activity.SearchActivity;
import com.share.activity.ShareApplication;
import com.share.adapter.PublishTerraceAdapter;
import com.share.adapter.SYPageAdapter;
import com.share.bean.HttpObject;
import com.share.bean.Terrace;
import com.share.util.NetUtil;
import com.share.util.ToastUtil;
import com.util.MAnimUtil;
import com.util.MObjectNetWorkUtil;
import com.util.MUtil;

import java.util.ArrayList;

public class SYFragment extends Fragment implements MObjectNetWorkUtil.OnDataLoadEndListener, View.OnClickListener {
    private View mView;
    private TabTipStripIndicator mTabTipStripIndicator;
    private ViewPager mViewPager;
    private TextView tv_loading;
    private GridView mGridView;
    private ImageView img_open, img_msg;
    private RelativeLayout rl_search;
    private LinearLayout lay_type_bg;
    private Button btn_add, btn_sure;
    private GridView gv_dh;
    private TextView tv_msg_count;
    private LinearLayout lay_types;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is reused. It is removed from its old parent before being returned, since it may
        // still be attached there.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }
        // Inflated with a null parent; the container is not used.
        mView = inflater.inflate(R.layout.layout_sy, null);
        mTabTipStripIndicator = (TabTipStripIndicator) mView.findViewById(R.id.ls_ttsi_title);
        mViewPager = (ViewPager) mView.findViewById(R.id.ls_vp_content);
        tv_loading = (TextView) mView.findViewById(R.id.ls_tv_content);
        mGridView = (GridView) mView.findViewById(R.id.ls_gv_types);
        img_open = (ImageView) mView.findViewById(R.id.ls_img_open);
        rl_search = (RelativeLayout) mView.findViewById(R.id.ls_rl_search);
        btn_add = (Button) mView.findViewById(R.id.ls_btn_add_terrace);
        btn_sure = (Button) mView.findViewById(R.id.ls_btn_sure);
        gv_dh = (GridView) mView.findViewById(R.id.ls_gv_dh);
        img_msg = (ImageView) mView.findViewById(R.id.ls_img_msg);
        tv_msg_count = (TextView) mView.findViewById(R.id.ls_tv_msg);
        lay_type_bg = (LinearLayout) mView.findViewById(R.id.ls_ll_types);
        lay_types = (LinearLayout) mView.findViewById(R.id.lsy_lay_type);
        lay_type_bg.setOnClickListener(this);
        img_open.setOnClickListener(this);
        rl_search.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        img_msg.setOnClickListener(this);
        // Called only after every view is found, since a failed load writes to tv_loading through
        // showError.
        load();
        return mView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void showError(String msg) {
        tv_loading.setText(msg);
        tv_loading.setVisibility(View.VISIBLE);
    }

    private void load() {
        // When offline, the error is shown and no request is made; otherwise the reply arrives in
        // onEnd.
        if (!MUtil.isNetworkConnected(getContext())) {
            showError("网络出现问题");
        } else {
            NetUtil.getI(getContext()).getType(new TypeToken<HttpObject<ArrayList<Terrace>>>() {
            }.getType(), this);
        }
    }


    ArrayList<Terrace> tempRecommends = null;
    ArrayList<Terrace> recommends = new ArrayList<>();
    SYPageAdapter syPageAdapter;

    boolean change = false;

    @Override
    public void onEnd(Object object) {
        // Null, a non-HttpObject and state -1 show an error; any other state is treated as
        // success.
        if (object == null) {
            showError("类型获取失败");
        } else if (!(object instanceof HttpObject)) {
            showError("类型获取失败");
        } else {
            HttpObject<ArrayList<Terrace>> types = (HttpObject<ArrayList<Terrace>>) object;
            if (types.getmState() == -1) {
                showError(types.getmTip());
            } else {
                ShareApplication application = (ShareApplication) getActivity().getApplication();
                tv_loading.setVisibility(View.GONE);
                ArrayList<Terrace> netAll = types.getmObj();
                ArrayList<Terrace> all = new ArrayList<Terrace>();
                //处理数据
                String sava = getContext().getSharedPreferences("share", Context.MODE_PRIVATE).getString("s_type", "");
                // With a saved string, an item with mnum above zero becomes a tab only if its
                // wrapped id was saved, and an item with mnum zero or below always becomes a tab.
                // Without one, the recommend flag of 1 decides.
                for (Terrace t : netAll) {
                    if (t.getMnum()>0){
                        all.add(t);
                    }
                    if (!sava.equals("")) {
                        String tid = "a" + t.getId() + "z";
                        if (t.getMnum()>0 && !sava.contains(tid)) {
                            continue;
                        }
                        recommends.add(t);
                    } else if (t.getRecommend() == 1) {
                        recommends.add(t);
                    }
                }
                //处理完
                application.setTerraces(all);
                // A shallow copy, so edits in the panel leave the pager's list untouched until the
                // confirm button is pressed.
                tempRecommends = (ArrayList<Terrace>) recommends.clone();
                final PublishTerraceAdapter recommendAdapter = new PublishTerraceAdapter(getContext(), tempRecommends);
                recommendAdapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal is refused at three tabs or fewer, so at least three stay, and
                        // items with mnum below zero cannot be removed.
                        if (tempRecommends.size() <= 3) {
                            ToastUtil.getI(getContext()).show(ToastUtil.ERR, "不得低于三个导航");
                            return;
                        }
                        PublishTerraceAdapter.Item item = (PublishTerraceAdapter.Item) view.getTag();
                        if (item.terrace.getMnum()<0){
                            ToastUtil.getI(getContext()).show(ToastUtil.ERR,"不可删除");
                            return;
                        }
                        tempRecommends.remove(item.terrace);
                        recommendAdapter.notifyDataSetChanged();
                    }
                });
                gv_dh.setAdapter(recommendAdapter);
                // The pager adapter holds recommends itself, which the confirm button refills in
                // place.
                syPageAdapter = new SYPageAdapter(recommends, getFragmentManager());
                mViewPager.setAdapter(syPageAdapter);
                final PublishTerraceAdapter allAdapter = new PublishTerraceAdapter(getContext(), all);
                allAdapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PublishTerraceAdapter.Item item = (PublishTerraceAdapter.Item) view.getTag();
                        // Adding refuses a category already in the tabs and a ninth tab.
                        if (tempRecommends.contains(item.terrace)) {
                            ToastUtil.getI(getContext()).show(ToastUtil.ERR, "当前导航已存在");
                            return;
                        } else if (tempRecommends.size() >= 8) {
                            ToastUtil.getI(getContext()).show(ToastUtil.ERR, "导航栏不能超过8个");
                            return;
                        }
                        tempRecommends.add(item.terrace);
                        recommendAdapter.notifyDataSetChanged();
                    }
                });
                mGridView.setAdapter(allAdapter);
                mTabTipStripIndicator.setViewPager(mViewPager);
            }
        }
    }

    /**
     * Writes the tabs whose mnum is above zero as a comma-separated list of wrapped ids: tabs with
     * ids 12 and 7 give "a12z,a7z". Tabs with mnum zero or below are left out because onEnd adds
     * them whenever a saved string exists. If the result is empty, the next load falls back to the
     * recommend flags. Nothing is written unless the confirm button was used.
     */
    public void sava() {
        if (change) {
            String sava = "";
            for (Terrace t : recommends) {
                if (t.getMnum()>0) {
                    if (sava.equals("")) {
                        sava += "a" + t.getId() + "z";
                    } else {
                        sava += ",a" + t.getId() + "z";
                    }
                }
            }
            SharedPreferences sp = getContext().getSharedPreferences("share", Context.MODE_PRIVATE);
            // commit writes synchronously, so the value is stored when this returns.
            sp.edit().putString("s_type", sava).commit();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ls_img_open:
                // The backdrop's visibility is the panel's open state. Closing slides the panel up
                // and fades the backdrop before hiding it as INVISIBLE; opening does the reverse.
                if (lay_type_bg.getVisibility() == View.VISIBLE) {
                    lay_types.startAnimation(MAnimUtil.getInstant(getContext()).getTranApaleAnim(0, 0, 0, -1, 1, 0, 400));
                    lay_type_bg.startAnimation(MAnimUtil.getInstant(getContext()).getApaleAnim(1, 0, 400));
                    lay_type_bg.setVisibility(View.INVISIBLE);
                } else {
                    lay_types.startAnimation(MAnimUtil.getInstant(getContext()).getTranApaleAnim(0, 0, -1, 0, 0, 1, 400));
                    lay_type_bg.setVisibility(View.VISIBLE);
                    lay_type_bg.startAnimation(MAnimUtil.getInstant(getContext()).getApaleAnim(0, 1, 400));
                }
                break;
            // Adding a category needs a logged-in user; otherwise login is started from the
            // activity with request code 1001.
            case R.id.ls_btn_add_terrace:
                ShareApplication applications = (ShareApplication) getActivity().getApplication();
                if (applications.getLoginUser() != null) {
                    startActivity(new Intent(getContext(), AddTerraceActivity.class));
                } else {
                    getActivity().startActivityForResult(new Intent(getContext(), LoginActivity.class), 1001);
                }
                break;
            case R.id.ls_btn_sure:
                // Closes the panel first. Then, only if the editor list exists and is non-empty,
                // the pager jumps to the first tab without animation before its list is replaced
                // and the pager and indicator are refreshed.
                img_open.performClick();
                if (tempRecommends != null && tempRecommends.size() > 0) {
                    mViewPager.setCurrentItem(0, false);
                    recommends.clear();
                    recommends.addAll(tempRecommends);
                    syPageAdapter.notifyDataSetChanged();
                    mTabTipStripIndicator.notifyDataSetChanged();
                    change = true;
                }
                break;
            case R.id.ls_img_msg:
                ShareApplication application = (ShareApplication) getActivity().getApplication();
                if (application.getLoginUser() != null) {
                    startActivity(new Intent(getContext(), MessageActivity.class));
                } else {
                    getActivity().startActivityForResult(new Intent(getContext(), LoginActivity.class), 1001);
                }
                break;
            // Tapping the backdrop closes the panel like the toggle icon does.
            case R.id.ls_ll_types:
                img_open.performClick();
                break;
            case R.id.ls_rl_search:
                getActivity().startActivityForResult(new Intent(getContext(), SearchActivity.class), 1001);
                break;
        }
    }

    /**
     * Returns false when back was used to close the panel, and true when the caller may handle
     * back itself.
     */
    public boolean onBack() {
        if (lay_type_bg.getVisibility() == View.VISIBLE) {
            img_open.performClick();
            return false;
        }
        return true;
    }

    /**
     * Last count shown. Views change only when the count differs, so a first call with 0 leaves
     * the badge at its layout visibility; a count of 0 or below hides it.
     */
    public int bcount = 0;

    public void setMsgCount(int count) {
        if (bcount != count) {
            bcount = count;
            if (count > 0) {
                tv_msg_count.setVisibility(View.VISIBLE);
                tv_msg_count.setText(count + "");
            } else {
                tv_msg_count.setVisibility(View.INVISIBLE);
            }
        }
    }
}
