/*
 * Supplies an Android ContextWrapper together with its ActivityManager and PackageManager, so
 * callers need only this one interface.
 */
package com.selrotor.core.util;

import android.app.ActivityManager;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

public interface IContext {
    ActivityManager getActivityManager();

    ContextWrapper getContext();

    PackageManager getPackageManager();
}
