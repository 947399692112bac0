/*
 * Lists the bespeak entries that bespeak/for_geek returns for the current user and keeps the last
 * answer in a per-user cache. Each request first fills the list from that cache in onStart. On
 * success it replaces the list with the server data and stores that data back. There is no paging:
 * pull-to-refresh and load-more repeat the same request, and onFinished stops whichever gesture is
 * running.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.adapter.OrderFromAdapter;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.YuyueForGeekBean;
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

@EActivity(R.layout.myorderfrom_activity)
public class MyOrderFromActivity extends BaseActivity {
    public static final String CACHE_KEY_FOR_GEEK_LIST = "for_geek_list.cache";
    @ViewById
    ListView listView;
    @ViewById
    TopBar topBar;
    @ViewById
    BaseHeaderView pullHeader;
    @ViewById
    BaseFooterView pullFooter;
    @ViewById
    TextView emptyView;

    private OrderFromAdapter adapter;
    private List<YuyueForGeekBean> mList = new ArrayList<>();
    /**
     * Lets only the first request that starts with an empty list show the loading view.
     */
    private boolean mFirst = true;

    @AfterViews
    void afterViews() {
        topBar.setTitle("预约我的");
        pullHeader.setOnRefreshListener(new BaseHeaderView.OnRefreshListener() {
            @Override
            public void onRefresh(BaseHeaderView baseHeaderView) {
                requestForGeekList();
            }
        });
        pullFooter.setOnLoadListener(new BaseFooterView.OnLoadListener() {
            @Override
            public void onLoad(BaseFooterView baseFooterView) {
                requestForGeekList();
            }
        });
        listView.setEmptyView(findViewById(R.id.emptyView));
        adapter = new OrderFromAdapter(this, mList);
        listView.setAdapter(adapter);
        requestForGeekList();
    }

    //请求发单列表
    private void requestForGeekList() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("bespeak/for_geek").setMethod(HttpMethod.POST)
                .setTag(this);

        httpRequest.execute(new EntityCallback<Response<List<YuyueForGeekBean>>, List<YuyueForGeekBean>>() {


            @Override
            public void onStart() {
                if (mFirst && mList.isEmpty()) {
                    mFirst = false;
                    showLoading();
                }
                // The cached list is shown on every start, not just the first, so a refresh
                // briefly shows the stored copy. With no cache entry, the list is emptied until
                // the answer comes.
                List<YuyueForGeekBean> list = (List<YuyueForGeekBean>) Cache.getAsObject(getGeekListCacheKey());
                showList(list);
            }

            @Override
            public void onSuccess(Response<List<YuyueForGeekBean>> res) {
                // Shown first, then cached under the same per-user key, so the next start shows
                // this answer.
                showList(res.getData());
                Cache.put(getGeekListCacheKey(), res.getData());
            }

            @Override
            public void onFinished() {
                // Called on every finish, including refreshes that never showed the loading view.
                cancelLoading();
                if (pullHeader.isRefreshing()) {
                    pullHeader.stopRefresh();
                }
                if (pullFooter.isLoading()) {
                    pullFooter.stopLoad();
                }

            }
        });
    }

    private void showList(List<YuyueForGeekBean> list) {
        // Replaces the whole contents; null or empty input leaves the list empty, and the empty
        // view shows.
        mList.clear();
        if (list != null && !list.isEmpty())mList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private String getGeekListCacheKey() {
        // For example, user id 42 gives "for_Geek_list_42.cache", so each account reads and writes
        // only its own copy.
        return "for_Geek_list_" + UserUtil.getUserId() + ".cache";
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyOrderFromActivity_.class);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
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
