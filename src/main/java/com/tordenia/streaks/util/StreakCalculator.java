package com.tordenia.streaks.util;

import d.a.a.e_2;
import d.a.a.f;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StreakCalculator {

    /**
     * Returns one run length per break in the sequence, in the order of dateList. An empty list
     * gives an empty array, and the loop never touches the null prevDate.
     */
    public static int[] calculateStreaks(List<Date> dateList) {
        final List<Integer> result = new ArrayList<>();

        e_2 prevDate = null;
        if(dateList.size() > 0) prevDate = DateUtils.toLocalDate(dateList.get(0));


        e_2 startDate = prevDate;
        int count = 0;
        for (Date date : dateList) {
            final e_2 curDate = DateUtils.toLocalDate(date);

            final f prevLocal = prevDate.a(DateUtils.defaultZone).h();
            final f curLocal = curDate.a(DateUtils.defaultZone).h();

            if (prevLocal.g(1L).b(curLocal) || prevLocal.b(curLocal)) {
                // startDate and prevDate are compared by reference. On the first element, and
                // right after a break, they are the same object, so that element is counted.
                final boolean firstSameDay = prevLocal.b(curLocal) && startDate != prevDate;
                if (!firstSameDay) {
                    count++;
                }
            } else if (count > 0) {
                result.add(count);
                // The count restarts at 1 because the current date opens the next run.
                count = 1;
                startDate = curDate;
            }
            prevDate = curDate;
        }
        // The final run is only added here, since no break follows it.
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
