/*
 * Drives MainActivity under Robolectric against tasks saved straight to the store. It checks the
 * list's order and card contents, the complete button, the drawer, the add flow, the detour to
 * BillingActivity at the task limit, and the refresh on a sync broadcast. Helpers save tasks,
 * start the screen, and force a layout so that card view holders exist before they are read.
 * Started intents are read back from the activity's shadow.
 */
package com.tordenia.streaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.tordenia.streaks.activities.SettingsActivity;
import com.tordenia.streaks.adapters.TaskAdapter;
import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.settings.TaskLimitPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;

import java.util.Collections;

/**
 * The start screen as the launcher opens it, with the add form and the upgrade screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The second constructor argument is the reminder time, as the other tests pass it, so this
     * task has no reminder and no check-ins.
     */
    private static Task saved(String name) {
        Task task = new Task(name, null);
        task.save();
        return task;
    }

    private static MainActivity start() {
        // setup() takes the screen through create, start and resume, so the list is filled before
        // the test reads it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static TaskAdapter.TaskViewHolder card(Activity activity, int position) {
        // Idles the main looper so posted list updates land, then lays the list out at 1080 by
        // 5000 pixels; without a layout the RecyclerView makes no view holders and
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.task_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return (TaskAdapter.TaskViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static int itemCount(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.task_list)).getAdapter().getItemCount();
    }

    private static boolean todayDone(TaskAdapter.TaskViewHolder card) {
        // The strip runs oldest to newest, so today is the last of the seven days.
        TextView today = (TextView) card.weekLayout.getChildAt(6);
        // Checks that the last label is today's day of month, for example 14 on the 14th, before
        // reading its color; white text marks a done day.
        assertEquals(Integer.toString(LocalDate.now().getDayOfMonth()), today.getText().toString());
        return today.getCurrentTextColor() == today.getResources().getColor(R.color.white);
    }

    private static Intent clickAdd(MainActivity activity) {
        activity.findViewById(R.id.add_task_button).performClick();
        // Returns the intent the add button started, which shows whether the add form or the
        // billing screen was chosen.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsIncompleteTasksFirstWithSevenDayStrip() {
        Task run = saved("Run");
        // createResponse marks Run as done today while Read stays undone, so Read sorts first and
        // Run sits at position 1 with a streak of 1.
        run.createResponse();
        saved("Read");
        MainActivity activity = start();

        TaskAdapter.TaskViewHolder first = card(activity, 0);
        TaskAdapter.TaskViewHolder second = card(activity, 1);
        assertEquals("Read", first.titleView.getText().toString());
        assertEquals("Run", second.titleView.getText().toString());
        assertEquals("1", second.streakView.getText().toString());
        assertEquals(7, second.weekLayout.getChildCount());
        assertFalse(todayDone(first));
        assertTrue(todayDone(second));
        assertTrue(first.yesButton.isEnabled());
        assertFalse(second.yesButton.isEnabled());

        // A card tap opens that task's screen.
        second.cardView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.tordenia.streaks.activities.TaskInfoActivity.class.getName(), next.getComponent().getClassName());
        // The cast picks the primitive overload of assertEquals, to match the long extra that the
        // card tap puts under taskId.
        assertEquals((long) run.getId(), next.getLongExtra("taskId", 0));
    }

    @Test
    public void completeOnCardRecordsTodayAndDisablesButton() {
        Task task = saved("Read");
        MainActivity activity = start();

        card(activity, 0).yesButton.performClick();

        // The task is reloaded from the store to show the click was saved, and the card is fetched
        // again because the list rebinds after the change.
        assertTrue(Task.loadById(task.getId()).isCompleteToday());
        TaskAdapter.TaskViewHolder card = card(activity, 0);
        assertFalse(card.yesButton.isEnabled());
        assertEquals(activity.getString(R.string.disabled_complete_button), card.yesButton.getText().toString());
        assertTrue(todayDone(card));
    }

    @Test
    public void drawerSettingsOpensSettings() {
        MainActivity activity = start();
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);

        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addRefusesEmptyNameAndShowsNewTaskInList() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = clickAdd(main.get());
        assertEquals(AddTaskActivity.class.getName(), intent.getComponent().getClassName());
        AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class, intent).setup().get();
        Button save = add.findViewById(R.id.save_task_btn);
        // Save starts disabled while the name is empty and turns on once text is typed.
        assertFalse(save.isEnabled());

        ((EditText) add.findViewById(R.id.task_name_et)).setText("Walk");
        assertTrue(save.isEnabled());
        ((Switch) add.findViewById(R.id.notification_switch)).setChecked(true);
        add.findViewById(R.id.notification_time).performClick();
        // Idling lets the time picker show so it can be fetched as the latest dialog; 7 and 5 are
        // stored as the zero-padded text 07:05.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        save.performClick();
        assertTrue(add.isFinishing());

        // Pausing and resuming the start screen brings the new task into the list as its only
        // card.
        main.pause().resume();
        assertEquals("Walk", card(main.get(), 0).titleView.getText().toString());
        assertEquals("07:05", Task.getAllTasks().get(0).getNotificationTime());
    }

    @Test
    public void atLimitAddOpensBillingWhereOnlyAReportedPurchaseLiftsIt() throws Exception {
        // Five saved tasks reach the limit that TaskLimitPrefs reports as 5, so Add leads to
        // BillingActivity instead of the add form.
        for (int i = 0; i < 5; i++) {
            saved("Task " + i);
        }
        MainActivity main = start();
        Intent intent = clickAdd(main);
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        TaskLimitPrefs prefs = new TaskLimitPrefs(billing);

        // The store is absent, so the buy is refused and the limit stays.
        billing.findViewById(R.id.buy_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(billing.getString(R.string.purchase_failed),
                ((TextView) billing.findViewById(R.id.billing_message)).getText().toString());
        assertEquals(5, prefs.getAllowedTasks());

        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // A purchase reported with purchaseState 4 leaves the limit at 5; only the same product
        // with purchaseState 0 raises it to Integer.MAX_VALUE, after which Add opens the add form
        // again.
        billing.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(
                "{\"productId\":\"unlock_all\",\"purchaseState\":4,\"purchaseToken\":\"t\"}", "s")));
        assertEquals(5, prefs.getAllowedTasks());
        billing.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(
                "{\"productId\":\"unlock_all\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "s")));
        assertEquals(Integer.MAX_VALUE, prefs.getAllowedTasks());
        assertEquals(AddTaskActivity.class.getName(), clickAdd(main).getComponent().getClassName());
    }

    @Test
    public void syncBroadcastRefreshesList() {
        MainActivity activity = start();
        // The list starts empty, and the task saved afterwards appears only once the broadcast has
        // been sent and the looper idled to deliver it.
        assertEquals(0, itemCount(activity));
        saved("Swim");

        activity.sendBroadcast(new Intent("com.tordenia.streaks.sync.changes"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, itemCount(activity));
        assertEquals("Swim", card(activity, 0).titleView.getText().toString());
    }
}
