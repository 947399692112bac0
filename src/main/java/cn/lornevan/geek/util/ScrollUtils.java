package cn.lornevan.geek.util;

public class ScrollUtils {

    /**
     * baseColor's RGB with the alpha channel set to alpha (0..1, clamped).
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return (a << 24) | (baseColor & 0x00ffffff);
    }
}
