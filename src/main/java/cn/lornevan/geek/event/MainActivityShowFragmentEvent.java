/*
 * Carries the index of the page to show. FRAGMENG_MSG, FRAGMENG_FOUND and FRAGMENG_ME give 0, 1
 * and 2, but the constructor accepts any int without checking it.
 */
package cn.lornevan.geek.event;

/***
 * 通知主页显示指定的Fragment
 */
public class MainActivityShowFragmentEvent {
    public static final int FRAGMENG_MSG = 0;
    public static final int FRAGMENG_FOUND = 1;
    public static final int FRAGMENG_ME = 2;

    private int fragmentIndex;

    public MainActivityShowFragmentEvent(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    public int getFragmentIndex() {
        return fragmentIndex;
    }
}
