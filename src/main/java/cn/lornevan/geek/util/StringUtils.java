/*
 * Puts a foreground color and an absolute text size on one character range of a
 * SpannableStringBuilder, and returns the same builder it changed.
 */
package cn.lornevan.geek.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

// 用来处理界面上一些字符串的拼凑和处理
public class StringUtils {

    public static SpannableStringBuilder format(SpannableStringBuilder builder, int color, int font, int start,
            int end) {
        if (builder == null) {
            return null;
        }
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // font goes through DM.dpToPx, and the int cast drops any fraction. AbsoluteSizeSpan built
        // from a single int reads the size as pixels.
        int fontSize = (int) DM.dpToPx(font);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(fontSize);
        builder.setSpan(sizeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }
}
