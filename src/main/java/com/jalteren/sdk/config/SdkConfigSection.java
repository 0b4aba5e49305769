/*
 * Base for every config section. It caches one SdkConfigProperty per key and listens on the
 * LocalBroadcastManager for an action built from the section name. When that action is broadcast,
 * it calls each registered listener that has not been collected. Because the action depends only
 * on the name, a broadcast from any instance reaches every open instance with the same name.
 * close() must be called to unregister the receiver that the constructor adds.
 */
package com.jalteren.sdk.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkConfigSection implements Closeable {

    private static final Logger logger = LoggerFactory.getLogger(SdkConfigSection.class);
    protected final String changeAction;
    /**
     * Runs for every broadcast of this section's action, whichever instance sent it, and passes
     * this instance to the listeners.
     */
    protected final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matching is case-insensitive; a null intent or an empty action is ignored.
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equalsIgnoreCase(changeAction)) {
                // With no listeners registered, the broadcast has no effect.
                if (listeners.size() == 0) {
                    return;
                }
                WeakReference<SdkConfigurationChangedListener> listenerReference;
                SdkConfigurationChangedListener listener;
                for (Iterator<WeakReference<SdkConfigurationChangedListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                    listenerReference = iterator.next();
                    listener = listenerReference.get();
                    // Collected listeners are skipped but stay in the list;
                    // unregisterChangeListener prunes them.
                    if (listener != null) {
                        listener.onSdkConfigurationChanged(SdkConfigSection.this);
                    }
                }
            }
        }
    };
    protected final SdkConfigPreferences preferences;
    protected final LocalBroadcastManager broadcastManager;
    /**
     * One property object per key, created on first request and kept for the section's lifetime.
     */
    private final Map<String, SdkConfigProperty> values;
    final String sectionName;
    /**
     * A copy-on-write list, so iteration in the receiver runs over a snapshot while listeners are
     * added or removed.
     */
    final List<WeakReference<SdkConfigurationChangedListener>> listeners;

    SdkConfigSection(SdkConfigPreferences preferences, String sectionName) {
        this.preferences = preferences;
        this.sectionName = sectionName;
        values = new HashMap<>();
        listeners = new CopyOnWriteArrayList<>();
        broadcastManager = LocalBroadcastManager.getInstance(this.preferences.context);
        // For section "Incidents" this is com.jalteren.sdk.config.Incidents_SECTION_CHANGED.
        changeAction = String.format(Locale.getDefault(), "com.jalteren.sdk.config.%s_SECTION_CHANGED", this.sectionName);
        // Registered here and removed only in close(), so every instance that is constructed stays
        // registered until it is closed.
        broadcastManager.registerReceiver(changeReceiver, new IntentFilter(changeAction));
    }

    /**
     * Later calls with the same key return the same property object.
     */
    protected final SdkConfigProperty valueFor(String key) {
        SdkConfigProperty property = values.get(key);
        if (property == null) {
            property = new SdkConfigProperty(this, this.preferences, key);
            values.put(key, property);
        }
        return property;
    }

    protected final SdkConfigProperty.ConfigValue valueReader(String key) {
        return valueFor(key).readValue();
    }

    /**
     * Only a weak reference is kept, so this section does not keep the listener alive. Registering
     * the same listener twice gives two callbacks per broadcast.
     */
    public void registerChangeListener(SdkConfigurationChangedListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void unregisterChangeListener(SdkConfigurationChangedListener listener) {
        WeakReference<SdkConfigurationChangedListener> listenerRef;
        SdkConfigurationChangedListener candidate;
        for (Iterator<WeakReference<SdkConfigurationChangedListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
            listenerRef = iterator.next();
            candidate = listenerRef.get();
            if (candidate == null) {
                // Removing through the list works because this list's iterator walks a snapshot;
                // that iterator does not support remove().
                listeners.remove(listenerRef);
                continue;
            }
            // Removes every matching entry, so a listener registered twice is fully unregistered
            // in one call.
            if (candidate.equals(listener)) {
                listeners.remove(listenerRef);
            }
        }
    }

    /**
     * Reaches every open section with the same name, including this one.
     */
    final void sendChangeBroadcast() {
        broadcastManager.sendBroadcast(new Intent(changeAction));
    }

    /**
     * After close(), this instance gets no more broadcasts and calls no listener.
     */
    @Override
    public void close() {
        listeners.clear();
        broadcastManager.unregisterReceiver(changeReceiver);
    }

    public String toString() {
        return sectionName;
    }
}
