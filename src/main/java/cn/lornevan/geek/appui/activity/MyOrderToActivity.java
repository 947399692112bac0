/*
 * Shows the bookings from the bespeak/for_boss endpoint in a pull-to-refresh list, with a per-user
 * cached copy shown while each request runs. afterViews wires both pull gestures and the first
 * load to requestForBossList. Its callback feeds showList, which refills mList in place so the
 * adapter built on that same list sees the change. The cache is read at request start and
 * rewritten on each success, and the loading indicators are cleared when the request finishes.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.adapter.OrderToAdapter;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.YuyueForBossBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.UserUtil;

import com.umeng.analytics.MobclickAgent;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.myorderto_activity)
public class MyOrderToActivity extends BaseActivity {
    @ViewById
    ListView listView;
    @ViewById
    BaseHeaderView pullHeader;
    @ViewById
    BaseFooterView pullFooter;
    @ViewById
    TopBar topBar;
    @ViewById
    TextView emptyView;


    private OrderToAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled, never reassigned.
     */
    private List<YuyueForBossBean> mList = new ArrayList<>();
    /**
     * Lets the blocking loading indicator appear at most once, on the first request while nothing
     * is shown; later refreshes rely on the pull header or footer animation.
     */
    private boolean mFirst = true;

    @AfterViews
    void afterViews() {
        topBar.setTitle("我预约的");
        pullHeader.setOnRefreshListener(new BaseHeaderView.OnRefreshListener() {
            @Override
            public void onRefresh(BaseHeaderView view) {
                requestForBossList();
            }
        });
        // Loading at the footer sends the same full request as a refresh, so its result replaces
        // the list rather than appending to it.
        pullFooter.setOnLoadListener(new BaseFooterView.OnLoadListener() {
            @Override
            public void onLoad(BaseFooterView view) {
                requestForBossList();
            }
        });
        listView.setEmptyView(emptyView);

        adapter = new OrderToAdapter(this, mList);
        listView.setAdapter(adapter);

        requestForBossList();
    }

    private void requestForBossList() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("bespeak/for_boss")
                .setMethod(HttpMethod.POST)
                .setTag(this);
        httpRequest.execute(new EntityCallback<Response<List<YuyueForBossBean>>, List<YuyueForBossBean>>() {
            @Override
            public void onStart() {
                if (mFirst && mList.isEmpty()) {
                    mFirst = false;
                    showLoading();
                }

                // show the cached list while the request is running
                List<YuyueForBossBean> list = (List<YuyueForBossBean>) Cache.getAsObject(getBossListCacheKey());
                // showList accepts null, so a missing or empty cache entry just leaves the list
                // empty and the empty view visible.
                showList(list);
            }

            @Override
            public void onSuccess(Response<List<YuyueForBossBean>> res) {
                showList(res.getData());
                Cache.put(getBossListCacheKey(), res.getData());
            }

            @Override
            public void onFinished() {
                cancelLoading();

                // Either a header refresh or a footer load may have started this request, so each
                // indicator is stopped only if it is running.
                if (pullHeader.isRefreshing()) {
                    pullHeader.stopRefresh();
                }
                if (pullFooter.isLoading()) {
                    pullFooter.stopLoad();
                }
            }
        });
    }

    private void showList(List<YuyueForBossBean> list) {
        // Clearing first means a null or empty response also empties the list instead of leaving
        // old rows.
        mList.clear();

        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    private String getBossListCacheKey() {
        // Keyed by user so accounts on one device keep separate lists; a user id of 42 gives
        // for_boss_list_42.cache.
        return "for_boss_list_" + UserUtil.getUserId() + ".cache";
    }

    public static void launch(Context context) {
        // Targets the AndroidAnnotations subclass, since it is the one that injects the @ViewById
        // fields and calls afterViews.
        Intent intent = new Intent(context, MyOrderToActivity_.class);
        context.startActivity(intent);
    }

    /**
     * 用于数据分析
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * 用于数据分析
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
