/*
 * Carries one FavoriteLocation in a final field set by the constructor.
 */
package com.jalteren.trafficlights.events;

import com.jalteren.trafficlights.favorites.FavoriteLocation;

public final class FavoriteHolder {

    public final FavoriteLocation favorite;

    public FavoriteHolder(final FavoriteLocation favorite) {
        this.favorite = favorite;
    }
}
