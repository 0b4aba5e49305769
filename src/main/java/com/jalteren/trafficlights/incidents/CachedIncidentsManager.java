/*
 * Wraps the SDK incidents manager with a local cache of review states keyed by incident id.
 * Results of getXDIncidentsInBox are filtered and merged with that cache before they reach the
 * caller. confirmIncident and rejectIncident record the chosen state, then hand an
 * IncidentStateChange to ReviewResultRunnable for posting on the bus. Cache entries are
 * LocalIncident objects that keep the time an incident was first cached. Each entry expires at the
 * incident's end time, or a day after caching when it has none.
 */
package com.jalteren.trafficlights.incidents;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.ui.util.CompatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedIncidentsManager extends IncidentsManager
{
    private static final Logger log = LoggerFactory.getLogger(CachedIncidentsManager.class);

    /**
     * Holds one LocalIncident per incident under the key from incidentKey; reads here cast to
     * LocalIncident, so nothing else may be stored under those keys.
     */
    private final ICacheManager cache;
    final com.squareup.otto.Bus bus;

    public CachedIncidentsManager(com.squareup.otto.Bus bus, ICacheManager cache)
    {
        this.cache = cache;
        this.bus = bus;
        // bus.register is given this manager once, at construction. ReviewResultRunnable reaches the same
        // bus through the bus field.
        this.bus.register(this);
    }

    @Override
    public ICancellable getXDIncidentsInBox(final XDIncidentOptionsInBox options, final IXDIncidentResponseListener listener)
    {
        // Wraps the caller's listener so the server list is merged with cached states before
        // delivery; errors pass straight through to the caller.
        return super.getXDIncidentsInBox(options, new IXDIncidentResponseListener()
        {
            @Override
            public void onResult(List<XDIncident> xdIncidents)
            {
                // A null list is forwarded as null without touching the cache.
                if (xdIncidents == null) {
                    listener.onResult(null);
                    return;
                }

                // Set just before the listener gets its result, so an exception thrown afterwards,
                // by the listener or by removeCached, is only logged and is never followed by a
                // second callback through onError.
                boolean delivered = false;
                try {
                    List<XDIncident> toResult = new ArrayList<>();
                    List<XDIncident> pendingDelete = new ArrayList<>();

                    for (XDIncident i : xdIncidents) {
                        LocalIncident ci = (LocalIncident) cache.get(incidentKey(i.getId()));
                        // Default marks an incident with no cached entry; otherwise the cached
                        // state is carried into the returned copy.
                        IncidentState incState = IncidentState.Default;
                        if (ci != null) {
                            incState = ci.state;
                            // Cached states other than the three cases below fall through and are
                            // handled like uncached incidents.
                            switch (ci.state) {
                                case Pending:
                                    // The server now returns an incident the user reported
                                    // locally, so its entry is re-added as Reported; incState was
                                    // read first, so this fetch still returns it as Pending and
                                    // the next fetch returns it as Reported.
                                    cacheIncident(i, IncidentState.Reported);
                                    break;
                                case Deleted:
                                    // Deleted incidents are dropped from the result even while the
                                    // server still returns them.
                                    continue;
                                case DeletePending:
                                    // Also dropped, and collected so their cache entries can be
                                    // removed after the listener has the result.
                                    pendingDelete.add(i);
                                    continue;
                            }
                        }
                        // Only ACTIVE incidents are returned, each wrapped with the state worked
                        // out above; for example, a cached Confirmed incident that is ACTIVE comes
                        // back as Confirmed.
                        if (i.getStatus() == XDIncident.Status.ACTIVE) {
                            toResult.add(new LocalIncident(incState, i));
                        }
                    }

                    // Locally reported incidents still in Pending are appended after the server's,
                    // so they appear before the server lists them.
                    for (LocalIncident pendingIncident : getPendingIncidents()) {
                        toResult.add(pendingIncident);
                    }

                    delivered = true;
                    listener.onResult(toResult);
                    if (!pendingDelete.isEmpty()) {
                        removeCached(pendingDelete);
                    }

                } catch (Exception ex) {
                    log.error("Failed to merge cached incident states", ex);
                    if (!delivered) {
                        // A merge failure before delivery reaches the caller as an SDK Error
                        // wrapping a VolleyError.
                        listener.onError(new com.jalteren.sdk.Error(new com.android.volley.VolleyError(ex)));
                    }
                }
            }

            @Override
            public void onError(com.jalteren.sdk.Error error)
            {
                listener.onError(error);
            }
        });
    }

    @Override
    public ICancellable reviewIncident(IncidentReviewOptions options, IIncidentReviewListener listener)
    {
        // Callers must go through confirmIncident or rejectIncident, which carry the Incident that
        // submitReview needs for caching.
        throw new UnsupportedOperationException("Controller doesn't support this method. Use reviewIncident that accepts incident.");
    }


    public final ICancellable rejectIncident(Incident incident, IIncidentReviewListener listener)
    {
        IncidentReviewOptions options = new IncidentReviewOptions(incident.getId(), incident.getVersion())
                .setConfirmed(false);

        return submitReview(options, listener, incident);
    }

    public final ICancellable confirmIncident(Incident incident, IIncidentReviewListener listener)
    {
        IncidentReviewOptions options = new IncidentReviewOptions(incident.getId(), incident.getVersion())
                .setConfirmed(true);

        return submitReview(options, listener, incident);
    }

    /**
     * Sends the review through the SDK. On success and on error alike, it caches the incident as
     * Confirmed or Cleared and posts the change before calling the caller's listener, so a failed
     * request still leaves the local state set.
     */
    private ICancellable submitReview(final IncidentReviewOptions options, final IIncidentReviewListener listener, final Incident incident)
    {
        return super.reviewIncident(options, new IIncidentReviewListener()
        {
            @Override
            public void onResult(Boolean result)
            {
                IncidentState state = options.getConfirmed() ? IncidentState.Confirmed : IncidentState.Cleared;
                cacheIncident(incident, state);
                // Handed to CompatUtils.postOnUI instead of posting to the bus from the SDK
                // callback directly.
                CompatUtils.postOnUI(new ReviewResultRunnable(CachedIncidentsManager.this, incident, state));
                listener.onResult(result);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error)
            {
                IncidentState state = options.getConfirmed() ? IncidentState.Confirmed : IncidentState.Cleared;
                cacheIncident(incident, state);
                CompatUtils.postOnUI(new ReviewResultRunnable(CachedIncidentsManager.this, incident, state));
                listener.onError(error);
            }
        });
    }

    private static String incidentKey(long id)
    {
        // Locale.US keeps the digits ASCII whatever the device locale; id 42 gives incident_42.
        return String.format(Locale.US, "incident_%d", id);
    }

    /**
     * Returns the cache expiry in epoch milliseconds: the incident's end time when it has one,
     * otherwise now plus 86,400,000 ms.
     */
    private static long expiryTime(Date endTime)
    {
        if (endTime == null) {
            return System.currentTimeMillis() + (24 * 60 * 60 * 1000);  // 24 hours
        } else {
            try {
                return endTime.getTime();
            } catch (Exception ex) {
                return System.currentTimeMillis() + (24 * 60 * 60 * 1000);  // 24 hours
            }
        }
    }

    private void cacheIncident(Incident incident, IncidentState state)
    {
        String key = incidentKey(incident.getId());
        // Keeps the pendingStartTime of an existing entry, so the time an incident was first
        // cached survives moves from Pending to Reported, Confirmed or Cleared; only a new key
        // gets the current time.
        long pendingStartTime = !cache.contains(key) ? System.currentTimeMillis() : ((LocalIncident) cache.get(key)).pendingStartTime;
        LocalIncident _incident = new LocalIncident(state, pendingStartTime, incident);
        Date endTime = new Date(expiryTime(incident.getEndTime()));
        AbsoluteTimeExpirationPolicy expPolicy = new AbsoluteTimeExpirationPolicy(endTime);
        cache.add(key, _incident, expPolicy);
    }

    private void removeCached(List<XDIncident> incidents)
    {
        for (Incident i : incidents) {
            cache.remove(incidentKey(i.getId()));
        }
    }

    /**
     * Scans every LocalIncident in the cache, not only those inside the requested box, and keeps
     * the Pending ones.
     */
    private List<LocalIncident> getPendingIncidents()
    {
        List<LocalIncident> pendingIncidents = new ArrayList<>();
        for (LocalIncident i : this.cache.getAll(LocalIncident.class)) {
            if (i.state == IncidentState.Pending) {
                pendingIncidents.add(i);
            }
        }

        return pendingIncidents;
    }

    /**
     * Linear scan that returns the first element whose id matches, or null when none does; the
     * collection must not be null.
     */
    public static Incident findIncidentById(Collection<? extends Incident> collection, long id)
    {
        Iterator<? extends Incident> iterator = collection.iterator();
        while (iterator.hasNext()) {
            Incident i = iterator.next();
            if (i.getId() == id) {
                return i;
            }
        }

        return null;
    }


}
