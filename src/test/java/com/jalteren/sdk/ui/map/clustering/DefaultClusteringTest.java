/*
 * Checks the distance-based clustering algorithm and a renderer built on it. Items are placed east
 * of a fixed point by a number of metres. The first test asks the algorithm for clusters at two
 * zooms, with clustering on and off. The second wires the algorithm and the cameras' renderer into
 * a ClusterManager on a real map fragment. It then checks which items get markers, that taps reach
 * the cluster and item listeners, that markers survive or go away on zoom, and what clearing the
 * items does.
 */
package com.jalteren.sdk.ui.map.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.i_2;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.jalteren.sdk.ui.map.traffic_cameras.TrafficCameraRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultClusteringTest {
    /** Downtown Seattle; 0.001 degrees of longitude there is about 75 m. */
    private static final double LAT = 47.6;
    private static final double LNG = -122.33;

    private static final class Item implements ClusterItem {
        private final LatLng position;

        Item(double metresEast) {
            // Turns metres into degrees at 75 m per 0.001 degree, so 300 m east adds 0.004 degrees
            // of longitude.
            position = new LatLng(LAT, LNG + metresEast / 75.0 * 0.001);
        }

        @Override
        public LatLng getPosition() {
            return position;
        }
    }

    /**
     * Copies each cluster's items in the order they are returned, so the asserts compare both who
     * is grouped together and their order.
     */
    private static List<List<Item>> groups(Set<? extends Cluster<Item>> clusters) {
        List<List<Item>> result = new ArrayList<>();
        for (Cluster<Item> cluster : clusters) {
            // the incidents' cluster icon sorts the cluster's own ArrayList
            assertTrue(cluster.getItems() instanceof ArrayList);
            result.add(new ArrayList<>(cluster.getItems()));
        }
        return result;
    }

    @Test
    public void groupsItemsWithinReachAtTheZoomAndGivesEachToTheNearestGroup() {
        // a and b are 300 m apart and far is 5 km away, so only a and b fall in the same 2.6 km
        // reach at zoom 12.
        Item a = new Item(0), b = new Item(300), far = new Item(5000);
        DefaultClusteringAlgorithm<Item> algorithm = new DefaultClusteringAlgorithm<>();
        algorithm.addItems(Arrays.asList(a, b, far));

        // 100 pixels are about 2.6 km at zoom 12 here, and about 160 m at zoom 16
        assertEquals(Arrays.asList(Arrays.asList(a, b), Arrays.asList(far)), groups(algorithm.getClusters(12)));
        // At zoom 16 the reach is about 160 m, less than the 300 m between a and b, so every item
        // is alone.
        assertEquals(Arrays.asList(Arrays.asList(a), Arrays.asList(b), Arrays.asList(far)), groups(algorithm.getClusters(16)));

        // b is in reach of both p and q, and nearer to q
        Item p = new Item(0), q = new Item(1000), r = new Item(1600);
        algorithm.clearItems();
        algorithm.addItems(Arrays.asList(p, q, r));
        // q and r are 600 m apart and p and q are 1000 m apart, all within reach at zoom 12. p is
        // still left alone, with q and r grouped.
        assertEquals(Arrays.asList(Arrays.asList(p), Arrays.asList(q, r)), groups(algorithm.getClusters(12)));

        algorithm.setClusteringEnabled(false);
        // With clustering off, each item is its own cluster even at a zoom where they would group.
        assertEquals(Arrays.asList(Arrays.asList(p), Arrays.asList(q), Arrays.asList(r)), groups(algorithm.getClusters(12)));
    }

    @Test
    public void drawsClustersAndSingleItemsOnTheMapAndPassesTapsOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        i_2 mapFragment = new i_2();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commitNow();
        final GoogleMap[] ready = new GoogleMap[1];
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                ready[0] = map;
            }
        });
        // Running the main looper lets the ready callback fire before ready[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ready[0];
        map.a(CameraUpdateFactory.a(new LatLng(LAT, LNG), 12f));

        MarkerManager markerManager = new MarkerManager(map);
        map.a((GoogleMap.g) markerManager);
        ClusterManager<Item> clusterManager = new ClusterManager<>(activity, map, markerManager);
        // the cameras' renderer draws numbered cluster icons and plain pins for any item
        @SuppressWarnings("unchecked")
        DefaultClusterRenderer<Item> renderer = new TrafficCameraRenderer(activity, map, clusterManager);
        // The manager's default renderer is removed before its field is replaced. The new
        // renderer's onAdd then runs so it is the one drawing.
        clusterManager.mRenderer.onRemove();
        clusterManager.mRenderer = renderer;
        renderer.onAdd();
        final List<Object> tapped = new ArrayList<>();
        renderer.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Item>() {
            @Override
            public boolean onClusterClick(Cluster<Item> cluster) {
                return tapped.add(cluster.getItems());
            }
        });
        renderer.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Item>() {
            @Override
            public boolean onClusterItemClick(Item item) {
                return tapped.add(item);
            }
        });
        DefaultClusteringAlgorithm<Item> algorithm = new DefaultClusteringAlgorithm<>();
        // The decorator wraps the algorithm under test, so the manager clusters with it.
        clusterManager.mAlgorithm = new PreCachingAlgorithmDecorator<>(algorithm);
        Item a = new Item(0), b = new Item(300), far = new Item(5000);
        clusterManager.mAlgorithm.addItems(Arrays.asList(a, b, far));
        clusterManager.cluster();

        // Two markers: one for the a and b cluster and one for far on its own.
        assertEquals(2, renderer.markerToCluster.size());
        Marker single = renderer.getMarker(far);
        assertNotNull(single);
        // a is only part of the cluster, so it has no marker of its own.
        assertNull(renderer.getMarker(a));
        Marker group = null;
        for (Marker marker : renderer.markerToCluster.keySet()) {
            if (marker != single) {
                group = marker;
            }
        }
        // The cluster marker sits at its cluster's position.
        assertEquals(renderer.markerToCluster.get(group).getPosition(), group.getPosition());
        assertTrue(markerManager.onMarkerClick(group));
        assertTrue(markerManager.onMarkerClick(single));
        // The cluster tap posts its item list and the single tap posts the item itself, in tap
        // order.
        assertEquals(Arrays.asList(Arrays.asList(a, b), far), tapped);

        // the single marker stays while its item does; zooming in splits the group
        map.a(CameraUpdateFactory.a(new LatLng(LAT, LNG), 16f));
        // Passing the new camera position makes the manager recluster at zoom 16, where all three
        // items split apart.
        clusterManager.onCameraChange(map.getCameraPosition());
        assertEquals(3, renderer.markerToCluster.size());
        // far's item was unchanged, so its marker object is kept rather than drawn again.
        assertSame(single, renderer.getMarker(far));
        assertTrue(renderer.markerToCluster.containsKey(renderer.getMarker(a)));
        // The old cluster marker is gone now that a and b each have their own marker.
        assertTrue(!renderer.markerToCluster.containsKey(group));

        clusterManager.clearItems();
        clusterManager.cluster();
        assertTrue(renderer.markerToCluster.isEmpty());
        // With every item cleared, the old single marker is no longer mapped, so a tap on it is
        // not handled.
        assertTrue(!markerManager.onMarkerClick(single));
    }
}
