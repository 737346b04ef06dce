package android.databinding;

import android.view.View;

import com.tordenia.streaks.R;
import com.tordenia.streaks.bindings.AccountsActivityBinding;
import com.tordenia.streaks.bindings.AddTaskActivityBinding;
import com.tordenia.streaks.bindings.TaskInfoActivityBinding;

/**
 * Maps each data-bound layout to its binding class. DataBindingUtil creates one and asks it for the
 * binding of an inflated layout.
 */
class DataBinderMapper {
    /**
     * The manifest's minSdkVersion. ViewDataBinding reads it to decide how bindings tag views.
     */
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_task_info) {
            return TaskInfoActivityBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_add_task) {
            return AddTaskActivityBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_accounts) {
            return AccountsActivityBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * No layout has a merge root, so there is never more than one root view to bind.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_task_info_0":
                return R.layout.activity_task_info;
            case "layout/activity_add_task_0":
                return R.layout.activity_add_task;
            case "layout/activity_accounts_0":
                return R.layout.activity_accounts;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        if (id == BR._all) {
            return "_all";
        }
        return null;
    }
}
