/*
 * Single-choice picker for a working city or an industry domain, chosen by the "type" extra; the
 * picked KVBean is returned as the activity result. afterViews binds the adapter to mList, then
 * getDomainList reads the cached AllBean in the background. It also finds the entry whose value
 * equals the "value" extra and hands the list to showDomainList on the UI thread. showDomainList
 * fills mList and marks that entry. Tapping a row marks it and, 100 ms later, returns it under
 * "value" with RESULT_OK and closes.
 */
package cn.lornevan.geek.appui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.util.Cache;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.sellist_activity)
public class SelListActivity extends BaseActivity{

    @ViewById
    TopBar topBar;
    @ViewById
    ListView list;

    private SelListBAdpter adapter;
    public static final int TYPE_CITY = 0; // 工作城市
    public static final int TYPE_DOMAIN = 1; // 行业领域
    private final String[] titles = {"工作城市", "行业领域"};
    private List<KVBean> mList = new ArrayList<KVBean>();
    private KVBean mKVBean;
    private String mValue;
    private int mType;

    @AfterViews
    void afterViews(){
        mValue = getIntent().getStringExtra("value");
        mType = getIntent().getIntExtra("type", TYPE_CITY);
        // titles is indexed by mType, so the type must be TYPE_CITY (0) or TYPE_DOMAIN (1).
        topBar.setTitle(titles[mType]);
        // The adapter holds this same mList, so filling it later on the UI thread and calling
        // notifyDataSetChanged is enough to show the items.
        adapter = new SelListBAdpter(this, mList);
        list.setAdapter(adapter);
        getDomainList();
    }

    @Background
    void getDomainList() {
        AllBean allBean = (AllBean) Cache.getAsObject("allbean.cache");
        // With nothing cached the list stays empty and nothing is preselected.
        if(allBean == null){
            return;
        }
        List<KVBean> items = new ArrayList<KVBean>();
        if(mType == TYPE_CITY){
            items.addAll(allBean.getWorking_city());
        }else if(mType == TYPE_DOMAIN){
            items.addAll(allBean.getDomain_list());
        }
        // Matches on the displayed value, not the key, and stops at the first equal entry.
        for (KVBean bean : items) {
            if (TextUtils.equals(bean.getValue(), mValue)) {
                mKVBean = bean;
                break;
            }
        }
        showDomainList(items);
    }

    @UiThread
    void showDomainList(List<KVBean> items) {
        // mList is the same list the adapter holds, so adding here is what the ListView shows.
        mList.addAll(items);
        adapter.notifyDataSetChanged();
        // Marking has to wait until the data is loaded, because setSelPosition searches the
        // adapter's list.
        if (mKVBean != null) {
            adapter.setSelPosition(mKVBean);
        }
    }

    public static void launchForResult(Activity activity, String value, int type, int requestCode){
        Intent intent = new Intent(activity, SelListActivity_.class);
        intent.putExtra("value", value);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @ItemClick(R.id.list)
    public void myListItemClicked(final int position) {
        adapter.setSelPosition(adapter.getItem(position));
        // Shows the check mark on the tapped row for 100 ms before the result is set and the
        // screen closes.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                // The caller reads the chosen KVBean from the "value" extra in onActivityResult.
                data.putExtra("value", adapter.getItem(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }, 100);
    }

    public class SelListBAdpter extends BaseAdapter {

        private Context mContext;
        private List<KVBean> mList = new ArrayList<KVBean>();
        /**
         * -1 means no row is selected, so no check mark is shown until setSelPosition finds a
         * match.
         */
        private int mSelPosition = -1;

        public SelListBAdpter(Context context, List<KVBean> list) {
            mContext = context;
            mList = list;
        }

        /**
         * Scans every entry; with duplicate values the last match wins, and a null argument leaves
         * the selection unchanged.
         */
        public void setSelPosition(KVBean kvBean) {
            if(kvBean != null){
                for (int i = 0; i < mList.size(); i++) {
                    if (TextUtils.equals(kvBean.getValue(), mList.get(i).getValue())) {
                        mSelPosition = i;
                        notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public KVBean getItem(int arg0) {
            return mList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches the two child views only for a new row; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sel_city, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.selText);
                viewHolder.imgView = (ImageView) convertView.findViewById(R.id.selImg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            KVBean bean = mList.get(position);
            handleData(viewHolder, bean, position);
            return convertView;
        }

        class ViewHolder {
            TextView textView;
            ImageView imgView;
        }

        private void handleData(ViewHolder viewHolder, KVBean bean, int position) {
            viewHolder.textView.setText(bean.getValue());
            // Only the selected row shows the image; every other row hides it, so a recycled view
            // never keeps a stale mark.
            if (mSelPosition == position) {
                viewHolder.imgView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgView.setVisibility(View.GONE);
            }
        }

    }


    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * Ends the Umeng analytics page started in onResume.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
