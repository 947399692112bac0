/*
 * Lets the user confirm a booking's days, start date and total, submit them to account/pay, review
 * them in a dialog and then pay through Alipay. Intent extras written by launch seed the form in
 * afterView. submitBtn reads the edited fields back into the same members and requestPay sends
 * them; a non-null reply is stored and opens showCheckDialog. Confirming there passes the stored
 * reply to performPay, and a success result posts PayFinishedEvent and closes the screen. The date
 * picker keeps the last chosen year, month and day so reopening it starts from that choice.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.DateChoseView;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.PayOrderInfoBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.event.PayFinishedEvent;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.pay.alipay.Alipay;
import cn.lornevan.geek.util.GDialog;
import cn.lornevan.geek.util.SystemUtil;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 该界面展示：
 * 1、显示一系列要预约的信息，包含老板可以确认的信息；
 * 2、预约日薪、预约时间、可确认总金钱
 */
@EActivity(R.layout.pay_activity)
public class PayActivity extends BaseActivity {

    @ViewById
    TopBar topBar;

    @ViewById
    TextView orderNoTv;

    @ViewById
    TextView dayPayTv;

    @ViewById
    TextView startDateEt;

    @ViewById
    EditText dayCountEt;

    @ViewById
    EditText totalFeeEt;

    private String mOrderId;
    private String mDayPay;

    /**
     * These hold the launch extras until a submit, then the trimmed field text that is sent and
     * shown in the dialog.
     */
    private String mDayCount;

    private String mStartDate;

    private String mTotalFee;

    /**
     * Set by a successful account/pay reply and read when the dialog's pay button is pressed.
     */
    private PayOrderInfoBean mPayOrderInfoBean;

    private String mGeekName;

