/*
 * Stores the current date as a yyyy-MM-dd string under one Cache key and reads that key back. The
 * format uses the default locale and time zone.
 */
package cn.lornevan.geek.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeUtil {
    public static final String CACHE_KEY_SOHO_TIME = "soho.time";

    public static void SaveSohoTime() {
        String curDateTime = null;
        String dateFormatYMD = "yyyy-MM-dd";
        try {
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(dateFormatYMD);
            Calendar c = new GregorianCalendar();
            curDateTime = mSimpleDateFormat.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            // If formatting throws, a fixed fallback string is stored instead, so the key is
            // written either way.
            curDateTime = "2015-12-10";
        }
        Cache.put(CACHE_KEY_SOHO_TIME, curDateTime);
    }

    public static String GetSohoTime() {
        return Cache.getString(CACHE_KEY_SOHO_TIME);
    }
}
