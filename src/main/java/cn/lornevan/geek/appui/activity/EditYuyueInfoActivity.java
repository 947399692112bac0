/*
 * Collects a booking for a given person: a start date from a picker and a number of days, with a
 * live total of daily pay times days. launch passes the person's id and daily pay as strings, and
 * afterView stores them and wires the total to the day-count field. timeTv stores the picked date
 * in the year, month and day fields. submitBtn checks both inputs before requestSubmitYuyue posts
 * them. On success a one-button dialog asks the main screen to show its message fragment and
 * closes this screen.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.DateChoseView;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.event.MainActivityShowFragmentEvent;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.GDialog;
import cn.lornevan.geek.util.SystemUtil;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 预约信息
 * 总计金额为（日薪*预约天数）
 */
@EActivity(R.layout.edityuyueinfo_activity)
public class EditYuyueInfoActivity extends BaseActivity {

    @ViewById
    TopBar topBar;
    @ViewById
    EditText dayCountEt;
    @ViewById
    TextView timeTv;
    @ViewById
    TextView dailyPayTv;
    @ViewById
    TextView totalTv;
    /**
     * The picked date, with a 1-based month; all three stay 0 until the picker reports a date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Parsed by the day-count watcher on each edit, so the value submitted is the last one parsed.
     */
    private int mDayCount;
    private String mDailyPay;
    private String mGeekId;
    private String startDate;

    @Click
    void timeTv() {
        SystemUtil.closeSoftInput(this);
        DateChoseView view = new DateChoseView(this);
        // Reopens the picker on the last chosen date; before any pick, the picker's own default
        // applies.
        if (mYear > 0 && mMonth > 0 && mDay > 0) {
            view.setDefaultDate(mYear, mMonth, mDay, 0);
        }
        view.setOnDateSelectedListener(new DateChoseView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int y, int m, int d) {
                mYear = y;
                mMonth = m;
                mDay = d;
                startDate = y + "年" + m + "月" + d + "日";
                timeTv.setText(startDate);
            }
        });
        view.show(timeTv);
    }

    @Click
    void submitBtn() {
        String dayCount = dayCountEt.getText().toString().trim();
        // Only emptiness is checked, so "0" days passes and is submitted as 0.
        if (TextUtils.isEmpty(dayCount)) {
            ToastMaster.show(this, "请填写预约天数");
            dayCountEt.requestFocus();
            return;
        }

        // This local shadows the field, and the date check reads the label's text, which is filled
        // when a date is picked, rather than the date fields.
        String startDate = timeTv.getText().toString().trim();
        if (TextUtils.isEmpty(startDate)) {
            ToastMaster.show(this, "请填写开始时间");
            timeTv.requestFocus();
            return;
        }
        requestSubmitYuyue();
    }

    @AfterViews
    void afterView() {
        if (getIntent() != null) {
            mGeekId = getIntent().getStringExtra("geekId");
            mDailyPay = getIntent().getStringExtra("dailyPay");
            // Falling back to "0" keeps BigDecimal from receiving empty text; any value that is
            // given must be a plain decimal number string, or BigDecimal throws.
            if( TextUtils.isEmpty(mDailyPay) ) {
                mDailyPay = "0";
            }
        }
        topBar.setTitle("预约TA");
        dailyPayTv.setText("日薪：￥" + mDailyPay + "天");
        dayCountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String countStr = editable.toString().trim(); //取得当前的字符串
                mDayCount = TextUtils.isEmpty(countStr) ? 0 : Integer.parseInt(countStr);
                // Multiplies exactly and formats the exact product. For example, a pay of "350.5"
                // over 3 days shows "总计：￥1051.50". The total is hidden whenever it is 0.
                BigDecimal total = new BigDecimal(mDailyPay).multiply(new BigDecimal(mDayCount));
                totalTv.setText(new DecimalFormat("总计：￥0.00").format(total));
                totalTv.setVisibility(total.signum() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // The total stays hidden until an edit to the day count makes it positive.
        totalTv.setVisibility(View.INVISIBLE);
    }

    private long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so picked month 3 becomes 2; the time of day stays the
        // current one.
        calendar.set(mYear, mMonth - 1, mDay);
        return calendar.getTimeInMillis();
    }

    private void requestSubmitYuyue() {
        HttpRequest request = new HttpRequest();
        request.setUrl("bespeak/send_to")
                .setMethod(HttpMethod.POST)
                .setTag(this);
        request.addParams("geek_id", mGeekId);
        request.addParams("days", String.valueOf(mDayCount));
        // Builds start_date as year-month-day from the picked fields, not from the label text.
        request.addParams("start_date", new StringBuilder().append(mYear).append("-")
                .append(zeroFill(mMonth)).append("-").append(zeroFill(mDay)).toString());
        request.execute(new EntityCallback<Response<Object>, Object>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<Object> res) {
                // The dialog shows the server's message text.
                showSubmitSuccessDialog(res.getMessage());
            }

            @Override
            public void onFinished() {
                // The loading indicator opened in onStart is closed here when the callback reports
                // the request finished.
                cancelLoading();
            }
        });
    }

    private String zeroFill(int num) {
        // Pads single digits only: 7 gives "07" and 12 gives "12".
        return (num < 10) ? "0" + num : num + "";
    }

    private void showSubmitSuccessDialog(String msg) {
        GDialog.getSingleBtnDialog(EditYuyueInfoActivity.this,
                new GDialog.OnClickSingleBtnListener() {
                    @Override
                    public void onClickSingleBtn(GDialog dialog) {
                        dialog.dismiss();
                        // Asks the main activity, through the event bus, to switch to its message
                        // fragment before this screen closes.
                        EventBus.getDefault().post(new MainActivityShowFragmentEvent(MainActivityShowFragmentEvent.FRAGMENG_MSG));
                        EditYuyueInfoActivity.this.finish();
                    }
                }, msg, "好，知道了").show();
    }

    /**
     * dailyPay is passed as a string; afterView turns null or empty into "0".
     */
    public static void launch(Context context, String geekId, String dailyPay) {
        Intent intent = new Intent(context, EditYuyueInfoActivity_.class);
        intent.putExtra("geekId", geekId);
        intent.putExtra("dailyPay", dailyPay);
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
