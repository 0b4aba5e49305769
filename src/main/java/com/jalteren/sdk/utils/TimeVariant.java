/*
 * Supplies the current time through one shared instance, forwarding each call to the static
 * delegate when it is set and to the system clock otherwise.
 */
package com.jalteren.sdk.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeVariant implements ITimeVariant {
    private static final ITimeVariant INSTANCE = new TimeVariant();

    private static ITimeVariant delegate;


    private TimeVariant() {
    }

    public static ITimeVariant get() {
        return INSTANCE;
    }

    @Override
    public long getCurrentTimeMillis() {
        return (delegate != null) ? delegate.getCurrentTimeMillis() : System.currentTimeMillis();
    }

    @Override
    public long getCurrentTimeMillisUtc() {
        if (delegate != null) {
            return delegate.getCurrentTimeMillisUtc();
        } else {
            // getTimeInMillis is milliseconds since the epoch, the same instant whatever zone the
            // Calendar uses.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            return calendar.getTimeInMillis();
        }
    }

    @Override
    public Date getCurrentDate() {
        return (delegate != null) ? delegate.getCurrentDate() : new Date();
    }
}
