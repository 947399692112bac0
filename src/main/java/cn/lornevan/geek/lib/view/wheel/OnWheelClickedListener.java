package cn.lornevan.geek.lib.view.wheel;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked 
 * <li>New Wheel position is set
 * <li>Wheel view is scrolled
 */
public interface OnWheelClickedListener {
    /**
     * 项被点击触发
     * @param wheel 滚轮
     * @param itemIndex 项索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
