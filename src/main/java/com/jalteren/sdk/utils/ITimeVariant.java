package com.jalteren.sdk.utils;

import java.util.Date;

/**
 * Source of the current time.
 */
public interface ITimeVariant {
    long getCurrentTimeMillis();

    long getCurrentTimeMillisUtc();

    Date getCurrentDate();
}
