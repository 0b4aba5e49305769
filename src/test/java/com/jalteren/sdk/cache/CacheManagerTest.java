/*
 * Checks that the cache keeps items in its database store across manager instances, removes them
 * by tag, and drops expired items when they are read. Each open call builds a new manager over the
 * same "test_cache" store, so releasing one manager and opening another shows what was persisted.
 * The tests call release before opening again.
 */
package com.jalteren.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.cache.expiration.SlidingTimeExpirationPolicy;
import com.jalteren.sdk.cache.store.BackingStoreFactory;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest
{
    /** A cache on the default database store, as the app builds its caches. */
    private static ICacheManager open()
    {
        // An expiration poll time of 0 is passed to the builder, so the expiry results below come
        // from reads.
        return new CacheManagerBuilder()
                .setBackingStore(new BackingStoreFactory().getDefault(RuntimeEnvironment.getApplication(), "test_cache"))
                .setExpirationPollTime(0)
                .build();
    }

    @Test
    public void keepsItemsInTheDatabaseAndRemovesThemByTag()
    {
        ICacheManager cache = open();
        cache.add("a", "alpha", "favorites");
        // Stored with the tag in upper case; removeByTag("favorites") removes both "a" and "b", so
        // tag matching ignores case.
        cache.add("b", "beta", "FAVORITES");
        cache.add("c", "gamma");
        cache.release();

        ICacheManager reopened = open();
        assertEquals(3, reopened.count());
        assertEquals("alpha", reopened.get("a"));
        reopened.removeByTag("favorites");
        assertFalse(reopened.contains("a"));
        assertFalse(reopened.contains("b"));
        assertEquals("gamma", reopened.get("c"));
        reopened.release();

        // Only "gamma" is left in the store once the tagged items are gone.
        assertEquals(Collections.singletonList("gamma"), open().getAll(String.class));
    }

    @Test
    public void expiredItemsAreDroppedWhenRead()
    {
        ICacheManager cache = open();
        // The absolute expiry lies one second in the past, so the item is already expired when
        // added.
        cache.add("old", "stale", new AbsoluteTimeExpirationPolicy(new Date(System.currentTimeMillis() - 1000)));
        // Sliding expiry of 60000 ms, far longer than the test runs.
        cache.add("fresh", "live", "tag", new SlidingTimeExpirationPolicy(60000));

        // Reading the expired item returns null, and the item is gone afterwards.
        assertNull(cache.get("old"));
        assertFalse(cache.contains("old"));
        assertEquals("live", cache.get("fresh"));
        assertEquals(Collections.<Object>singletonList("live"), cache.getAllByTag("tag"));
        cache.release();

        // The unexpired item is still in the store after release.
        assertTrue(open().contains("fresh"));
    }
}
