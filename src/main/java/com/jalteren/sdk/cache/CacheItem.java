/*
 * Holds one cached key/value pair together with its tag, last access time and expiration policy.
 * The policy is attached when the item is built and notified on every touch, which lets time-based
 * policies track access.
 */
package com.jalteren.sdk.cache;

import java.io.Serializable;
import java.util.Date;

public final class CacheItem implements Serializable {
    /**
     * Transient, so it is lost on serialization; CacheStorage sets it again for items it loads
     * from a backing store.
     */
    transient CacheStorage store;

	private final String key;
    Object value;
	private String tag;
	private Date lastAccessTime;
	ICacheItemExpirationPolicy expirationPolicy;

    public CacheItem(String key, Object value, ICacheItemExpirationPolicy expirationPolicy) {
        this(key, value, new Date(), expirationPolicy);
    }

    public CacheItem(String key, Object value, Date lastAccessTime, ICacheItemExpirationPolicy expirationPolicy) {
        this.key = key;
        this.value = value;
        this.lastAccessTime = lastAccessTime;
        this.expirationPolicy = expirationPolicy;
        // The policy must be non-null here, or construction throws a NullPointerException.
        this.expirationPolicy.attach(this);
	}

    public final String getKey() {
		return key;
	}

    public final Object getValue() {
		return value;
	}

    public final ICacheItemExpirationPolicy getExpirationPolicy() {
		return expirationPolicy;
    }

    public final Date getLastAccessTime() {
        return lastAccessTime;
    }

    public final String getTag() {
		return tag;
	}

    public final void setTag(String tag) {
		this.tag = tag;
        // A detached item (store null) only changes in memory; an attached one writes the new tag
        // through to the backing store straight away.
        if (this.store != null)
            this.store.backingStore.update(this);
    }

    public final boolean hasExpired() {
		return expirationPolicy.hasExpired();
	}

    /**
     * For a sliding policy this restarts the countdown; absolute and never-expiring policies
     * ignore the notification.
     */
    public final void touch() {
		this.lastAccessTime = new Date();
		this.expirationPolicy.notifyChanged();
	}

    @Override
    public final String toString() {
		return key + " = " + value.toString();
	}
}
