/*
 * Answers whether the app holds a permission by asking PermissionChecker with the stored context.
 * Any result other than PERMISSION_GRANTED counts as not held.
 */
package com.jalteren.sdk.device;

import android.content.Context;
import android.support.v4.content.PermissionChecker;

/**
 * Tells whether the app holds a permission.
 */
public class AppPermissionChecker {
    private final Context context;

    public AppPermissionChecker(Context context) {
        this.context = context;
    }

    public boolean hasPermission(String permission) {
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }
}
