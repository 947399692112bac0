/*
 * Collects the parts of a geek profile (job info, skill text, technical languages with focus
 * types, and one work item), lets each part be edited on its own screen, and submits them all in
 * one request. Fields are first filled by showGeekInfo from a JSON list passed in the launch
 * intent. Each sub-editor posts an EditGeekEvent, and onEventMainThread stores it into the same
 * fields. Submitting confirms through a dialog, flattens the lists into comma-joined strings and
 * POSTs them. On success the cached user is marked as a geek, the profile screen is refreshed or
 * opened, and this screen closes.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.ActivityManager;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.GeekInfoBean;
import cn.lornevan.geek.bean.JobInfoBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.bean.ZuoPinBean;
import cn.lornevan.geek.bean.response.MeResponse;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.event.EditGeekEvent;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.ModifyDialog;
import cn.lornevan.geek.util.UserUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.editgeekinfo_activity)
public class EditGeekInfoActivity extends BaseActivity {
    @ViewById
    TopBar topBar;
    @ViewById
    TextView jobInfoTv;
    @ViewById
    TextView abilityTv;
    @ViewById
    TextView tecTv;
    @ViewById
    TextView zuoPinTv;
    /**
     * Edited state shared by showGeekInfo, onEventMainThread and the submit path. A null section
     * means it was never filled, and the getters then send an empty string for it.
     */
    private JobInfoBean jobInfoBean;
    private String ability;
    private List<KVBean> tecList;
    private List<KVBean> typeList;
    private ZuoPinBean zuoPinBean;
    private String mGeekId;
    /**
     * Cached lists that getExpierence uses to turn an experience number from the server into its
     * entry.
     */
    private AllBean mAllBean;
    private List<GeekInfoBean> mList;

    @Click
    void jobInfoLayout() {
        EditGeekJobInfoActivity.launch(this, jobInfoBean);
    }

    @Click
    void tecLayout() {
        EditGeekTecActivity.launch(this, tecList, typeList);
    }

    @Click
    void abilityLayout() {
        EditGeekAbilityActivity.launch(this, ability);
    }

    @Click
    void zuoPinLayout() {
        EditGeekZuoPinActivity.launch(this, zuoPinBean);
    }

    @Click
    void submitBtn() {
        // These three strings are fixed when the button is hit. The other fields are read again
        // inside requestSubmitGeekInfo once the dialog is confirmed.
        final String freeTime = getFreeTime();
        final String tecs = getTecs();
        final String focusOn = getFocusOn();
        ModifyDialog.showDialog(this, new ModifyDialog.OnModifyHitListener() {
            @Override
            public void onHitOk() {
                requestSubmitGeekInfo(freeTime, tecs, focusOn);
            }
        }, "modify_userinfo");
    }

    @AfterViews
    void afterViews() {
        topBar.setTitle("编辑极客主页");
        mGeekId = getIntent().getStringExtra("geekId");
        // Must be loaded before showGeekInfo runs, because getExpierence reads it while filling
        // jobInfoBean.
        mAllBean = (AllBean) Cache.getAsObject("allbean.cache");
        String listJson = getIntent().getStringExtra("list");
        if (!TextUtils.isEmpty(listJson)) {
            // The TypeToken keeps the element type, so Gson builds GeekInfoBean objects and not
            // generic maps.
            mList = new Gson().fromJson(listJson, new TypeToken<List<GeekInfoBean>>() {
            }.getType());
        }
        // Receives the EditGeekEvent posts from the sub-editors. It is paired with unregister in
        // onDestroy so a finished screen gets no more events.
        EventBus.getDefault().register(this);
        if (mList != null && !mList.isEmpty()) {
            showGeekInfo(mList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers methods named onEventMainThread on the UI thread, so views are set
     * directly. Only the first matching branch applies. Technical languages and focus types are
     * always replaced together, and three languages show as "3个技术语言".
     */
    public void onEventMainThread(EditGeekEvent event) {
        if (event.isAbility()) {
            ability = event.getAbility();
            abilityTv.setText("已填写");
        } else if (event.isJobInfo()) {
            jobInfoBean = event.getJobInfoBean();
            jobInfoTv.setText("已填写");
        } else if (event.isTesList() || event.isTypeList()) {
            tecList = event.getTecList();
            typeList = event.getTypeList();
            tecTv.setText(event.getTecList().size() + "个技术语言");
        } else if (event.isZuoPin()) {
            zuoPinBean = event.getZuoPinBean();
            zuoPinTv.setText("已填写");
        }
    }

    /**
     * Matches each entry by its key text and ignores unknown keys. Runs once at start and again
     * with the server's data after a submit. Two different entries each fill part of jobInfoBean,
     * so it is created by whichever comes first.
     */
    private void showGeekInfo(List<GeekInfoBean> list) {
        if (list != null && !list.isEmpty()) {
            for (GeekInfoBean bean : list) {
                if (TextUtils.equals(bean.getKey(), "个人信息")) {//技术经验
                    if (jobInfoBean == null) {
                        jobInfoBean = new JobInfoBean();
                    }
                    // The server sends experience as a 1-based number. getExpierence maps it to
                    // the cached entry.
                    jobInfoBean.setExpierence(getExpierence(bean.getTechnical_experience()));
                } else if (TextUtils.equals(bean.getKey(), "兼职时间与费用")) {//期望日薪
                    if (jobInfoBean == null) {
                        jobInfoBean = new JobInfoBean();
                    }
                    jobInfoBean.setDailyWage(bean.getDaily_pay());
                    // Free time arrives space-separated, while getFreeTime later joins it with
                    // commas. For example, "A B" becomes two entries and is sent back as "A,B".
                    // The times list is replaced, not appended to.
                    String[] freeTimes = bean.getFree_time().split(" ");
                    jobInfoBean.setTimes(new ArrayList<KVBean>());
                    for (String t : freeTimes) {
                        KVBean tBean = new KVBean();
                        tBean.setValue(t.trim());
                        jobInfoBean.getTimes().add(tBean);
                    }
                    jobInfoTv.setText("已填写");
                } else if (TextUtils.equals(bean.getKey(), "技能优势")) {
                    ability = bean.getSelf_desc();
                    if (!TextUtils.isEmpty(ability)) {
                        abilityTv.setText("已填写");
                    }
                } else if (TextUtils.equals(bean.getKey(), "个人技能")) {
                    String[] tecs = bean.getTechnical_language();
                    if (tecs != null && tecs.length > 0) {
                        tecTv.setText(tecs.length + "个技术语言");
                    } else {
                        tecTv.setText("必填");
                    }
                    // Reset even when there are no languages, so a later submit sends an empty
                    // string and not older values.
                    tecList = new ArrayList<>();
                    if (tecs != null) {
                        for (String t : tecs) {
                            KVBean tBean = new KVBean();
                            tBean.setValue(t);
                            tecList.add(tBean);
                        }
                    }

                    // Comma-separated. An empty focus_on splits into a single empty entry, which
                    // then joins back to "".
                    String[] types = bean.getFocus_on().split(",");
                    if (types != null) {
                        typeList = new ArrayList<>();
                        for (String t : types) {
                            KVBean tBean = new KVBean();
                            tBean.setValue(t);
                            typeList.add(tBean);
                        }
                    }
                } else if (TextUtils.equals(bean.getKey(), "个人作品")) {
                    zuoPinTv.setText("已填写");
                    // Rebuilt from the flat fields of the entry, so any earlier work bean is
                    // replaced.
                    zuoPinBean = new ZuoPinBean();
                    zuoPinBean.setDesc(bean.getDesc());
                    zuoPinBean.setPublication_type(bean.getPublication_type());
                    zuoPinBean.setTitle(bean.getTitle());
                    zuoPinBean.setUrl(bean.getUrl());
                }
            }

        }
    }

    /**
     * Joins the values with commas between items and no trailing comma, so [a, b, c] gives
     * "a,b,c". A null or empty list gives "".
     */
    private String kvBeanToString(List<KVBean> kvBeans) {
        StringBuffer buff = new StringBuffer();
        if (kvBeans != null && !kvBeans.isEmpty()) {
            int i = 0;
            for (KVBean kv : kvBeans) {
                if (i > 0) {
                    buff.append(",");
                }
                buff.append(kv.getValue());
                i++;
            }
        }
        return buff.toString();
    }

    private String getFreeTime() {
        return jobInfoBean == null ? "" : kvBeanToString(jobInfoBean.getTimes());
    }

    private String getTecs() {
        return tecList == null ? "" : kvBeanToString(tecList);
    }

    private String getFocusOn() {
        return typeList == null ? "" : kvBeanToString(typeList);
    }

    /**
     * Empty when there is no work bean or it has no type selected.
     */
    private String getZuoPinType() {
        return zuoPinBean == null || zuoPinBean.getType() == null ? "" : zuoPinBean.getType().getValue();
    }

    /**
     * num is 1-based, so "3" picks index 2. A non-numeric or out-of-range value falls back to the
     * first entry. That fallback itself needs a non-empty list; without the cached bean it is null.
     */
    private KVBean getExpierence(String num) {
        KVBean tecExpierence = null;
        try {
            int index = Integer.parseInt(num) - 1;
            tecExpierence = mAllBean.getTechnical_experience_list().get(index);
        } catch (Exception e) {
            tecExpierence = mAllBean == null ? null : mAllBean.getTechnical_experience_list().get(0);
        }
        return tecExpierence;
    }

    /**
     * Wage and experience go out empty while jobInfoBean or its experience is unset, so the server
     * names what is missing. Work fields are sent only when a work bean exists.
     */
    private void requestSubmitGeekInfo(final String freeTime, final String tecs, final String focusOn) {
        HttpRequest httpRequest = new HttpRequest();
        // Tagged with this activity so the request is tied to this screen.
        httpRequest.setUrl("geek/info_modify").setMethod(HttpMethod.POST).setTag(this);
        httpRequest.addParams("daily_pay", jobInfoBean == null ? "" : jobInfoBean.getDailyWage());
        httpRequest.addParams("technical_experience", jobInfoBean == null || jobInfoBean.getExpierence() == null ? "" : jobInfoBean.getExpierence().getKey());
        httpRequest.addParams("free_time", freeTime);
        httpRequest.addParams("technical_language", tecs);
        httpRequest.addParams("self_desc", ability);
        httpRequest.addParams("focus_on", focusOn);
        if (zuoPinBean != null){
            httpRequest.addParams("title", zuoPinBean.getTitle());
            httpRequest.addParams("url", zuoPinBean.getUrl());
            httpRequest.addParams("desc", zuoPinBean.getDesc());
            httpRequest.addParams("publication_type", getZuoPinType());
        }
        // onStart shows the loading indicator and onFinished removes it. Only onSuccess changes
        // state.
        httpRequest.execute(new EntityCallback<Response<List<GeekInfoBean>>, List<GeekInfoBean>>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<List<GeekInfoBean>> response) {
                // The cached user is flagged as a geek so other screens reading UserUtil see the
                // new status.
                MeResponse meResponse = UserUtil.getUserInfo();
                if (meResponse != null) {
                    meResponse.setIs_geek(1);
                    UserUtil.save(meResponse);
                }
                showGeekInfo(response.getData());
                // Looks up the AndroidAnnotations-generated subclass. If the profile screen is
                // still open it reloads its data, otherwise a new one is opened for the current
                // user.
                GeekInfoActivity activity = (GeekInfoActivity) ActivityManager.getActivity(GeekInfoActivity_.class);
                if (activity != null) {
                    activity.requestGeekInfo();
                } else {
                    GeekInfoActivity.launch(EditGeekInfoActivity.this, UserUtil.getUserId(), "");
                }
                ToastMaster.show(EditGeekInfoActivity.this, response.getMessage());
                EditGeekInfoActivity.this.finish();
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }


    /**
     * A null or empty list adds no "list" extra, so afterViews leaves mList null and every section
     * starts unfilled.
     */
    public static void launch(Context context, String geekId, List<GeekInfoBean> list) {
        Intent intent = new Intent(context, EditGeekInfoActivity_.class);
        intent.putExtra("geekId", geekId);
        if (list != null && !list.isEmpty()) {
            intent.putExtra("list", new Gson().toJson(list));
        }
        context.startActivity(intent);
    }

    /**
     * Page tracking for Umeng analytics, keyed by TAG and paired with onPause.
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
