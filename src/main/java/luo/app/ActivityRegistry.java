/*
 * Keeps open activities on a stack: register pushes, unregister removes an activity from anywhere
 * in the stack, and peek returns the top one or null when the stack is empty. getInstance creates
 * one shared registry on first use, under the class lock.
 */
package luo.app;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities; the notification tap reopens the one on top.
 */
public class ActivityRegistry {
    public static ActivityRegistry instance;
    public Stack<Activity> activities = new Stack<Activity>();

    public static synchronized ActivityRegistry getInstance() {
        if (instance == null) instance = new ActivityRegistry();
        return instance;
    }

    public void register(Activity activity) {
        activities.push(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    public Activity peek() {
        return activities.isEmpty() ? null : activities.peek();
    }
}
