/*
 * Wraps a single FavoriteLocation in an immutable holder; the reference is stored exactly as
 * passed.
 */
package com.jalteren.trafficlights.events;

import com.jalteren.trafficlights.favorites.FavoriteLocation;

public final class FavoriteEventHolder {

    public final FavoriteLocation favorite;

    public FavoriteEventHolder(final FavoriteLocation favorite) {
        this.favorite = favorite;
    }
}
