package cn.lornevan.geek.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.lornevan.geek.appui.base.BackStateFragment;

public class FragmentUtil {

    /**
     * A new instance of the AndroidAnnotations subclass clazz.getName() + "_" (which inflates the
     * layout and binds the views), or of clazz itself when there is no such class.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T getInstance(Class<T> clazz) {
        try {
            return (T) Class.forName(clazz.getName() + "_", true, clazz.getClassLoader()).newInstance();
        } catch (ClassNotFoundException e) {
            try {
                return clazz.newInstance();
            } catch (Exception e1) {
                throw new IllegalStateException("无法创建Fragment：" + clazz.getName(), e1);
            }
        } catch (Exception e) {
            throw new IllegalStateException("无法创建Fragment：" + clazz.getName(), e);
        }
    }

    /**
     * Adds the fragment to the container with its own animations. It goes on the back stack only
     * when it asks to, so that a back press removes it again.
     */
    public static void showFragment(FragmentActivity activity, int containerId, BackStateFragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (fragment.getEnterAnim() != 0 || fragment.getExitAnim() != 0) {
            transaction.setCustomAnimations(fragment.getEnterAnim(), fragment.getExitAnim(),
                    fragment.getEnterAnim(), fragment.getExitAnim());
        }
        transaction.add(containerId, fragment);
        if (fragment.addToBackStack()) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