    /**
     * Zero until a date is picked here, which is why startDateEt only presets the picker when all
     * three are positive.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Click
    void startDateEt() {
        // Hides the keyboard that dayCountEt or totalFeeEt may have opened so it does not cover
        // the picker.
        SystemUtil.closeSoftInput(this);
        DateChoseView view = new DateChoseView(this);
        if (mYear > 0 && mMonth > 0 && mDay > 0) {
            view.setDefaultDate(mYear, mMonth, mDay, 0);
        }
        view.setOnDateSelectedListener(new DateChoseView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                mYear = year;
                mMonth = month;
                mDay = day;
                // A pick replaces the field text with year, month and day joined by 年, 月 and 日,
                // whatever format the startDate extra had.
                mStartDate = year + "年" + month + "月" + day + "日";
                startDateEt.setText(mStartDate);
            }
        });
        view.show(startDateEt);
    }

    @Click
    void submitBtn() {

        // Fields are checked in screen order; the first empty one gets a toast and focus and
        // nothing is sent. Only emptiness after trimming is checked.
        mDayCount = dayCountEt.getText().toString().trim();
        if (TextUtils.isEmpty(mDayCount)) {
            ToastMaster.show(this, "请填写预约天数");
            dayCountEt.requestFocus();
            return;
        }

        mStartDate = startDateEt.getText().toString().trim();
        if (TextUtils.isEmpty(mStartDate)) {
            ToastMaster.show(this, "请选择开始工作日期");
            startDateEt.requestFocus();
            return;
        }

        mTotalFee = totalFeeEt.getText().toString().trim();
        if (TextUtils.isEmpty(mTotalFee)) {
            ToastMaster.show(this, "请确认总金额");
            totalFeeEt.requestFocus();
            return;
        }

        requestPay(mOrderId, mTotalFee, mDayCount, mStartDate);
    }

    @AfterViews
    void afterView() {
        mOrderId = getIntent().getStringExtra("orderId");
        mDayPay = getIntent().getStringExtra("dayPay");
        mDayCount = getIntent().getStringExtra("bespeakDays");
        mStartDate = getIntent().getStringExtra("startDate");
        mTotalFee = getIntent().getStringExtra("orderAmount");
        mGeekName = getIntent().getStringExtra("geekName");
        // Appending an empty string turns a missing geekName into the text null rather than
        // passing null to the title.
        topBar.setTitle(mGeekName + "");

        orderNoTv.setText(mOrderId);

        // An absent or empty dayPay becomes 0 so the BigDecimal parse below has a number; a dayPay
        // of 150 displays as ￥150.00/天.
        if (TextUtils.isEmpty(mDayPay)) mDayPay = "0";
        dayCountEt.setText(mDayCount);
        startDateEt.setText(mStartDate);
        totalFeeEt.setText(mTotalFee);

        float dayPay = new BigDecimal(mDayPay).floatValue();
        dayPayTv.setText(new DecimalFormat("￥0.00/天").format(dayPay));
    }

    private void requestPay(String order_id, String order_amount, String bespeak_days, String start_date) {
        HttpRequest httpRequest = new HttpRequest();

        httpRequest.setUrl("account/pay")
                .setMethod(HttpMethod.POST)
                .setTag(this);

        // Parameter names are the server's field names; the values are the strings read from the
        // form.
        httpRequest.addParams("order_id", order_id);
        httpRequest.addParams("order_amount", order_amount);
        httpRequest.addParams("bespeak_days", bespeak_days);
        httpRequest.addParams("start_date", start_date);

        httpRequest.execute(new EntityCallback<Response<PayOrderInfoBean>, PayOrderInfoBean>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<PayOrderInfoBean> res) {
                mPayOrderInfoBean = res.getData();
                // With no data in the reply the dialog is not opened and the user stays on the
                // form.
                if (mPayOrderInfoBean != null) {
                    showCheckDialog();
                }
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }

    private void showCheckDialog() {
        View contentView = View.inflate(this, R.layout.dialog_pay_layout, null);

        // This local view belongs to the inflated dialog layout and shadows the activity's
        // orderNoTv field.
        TextView orderNoTv = (TextView) contentView.findViewById(R.id.orderNoTv);
        orderNoTv.setText(mOrderId);

        TextView dayPayTv = (TextView) contentView.findViewById(R.id.dayPayTv);
        // Repeats the afterView default and formatting so the dialog's daily rate matches the
        // screen.
        if (TextUtils.isEmpty(mDayPay)) mDayPay = "0";
        float dayPay = new BigDecimal(mDayPay).floatValue();
        dayPayTv.setText(new DecimalFormat("￥0.00/天").format(dayPay));

        TextView dayCountTv = (TextView) contentView.findViewById(R.id.dayCountTv);
        dayCountTv.setText(mDayCount);

        TextView startDateTv = (TextView) contentView.findViewById(R.id.startDateTv);
        startDateTv.setText(mStartDate);

        TextView totalFeeTv = (TextView) contentView.findViewById(R.id.totalFeeTv);
        totalFeeTv.setText(mTotalFee + "元");

        // The right button, labelled 确认支付, dismisses and pays with the reply stored by requestPay;
        // the left one only dismisses.
        GDialog dialog = GDialog.getDoubleBtnDialog(this, new GDialog.OnClickDoubleBtnListener() {
            @Override
            public void onClickRightBtn(GDialog dialog) {
                dialog.dismiss();
                performPay(mPayOrderInfoBean);
            }

            @Override
            public void onClickLeftBtn(GDialog dialog) {
                dialog.dismiss();
            }
        }, "请确认绑定订单信息", contentView, "取消", "确认支付");

        dialog.show();
    }

    private void performPay(PayOrderInfoBean payOrderInfoBean) {
        if (payOrderInfoBean != null) {
            Alipay alipay = new Alipay(this);
            alipay.pay(payOrderInfoBean);
            alipay.setOnPayListener(new Alipay.OnPayListener() {
                @Override
                public void onPayResult(String resultCode) {
                    // Only the result code "9000" is treated as paid; any other code leaves the
                    // screen open with no message.
                    if (TextUtils.equals(resultCode, "9000")) {
                        ToastMaster.show(PayActivity.this, "支付成功");

                        // Posted on the default EventBus so any registered subscriber can react
                        // before this screen finishes.
                        EventBus.getDefault().post(new PayFinishedEvent());

                        PayActivity.this.finish();
                    }

                }
            });
        }
    }


    public static void launch(Context context, String orderId, String dayPay,
                              String bespeakDays, String startDate, String orderAmount, String geekName) {
        // The extra keys must match those read in afterView; every value, including the daily rate
        // and amount, is passed as a string.
        Intent intent = new Intent(context, PayActivity_.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("dayPay", dayPay);
        intent.putExtra("bespeakDays", bespeakDays);
        intent.putExtra("startDate", startDate);
        intent.putExtra("orderAmount", orderAmount);
        intent.putExtra("geekName", geekName);
        context.startActivity(intent);
    }

    /**
     * 用于数据分析
     */
    @Override
    public void onResume() {
        super.onResume();
        // Page timing under TAG starts here and ends in onPause, so each visible stretch of this
        // screen is reported as one page view.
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
