/*
 * Lists the tasks and routes the user to the other screens. refreshList reloads every non-deleted
 * task from the database, sorts the tasks and hands them to the adapter. It runs on each resume,
 * so changes made on other screens show when the user returns. onSyncChanged posts a runnable
 * built by MainUpdateRunnable to the main thread. The drawer toggle links the home button, the
 * drawer and the action bar indicator.
 */
package com.tordenia.streaks;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.tordenia.streaks.activities.SettingsActivity;
import com.tordenia.streaks.adapters.TaskAdapter;
import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.settings.TaskLimitPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start screen: every task as a card, incomplete ones first, with a drawer leading to the
 * settings and an add button that respects the task limit.
 */
public class MainActivity extends SyncAwareActivity {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TaskAdapter adapter;

    /**
     * Tasks not yet completed today sort before the ones already done. Equal tasks keep their
     * order, because Collections.sort is stable.
     */
    static int compareCompletion(Task first, Task second) {
        // Boolean.compare puts false before true. For example, an incomplete first task (false)
        // and a completed second one (true) give -1, so the incomplete task sorts first.
        return Boolean.compare(first.isCompleteToday(), second.isCompleteToday());
    }

    void refreshList() {
        // The tasks come back oldest first. The sort works on this fresh list before it replaces
        // the adapter's content.
        List<Task> tasks = Task.getAllTasks();
        Collections.sort(tasks, TaskComparator.getInstance());
        adapter.setTasks(tasks);
    }

    boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes for every item, whether it is handled or not.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Any item other than settings is reported as not handled.
        return false;
    }

    /**
     * Tasks are counted with a fresh query on each click. For example, 3 tasks with an allowance
     * of 3 gives 3 >= 3, which opens BillingActivity.
     */
    void onAddClicked(View view) {
        // At the limit the upgrade screen opens instead of the form.
        if (Task.getAllTasks().size() >= new TaskLimitPrefs(this).getAllowedTasks()) {
            startActivity(new Intent(this, BillingActivity.class));
        } else {
            startActivity(new Intent(this, AddTaskActivity.class));
        }
    }

    @Override
    public void onSyncChanged() {
        // runOnUiThread keeps the list update on the main thread, whatever thread reports the sync
        // change.
        runOnUiThread(MainUpdateRunnable.create(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        // As a drawer listener, the toggle's indicator follows the drawer as it opens and closes.
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home button, whose clicks onOptionsItemSelected passes to the toggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(MainNavigationListener.create(this));

        RecyclerView taskList = (RecyclerView) findViewById(R.id.task_list);
        taskList.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty. onResume runs after onCreate and fills the list through refreshList.
        adapter = new TaskAdapter(this, new ArrayList<Task>());
        taskList.setAdapter(adapter);

        FloatingActionButton addButton = (FloatingActionButton) findViewById(R.id.add_task_button);
        addButton.setOnClickListener(this::onAddClicked);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after the saved state is restored, so the indicator matches a drawer that
        // was left open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }
}
