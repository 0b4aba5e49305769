// Stand-in for android-maps-utils' MarkerManager, typed on the m4b map (the served library is typed on another
// maps API): the map's marker-click listener, handing a click on to the collection that added the marker.
package com.google.maps.android;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerManager implements GoogleMap.g {
    private final GoogleMap map;
    private final Map<Marker, Collection> owners = new HashMap<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Collection collection = owners.get(marker);
        return collection != null && collection.clickListener != null && collection.clickListener.onMarkerClick(marker);
    }

    /** A group of markers on the map with its own click listener. */
    public class Collection {
        private final List<Marker> markers = new ArrayList<>();
        private GoogleMap.g clickListener;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            owners.put(marker, this);
            return marker;
        }

        /** Takes the marker off the map; false when it is not in this collection. */
        public boolean remove(Marker marker) {
            if (!markers.remove(marker)) {
                return false;
            }
            owners.remove(marker);
            marker.a();
            return true;
        }

        public void clear() {
            for (Marker marker : markers) {
                owners.remove(marker);
                marker.a();
            }
            markers.clear();
        }

        public void setOnMarkerClickListener(GoogleMap.g listener) {
            clickListener = listener;
        }
    }
}
