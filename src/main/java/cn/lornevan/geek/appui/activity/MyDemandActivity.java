/*
 * Fetches the user's demand from demand/info and shows its title, description and a row of tags.
 * Tags come from the comma-separated key lists in focus_on and technical_language. Each key is
 * looked up in an AllBean read from the cache under "allbean.cache" to get its display text. The
 * content, tips and modify button stay invisible until a non-null demand arrives; the button then
 * opens PublishDemandActivity with that demand.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.DemandBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.Cache;

import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 需求，打标签
 */
@EActivity(R.layout.mydemand_activity)
public class MyDemandActivity extends BaseActivity {
    @ViewById
    TopBar topBar;
    @ViewById
    LinearLayout contentLayout, tipsLayout;
    @ViewById
    TextView demandTitleTv;
    @ViewById
    TextView appTypeTv;
    @ViewById
    TextView desTv;
    @ViewById
    Button modifyBtn;
    @ViewById
    TagListView tagview;

    /**
     * The last demand from the server, passed on by the modify button. It is null until a response
     * with data arrives.
     */
    private DemandBean mDemandBean;
    private AllBean mAllBean;
    private List<Tag> tagList = new ArrayList<>();

    @Click
    void modifyBtn() {
        // The button becomes visible only in showDemand after a non-null demand, so it cannot be
        // clicked before that.
        PublishDemandActivity.launch(this, mDemandBean);
    }

    @AfterViews
    void afterViews() {
        topBar.setTitle("我的需求");
        contentLayout.setVisibility(View.INVISIBLE);
        tipsLayout.setVisibility(View.INVISIBLE);
        modifyBtn.setVisibility(View.INVISIBLE);

        //关注领域，编程语言标签处理
        mAllBean = (AllBean)Cache.getAsObject("allbean.cache");
        requestDemand();
    }

    //请求需求
    public void requestDemand() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("demand/info").
                setMethod(HttpMethod.POST).
                setTag(this);

        httpRequest.execute(new EntityCallback<Response<DemandBean>, DemandBean>() {
            @Override
            public void onStart() {
                // The loading view is shown on every call and cancelled in onFinished whether or
                // not the request succeeded.
                showLoading();
            }

            @Override
            public void onSuccess(Response<DemandBean> res) {
                mDemandBean = res.getData();
                showDemand(mDemandBean);
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }

    private void showDemand(DemandBean demandBean) {
        // A null demand leaves the screen as afterViews set it up, with content, tips and button
        // all invisible.
        if (demandBean != null) {
             demandTitleTv.setText(demandBean.getTitle());
             desTv.setText(demandBean.getDemand_desc());

            // Cleared first so that a repeated request does not stack tags from the previous
            // response.
            tagList.clear();
            // Read again while it is null: App's param/all may not have answered yet. Without it
            // no tags are shown.
            if (mAllBean == null) {
                mAllBean = (AllBean) Cache.getAsObject("allbean.cache");
            }
            //设置关注领域
            if (!TextUtils.isEmpty(demandBean.getFocus_on()) && mAllBean != null) {
                // Keys are split on commas without trimming. For example, "a, b" yields " b",
                // which matches no lookup key and is dropped.
                String[] keyFocusArr = demandBean.getFocus_on().split(",");
                for (String key : keyFocusArr) {
                    // The inner loop stops at the first lookup entry whose key matches. A key with
                    // no match adds no tag, and a key repeated in the demand adds its tag twice.
                    for (KVBean value : mAllBean.getFocus_on()) {
                        if (TextUtils.equals(value.getKey(), key)){
                            Tag tagFocus = new Tag();
                            tagFocus.setTitle(value.getValue());
                            tagFocus.setChecked(false);
                            tagList.add(tagFocus);
                            break;
                        }
                    }
                }
                // Shows the focus tags at once; if languages follow, the list is set again with
                // both kinds.
                tagview.setTags(tagList);
            }

            //设置编程语言
            if (!TextUtils.isEmpty(demandBean.getTechnical_language()) && mAllBean != null) {
                String[] keyLangArr = demandBean.getTechnical_language().split(",");
                for (String key : keyLangArr) {
                    for (KVBean value : mAllBean.getTechnical_language()) {
                        if (TextUtils.equals(value.getKey(), key)) {
                            Tag tagFocus = new Tag();
                            tagFocus.setTitle(value.getValue());
                            tagFocus.setChecked(false);
                            tagList.add(tagFocus);
                            break;
                        }
                    }
                }
                // Focus tags come first, then languages. If both strings are empty, or AllBean is
                // absent, setTags is not called.
                tagview.setTags(tagList);
            }

            contentLayout.setVisibility(View.VISIBLE);
            tipsLayout.setVisibility(View.VISIBLE);
            modifyBtn.setVisibility(View.VISIBLE);
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyDemandActivity_.class);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics use TAG from BaseActivity; onPageEnd in onPause closes the same page.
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
