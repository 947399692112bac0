package cn.lornevan.geek.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Bottom tab switching: one fragment shown at a time in the container, none on the back stack.
 */
public class FragmentTab {

    private Fragment mCurrent;

    /**
     * Hides the current fragment, then adds the given one the first time or shows it again.
     */
    public void showFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (mCurrent != null && mCurrent != fragment) {
            transaction.hide(mCurrent);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        transaction.commit();
        mCurrent = fragment;
    }
}
