// Stand-in for the Zendesk support SDK's DeviceInfo (not served): toString() describes the device
// (maker, model, Android version, screen and locale) for support requests.
package com.zendesk.sdk.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public final class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + ", " + metrics.widthPixels + "x" + metrics.heightPixels + " " + metrics.densityDpi + "dpi"
                + ", " + Locale.getDefault();
    }
}
