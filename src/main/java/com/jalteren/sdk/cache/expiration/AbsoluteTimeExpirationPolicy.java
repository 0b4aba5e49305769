/*
 * Expires an item at a fixed moment given when the policy is built, whatever the access pattern.
 * Access notifications and attaching are ignored, so touching an item never extends its life.
 */
package com.jalteren.sdk.cache.expiration;

import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

import java.util.Date;

public final class AbsoluteTimeExpirationPolicy implements ICacheItemExpirationPolicy {

    // ------------------------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------------------------

    private long expiresAt;

    // ------------------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------------------

    public AbsoluteTimeExpirationPolicy(Date expiresAt) {
        // The date must be non-null; only its millisecond value is kept.
        this.expiresAt = expiresAt.getTime();
    }

    @Override
    public final boolean hasExpired() {
        // The comparison uses <=, so an item counts as expired at the exact deadline millisecond.
        boolean rc = this.expiresAt <= new Date().getTime();
        return rc;
    }

    @Override
    public final void notifyChanged() {
        // nothing to do here
    }

    @Override
    public final String toString() {
        return "Absolute - time: " + (expiresAt == 0 ? "unknown" : new Date(expiresAt).toString());
    }

    @Override
    public final void attach(CacheItem item) {
        // nothing to do here
    }
}
