/*
 * Keeps two static registries of activities: one in creation order for every live activity, and
 * one in resume order for those currently on screen. BackStackActivity adds and removes entries
 * around its lifecycle callbacks, and the lookups here treat the last element of each list as the
 * top. Class lookups compare fully qualified class names, so a subclass never matches its parent
 * class.
 */
package cn.lornevan.geek.appui.base;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
	
	/**
	 * Live activities in the order they were added. An activity added twice appears twice, and
	 * remove drops only the first match.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();
	private static List<Activity> visiableList = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public static void addVisiableActivity(Activity activity) {
		visiableList.add(activity);
	}

	public static void removeVisiableActivity(Activity activity) {
		visiableList.remove(activity);
	}

	public static Activity getTopActivity() {
		Activity top = null;
		if (!activityList.isEmpty()) {
			int last = activityList.size();
			top = activityList.get(last - 1);
		}
		return top;
	}

	public static Activity getVisiableActivity() {
		Activity top = null;
		if (!visiableList.isEmpty()) {
			int last = visiableList.size();
			top = visiableList.get(last - 1);
		}
		return top;
	}

	/**
	 * Finishes every registered activity, then empties both lists, so removeActivity calls made
	 * later from onDestroy find nothing to remove.
	 */
	public static void finishAllActivity() {
		for (Activity activity : activityList) {
			if (activity != null)
				activity.finish();
		}
		visiableList.clear();
		activityList.clear();
	}

	public static boolean isEmptyVisiableList() {
		return visiableList.isEmpty();
	}

	public static boolean isEmptyActivityList() {
		return activityList.isEmpty();
	}
	
	/**
	 * Returns the live static list itself, so changes made by the caller alter the registry.
	 */
	public static List<Activity> getActivityList () {
		return activityList;
	}
	
	public static boolean isVisiable(Activity activity) {
		return activity != null && visiableList.contains(activity);
	}
	
	public static  boolean isAliving(Activity activity) {
		return activity != null && activityList.contains(activity);
	}
	
    public static boolean isCurrentActivity(Class<? extends Activity> clz) {
    	boolean result = false;
    	if (clz != null) {
	        for (Activity activity : visiableList) {
	            if (TextUtils.equals(activity.getClass().getName(), clz.getName())) {
	                result = true;
	                break;
	            }
	        }
    	}
        return result;
    }

    /**
     * Returns the earliest-registered match, or null.
     */
    public static Activity getActivity(Class<? extends Activity> clz) {
    	if (clz != null) {
    		for (Activity activity : activityList) {
    			if (TextUtils.equals(activity.getClass().getName(), clz.getName())) {
    				return activity;
    			}
    		}
    	}
		return null;
    }
    
    /**
     * Returns null for a null class; otherwise returns a new list in creation order, which is
     * empty when nothing matches.
     */
    public static List<Activity> getActivitys(Class<? extends Activity> clz) {
    	List<Activity> list = null;
    	if (clz != null) {
    		list = new ArrayList<>();
    		for (Activity activity : activityList) {
    			if (TextUtils.equals(activity.getClass().getName(), clz.getName())) {
    				list.add(activity);
    			}
    		}
    	}
    	return list;
    }
}
