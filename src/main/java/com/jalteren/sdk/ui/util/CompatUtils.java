/*
 * Wraps Android resource, theme and text-appearance calls so callers use one method at any SDK
 * level, picking the newer theme-aware overload when Build.VERSION.SDK_INT allows and the older
 * one otherwise. getTintedDrawable builds on getDrawable and getColor, and getColor(Context, int)
 * passes the context's resources and theme to the three-argument form.
 */
package com.jalteren.sdk.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class CompatUtils {

    protected static final ShowSoftInputReflector showSoftInputReflector = new ShowSoftInputReflector();
    private final static AtomicInteger idGenerator;

    static {
        idGenerator = new AtomicInteger(1);
    }

    public static int getColor(Context context, int resId) {
        return getColor(context.getResources(), resId, context.getTheme());
    }

    public static int getColor(Resources resources, int resId, Resources.Theme theme) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resources.getColor(resId, theme);
        } else {
            return resources.getColor(resId);
        }
    }

    public static boolean postOnUI(Runnable r) {
        // A new Handler on the main looper runs r on the UI thread; the result is Handler.post's,
        // false when the message could not be queued.
        return new Handler(Looper.getMainLooper()).post(r);
    }

    public static Drawable getTouchFeedbackBackground(Context context) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
        // The finally block recycles the TypedArray after the drawable is read, even when
        // getDrawable throws.
        try {
            return ta.getDrawable(0);
        } finally {
            ta.recycle();
        }
    }

    public static Drawable getDrawable(Context context, int id) {
        Resources r = context.getResources();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return r.getDrawable(id, context.getTheme());
        } else {
            return r.getDrawable(id);
        }
    }

    public static Drawable getTintedDrawable(Context context, int resId, int tintId) {
        return getTintedDrawable(context, resId, tintId, PorterDuff.Mode.SRC_ATOP);
    }

    public static Drawable getTintedDrawable(Context context, int resId, int tintId, PorterDuff.Mode mode) {
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        Drawable d = getDrawable(context, resId).mutate();
        d.setColorFilter(getColor(context, tintId), mode);
        return d;
    }

    public static String lookupEnumResourceString(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no string of that name exists in the app package, and
        // getString then throws Resources.NotFoundException.
        int stringResId = resources.getIdentifier(name, "string", context.getPackageName());
        return resources.getString(stringResId);
    }

    public static <T extends TextView> void setTextAppearance(T view, Context context, int appearanceId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextAppearance(appearanceId);
        } else {
            view.setTextAppearance(context, appearanceId);
        }
    }

    /**
     * Looks up the public InputMethodManager method by name once, when CompatUtils loads; if the
     * platform lacks it, showSoftInputMethod stays null.
     */
    private static class ShowSoftInputReflector {
        private Method showSoftInputMethod;

        ShowSoftInputReflector() {
            try {
                showSoftInputMethod = InputMethodManager.class.getMethod(
                        "showSoftInputUnchecked", int.class, ResultReceiver.class);
                showSoftInputMethod.setAccessible(true);
            } catch (NoSuchMethodException ignored) {
            }
        }
    }
}
