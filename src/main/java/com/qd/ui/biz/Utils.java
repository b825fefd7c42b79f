package com.qd.ui.biz;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qd.api.HttpWork;
import com.qd.api.RestApi;
import com.youth.xframe.widget.XToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date formatting, number checks and the common handling of a BizOpt reply.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Parses a day: "yyyyMMdd", or year, month and day split by any separators
     * ("yyyy-MM-dd", "yyyy/MM/dd", "yyyy年MM月dd日", a trailing time is ignored).
     * Returns null when the text is not a valid day.
     */
    public static Date converToDate(String text) {
        if (text == null) {
            return null;
        }
        String digits;
        String trimmed = text.trim();
        // Eight digits are used as they stand, without separators.
        if (trimmed.matches("\\d{8}")) {
            digits = trimmed;
        } else {
            List<String> parts = new ArrayList<>();
            // A leading separator gives an empty first part; empty parts are dropped.
            for (String part : trimmed.split("\\D+")) {
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
            // The year must be exactly 4 digits, and month and day 1 or 2. Parts after the third,
            // such as a time, are ignored.
            if (parts.size() < 3 || parts.get(0).length() != 4
                    || parts.get(1).length() > 2 || parts.get(2).length() > 2) {
                return null;
            }
            // Single digits are padded: month "5" and day "7" become "0507" after the year.
            digits = parts.get(0) + pad2(parts.get(1)) + pad2(parts.get(2));
        }
        // Non-lenient, so month 13 or day 31 of a 30-day month give null instead of rolling over.
        return parse(digits, "yyyyMMdd");
    }

    /** Formats a day as "yyyy-MM-dd"; "" for null. */
    public static String converToString(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; null when it does not parse. */
    public static Date converToYMDHMSDate(String text) {
        // SimpleDateFormat.parse stops after a full match, so trailing text after the seconds is
        // accepted.
        return parse(text, "yyyy-MM-dd HH:mm:ss");
    }

    /** The millis of a date text in the given format, as a String; "" when it does not parse. */
    public static String date2TimeStamp(String date, String format) {
        Date d = parse(date, format);
        // Millis since the epoch, reading the text in the device's default time zone.
        return d == null ? "" : String.valueOf(d.getTime());
    }

    /** "yyyy-MM-dd" of a timestamp in millis. */
    public static String getDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timestamp));
    }

    /** "yyyy-MM-dd HH:mm" of a timestamp in millis. */
    public static String getYMDHMDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timestamp));
    }

    /** A bid time "yyyy-MM-dd HH:mm:ss" shown as "yyyy-MM-dd HH:mm"; other text is returned as it is. */
    public static String getJhYMDHMDate(String bidTime) {
        if (bidTime == null) {
            return "";
        }
        Date d = converToYMDHMSDate(bidTime);
        // Unparsed text is shown as it came rather than hidden.
        return d == null ? bidTime : getYMDHMDate(d.getTime());
    }

    /** Digits with an optional decimal part, e.g. "12" or "12.5". */
    public static boolean isNumeric(String text) {
        // No sign, exponent or bare dot: "-1", ".5" and "5." all fail.
        return text != null && text.matches("\\d+(\\.\\d+)?");
    }

    /** The address of an image file on the server. */
    public static String getServerImage(String name) {
        String server = RestApi.getServerAddress();
        // Null when the settings have no server entry; the path is then relative.
        if (server == null) {
            server = "";
        }
        // One trailing '/' is dropped so exactly one separates server and image: "x/" and "a.png"
        // give "x/image/a.png".
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + "/image/" + name;
    }

    /** The size of the activity's display, as a Rect at (0, 0). */
    public static Rect getScreen(Activity activity) {
        Point size = new Point();
        // Display.getSize may leave out system decorations, so this can be smaller than the
        // physical screen.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return new Rect(0, 0, size.x, size.y);
    }

    /**
     * Reads a raw BizOpt reply {"code":..,"message":..}. Returns true when code is 1 (its message is
     * toasted only if showSuccess). Otherwise "logout" leads to the login-out flow and any other
     * message is shown as a warning.
     */
    public static boolean loadResult(Activity activity, String raw, boolean showSuccess) {
        JSONObject reply;
        // Null or empty text and JSON that is not an object all end in the generic failure toast.
        try {
            reply = JSON.parseObject(raw);
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            XToast.warning("操作失败");
            return false;
        }
        String message = reply.getString("message");
        // getIntValue gives 0 for a missing code, so a reply without code fails. The network error
        // from BizOpt, code 0, lands here too.
        if (reply.getIntValue("code") == 1) {
            if (showSuccess) {
                XToast.success(TextUtils.isEmpty(message) ? "操作成功" : message);
            }
            return true;
        }
        // The server marks an ended session by the message "logout" with a code other than 1.
        if ("logout".equals(message)) {
            HttpWork.showLoginOut(activity);
        } else {
            XToast.warning(TextUtils.isEmpty(message) ? "操作失败" : message);
        }
        return false;
    }

    private static Date parse(String text, String format) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        // Strict parsing, which converToDate relies on to reject impossible days.
        sdf.setLenient(false);
        try {
            return sdf.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String pad2(String s) {
        // Pads only a single digit; two digits pass through.
        return s.length() == 1 ? "0" + s : s;
    }
}
