package com.tordenia.streaks.util;

import com.google.gson.internal.bind.util.ISO8601Utils;

import d.a.a.e_2;
import d.a.a.f;
import d.a.a.k;
import d.a.a.n;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils {

    /**
     * This field is static and non-final, so it can be reassigned. startOfTodayMillis, isSameDay
     * and startOfDay call k.a() directly and would not follow such a change.
     */
    public static k defaultZone = k.a();

    public static long startOfTodayMillis() {
        return e_2.a().a(k.a()).a(d.a.a.d.b_2.DAYS).l().d();
    }

    /**
     * Zero-pads values below 10 only. For example, (7, 5) gives "07:05" and (13, 45) gives
     * "13:45". Values of 100 or more are not truncated.
     */
    public static String formatHourMinute(int hour, int minute)
    {
        String time = "";
        if (hour > 9) time += hour;
        else time += "0" + hour;
        time += ":";
        if (minute > 9) time+= minute;
        else time += "0" + minute;

        return time;
    }

    public static String formatTimeOfDay(long time) {
        // Calendar.getInstance() uses the device default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return formatHourMinute(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    /**
     * Returns null when parsing fails, after printing the stack trace, so every caller must handle
     * null.
     */
    public static Date parseIso8601(String date) {
        final ParsePosition pp = new ParsePosition(0);
        Date result;
        try {
            result = ISO8601Utils.parse(date, pp);
        } catch (ParseException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static Date truncateToDay(Date date) {
        final e_2 dt = toLocalDate(date);
        return toDate(dt.a(defaultZone).h().a(defaultZone).l());
    }

    public static boolean isNotAfterToday(e_2 localDate) {
        final f startOfTomorrow = f.a().g(1L).l();
        return startOfTomorrow.a(defaultZone).a(localDate.a(defaultZone)) <= 0;
    }

    public static boolean isSameDay(e_2 dt1, e_2 dt2) {
        final n ldt1 = dt1.a(k.a());
        final n ldt2 = dt2.a(k.a());
        return ldt1.c() == ldt2.c() && ldt1.e() == ldt2.e();
    }

    public static e_2 parseLocalDate(String date) {
        final Date d = parseIso8601(date);
        // Unparseable input passes through as null rather than throwing.
        return d != null ? e_2.a(d.getTime()) : null;
    }

    public static e_2 toLocalDate(Date date) {
        // date.getTime() gives epoch milliseconds. toDate reverses this through d().
        return e_2.a(date.getTime());
    }

    public static String formatShortDate(e_2 localDate) {
        return localDate.a(defaultZone).h().a(d.a.a.b.b_2.a);
    }

    public static List<e_2> lastSevenDays() {
        final List<e_2> days = new ArrayList<>();
        // The result has exactly 7 entries. The first is e_2.a() itself, and each later one is
        // nextDay of the previous.
        e_2 date = e_2.a();
        for (int i = 0; i < 7; i++) {
            days.add(date);
            date = nextDay(date);
        }
        return days;
    }

    public static String formatLongDate(e_2 localDate) {
        final String formatted = localDate.a(defaultZone).i().a(d.a.a.b.b_2.d_4);
        return formatted;
    }

    public static String formatDateTime(String isoDate) {
        final Date d = parseIso8601(isoDate);
        if (d != null) {
            // A new SimpleDateFormat is made per call because instances are not thread-safe. The
            // month abbreviation follows the default locale.
            final SimpleDateFormat format = new SimpleDateFormat("MMM d yyyy HH:mm:ss");
            final String formatted = format.format(d);
            return formatted;
        } else {
            return null;
        }
    }

    public static e_2 startOfDay(e_2 date) {
        return date.a(k.a()).a(d.a.a.d.b_2.DAYS).l();
    }

    public static e_2 startOfNextDay(e_2 date) {
        return date.a(k.a()).a(d.a.a.d.b_2.DAYS).a(1L).d(1L).l();
    }


    public static String formatIso8601(e_2 date) {
        // true asks ISO8601Utils to include milliseconds in the text.
        return ISO8601Utils.format(toDate(date), true);
    }

    public static Date toDate(e_2 date) {
        // Date(long) treats d() as epoch milliseconds.
        return new Date(date.d());
    }

    private static e_2 nextDay(e_2 date) {
        return date.a(defaultZone).c(1L).l();
    }
}
