/*
 * Picks technical languages from a cached list and returns them through EventBus. afterViews wires
 * cancel and confirm, then getFilters reads "allbean.cache" on a background thread. If the cache
 * is present, showTec runs on the UI thread, preselects entries whose keys are in the
 * comma-separated defaultTecs extra, and binds a GridViewAdapter. mTecList is filled by
 * preselection and by grid clicks, and is read by confirm. Confirm refuses an empty list;
 * otherwise it posts a PublicDemamdEvent with the list and finishes.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * Description : 技术语言
 */
@EActivity(R.layout.demandtec_activity)
public class DemandTecActivity extends BaseActivity {

    @ViewById TopBar topBar;
    @ViewById
    GridView appTypeGv;

    /**
     * Holds the same KVBean objects the grid shows, so remove(tecObj) finds the selected entry.
     */
    private List<KVBean> mTecList = new ArrayList<>();

    @AfterViews
    void afterViews() {
        topBar.setTitle("技术语言");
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
                // If the cache was missing, the list stays empty and confirm can only show this
                // toast.
                if (mTecList.isEmpty()) {
                    ToastMaster.show(DemandTecActivity.this, "请选择技术语言");
                    return;
                }
                PublicDemandBean publicDemandBean = new PublicDemandBean();
                publicDemandBean.setDemandTecs(mTecList);

                EventBus.getDefault().post(new PublicDemamdEvent(publicDemandBean));

                finish();
            }
        });

        getFilters();
    }

    /**
     * The cache is read off the main thread; if it is null, the grid never gets an adapter.
     */
    @Background
    void getFilters() {
        //本地获取
        AllBean allBean = (AllBean) Cache.getAsObject("allbean.cache");
        Log.e("","allBean="+allBean);
        if (allBean != null) {
            showTec(allBean);
        }
    }

    /**
     * With defaultTecs "a,b", each technical_language entry whose key is "a" or "b" is marked
     * selected and added to mTecList before the adapter is built. Keys are compared, not display
     * labels.
     */
    @UiThread
    void showTec(AllBean allBean) {
        String defaultTecs = getIntent().getStringExtra("defaultTecs");
        Log.e("","defaultTecs="+defaultTecs);
        if (!TextUtils.isEmpty(defaultTecs)) {
            String[] defaultArr = defaultTecs.split(",");
            for (KVBean kvBean : allBean.getTechnical_language()) {
                for (String value : defaultArr) {
                    if (TextUtils.equals(kvBean.getKey(), value)) {
                        kvBean.setSelected(true);
                        mTecList.add(kvBean);
                    }
                }
            }
        }
        final GridViewAdapter adapter = new GridViewAdapter(this, allBean.getTechnical_language());
        // The callback reads tecObj.isSelected() as the new state, adding the bean when it is
        // selected and removing it when it is not.
        adapter.setOnClickAdapterListener(new GridViewAdapter.OnClickAdapterListener() {
            @Override
            public void onClickAdapter(View view, KVBean tecObj) {
                if (tecObj.isSelected()) {
                    mTecList.add(tecObj);
                } else {
                    mTecList.remove(tecObj);
                }
            }
        });

        appTypeGv.setAdapter(adapter);
    }

    /**
     * An empty default is left out, so showTec preselects nothing.
     */
    public static void launch(Context context, String defaultTecs) {
        Intent intent = new Intent(context, DemandTecActivity_.class);
        if (!TextUtils.isEmpty(defaultTecs)) {
            intent.putExtra("defaultTecs", defaultTecs);
        }
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired with onPageEnd in onPause.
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
