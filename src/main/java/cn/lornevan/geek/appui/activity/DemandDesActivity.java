/*
 * Edits a demand title and description and hands them back through EventBus rather than a result
 * Intent. launch puts the optional defaults into extras, afterView pre-fills the fields from them
 * and wires cancel to finish and save to saveDesc. countTv tracks the trimmed title length against
 * 15. saveDesc requires both trimmed fields, posts a PublicDemamdEvent with a PublicDemandBean
 * holding just those two values, and finishes.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.PublicDemandBean;
import cn.lornevan.geek.event.PublicDemamdEvent;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description : 需求描述
 */
@EActivity(R.layout.demanddes_activity)
public class DemandDesActivity extends BaseActivity {
    @ViewById TopBar topBar;
    @ViewById
    EditText titleEt,contentEt;
    @ViewById TextView countTv;

    @AfterViews void afterView(){
        topBar.setTitle("需求描述");
        topBar.setLeftTextBtn("取消");
        topBar.showLeftTextBtn(true);
        topBar.setRightTextBtn("保存");
        topBar.showRightTextBtn(true);
        topBar.setOnClickTopBtnListener(new TopBar.OnClickTopBtnListener() {
            @Override
            public void onClickLeftTextBtn(View v) {
                finish();
            }

            @Override
            public void onClickRightTextBtn(View v) {
                saveDesc();
            }
        });

        // Counts the trimmed title, so "  abc " shows "3/15". The code only displays 15 and does
        // not cut the text.
        titleEt.addTextChangedListener(new TextWatcher() {
                                           @Override
                                           public void onTextChanged(CharSequence s, int start, int before, int count) {

                                           }

                                           @Override
                                           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                           }

                                           @Override
                                           public void afterTextChanged(Editable editable) {
                                               String title = editable.toString().trim();
                                               countTv.setText(title.length() + "/" + 15);
                                           }
                                       }
        );

        // Lets the description field scroll inside its own bounds.
        contentEt.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Defaults are applied after the watcher is attached, so setting the default title also
        // updates countTv.
        String defaultTitle = getIntent().getStringExtra("defaultTitle");
        if (!TextUtils.isEmpty(defaultTitle)) {
            titleEt.setText(defaultTitle);
        }
        String defaultDesc = getIntent().getStringExtra("defaultDesc");
        if (!TextUtils.isEmpty(defaultDesc)) {
            contentEt.setText(defaultDesc);
        }
    }

    /**
     * Checks title then content; the first empty field gets a toast and focus. Because of trim,
     * whitespace-only input counts as empty.
     */
    private void saveDesc(){
        String title = titleEt.getText().toString().trim();

        if (TextUtils.isEmpty(title)){
            ToastMaster.show(this,"标题必填");
            titleEt.requestFocus();
            return;
        }

        String content = contentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)){
            ToastMaster.show(this,"需求说明必填");
            contentEt.requestFocus();
            return;
        }

        // The bean carries only title and content; its other fields stay as constructed, so
        // receivers must merge rather than overwrite.
        PublicDemandBean publicDemandBean = new PublicDemandBean();
        publicDemandBean.setDemandTitle(title);
        publicDemandBean.setDemandContent(content);

        // A plain post reaches only subscribers registered at this moment, and the activity
        // finishes right after.
        EventBus.getDefault().post(new PublicDemamdEvent(publicDemandBean));

        finish();
    }

    /**
     * Empty defaults are left out, so getStringExtra returns null and afterView skips the
     * pre-fill.
     */
    public static void launch(Context context, String defaultTitle, String defaultDesc) {
        Intent intent = new Intent(context, DemandDesActivity_.class);
        if (!TextUtils.isEmpty(defaultTitle)) {
            intent.putExtra("defaultTitle", defaultTitle);
        }
        if (!TextUtils.isEmpty(defaultDesc)) {
            intent.putExtra("defaultDesc", defaultDesc);
        }
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);

    }

}
