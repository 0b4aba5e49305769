/*
 * Draws cluster icons that show a count label, picking one of two text styles and padding sets by
 * how many items a cluster holds. getBucket caps the size at 10, getClusteredIcon sets up the one
 * shared IconGenerator for that bucket, lets the subclass adjust it through mutateIconGenerator,
 * and renders the text from getClusterText into a bitmap.
 */
package com.jalteren.sdk.ui.map;

import android.content.Context;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.DisplayUtils;

public abstract class NumberedClusterRenderer<TItem extends ClusterItem> extends AbstractRenderer<TItem>
{
    /**
     * Reused for every cluster, so each icon sets both style and padding again before drawing.
     */
    protected final IconGenerator iconGenerator;

    public NumberedClusterRenderer(Context context, GoogleMap map, ClusterManager<TItem> clusterManager)
    {
        super(context, map, clusterManager);

        this.iconGenerator = new IconGenerator(this.context);
        // The content view is set once; only text appearance and padding change per icon.
        this.iconGenerator.setContentView(DisplayUtils.makeSquareTextView(this.context));
    }

    @Override
    protected final BitmapDescriptor getClusteredIcon(Cluster<TItem> cluster, MarkerOptions markerOptions, int bucket)
    {
        // Clusters of 1 to 9 items use the lt_10 resources; 10 or more, such as 25 items with
        // bucket 10, use the gt_10 ones.
        if (bucket < 10)
        {
            this.iconGenerator.setTextAppearance(context, R.style.CoalescedIcon_TextAppearance_WhiteBackground_lt10);

            this.iconGenerator.setContentPadding(
                context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_left_lt_10),
                context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_top_lt_10),
                context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_right_lt_10),
                context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_bottom_lt_10));
        }
        else
        {
            this.iconGenerator.setTextAppearance(context, R.style.CoalescedIcon_TextAppearance_WhiteBackground_gt10);

            this.iconGenerator.setContentPadding(
                context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_left_gt_10),
                context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_top_gt_10),
                context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_right_gt_10),
                context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_bottom_gt_10));

        }

        // Runs after the defaults are set, so a subclass change to style or padding wins for this
        // icon.
        this.mutateIconGenerator(cluster, bucket);
        return BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(this.getClusterText(bucket)));
    }

    @Override
    protected final int getBucket(Cluster<TItem> cluster)
    {
        // Every cluster of ten or more items shares bucket 10.
        return Math.min(cluster.getSize(), 10);
    }

    protected abstract void mutateIconGenerator(Cluster<TItem> cluster, int bucket);
}
