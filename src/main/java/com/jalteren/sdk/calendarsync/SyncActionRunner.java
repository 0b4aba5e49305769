/*
 * Runs each event through the registered steps. It keeps looking up the step registered for the
 * event's current state and runs it. It stops when the state is COMPLETE or SKIP, when no step is
 * registered for that state, or when the sync result reports a hard error. A hard error also skips
 * all remaining events. Once the events are done, every registered step is closed, which lets the
 * batching create step send its last group.
 */
package com.jalteren.sdk.calendarsync;

import android.content.SyncResult;

import com.jalteren.sdk.calendar.EventSyncAction;
import com.jalteren.sdk.calendar.StatefulCalendarEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncActionRunner {
    private final static Logger logger = LoggerFactory.getLogger(SyncActionRunner.class);
    private final Map<EventSyncAction, SyncStep> actionsByType;

    protected SyncActionRunner(final Map<EventSyncAction, SyncStep> actionsByType) {
        this.actionsByType = actionsByType;
    }

    public final void execute(final List<StatefulCalendarEvent> events, final SyncResult syncResult) {
        for (final StatefulCalendarEvent event : events) {
            if (syncResult.hasHardError()) {
                break;
            }
            // This loop never changes event.state itself. If a step's process call leaves the
            // state unchanged and no hard error is set, the same step runs again.
            while (true) {
                final EventSyncAction eventSyncAction = event.state;

                if (syncResult.hasHardError()) {
                    break;
                }

                if (eventSyncAction == EventSyncAction.COMPLETE || eventSyncAction == EventSyncAction.SKIP) {
                    break;
                }

                final SyncStep action = actionsByType.get(eventSyncAction);
                if (null == action) {
                    break;
                }
                // The shared SyncResult is given to the step before each call, so its response
                // listeners can update the statistics.
                action.setSyncResult(syncResult);
                action.process(event);
            }
        }
        // Steps are closed even after a hard error.
        for (final SyncStep syncStep : actionsByType.values()) {
            syncStep.close();
        }
    }


    public final static class Builder {
        private final Map<EventSyncAction, SyncStep> actionsByType = new HashMap<EventSyncAction, SyncStep>();

        public final Builder register(final EventSyncAction type, final SyncStep action, final EventSyncAction defaultStatus) {
            // The step starts at the given default status. Registering a second step under the
            // same type replaces the first.
            action.defaultStatus = defaultStatus;
            action.status = defaultStatus;
            actionsByType.put(type, action);
            return this;
        }

        public final SyncActionRunner build() {
            return new SyncActionRunner(actionsByType);
        }
    }
}
