/*
 * Splits a list of dates into runs of consecutive calendar days in DateUtils.defaultZone and
 * returns each run's length in order. The list is expected newest first: a date continues the run
 * when it falls on the previous date's day or the day before it.
 */
package com.tordenia.streaks.util;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StreakCalculator {

    /**
     * Example with days D, D-1, D-1, D-3: D counts 1, the first D-1 makes 2, and the repeated D-1
     * is skipped. D-3 breaks the run, which stores 2 and restarts the count at 1, and the end
     * stores 1, giving [2, 1]. An empty list gives an empty array.
     */
    public static int[] calculateStreaks(List<Date> dateList) {
        final List<Integer> result = new ArrayList<>();

        Instant prevDate = null;
        if(dateList.size() > 0) prevDate = DateUtils.toLocalDate(dateList.get(0));


        Instant startDate = prevDate;
        int count = 0;
        for (Date date : dateList) {
            final Instant curDate = DateUtils.toLocalDate(date);

            final LocalDate prevLocal = prevDate.atZone(DateUtils.defaultZone).toLocalDate();
            final LocalDate curLocal = curDate.atZone(DateUtils.defaultZone).toLocalDate();

            if (prevLocal.minusDays(1L).isEqual(curLocal) || prevLocal.isEqual(curLocal)) {
                // Only the first element meets a zero count, so that element is counted; a later
                // date on the day already counted is not.
                final boolean firstSameDay = prevLocal.isEqual(curLocal) && count > 0;
                if (!firstSameDay) {
                    count++;
                }
            } else if (count > 0) {
                result.add(count);
                count = 1;
                startDate = curDate;
            }
            prevDate = curDate;
        }
        if (count > 0) {
            result.add(count);
        }

        return toIntArray(result);

    }

    private static int[] toIntArray(List<Integer> list){
        int[] ret = new int[list.size()];

        for (int i = 0; i < list.size(); i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }
}
