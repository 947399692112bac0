/*
 * Inflates msg_fragment, does nothing once its views are bound, and returns false from
 * addToBackStack.
 */
package cn.lornevan.geek.appui.fragment;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.msg_fragment)
public class MsgFragment extends BaseFragment {


    @AfterViews
    void afterViews() {
    }

    @Override
    public boolean addToBackStack() {
        return false;
    }
}
