/*
 * Lets the user pick one or more demand types from a grid and hands the choice back to the screen
 * that opened it. Comma-separated keys passed in the launch intent preselect entries. The type
 * list comes from a cached AllBean, read on a background thread and bound to the grid on the UI
 * thread. mTypeList holds the current selection: preselection, grid clicks and the confirm button
 * all read or change it. On confirm a PublicDemamdEvent is posted on the default EventBus and the
 * screen closes.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.adapter.GridViewAdapter;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.bean.PublicDemandBean;
import cn.lornevan.geek.event.PublicDemamdEvent;
import cn.lornevan.geek.util.Cache;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.demandtype_activity)
public class DemandTypeActivity extends BaseActivity {


    @ViewById
    TopBar topBar;

    @ViewById
    GridView appTypeGv;

    /**
     * Current selection; holds the same KVBean instances the adapter shows, so a later deselect in
     * the grid can remove a preselected entry by object identity or equals.
     */
    private List<KVBean> mTypeList = new ArrayList<>();

    @AfterViews
    void afterViews() {
        topBar.setTitle("需求类型");
        topBar.setLeftTextBtn("取消");
        topBar.showLeftTextBtn(true);
        topBar.setRightTextBtn("确定");
        topBar.showRightTextBtn(true);
        topBar.setOnClickTopBtnListener(new TopBar.OnClickTopBtnListener() {
            @Override
            public void onClickLeftTextBtn(View v) {
                finish();
            }

            @Override
            public void onClickRightTextBtn(View v) {
                // Confirm is refused with a toast while nothing is selected. Otherwise only the
                // demand types are set on a fresh PublicDemandBean before it is posted.
                if (mTypeList.isEmpty()) {
                    ToastMaster.show(DemandTypeActivity.this, "请选择需求类型");
                } else {
                    PublicDemandBean publicDemandBean = new PublicDemandBean();
                    publicDemandBean.setDemandTypes(mTypeList);
                    EventBus.getDefault().post(new PublicDemamdEvent(publicDemandBean));
                    finish();
                }
            }
        });
        // Called last, after the top bar is wired, so the grid is filled only once the buttons
        // work.
        getFilters();
    }

    /**
     * Runs off the UI thread to read the "allbean.cache" entry. If nothing is cached, showTec is
     * never called and the grid stays empty.
     */
    @Background
    void getFilters() {
        AllBean allBean = (AllBean) Cache.getAsObject("allbean.cache");
        if (allBean != null) {
            showTec(allBean);
        }
    }

    @UiThread
    void showTec(AllBean bean) {
        // Absent when launch got an empty or null value, since launch then adds no extra; isEmpty
        // covers both null and "".
        String defaultTypes = getIntent().getStringExtra("defaultTypes");
        if (!TextUtils.isEmpty(defaultTypes)) {
            // Each cached entry is compared with every token, so "a,b" marks the entries with key
            // a and key b. A key listed twice, as in "a,a", adds the same bean to mTypeList twice.
            String[] types_arr = defaultTypes.split(",");
            for (KVBean kvBean : bean.getFocus_on()) {
                for (String type : types_arr) {
                    if (TextUtils.equals(kvBean.getKey(), type)) {
                        kvBean.setSelected(true);
                        mTypeList.add(kvBean);
                    }
                }
            }
        }
        GridViewAdapter adapter = new GridViewAdapter(this, bean.getFocus_on());
        // The listener trusts the bean's selected flag as it stands when the adapter calls back.
        // If it is set the bean is added, otherwise one matching entry is removed.
        adapter.setOnClickAdapterListener(new GridViewAdapter.OnClickAdapterListener() {
            @Override
            public void onClickAdapter(View view, KVBean kvBean) {
                if (kvBean.isSelected()) {
                    mTypeList.add(kvBean);
                } else {
                    mTypeList.remove(kvBean);
                }
            }
        });
        appTypeGv.setAdapter(adapter);
    }

    /**
     * Puts the extra only for a non-empty value, so showTec sees null and preselects nothing.
     */
    public static void launch(Context context, String defaultTypes) {
        Intent intent = new Intent(context, DemandTypeActivity_.class);
        if (!TextUtils.isEmpty(defaultTypes)) {
            intent.putExtra("defaultTypes", defaultTypes);
        }
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics pair with onPause: every onPageStart/onResume here is matched by
        // onPageEnd/onPause below under the same TAG.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
