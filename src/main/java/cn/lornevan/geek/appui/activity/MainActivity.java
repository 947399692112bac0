/*
 * Hosts the three bottom tabs (messages, found, me) and swaps their fragments into
 * containerLayout. Tab clicks and MainActivityShowFragmentEvent both go through selected, which
 * ignores a repeat of the current index. Only on a real change does setBottomBarState move the
 * highlight. afterViews builds the fragments, opens the found tab, may open PersonalActivity,
 * registers with EventBus and starts an update check; onDestroy unregisters.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.fragment.FoundFragment;
import cn.lornevan.geek.appui.fragment.MeFragment;
import cn.lornevan.geek.appui.fragment.Msg2Fragment;
import cn.lornevan.geek.bean.response.MeResponse;
import cn.lornevan.geek.event.MainActivityShowFragmentEvent;
import cn.lornevan.geek.event.UserInfoUpdateSuccessEvent;
import cn.lornevan.geek.lib.view.swipeback.SwipeBackLayout;
import cn.lornevan.geek.update.AppUpdate;
import cn.lornevan.geek.util.FragmentTab;
import cn.lornevan.geek.util.FragmentUtil;
import cn.lornevan.geek.util.PersonalUtil;
import cn.lornevan.geek.util.UserUtil;
import cn.lornevan.geek.util.rongc.RongCloudUtil;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_activity)
public class MainActivity extends BaseActivity {
    @ViewById
    RelativeLayout msgTab;
    @ViewById
    LinearLayout foundTab, meTab;
    @ViewById
    View msgUnReadNum;

    private Msg2Fragment msgFragment;
    private FoundFragment foundFragment;
    private MeFragment meFragment;
    private FragmentTab mFragmentTab = new FragmentTab();
    /**
     * Index of the tab now shown: 0 messages, 1 found, 2 me. The value -1 means none yet, so the
     * first selected call always counts as a change.
     */
    private int index = -1;

    @Click
    void msgTab() {
        if (selected(0)) {
            setBottomBarState(msgTab);
        }
    }

    @Click
    void foundTab() {
        if (selected(1)) {
            setBottomBarState(foundTab);
        }
    }

    @Click
    void meTab() {
        if (selected(2)) {
            setBottomBarState(meTab);
        }
    }

    @AfterViews
    void afterViews() {
        RongCloudUtil.getDBdata();
        RongCloudUtil.setUserInfoProvider();
        RongCloudUtil.setGroupInfoProvider();

        setDragEdge(SwipeBackLayout.DragEdge.NONE);
        // Must run before any selected call, because selected passes these fragment fields to
        // showFragment.
        initFragment();
        // Messages is built first, then hidden, so that its list keeps the unread badge from the start.
        selected(0);
        // Switches from index 0 to 1, so on launch found is the tab both shown and highlighted;
        // this sequence never highlights the messages tab.
        foundTab();
        setHasMsgUnReadNum(false);
        // A logged-in user whose profile is missing is sent straight to PersonalActivity.
        if (UserUtil.isLogin() && !UserUtil.hasProfile()) {
            PersonalActivity.launch(MainActivity.this, null);
        }
        //注册EventBus
        EventBus.getDefault().register(this);
        checkUpdate();
    }

    private void checkUpdate() {
        AppUpdate appUpdate = new AppUpdate(this);
        appUpdate.autoCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged-out users are brought back to found on every resume. If found is already current,
        // selected returns false and nothing changes.
        if (!UserUtil.isLogin()) {
            foundTab();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册EventBus
        EventBus.getDefault().unregister(this);
    }

    private void initFragment() {
        msgFragment = FragmentUtil.getInstance(Msg2Fragment.class);
        foundFragment = FragmentUtil.getInstance(FoundFragment.class);
        meFragment = FragmentUtil.getInstance(MeFragment.class);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.e("", "onResumeFragments...");
    }

    private void setBottomBarState(View selectedView) {
        // Ids are compared, so only the tab whose id matches the passed view is selected and the
        // other two are cleared.
        msgTab.setSelected(msgTab.getId() == selectedView.getId());
        foundTab.setSelected(foundTab.getId() == selectedView.getId());
        meTab.setSelected(meTab.getId() == selectedView.getId());
    }

    private boolean selected(int index) {
        // A repeat of the current index returns false, so callers skip the highlight update and
        // the fragment is not shown again.
        if (this.index == index) {
            return false;
        }
        this.index = index;
        // An index outside 0 to 2 is still stored and returned as a change, but no fragment is
        // shown.
        switch (index) {
            case 0:
                mFragmentTab.showFragment(this, R.id.containerLayout, msgFragment);
                break;

            case 1:
                mFragmentTab.showFragment(this, R.id.containerLayout, foundFragment);
                break;

            case 2:
                mFragmentTab.showFragment(this, R.id.containerLayout, meFragment);
                break;
        }

        return true;
    }

    public void setBottomBarVisiable(boolean visiable) {
        // The divider line and the bar itself are shown or removed together; GONE also frees their
        // space.
        findViewById(R.id.bottomLine).setVisibility(visiable ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottomBar).setVisibility(!visiable ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean isHomeActivity() {
        Fragment fragment = getFragmentById(R.id.filterAndSearchContainer);
        // The screen counts as home only while no fragment is held in filterAndSearchContainer.
        return fragment == null;
    }

    @Override
    protected boolean transferInAnim() {
        return false;
    }

    @Override
    protected boolean transferOutAnim() {
        return false;
    }

    //EventBus回调函数
    public void onEventMainThread(MainActivityShowFragmentEvent event) {
        // Switches the fragment and highlights its tab.
        if (selected(event.getFragmentIndex())) {
            // The array order matches the indexes used by selected, so the event index must be 0,
            // 1 or 2.
            setBottomBarState(new View[]{msgTab, foundTab, meTab}[event.getFragmentIndex()]);
        }
    }

    //EventBus回调函数
    public void onEventMainThread(UserInfoUpdateSuccessEvent event) {
        MeResponse meResponse = UserUtil.getUserInfo();
        // A new profile fetch is made only when a cached response exists but its data is null. No
        // cached response, or one that has data, does nothing.
        if (meResponse == null || meResponse.getData() != null) {
            //NOTHING
        } else {
            PersonalUtil.requestUserInfo(null);
        }
    }

    public void setHasMsgUnReadNum(boolean hasUnRead) {
        if (hasUnRead) {
            msgUnReadNum.setVisibility(View.VISIBLE);
        } else {
            msgUnReadNum.setVisibility(View.GONE);
        }
    }

    public static void launch(Context context) {
        // Targets MainActivity_, the AndroidAnnotations subclass that binds the annotated views
        // and click handlers.
        Intent intent = new Intent(context, MainActivity_.class);
        context.startActivity(intent);
    }
}
