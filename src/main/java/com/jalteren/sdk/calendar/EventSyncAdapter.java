/*
 * Runs one calendar sync pass. sync loads the device events and adds a DELETE entry for each
 * cached "event"-tagged item whose id was not loaded. It then loads the saved locations and gives
 * the whole list to a SyncActionRunner, where each registration names a state, its action and the
 * state after it. The cache, location matcher and provider are built once in the constructor and
 * shared by the actions across passes.
 */
package com.jalteren.sdk.calendar;

import android.content.Context;
import android.os.Bundle;

import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.calendarsync.AddPreDriveNotificationAction;
import com.jalteren.sdk.calendarsync.CreateEventBatchAction;
import com.jalteren.sdk.calendarsync.DeleteRemoteEventAction;
import com.jalteren.sdk.calendarsync.DetermineSaveAction;
import com.jalteren.sdk.calendarsync.MatchSavedLocationAction;
import com.jalteren.sdk.calendarsync.ResolveGeoPositionAction;
import com.jalteren.sdk.calendarsync.SkipUnmodifiedAction;
import com.jalteren.sdk.calendarsync.SyncActionRunner;
import com.jalteren.sdk.calendarsync.UpdateRemoteEventAction;
import com.jalteren.sdk.calendarsync.ValidateEventIdStep;
import com.jalteren.sdk.cache.store.BackingStoreFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The calendar sync task (run by SyncTaskService): loads the device's events for the next 31 days
 * and drives each through the sync steps: id check, unchanged check, saved-location match,
 * geocoding, then create (with a pre-drive notification) or update on the calendar service.
 * Events synced before that are no longer on the device are deleted from the service.
 */
public class EventSyncAdapter implements ISyncTask {

    private final CalendarEventLoader loader;
    private final ICacheManager cacheManager;
    private final SavedLocationMatcher locationMatcher;
    private final CalendarServiceProvider provider;

    public EventSyncAdapter(final Context context) {
        this.loader = new CalendarEventLoader(context);
        // The cache uses the default backing store for the name "calendar_events_cache"; the
        // actions that receive cacheManager read and write it during the pass.
        this.cacheManager = new CacheManagerBuilder()
                .setExpirationPollTime(-1)
                .setBackingStore(new BackingStoreFactory().getDefault(context, "calendar_events_cache"))
                .build();
        this.locationMatcher = new SavedLocationMatcher();
        this.provider = new CalendarServiceProvider();
    }

    @Override
    public void setExtras(final Bundle extras) {
    }

    @Override
    public long getMeteredSyncTimeoutMs() {
        // Zero sets no wait after a success, so a metered network never holds this task back.
        return 0;
    }

    @Override
    public SyncResult sync() {
        final List<StatefulCalendarEvent> events = loader.loadEvents();

        // Synced events that are gone from the device are deleted remotely.
        final Set<String> ids = new HashSet<>();
        // The set of loaded ids lets the cache scan below check each cached event in constant
        // time.
        for (final StatefulCalendarEvent event : events) {
            ids.add(event.getId());
        }
        for (final Object cached : cacheManager.getAllByTag("event")) {
            // The cast assumes every item under the "event" tag is a CalendarEvent; any other type
            // would throw ClassCastException here.
            final CalendarEvent cachedEvent = (CalendarEvent) cached;
            if (!ids.contains(cachedEvent.getId())) {
                // Only the id is copied, and CalendarServiceProvider.delete builds its
                // "events/<id>" path from the id alone.
                final StatefulCalendarEvent gone = new StatefulCalendarEvent();
                gone.setId(cachedEvent.getId());
                gone.state = EventSyncAction.DELETE;
                // Appending here requires loadEvents to return a modifiable list.
                events.add(gone);
            }
        }

        // One platform SyncResult is shared by the location load and the runner, so both record
        // into the same object.
        final android.content.SyncResult syncResult = new android.content.SyncResult();
        locationMatcher.loadSavedLocations(syncResult);

        // The main path runs PENDING, EVALUATE_UNMODIFIED, LOCATION_MATCH, GEOPOSITION_LOOKUP,
        // SAVE, then COMPLETE. ADD_NOTIFICATION (which then goes to CREATE), UPDATE and DELETE are
        // never the next state of another registration, so an event reaches them only when
        // something sets its state directly, as the cache scan above does with DELETE.
        new SyncActionRunner.Builder()
                .register(EventSyncAction.PENDING, new ValidateEventIdStep(), EventSyncAction.EVALUATE_UNMODIFIED)
                .register(EventSyncAction.EVALUATE_UNMODIFIED, new SkipUnmodifiedAction(cacheManager), EventSyncAction.LOCATION_MATCH)
                .register(EventSyncAction.LOCATION_MATCH, new MatchSavedLocationAction(cacheManager, locationMatcher), EventSyncAction.GEOPOSITION_LOOKUP)
                .register(EventSyncAction.GEOPOSITION_LOOKUP, new ResolveGeoPositionAction(cacheManager), EventSyncAction.SAVE)
                .register(EventSyncAction.SAVE, new DetermineSaveAction(cacheManager), EventSyncAction.COMPLETE)
                .register(EventSyncAction.ADD_NOTIFICATION, new AddPreDriveNotificationAction(), EventSyncAction.CREATE)
                .register(EventSyncAction.CREATE, new CreateEventBatchAction(provider, cacheManager), EventSyncAction.COMPLETE)
                .register(EventSyncAction.UPDATE, new UpdateRemoteEventAction(provider, cacheManager), EventSyncAction.COMPLETE)
                .register(EventSyncAction.DELETE, new DeleteRemoteEventAction(provider, cacheManager), EventSyncAction.COMPLETE)
                .build()
                .execute(events, syncResult);

        // This pairs with loadSavedLocations before the run, so each pass starts the matcher
        // afresh.
        locationMatcher.reset();
        // SUCCESS is returned whatever the actions recorded in syncResult.
        return SyncResult.SUCCESS;
    }
}
