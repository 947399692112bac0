/*
 * Lists notices from notice/list and opens a screen chosen by each notice's type when one is
 * tapped. afterViews turns off pull-to-refresh and load-more, so the list loads once each time the
 * screen is created. It then sets the empty view and sends the request. The adapter is built only
 * when the response carries data. onItemClick reads the tapped notice from that adapter: type "2"
 * opens a geek profile or the user's demands, type "3" opens a booking detail for a geek or boss,
 * and other types open nothing.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.adapter.SystemInfoAdapter;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.appui.view.pull.XListView;
import cn.lornevan.geek.bean.NoticeBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.systeminfo_activity)
public class SystemInformsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewById
    TopBar topBar;
    @ViewById
    XListView listView;
    @ViewById
    TextView emptyView;


    /**
     * Created in onSuccess from the response list; onItemClick reads notices from it.
     */
    SystemInfoAdapter adapter;

    @AfterViews
    void afterViews() {
        topBar.setTitle( "通知" );

        listView.setPullRefreshEnable( false );
        listView.setPullLoadEnable( false );
        // The listener methods are empty because both pull actions are turned off above.
        listView.setXListViewListener( new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        } );

        listView.setOnItemClickListener( this );
        // Same view as the injected emptyView field, since @ViewById takes the id from the field
        // name.
        listView.setEmptyView( findViewById( R.id.emptyView ) );

        requestNoticeList();
    }

    private void requestNoticeList() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl( "notice/list" ).setMethod( HttpMethod.POST ).setTag( this );
        httpRequest.execute( new EntityCallback<Response<List<NoticeBean>>, List<NoticeBean>>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<List<NoticeBean>> res) {
                // A null response or null data leaves the list without an adapter, so the empty
                // view stays shown.
                if (res != null && res.getData() != null) {
                    adapter = new SystemInfoAdapter( SystemInformsActivity.this, res.getData() );
                    listView.setAdapter( adapter );
                }
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        } );
    }

    public static void launch(Context context) {
        Intent intent = new Intent( context, SystemInformsActivity_.class );
        context.startActivity( intent );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表首行为下拉头部，数据下标需减一
        String type = adapter.getItem( position - 1 ).getType();
        // Example: tapping the first notice gives position 1, which reads item 0.
        String geek_id = adapter.getItem( position - 1 ).getGeek_id();
        String bespeak_id = adapter.getItem( position - 1 ).getBespeak_id();
        // Type "1", and any type other than "2" or "3", opens nothing.
        if (!type.equals( "1" )) {
            if (type.equals( "2" )) {
                // For type "2", a non-empty geek_id opens that geek's profile with an empty second
                // argument and false; otherwise the user's demand list opens.
                if (!TextUtils.isEmpty( geek_id )) {
                    GeekInfoActivity.launch( this, geek_id, "", false );
                } else {
                    MyDemandActivity.launch( this );
                }
            } else if (type.equals( "3" )) {
                if (!TextUtils.isEmpty( bespeak_id )) {
                    // bespeak_id has the form "role,id". For example, "geek,42" opens
                    // DemendDetailActivity with "42" and "boss,42" opens
                    // DemendDetailForBossActivity with "42"; any other role opens nothing.
                    String[] bespeakStr = bespeak_id.split( "," );
                    if (bespeakStr[0].equals( "geek" )) {
                        DemendDetailActivity.launch( this, bespeakStr[1] );
                    } else if (bespeakStr[0].equals( "boss" )) {
                        DemendDetailForBossActivity.launch( this, bespeakStr[1] );
                    }
                }
            }
        }
    }

    /**
     * Page analytics keyed by TAG, paired with the calls in onPause.
     */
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
