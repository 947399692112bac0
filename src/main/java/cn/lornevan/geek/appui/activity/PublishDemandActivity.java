/*
 * Lets the user fill in, or edit, a demand's description, technologies and focus types, then posts
 * them to "demand/info_modify". afterViews registers on EventBus and reads an optional DemandBean
 * extra, which marks the screen as a modification. It then loads the cached AllBean in the
 * background before showDemand fills the three state labels on the UI thread. The sub-screens'
 * results arrive as PublicDemamdEvent and update the shared publicDemandBean and labels.
 * publishBtn submits only after confirmation; on success the stored user info is flagged as having
 * a demand and a dialog leads back to MyDemandActivity.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.ActivityManager;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.DemandBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.bean.PublicDemandBean;
import cn.lornevan.geek.bean.response.MeResponse;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.event.PublicDemamdEvent;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.GDialog;
import cn.lornevan.geek.util.ModifyDialog;
import cn.lornevan.geek.util.UserUtil;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.publicdemand_activity)
public class PublishDemandActivity extends BaseActivity{

    @ViewById
    TopBar topBar;
    @ViewById
    LinearLayout tipsLayout;
    @ViewById
    Button publishBtn;
    @ViewById
    TextView descStateTv, typeStateTv, tecStateTv;

    @Click
    void descLayout(){
        // Passes the title and content currently held in publicDemandBean, as filled by showDemand
        // or onEventMainThread, so the description screen opens with them.
        DemandDesActivity.launch(this, publicDemandBean.getDemandTitle(), publicDemandBean.getDemandContent());
    }

    @Click
    void typeLayout(){
        // Passes the types currently held in publicDemandBean, so earlier choices carry over.
        DemandTypeActivity.launch(this, publicDemandBean.getTypes());
    }

    @Click
    void tecLayout(){
        DemandTecActivity.launch(this, publicDemandBean.getTecs());
    }

    @Click
    void publishBtn(){
        // The "modify_demand" type is handed to ModifyDialog with the listener; the request is
        // only sent from onHitOk, so dismissing the dialog sends nothing.
        String type = "modify_demand";
        ModifyDialog.showDialog(this, new ModifyDialog.OnModifyHitListener() {
            @Override
            public void onHitOk() {
                requestSubmitDemand();
            }
        }, type);
    }

    @AfterViews
    void afterViews(){
        // Paired with the unregister in onDestroy, this lets onEventMainThread receive
        // PublicDemamdEvent for as long as this screen lives.
        EventBus.getDefault().register(this);
        topBar.setTitle("发布需求");
        // The extra is present only when launch was given a non-null demand; isModify then
        // switches the success message to the modification wording.
        mDemandBean = (DemandBean) getIntent().getSerializableExtra("demandBean");
        if(mDemandBean != null){
            isModify = true;
        }
        getAllBean();
    }

    @Background
    void getAllBean(){
        // Reads the cache off the UI thread. mAllBean may be null when nothing is cached;
        // showDemand then still sets the labels but resolves no KVBeans.
        mAllBean = (AllBean) Cache.getAsObject("allbean.cache");
        showDemand(mDemandBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the bus would keep delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each flag updates only its own section, so an event about the technologies leaves the
     * description and types untouched. The count labels show the size of the list just copied in:
     * for example, three technologies gives "已选3个".
     */
    public void onEventMainThread(PublicDemamdEvent event){
        if(event.isNoEmptyDes()){
            publicDemandBean.setDemandTitle(event.getPublicDemandBean().getDemandTitle());
            publicDemandBean.setDemandContent(event.getPublicDemandBean().getDemandContent());
            descStateTv.setText("已填写");
        }
        if(event.isNoEmptyTec()){
            publicDemandBean.setDemandTecs(event.getPublicDemandBean().getDemandTecs());
            int count = publicDemandBean.getDemandTecs().size();
            tecStateTv.setText("已选"+count+"个");
        }
        if(event.isNoEmptyType()){
            publicDemandBean.setDemandTypes(event.getPublicDemandBean().getDemandTypes());
            int count = publicDemandBean.getDemandTypes().size();
            typeStateTv.setText("已选"+count+"个");
        }
    }

    private void requestSubmitDemand(){
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("demand/info_modify")
                .setMethod(HttpMethod.POST)
                .setTag(this);
        httpRequest.addParams("technical_language", publicDemandBean.getTecs());
        httpRequest.addParams("focus_on", publicDemandBean.getTypes());
        httpRequest.addParams("title", publicDemandBean.getDemandTitle());
        httpRequest.addParams("demand_desc", publicDemandBean.getDemandContent());
        // Only an edit sends these two fields, copied unchanged from the demand passed in the
        // intent.
        if (mDemandBean != null) {
            httpRequest.addParams("verify_status", mDemandBean.getVerify_status());
            httpRequest.addParams("verified_at", mDemandBean.getVerified_at());
        }
        httpRequest.execute(new EntityCallback<Response<DemandBean>, DemandBean>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response<DemandBean> res) {
                // Marks the saved user as having a demand (has_demand = 1) so later reads of the
                // user info see it; this is skipped when no user info is stored.
                MeResponse loginRespone = UserUtil.getUserInfo();
                if(loginRespone != null){
                    loginRespone.setHas_demand(1);
                    UserUtil.save(loginRespone);
                }
                String tip = isModify?"需求修改成功":"需求发布成功";
                showSubmitSuccessDialog(tip);
            }

            @Override
            public void onFinished() {
                cancelLoading();
            }
        });
    }

    private void showSubmitSuccessDialog(String msg){
        GDialog.getSingleBtnDialog(this, new GDialog.OnClickSingleBtnListener() {
            @Override
            public void onClickSingleBtn(GDialog dialog) {
                dialog.dismiss();
                // If a MyDemandActivity is already open, it reloads its demand instead of a second
                // copy being launched; this screen finishes in both cases.
                MyDemandActivity activity = (MyDemandActivity) ActivityManager.getActivity(MyDemandActivity_.class);
                if(activity == null){
                    MyDemandActivity.launch(PublishDemandActivity.this);
                }else{
                    activity.requestDemand();
                }
                finish();
            }
        }, msg, "好，知道了")
                .show();
    }

    /**
     * Fetches the user's current demand from "demand/info"; on success it stores it in mDemandBean
     * and refreshes the labels through showDemand.
     */
    private void requestDemand(){
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("demand/info")
                .setMethod(HttpMethod.POST)
                .setTag(this);
        httpRequest.execute(new EntityCallback<Response<DemandBean>, DemandBean>() {

            @Override
            public void onStart() {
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

    /**
     * Fills the state labels from a stored demand; null means a blank form with all three marked
     * required. Techs and focus are stored as comma-separated keys. For example, "1,3" adds every
     * cached KVBean whose key is 1 or 3, and the label reads "已选2个" from the split length, even if
     * a key has no cached match or nothing is cached.
     */
    @UiThread
    void showDemand(DemandBean demandBean){
        if(demandBean == null){
            descStateTv.setText("必填");
            tecStateTv.setText("必填");
            typeStateTv.setText("必填");
        }else{
            if(!TextUtils.isEmpty(demandBean.getDemand_desc())){
                descStateTv.setText("已填写");
            }else{
                descStateTv.setText("必填");
            }
            if (!TextUtils.isEmpty(demandBean.getTechnical_language())) {
                String[] tecArr = demandBean.getTechnical_language().split(",");
                if(tecArr != null && tecArr.length > 0 && mAllBean != null && mAllBean.getTechnical_language() != null){
                    List<KVBean> list = mAllBean.getTechnical_language();
                    for(KVBean bean : list){
                        for(String k : tecArr){
                            if(TextUtils.equals(k, bean.getKey())){
                                publicDemandBean.getDemandTecs().add(bean);
                            }
                        }
                    }
                }
                tecStateTv.setText("已选"+tecArr.length+"个");
            }else{
                tecStateTv.setText("必填");
            }
            if(!TextUtils.isEmpty(demandBean.getFocus_on())){
                String[] focusArr = demandBean.getFocus_on().split(",");
                if(focusArr != null && focusArr.length > 0 && mAllBean != null && mAllBean.getFocus_on() != null){
                    List<KVBean> list = mAllBean.getFocus_on();
                    for(KVBean bean : list){
                        for(String k : focusArr){
                            if(TextUtils.equals(k, bean.getKey())){
                                publicDemandBean.getDemandTypes().add(bean);
                            }
                        }
                    }
                }
                typeStateTv.setText("已选"+focusArr.length+"个");
            }else{
                typeStateTv.setText("必填");
            }
            // Copying title and content here means a submit without opening the description screen
            // resends the stored text.
            publicDemandBean.setDemandTitle(demandBean.getTitle());
            publicDemandBean.setDemandContent(demandBean.getDemand_desc());
        }
    }

    /**
     * A null demand opens a blank publish form; a non-null one is passed as the "demandBean" extra
     * and opens the form for editing.
     */
    public static void launch(Context context, DemandBean demandBean){
        Intent intent = new Intent(context, PublishDemandActivity_.class);
        if(demandBean != null){
            intent.putExtra("demandBean", demandBean);
        }
        context.startActivity(intent);
    }

    /**
     * Form state written by showDemand and onEventMainThread, and read by the three layout clicks
     * and by requestSubmitDemand.
     */
    private PublicDemandBean publicDemandBean = new PublicDemandBean();
    private boolean isModify;
    private DemandBean mDemandBean;
    private AllBean mAllBean;

    /**
     * Reports page start and end to Umeng analytics under TAG, paired with onPause.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
