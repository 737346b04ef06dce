/*
 * Wraps an inflated add-task layout so its four working views can be reached as fields. The
 * constructor has mapBindings walk the view tree and fill a slot array: index 0 holds the root,
 * and indexes 1 to 4 follow viewsWithIds. Each field is then cast from its slot. The layout has no
 * variables or observable fields, so a rebind does nothing but clear dirtyFlags. bind() refuses
 * any view whose tag does not name this layout.
 */
package com.tordenia.streaks.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tordenia.streaks.R;

public class AddTaskActivityBinding extends ViewDataBinding {
    // views
    public final Button saveTaskButton;
    public final Switch notificationSwitch;
    public final TextView notificationTime;
    public final EditText taskName;
    private final LinearLayout rootLayout;
    // runtime
    private long dirtyFlags = 0xffffffffffffffffL;
    /**
     * Maps each view id to its slot in the array built by mapBindings; the slot count passed there
     * must stay above the highest index here.
     */
    private static final SparseIntArray viewsWithIds;
    private static final ViewDataBinding.IncludedLayouts includes = null;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.task_name_et, 1);
        viewsWithIds.put(R.id.notification_switch, 2);
        viewsWithIds.put(R.id.notification_time, 3);
        viewsWithIds.put(R.id.save_task_btn, 4);
    }

    public AddTaskActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 5 is the slot count: the root plus four ids. Adding a view at index 5 would need 6 here.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includes, viewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's layout tag is cleared after mapping, and setRootTag below then links this
        // binding to the root view.
        this.rootLayout.setTag(null);
        this.notificationSwitch = (Switch) bindings[2];
        this.notificationTime = (TextView) bindings[3];
        this.saveTaskButton = (Button) bindings[4];
        this.taskName = (EditText) bindings[1];
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are swapped out under the lock so a concurrent invalidateAll() is not lost or consumed
        // twice.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // batch finished
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
            // dirtyFlags starts with every bit set, so hasPendingBindings() is true from
            // construction. Here it is narrowed to one bit before requestRebind() schedules
            // executeBindings().
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public static AddTaskActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/activity_add_task_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AddTaskActivityBinding(bindingComponent, view);
    }
}
