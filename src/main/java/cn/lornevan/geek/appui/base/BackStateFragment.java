package cn.lornevan.geek.appui.base;

import android.support.v4.app.Fragment;

/**
 * A fragment that says how FragmentUtil.showFragment shows it: on the back stack or not, and
 * with which enter/exit animations (0 = none).
 */
public class BackStateFragment extends Fragment {

	private int mEnterAnim;
	private int mExitAnim;

	/**
	 * Tab fragments return false.
	 */
	public boolean addToBackStack() {
		return true;
	}

	public void setCustomAnimations(int enterAnim, int exitAnim) {
		mEnterAnim = enterAnim;
		mExitAnim = exitAnim;
	}

	public int getEnterAnim() {
		return mEnterAnim;
	}

	public int getExitAnim() {
		return mExitAnim;
	}
}
