/*
 * Shows the user's income and expense totals, the linked Alipay account and a paged bill list,
 * using three POST requests that afterViews starts together. The list sends mNextPage as
 * page_index: pull-down resets it to 0 and reloads, and pull-up raises it and appends.
 * contentLayout stays invisible until both the balance and bill list requests have finished and
 * balance data has arrived, as tracked by two flags. The account row is updated by its own request
 * and by AlipayAccountModifySuccessEvent.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.adapter.BillAdapter;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AlipayAccountBean;
import cn.lornevan.geek.bean.AlipayAccountModifySuccessEvent;
import cn.lornevan.geek.bean.BalanceBean;
import cn.lornevan.geek.bean.BillBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;

import com.umeng.analytics.MobclickAgent;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;
import com.ybao.pullrefreshview.view.PullableListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.mybill_activity)
public class MyBillActivity extends BaseActivity {
    @ViewById
    TopBar topBar;
    @ViewById
    TextView tvIncome, tvOutCome, tvPayNumHint, tvPayNum, emptyView;
    @ViewById
    LinearLayout contentLayout;
    @ViewById
    PullableListView listView;
    @ViewById
    View redPoint;
    @ViewById
    BaseHeaderView pullHeader;
    @ViewById
    BaseFooterView pullFooter;

    private AlipayAccountBean mAlipayAccountBean;
    private BillAdapter adapter;
    private List<BillBean> mList = new ArrayList<>();
    /**
     * The page sent as page_index. 0 is the first page; showBillList treats 0 as replace and any
     * other value as append.
     */
    private int mNextPage;
    private BalanceBean mBalanceBean;
    /**
     * Each flag is set in its request's onFinished whatever the outcome; showContentLayout needs
     * both to be true.
     */
    private boolean mRequestBalanceFinished;
    private boolean mRequestBillListFinished;

    @AfterViews
    void afterViews() {
        topBar.setTitle("我的订单");
        listView.setEmptyView(findViewById(R.id.emptyView));
        adapter = new BillAdapter(this, mList);
        listView.setAdapter(adapter);
        // Stays hidden until showContentLayout finds that both the balance and the first bill list
        // are done.
        contentLayout.setVisibility(View.INVISIBLE);
        requestBalance();
        requestUserAlipay();
        requestBillList();
        pullHeader.setOnRefreshListener(new BaseHeaderView.OnRefreshListener() {
            @Override
            public void onRefresh(BaseHeaderView baseHeaderView) {
                // Back to page 0, so showBillList clears the list before filling it with the fresh
                // first page.
                mNextPage = 0;
                requestBillList();
            }
        });
        pullFooter.setOnLoadListener(new BaseFooterView.OnLoadListener() {
            @Override
            public void onLoad(BaseFooterView baseFooterView) {
                // Raised before the request, so the first pull-up after page 0 asks for page 1; a
                // later "no more data" answer does not lower it.
                mNextPage++;
                requestBillList();
            }
        });
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Click
    void layMeAlipay() {
        AlipayActivity.launch(this, mAlipayAccountBean);
    }

    //请求金额
    private void requestBalance() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("account/balance").
                setMethod(HttpMethod.POST).
                setTag(this);
        httpRequest.execute(new EntityCallback<Response<BalanceBean>, BalanceBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response<BalanceBean> res) {
                mBalanceBean = res.getData();
                // Each line reads sum, slash, count and the 笔 unit; for example, sum 120.5 with
                // count 3 gives "120.5/3笔".
                tvIncome.setText(mBalanceBean.getOrder_income_sum() + "/" + mBalanceBean.getOrder_income_count() + "笔");
                tvOutCome.setText(mBalanceBean.getOrder_expense_sum() + "/" + mBalanceBean.getOrder_expense_count() + "笔");
                // Reveals content here only if both flags are already set; otherwise the call in
                // onFinished does it.
                showContentLayout();
            }

            @Override
            public void onFinished() {
                mRequestBalanceFinished = true;
                showContentLayout();
            }

        });
    }

    //检测是否设置过alipay
    private void requestUserAlipay() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("account/info").setMethod(HttpMethod.POST)
                .setTag(this);
        httpRequest.execute(new EntityCallback<Response<AlipayAccountBean>, AlipayAccountBean>() {


            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response<AlipayAccountBean> res) {
                // A null account in the response makes showAlipayAccount show the red point and
                // the setup hint.
                mAlipayAccountBean = res.getData();
                showAlipayAccount();
            }

            @Override
            public void onFailed(Response response) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //请求订单列表
    private void requestBillList() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("account/list").setMethod(HttpMethod.POST)
                .setTag(this);
        httpRequest.addParams("page_index", String.valueOf(mNextPage));

        httpRequest.execute(new EntityCallback<Response<List<BillBean>>, List<BillBean>>() {

            @Override
            public void onStart() {
                // Only requests made before the first list answer show the loading view; refreshes
                // and page loads show only the pull header or footer.
                if (!mRequestBillListFinished) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(Response<List<BillBean>> res) {
                showBillList(res.getData());
            }

            @Override
            public void onFinished() {
                mRequestBillListFinished = true;
                showContentLayout();
                // Stops whichever pull gesture started this request; a plain first load has
                // neither running.
                if (pullHeader.isRefreshing()) {
                    pullHeader.stopRefresh();
                }
                if (pullFooter.isLoading()) {
                    pullFooter.stopLoad();
                }
            }
        });
    }

    //显示支付宝设置
    private void showAlipayAccount() {
        if (mAlipayAccountBean != null) {
            redPoint.setVisibility(View.INVISIBLE);
            tvPayNumHint.setVisibility(View.INVISIBLE);
            // A non-null bean with a null account hides the hint and red point but leaves
            // tvPayNum's text unchanged.
            if (mAlipayAccountBean.getAlipay_account() != null)
                tvPayNum.setText("我的支付宝账号：" + mAlipayAccountBean.getAlipay_account());
        } else {
            redPoint.setVisibility(View.VISIBLE);
            tvPayNumHint.setVisibility(View.VISIBLE);
        }
    }

    private void showBillList(List<BillBean> list) {
        //有翻页但已经到达最后
        if (mNextPage != 0 && list == null/*最后一页*/) {
            // For example, a pull-up on page 2 that returns null only shows this toast; the list
            // and mNextPage stay as they are.
            ToastMaster.show(this, "没有更多的数据");
        } else {
            // Page 0 replaces the list, so a null first page empties it and the empty view
            // appears. A later page with an empty, non-null list appends nothing and shows no
            // toast.
            if (mNextPage == 0) mList.clear();
            if (list != null) mList.addAll(list);
            adapter.notifyDataSetChanged();
            if (mNextPage == 0 && !mList.isEmpty()) {
                // Scrolls back to the top after a refresh so the new first page is in view.
                listView.setSelection(0);
            }
        }
    }

    private void showContentLayout() {
        if (mRequestBalanceFinished && mRequestBillListFinished) {
            // If the balance request failed, mBalanceBean stays null, and this neither reveals
            // content nor cancels the loading view.
            if (mBalanceBean != null) {
                contentLayout.setVisibility(View.VISIBLE);
                cancelLoading();
            }
        }
    }

    //EventBus回调函数
    public void onEventMainThread(AlipayAccountModifySuccessEvent event) {
        // The modified account from the event replaces the fetched one, so the row shows the edit
        // without a new request.
        mAlipayAccountBean = event.getAlipayAccountBean();
        showAlipayAccount();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyBillActivity_.class);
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
