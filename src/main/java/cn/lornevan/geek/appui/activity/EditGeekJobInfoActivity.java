/*
 * Edits the part-time job info: daily wage, an experience level picked from a popup over the
 * cached experience list, and free-time slots toggled in a grid. Incoming values from the intent
 * land in defaultJobInfo, while the result is built up in mJobInfoBean. Matching cached time slots
 * are marked selected and copied into mJobInfoBean, and grid clicks add or remove them. Save
 * checks wage, then experience, then at least one time slot. Only when all pass does it post an
 * EditGeekEvent carrying mJobInfoBean and finish.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.adapter.GridViewAdapter;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.ExperiencePopupWindow;
import cn.lornevan.geek.appui.view.InScrollViewGridView;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.JobInfoBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.event.EditGeekEvent;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.SystemUtil;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.editgeekjobinfo_activity)
public class EditGeekJobInfoActivity extends BaseActivity {
    @ViewById
    TopBar topBar;
    @ViewById
    InScrollViewGridView gridView;
    @ViewById
    TextView experienceTv;
    @ViewById
    EditText dailyWageEt;

    /**
     * mJobInfoBean is what gets posted. defaultJobInfo keeps the incoming values and supplies the
     * experience fallback in save.
     */
    private JobInfoBean mJobInfoBean = new JobInfoBean();
    private JobInfoBean defaultJobInfo = new JobInfoBean();
    private AllBean mAllBean;
    private List<KVBean> experiences = new ArrayList<>();
    /**
     * Index into the cached technical experience list. save reads the experience from this index,
     * not from the label text; an index past the list keeps the incoming experience.
     */
    private int experienceIndex = 0;

    @Click
    void experienceTv() {
        SystemUtil.closeSoftInput(this);

        // Reloaded from the cache on each open. The popup starts at the current index, and a pick
        // updates both the index and the label.
        experiences = mAllBean.getTechnical_experience_list();
        ExperiencePopupWindow experiencePopupWindow = new ExperiencePopupWindow(this, experiences, experienceIndex);
        experiencePopupWindow.setOnSelectedListener(new ExperiencePopupWindow.OnSelectedListener() {
            @Override
            public void onSelected(int index) {
                experienceIndex = index;
                // The label text only gates save's "experience chosen" check. The value posted
                // comes from experienceIndex.
                experienceTv.setText(experiences.get(index).getValue());
            }
        });
        experiencePopupWindow.show(topBar);
    }

    @AfterViews
    void afterViews() {
        topBar.setTitle("兼职信息");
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
                save();
            }
        });
        if (getIntent() != null) {
            JobInfoBean jobInfoBean = (JobInfoBean) getIntent().getSerializableExtra("jobInfoBean");
            if (jobInfoBean != null) {
                defaultJobInfo = jobInfoBean;
            }
        }

        mAllBean = (AllBean) Cache.getAsObject("allbean.cache");
        // If the incoming key is not in the cached list, this returns the list size. For example,
        // keys [1,2,3] with incoming "9" gives 3, so save keeps the incoming experience.
        experienceIndex = getDefaultExperiende(defaultJobInfo.getExpierence());
        dailyWageEt.setText(defaultJobInfo.getDailyWage());
        if (defaultJobInfo.getExpierence() != null && defaultJobInfo.getExpierence().getValue() != null) {
            experienceTv.setText(defaultJobInfo.getExpierence().getValue());
        }

        List<KVBean> times = mAllBean.getFree_time_list();
        List<KVBean> defaultTimes = defaultJobInfo.getTimes();
        if (defaultTimes != null && !defaultTimes.isEmpty()) {
            // Marks every cached slot whose value matches an incoming one. These same objects feed
            // the grid, so the matches show as selected and are already in mJobInfoBean.
            for (KVBean kv : times) {
                for (KVBean defaultTime : defaultTimes) {
                    if (TextUtils.equals(kv.getValue(), defaultTime.getValue())) {
                        kv.setSelected(true);
                        mJobInfoBean.getTimes().add(kv);
                    }
                }
            }
        }

        GridViewAdapter timeAdapter = new GridViewAdapter(EditGeekJobInfoActivity.this, times);
        timeAdapter.setOnClickAdapterListener(new GridViewAdapter.OnClickAdapterListener() {
            @Override
            public void onClickAdapter(View view, KVBean kvBean) {
                SystemUtil.closeSoftInput(EditGeekJobInfoActivity.this);
                // Reads the selected flag as the adapter left it after the tap. Set adds the slot
                // and cleared removes it, keeping mJobInfoBean's times in step with the grid.
                if (kvBean.isSelected()) {
                    mJobInfoBean.getTimes().add(kvBean);
                } else {
                    mJobInfoBean.getTimes().remove(kvBean);
                }
            }
        });
        gridView.setAdapter(timeAdapter);

    }

    /**
     * Checks run in order and the first failure shows a toast and stops. The wage is stored before
     * the later checks, so a failed save still changes mJobInfoBean.
     */
    private void save() {
        String dailyWageStr = dailyWageEt.getText().toString().trim();
        if (TextUtils.isEmpty(dailyWageStr)) {
            ToastMaster.show(this, "请输入日薪");
            dailyWageEt.requestFocus();
        } else {
            mJobInfoBean.setDailyWage(dailyWageStr);

            String expierenceStr = experienceTv.getText().toString().trim();
            if (TextUtils.isEmpty(expierenceStr)) {
                ToastMaster.show(this, "请选择符合您的工作经验");
            } else {
                List<KVBean> list = mAllBean.getTechnical_experience_list();
                // Falls back to the incoming experience when the index is past the list, as
                // getDefaultExperiende returns for an unknown key.
                mJobInfoBean.setExpierence(experienceIndex < list.size() ? list.get(experienceIndex) : defaultJobInfo.getExpierence());
                if (mJobInfoBean.getTimes().isEmpty()) {
                    ToastMaster.show(this, "请选择您可用于兼职的时间");
                } else {
                    // Picked up by EditGeekInfoActivity's onEventMainThread, which stores the bean
                    // and marks job info as filled.
                    EventBus.getDefault().post(new EditGeekEvent(mJobInfoBean));
                    finish();
                }
            }
        }
    }

    private int getDefaultExperiende(KVBean kvBean) {
        if (kvBean != null) {
            int index = 0;
            for (KVBean kv : mAllBean.getTechnical_experience_list()) {
                // Counts entries until the keys match. A null argument gives 0, the first entry.
                if (!TextUtils.equals(kv.getKey(), kvBean.getKey())) {
                    ++index;
                } else {
                    break;
                }
            }
            return index;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard in case the wage field still has focus when the screen goes away.
        SystemUtil.closeSoftInput(this);
    }


    /**
     * The bean travels as a Serializable extra. Without it, defaultJobInfo stays a fresh empty
     * bean and nothing is preselected.
     */
    public static void launch(Context context, JobInfoBean jobInfoBean) {
        Intent intent = new Intent(context, EditGeekJobInfoActivity_.class);
        if (jobInfoBean != null) {
            intent.putExtra("jobInfoBean", jobInfoBean);
        }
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
