package com.jalteren.sdk.autotelligent.trip;

import android.content.Context;

/**
 * Wrapper class holding a context instance.
 *
 * @exclude
 */
final class ContextHolder {

    /**
     * Held unchanged; the constructor takes no other context from it.
     */
    final Context context;

    ContextHolder(final Context context) {
        this.context = context;
    }

}
