/*
 * Builds cache backing stores by reflection. create reads the app's versionCode and packs it with
 * the cache name into a BackingStoreCreatorInfo that uses the default codec. createStore then
 * calls the store class's (Context, BackingStoreCreatorInfo) constructor. getDefault does the same
 * with DatabaseBackingStore. Any construction failure is logged and reported as null.
 */
package com.jalteren.sdk.cache.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalteren.sdk.cache.ICacheBackingStore;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for the Disk-cache synchronization part
 */
public class BackingStoreFactory
{
    private static final Logger log = LoggerFactory.getLogger(BackingStoreFactory.class);

    /**
     * Creates default DatabaseBackingStore
     * @param cacheName - used in dbname (should be unique within the package)
     */
    public <T extends ICacheBackingStore> T getDefault(Context context, String cacheName)
    {
        return create(DatabaseBackingStore.class, context, cacheName);
    }

    /**
     * Creates backingStore object.
     * @param cacheName - used in dbname (should be unique within the package)
     */
    public <T extends ICacheBackingStore> T create(Class<? extends ICacheBackingStore> clazz, Context context, String cacheName)
    {
        // Stays 1 when the package lookup fails. DatabaseBackingStore puts this number into the
        // database name, so cache "images" under versionCode 12 is stored in "images_v12".
        int version = 1;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return createStore(clazz, context, new BackingStoreCreatorInfo(cacheName, version));
    }

    @SuppressWarnings("unchecked")
    private static <T extends ICacheBackingStore> T createStore(Class<? extends ICacheBackingStore> clazz, Context context, BackingStoreCreatorInfo creatorInfo)
    {
        T ret = null;
        try
        {
            clazz.getName();
            // The store class must declare a constructor taking exactly (Context,
            // BackingStoreCreatorInfo). setAccessible lets it be called even when it is not
            // public.
            Constructor<? extends ICacheBackingStore> ctor = clazz.getDeclaredConstructor(Context.class, BackingStoreCreatorInfo.class);
            ctor.setAccessible(true);
            // The cast is unchecked: T is whatever type the caller assigns the result to, so a
            // mismatch shows up as a ClassCastException at the caller's assignment.
            ret = (T) ctor.newInstance(context, creatorInfo);
            ctor.setAccessible(false);
        }
        catch (Exception ex)
        {
            // A missing constructor, or one that throws, reaches the caller as a null result
            // rather than an exception.
            log.error("Could not create backing store " + clazz.getName(), ex);
            ret = null;
        }
        return ret;
    }
}
