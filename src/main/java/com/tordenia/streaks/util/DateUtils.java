/*
 * Converts between java.util.Date, Instant and calendar days, and formats or parses dates for
 * display and sync. Day boundaries come from placing an Instant in a zone, truncating it or
 * shifting it by days, then turning it back into an Instant. ISO 8601 parsing goes through Gson's
 * ISO8601Utils and yields null on a bad string; parseLocalDate and formatDateTime pass that on as
 * null.
 */
package com.tordenia.streaks.util;

import com.google.gson.internal.bind.util.ISO8601Utils;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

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
     * and startOfDay call ZoneId.systemDefault() directly and would not follow such a change.
     */
    public static ZoneId defaultZone = ZoneId.systemDefault();

    public static long startOfTodayMillis() {
        return Instant.now().atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli();
    }

    /**
     * Zero-pads each part to two digits: (7, 5) gives "07:05" and (14, 30) gives "14:30".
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
        // Calendar.getInstance() uses the default time zone and locale, so the hour and minute are
        // local wall-clock values.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return formatHourMinute(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    public static Date parseIso8601(String date) {
        final ParsePosition pp = new ParsePosition(0);
        Date result;
        // A ParseException is printed and turned into a null return rather than thrown.
        try {
            result = ISO8601Utils.parse(date, pp);
        } catch (ParseException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static Date truncateToDay(Date date) {
        final Instant dt = toLocalDate(date);
        // Converts to an Instant, takes its local date in defaultZone and returns that date's
        // midnight in the same zone as a Date.
        return toDate(dt.atZone(defaultZone).toLocalDate().atStartOfDay(defaultZone).toInstant());
    }

    public static boolean isNotAfterToday(Instant localDate) {
        final LocalDate startOfTomorrow = LocalDate.now().plusDays(1L);
        // Not after today means strictly before the start of tomorrow.
        return startOfTomorrow.atStartOfDay(defaultZone).compareTo(localDate.atZone(defaultZone)) > 0;
    }

    public static boolean isSameDay(Instant dt1, Instant dt2) {
        // Two instants are on the same day when their year and day-of-year match in the system
        // zone, so 23:59 and 00:01 on adjacent days count as different days.
        final ZonedDateTime ldt1 = dt1.atZone(ZoneId.systemDefault());
        final ZonedDateTime ldt2 = dt2.atZone(ZoneId.systemDefault());
        return ldt1.getYear() == ldt2.getYear() && ldt1.getDayOfYear() == ldt2.getDayOfYear();
    }

    public static Instant parseLocalDate(String date) {
        final Date d = parseIso8601(date);
        return d != null ? Instant.ofEpochMilli(d.getTime()) : null;
    }

    public static Instant toLocalDate(Date date) {
        // date.getTime() gives epoch milliseconds. toDate reverses this through toEpochMilli().
        return Instant.ofEpochMilli(date.getTime());
    }

    public static String formatShortDate(Instant localDate) {
        return localDate.atZone(defaultZone).toLocalDate().format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static List<Instant> lastSevenDays() {
        final List<Instant> days = new ArrayList<>();
        // The result has exactly 7 entries. The first is Instant.now() itself, and each later one is
        // the day before the previous.
        Instant date = Instant.now();
        for (int i = 0; i < 7; i++) {
            days.add(date);
            date = previousDay(date);
        }
        return days;
    }

    public static String formatLongDate(Instant localDate) {
        final String formatted = localDate.atZone(defaultZone).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        return formatted;
    }

    public static String formatDateTime(String isoDate) {
        final Date d = parseIso8601(isoDate);
        if (d != null) {
            // A new SimpleDateFormat is built on each call with the default locale and time zone;
            // the month appears as an abbreviated name.
            final SimpleDateFormat format = new SimpleDateFormat("MMM d yyyy HH:mm:ss");
            final String formatted = format.format(d);
            return formatted;
        } else {
            return null;
        }
    }

    public static Instant startOfDay(Instant date) {
        return date.atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS).toInstant();
    }

    public static Instant startOfNextDay(Instant date) {
        // Moves to the next local midnight and back one nanosecond, so the result is the last
        // instant of the given day. responseForToday uses it as an inclusive upper bound.
        return date.atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS).plusDays(1L).minusNanos(1L).toInstant();
    }


    public static String formatIso8601(Instant date) {
        // The true flag keeps milliseconds; ISO8601Utils writes the time in UTC.
        return ISO8601Utils.format(toDate(date), true);
    }

    public static Date toDate(Instant date) {
        // Date(long) treats toEpochMilli() as epoch milliseconds.
        return new Date(date.toEpochMilli());
    }

    private static Instant previousDay(Instant date) {
        // Subtracting a day from the zoned time keeps the local clock time, so across a
        // daylight-saving change the gap is 23 or 25 hours rather than 24.
        return date.atZone(defaultZone).minusDays(1L).toInstant();
    }
}
