// Stand-in for XFrame's XActivityStack (com.youth.xframe, not served by any registry): the stack of open
// activities; BaseActivity adds itself in onCreate and removes itself in onDestroy.
package com.youth.xframe.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class XActivityStack {

    private static final XActivityStack INSTANCE = new XActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    private XActivityStack() {
    }

    public static XActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Removes the activity from the stack (BaseActivity calls this from onDestroy, so it does not finish it). */
    public synchronized void finishActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The activity added last, or null when none is open. */
    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized void finishAllActivity() {
        List<Activity> all = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
