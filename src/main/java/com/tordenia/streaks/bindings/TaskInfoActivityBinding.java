/*
 * Wraps an inflated task-info layout so that eight named views under a scroll-view root can be
 * reached as fields. mapBindings fills a nine-slot array in one pass over the tree: the root goes
 * in slot 0, and slots 1 to 8 are keyed by viewsWithIds. The constructor casts each slot to its
 * field. With no variables or observable fields, executeBindings only takes and clears the dirty
 * flags. bind() accepts only a view tagged for this layout and throws otherwise.
 */
package com.tordenia.streaks.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordenia.streaks.R;

public class TaskInfoActivityBinding extends ViewDataBinding {

    public final LinearLayout calendarLayout;
    public final Button completeButton;
    public final LinearLayout cardLayout;
    public final TextView longestStreak;
    public final TextView taskName;
    public final TextView notificationTime;
    public final LinearLayout notificationTimeLayout;
    public final TextView streak;
    // views
    private final ScrollView scrollView;
    // runtime
    private long dirtyFlags = 0xffffffffffffffffL;
    private static final SparseIntArray viewsWithIds;
    private static final ViewDataBinding.IncludedLayouts includes = null;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.task_info_card_linear_layout, 1);
        viewsWithIds.put(R.id.task_info_name, 2);
        viewsWithIds.put(R.id.task_info_notification_time_layout, 3);
        viewsWithIds.put(R.id.task_info_notification_time, 4);
        viewsWithIds.put(R.id.task_info_streak, 5);
        viewsWithIds.put(R.id.task_info_longest_streak, 6);
        viewsWithIds.put(R.id.task_complete_button, 7);
        viewsWithIds.put(R.id.cal, 8);
    }


    public TaskInfoActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 9 covers slot 0 for the root plus indexes 1 to 8, so it must stay greater than the
        // largest index in viewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, includes, viewsWithIds);
        // Slots are read by the index given in viewsWithIds, not by declaration order: R.id.cal
        // was put at 8, so calendarLayout casts bindings[8]. A wrong index or view type fails here
        // with a ClassCastException.
        this.calendarLayout = (LinearLayout) bindings[8];
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.completeButton = (Button) bindings[7];
        this.cardLayout = (LinearLayout) bindings[1];
        this.longestStreak = (TextView) bindings[6];
        this.taskName = (TextView) bindings[2];
        this.notificationTime = (TextView) bindings[4];
        this.notificationTimeLayout = (LinearLayout) bindings[3];
        this.streak = (TextView) bindings[5];
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and reset atomically so a concurrent invalidateAll() is not lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // batch finished
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction, because dirtyFlags starts with every bit set, until the
            // first executeBindings() clears it.
            return dirtyFlags != 0;
        }
    }

    /**
     * The layout declares no variables, so no id is accepted.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * No observable fields are bound, so no change needs a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public static TaskInfoActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // A null tag also fails this check, and the message then ends in "null".
        if (!"layout/activity_task_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TaskInfoActivityBinding(bindingComponent, view);
    }
}
