package jp.co.valvilio.reward.rewardsdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats of the SDK. format has no spaces, so it can be used in URL paths and in the signed
 * "actionCode date" message; it round-trips through parse to the second.
 */
public class DateUtils {

    private static SimpleDateFormat pattern(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    public static String format(Date date) {
        return pattern("yyyyMMddHHmmss").format(date);
    }

    public static Date parse(String value) throws ParseException {
        return pattern("yyyyMMddHHmmss").parse(value);
    }

    public static String formatDateTime(Date date) {
        return pattern("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static Date parseDateTime(String value) throws ParseException {
        return pattern("yyyy-MM-dd HH:mm:ss").parse(value);
    }

    public static String formatCookieDate(Date date) {
        SimpleDateFormat format = pattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * The expiry of the SDK's cookies: one year after the given date.
     */
    public static Date getExpiry(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTime();
    }
}
