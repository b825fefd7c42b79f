package com.qd.ui.biz;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text of the date fields and pickers.
 */
public class QdUtils {

    private QdUtils() {
    }

    /** "yyyy/MM/dd": the text a date field shows. */
    public static String transToChString(long timestamp) {
        // Creates a new SimpleDateFormat on each call, since one instance is not thread-safe. The
        // time zone is the device's default.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date(timestamp));
    }

    /** "yyyy-MM-dd HH:mm": the text of a date picker's range and start. */
    public static String transToString(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timestamp));
    }
}
