package com.tordenia.streaks.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.tordenia.streaks.R;

/**
 * Binding for the view tagged "layout/activity_accounts_0". Index 0 of the bindings array is the
 * root layout and index 1 is the view pager.
 */
public class AccountsActivityBinding extends ViewDataBinding {
    public final ViewPager viewPager;
    // views
    private final LinearLayout rootLayout;
    // runtime
    private long dirtyFlags = 0xffffffffffffffffL;
    private static final SparseIntArray viewsWithIds;
    private static final ViewDataBinding.IncludedLayouts includes = null;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.user_accounts_viewpager, 1);
    }

    public AccountsActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count 2 must equal the highest index in viewsWithIds plus one for the root at index
        // 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, includes, viewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clearing the tag means a later bind() on this same view fails the tag check and throws.
        this.rootLayout.setTag(null);
        this.viewPager = (ViewPager) bindings[1];
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags under the lock means each pending batch is taken exactly
        // once, even if invalidateAll() runs on another thread.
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
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public static AccountsActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view carrying exactly this tag is accepted. A null or different tag throws.
        if (!"layout/activity_accounts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AccountsActivityBinding(bindingComponent, view);
    }

}
