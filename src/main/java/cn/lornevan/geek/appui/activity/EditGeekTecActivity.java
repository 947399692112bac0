/*
 * Edits a user's chosen technical languages and focus areas on two checkable grids and returns the
 * result through the event bus. A caller starts it with launch, which packs the current choices as
 * JSON extras. afterViews parses them into the default lists, then getFilters loads the full
 * option set from the cache on a background thread. showFilters runs on the UI thread: it
 * pre-selects options whose value matches a default and seeds mTecList and mTypeList, which the
 * grid click listeners then keep in step. save posts both lists and closes only when at least one
 * language is chosen.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.adapter.GridViewAdapter;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.InScrollViewGridView;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.event.EditGeekEvent;
import cn.lornevan.geek.util.Cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.editgeektec_activity)
public class EditGeekTecActivity extends BaseActivity {
    /**
     * Choices passed in by the caller and parsed from JSON; they stay null when the extra is
     * absent or empty, which skips pre-selection in showFilters.
     */
    private List<KVBean> mDefaultTecList;
    private List<KVBean> mDefaultTypeList;
    /**
     * Current choices, filled first from matches against the defaults and then kept in sync by
     * grid clicks; save posts both as they stand.
     */
    private List<KVBean> mTypeList = new ArrayList<>();
    private List<KVBean> mTecList = new ArrayList<>();

    @ViewById
    TopBar topBar;
    @ViewById
    InScrollViewGridView gridView;
    @ViewById
    InScrollViewGridView typeGridView;

    @AfterViews
    void afterViews() {
        topBar.setTitle("技术语言");
        topBar.setLeftTextBtn("取消");
        topBar.showLeftTextBtn(true);
        topBar.setRightTextBtn("保存");
        topBar.showRightTextBtn(true);
        topBar.setOnClickTopBtnListener(new TopBar.OnClickTopBtnListener() {
            @Override
            public void onClickLeftTextBtn(View view) {
                finish();
            }

            @Override
            public void onClickRightTextBtn(View view) {
                save();
            }
        });
        if (getIntent() != null) {
            String tecs = getIntent().getStringExtra("tecs");
            if (!TextUtils.isEmpty(tecs)) {
                // The anonymous TypeToken subclass keeps the generic List<KVBean> type, so Gson
                // builds KVBean elements.
                mDefaultTecList = new Gson().fromJson(tecs, new TypeToken<List<KVBean>>() {
                }.getType());
            }
            String types = getIntent().getStringExtra("types");
            if (!TextUtils.isEmpty(types)) {
                mDefaultTypeList = new Gson().fromJson(types, new TypeToken<List<KVBean>>() {
                }.getType());
            }
        }
        getFilters();
    }

    /**
     * Reads the cached option set off the UI thread. On a cache miss nothing is shown, both grids
     * stay empty, and save keeps rejecting because mTecList can only be filled from options.
     */
    @Background
    void getFilters() {
        String key = "allbean.cache";
        AllBean allBean = (AllBean)Cache.getAsObject(key);
        Log.e("","allBean="+allBean);
        if (allBean!=null)
            showFilters(allBean);
    }

    /**
     * Options are matched by value only. Each match marks the option object itself selected and
     * adds that same object to the list, so the grid renders it checked and a later click refers
     * to the very object already held. A default value listed twice is added twice.
     */
    @UiThread
    void showFilters(AllBean res) {
        if (mDefaultTecList != null && !mDefaultTecList.isEmpty()) {
            List<KVBean> filters = res.getTechnical_language();
            for (KVBean filter : filters) {
                for (KVBean defaultTec : mDefaultTecList) {
                    if (TextUtils.equals(filter.getValue(), defaultTec.getValue())) {
                        filter.setSelected(true);
                        mTecList.add(filter);
                    }
                }
            }
        }

        if (mDefaultTypeList != null && !mDefaultTypeList.isEmpty()) {
            List<KVBean> filters = res.getFocus_on();
            for (KVBean filter : filters) {
                for (KVBean defaultType : mDefaultTypeList) {
                    if (TextUtils.equals(filter.getValue(), defaultType.getValue())) {
                        filter.setSelected(true);
                        mTypeList.add(filter);
                    }
                }
            }
        }
        GridViewAdapter adapter = new GridViewAdapter(this, res.getTechnical_language());
        // Adds or removes the item according to its current selected flag, so this list mirrors
        // what the grid shows.
        adapter.setOnClickAdapterListener(new GridViewAdapter.OnClickAdapterListener() {
            @Override
            public void onClickAdapter(View view, KVBean kvBean) {
                if (kvBean.isSelected()) {
                    mTecList.add(kvBean);
                } else {
                    mTecList.remove(kvBean);
                }
            }
        });
        gridView.setAdapter(adapter);
        GridViewAdapter typeAdapter = new GridViewAdapter(this, res.getFocus_on());
        typeAdapter.setOnClickAdapterListener(new GridViewAdapter.OnClickAdapterListener() {
            @Override
            public void onClickAdapter(View view, KVBean kvBean) {
                if (kvBean.isSelected()) {
                    mTypeList.add(kvBean);
                } else {
                    mTypeList.remove(kvBean);
                }
            }
        });
        typeGridView.setAdapter(typeAdapter);
    }

    private void save() {
        // Only the language list must be non-empty; an empty focus list is posted as it is.
        if (mTecList.isEmpty()) {
            ToastMaster.show(this, "请选择技术语言！");
            return;
        }
        EventBus.getDefault().post(new EditGeekEvent(mTecList, mTypeList));
        finish();
    }

    /**
     * A null or empty list is left out of the intent, so that grid opens with nothing
     * pre-selected.
     */
    public static void launch(Context context, List<KVBean> tecList,List<KVBean> typeList) {
        Intent i = new Intent(context, EditGeekTecActivity_.class);
        if (tecList != null && !tecList.isEmpty()) {
            String tecs = new Gson().toJson(tecList);
            i.putExtra("tecs", tecs);
        }
        if(typeList != null && !typeList.isEmpty()){
            String types = new Gson().toJson(typeList);
            i.putExtra("types", types);
        }
        context.startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-level analytics timing under TAG; onPause ends the same page.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
