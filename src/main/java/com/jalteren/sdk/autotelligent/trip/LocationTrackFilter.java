package com.jalteren.sdk.autotelligent.trip;

import android.location.Location;

import com.jalteren.sdk.utils.RouteCodec;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smooths a recorded track in two passes: runs of stopped points are collapsed first, then the
 * remaining points are merged into clusters 30 metres across.
 */
class LocationTrackFilter implements LocationFilter {

    private static final Logger logger = LoggerFactory.getLogger(LocationTrackFilter.class);
    private final RouteCodec routeCodec = new RouteCodec();

    @Override
    public List<Location> filter(List<Location> track) {

        // Null or empty input is returned unchanged.
        if ((track == null) || (track.size() <= 0)) {
            return track;
        }


        final double precision = 1e5;

        if (routeCodec != null) {
            routeCodec.encode(track, precision, false);
            routeCodec.encode(track, precision, true);
        }

        // first collapse the points recorded while stopped
        List<Location> buffer = new ArrayList<>();
        // The buffer is scratch space shared by both passes and is cleared before the second pass
        // reuses it.
        List<Location> cleaned = collapseStops(track, buffer);

        if (routeCodec != null) {
            routeCodec.encode(cleaned, precision, false);
            routeCodec.encode(cleaned, precision, true);
        }

        // next clean up the remaining points
        buffer.clear();
        cleaned = collapseClusters(cleaned, buffer);

        if (routeCodec != null) {
            routeCodec.encode(cleaned, precision, false);
            routeCodec.encode(cleaned, precision, true);
        }

        return cleaned;

    }

    /**
     * Points with speed above 0 pass through. Consecutive stopped points within 200 m of the first
     * point of their run become one triangulated point. For example, stopped points at 0, 50 and
     * 120 m, then one at 250 m: the first three collapse and the 250 m point starts a new run.
     */
    private static List<Location> collapseStops(List<Location> track, List<Location> buffer) {

        final List<Location> cleaned = new ArrayList<>(track.size());

        for (int i = 0; i < track.size(); i++) {
            final Location location = track.get(i);
            // if we're moving just flush to our cleaned buffer.
            if (location.getSpeed() > 0) {
                // any buffered stop is replaced by a single triangulated point
                final Location loc = LocationTriangulator.triangulate(buffer);
                if (loc != null) {
                    // Stamping with the run's last time keeps the output in time order, ahead of
                    // the moving point added next.
                    loc.setTime(buffer.get(buffer.size() - 1).getTime());
                    cleaned.add(loc);
                }
                buffer.clear();
                cleaned.add(location);
            } else {
                // otherwise we are stopping which we do not want to track everywhere we stop.
                if (buffer.isEmpty()) {
                    buffer.add(location);
                } else {
                    // Distance is measured from the run's first point, not the previous one, so
                    // slow drift ends the run once it is 200 m from where it began.
                    final float distance = buffer.get(0).distanceTo(location);
                    // once flush out the stop locations (this should be locations close to the start that we stopped until we start moving)
                    if (distance < 200) {
                        buffer.add(location);
                    } else {
                        final Location loc = LocationTriangulator.triangulate(buffer);
                        if (loc != null) {
                            loc.setTime(buffer.get(buffer.size() - 1).getTime());
                            cleaned.add(loc);
                        }
                        buffer.clear();
                        buffer.add(location);
                    }
                }
            }
        }

        // Flush the run that is still open when the track ends stopped.
        final Location loc = LocationTriangulator.triangulate(buffer);
        if (loc != null) {
            loc.setTime(buffer.get(buffer.size() - 1).getTime());
            cleaned.add(loc);
        }

        return cleaned;
    }

    /**
     * Each point is compared with the triangulated centre of the current cluster. A point more
     * than 30 m away closes that cluster and starts a new one.
     */
    private static List<Location> collapseClusters(List<Location> track, List<Location> buffer) {
        List<Location> cleaned = new ArrayList<>();

        // Add initial location
        cleaned.add(track.get(0));
        // The first point is emitted on its own and also seeds the first cluster. The loop then
        // visits it again, so it counts twice in that cluster's centre.
        buffer.add(track.get(0));

        // points that are close enough (within 30 metres) to the center of the current cluster
        // are merged and rendered as a single point in the center of the cluster.
        for (Location loc : track) {
            final Location location = LocationTriangulator.triangulate(buffer);
            float distance = location.distanceTo(loc);
            if (distance > 30) {
                // Each emitted cluster takes the time of its latest member.
                location.setTime(buffer.get(buffer.size()-1).getTime());
                cleaned.add(location);
                buffer.clear();
                buffer.add(loc);
            }
            else {
                // keep adding on the cluster..
                buffer.add(loc);
            }
        }

        final Location loc = LocationTriangulator.triangulate(buffer);
        if (loc != null) {
            loc.setTime(buffer.get(buffer.size() - 1).getTime());
            cleaned.add(loc);
        }

        return cleaned;
    }
}
