package com.tordenia.streaks.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordenia.streaks.util.DateUtils;
import com.tordenia.streaks.util.StreakCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Instant;

import java.util.Arrays;
import java.util.List;

/**
 * Task and Response on the database MyApp sets up, called as the screens and the sync call them.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /** Midnight of the day n days ago, as the calendar hands a tapped day in. */
    private static Instant daysAgo(int n) {
        return DateUtils.startOfDay(Instant.now().atZone(DateUtils.defaultZone).minusDays(n).toInstant());
    }

    private static Task newTask(String name, String time) {
        final Task task = new Task(name, time);
        task.save();
        return task;
    }

    @Test
    public void completingTodayExtendsTheStreakAndSurvivesReload() {
        final Task task = newTask("Read", "07:30");
        task.toggleResponse(daysAgo(1));
        assertEquals(1, task.streakToDisplay());
        assertFalse(task.isCompleteToday());

        final Response response = task.createResponse();
        assertTrue(DateUtils.isSameDay(Instant.now(), response.forDate()));
        assertTrue(task.isCompleteToday());
        assertEquals(2, task.streakToDisplay());

        final Task reloaded = Task.loadById(task.getId());
        assertEquals("Read", reloaded.getName());
        assertEquals("07:30", reloaded.getNotificationTime());
        assertEquals(2, reloaded.streakToDisplay());
        assertTrue(reloaded.isCompleteToday());
        assertTrue(DateUtils.isSameDay(Instant.now(), reloaded.getLastCheckIn()));
        assertEquals(2, reloaded.getResponseDates().size());
        // The response's task column is stored as the task's id and loaded back as the task.
        assertEquals("Read", Response.latestResponse(reloaded).getTask().getName());
    }

    @Test
    public void togglingADayOnAndOff() {
        final Task task = newTask("Run", null);
        // Today tapped on the calendar arrives as midnight and must still count as done today.
        assertEquals(DateUtils.toDate(daysAgo(0)), task.toggleResponse(daysAgo(0)));
        assertTrue(task.isCompleteToday());
        assertEquals(1, task.streakToDisplay());
        assertEquals(1, task.getResponseDates().size());

        task.toggleResponse(daysAgo(0));
        assertFalse(task.isCompleteToday());
        assertEquals(0, task.streakToDisplay());
        assertTrue(task.getResponseDates().isEmpty());
        assertEquals(Instant.EPOCH, Task.loadById(task.getId()).getLastCheckIn());

        // A response dated tomorrow does not make today done.
        task.toggleResponse(daysAgo(-1));
        assertFalse(task.isCompleteToday());
    }

    @Test
    public void missedDayEndsTheStreakAndLongestIsKept() {
        final Task task = newTask("Write", null);
        for (int day : new int[]{6, 5, 4, 3}) {
            task.toggleResponse(daysAgo(day));
        }
        assertEquals(4, Task.loadById(task.getId()).streak);
        // The last check-in was three days ago, so the streak has lapsed.
        assertFalse(task.isStreakAlive());
        assertEquals(0, task.streakToDisplay());

        task.toggleResponse(daysAgo(1));
        assertTrue(task.isStreakAlive());
        assertEquals(1, task.streakToDisplay());

        // A second response on the day that opens the older run, as a sync can bring, is one day.
        Response.createResponse(task, daysAgo(3));
        final List<java.util.Date> dates = task.getResponseDates();
        assertEquals(DateUtils.toDate(daysAgo(1)), dates.get(0));
        assertEquals(DateUtils.toDate(daysAgo(6)), dates.get(5));
        final int[] streaks = StreakCalculator.calculateStreaks(dates);
        assertEquals("[1, 4]", Arrays.toString(streaks));

        // The list's seven-day strip starts six days back, so all six responses are in it.
        final List<Instant> week = DateUtils.lastSevenDays();
        assertEquals(daysAgo(6), DateUtils.startOfDay(week.get(6)));
        assertEquals(6, Response.getAllAfter(DateUtils.startOfDay(week.get(6))).size());
    }

    @Test
    public void softDeleteKeepsTheTaskForSyncHardDeleteRemovesIt() {
        final Task soft = newTask("Soft", null);
        final Task hard = newTask("Hard", null);
        hard.createResponse();

        soft.destroy();
        assertEquals(1, Task.getAllTasks().size());
        assertEquals("Hard", Task.getAllTasks().get(0).getName());
        assertEquals(1, Task.deletedTasks().size());
        assertEquals("Soft", Task.deletedTasks().get(0).getName());

        hard.destroy(true);
        assertNull(Task.loadById(hard.getId()));
        assertTrue(Response.responsesFor(hard.getId(), Instant.EPOCH, Instant.now()).isEmpty());
        assertTrue(Task.getAllTasks().isEmpty());
        assertNotNull(Task.loadById(soft.getId()));
    }

    @Test
    public void responseQueriesLeaveSoftDeletedRowsOut() {
        final Task task = newTask("Swim", null);
        task.toggleResponse(daysAgo(2));
        task.toggleResponse(daysAgo(1));
        task.toggleResponse(daysAgo(1));

        assertEquals(1, Response.getAllAfter(daysAgo(6)).size());
        assertTrue(Response.responsesFor(task, daysAgo(1), DateUtils.startOfNextDay(daysAgo(1))).isEmpty());
        assertEquals(daysAgo(2), Response.latestResponse(task).forDate());
        assertEquals(1, task.unsyncedResponses().size());
        assertEquals(1, Response.deletedResponses().size());
        assertEquals(daysAgo(1), Response.deletedResponses().get(0).forDate());
        assertEquals(1, Task.loadById(task.getId()).streak);
    }
}
