/*
 * A thread-safe probe queue that holds at most capacity items, 1000 by default, and evicts the
 * oldest when full; null probes are ignored and return false.
 */
package com.jalteren.sdk.phs;

import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings("serial")
public final class PhsQueue extends ConcurrentLinkedQueue<Phs> {
	private int capacity;

    public PhsQueue() {
        this(1000);
    }

    public PhsQueue(int capacity) {
		this.capacity = capacity;
    }

	@Override public final boolean add(Phs phs) {
        return addBounded(phs);
	}
	
    public synchronized final boolean addBounded(Phs phs) {
        boolean res = false;
        if (phs != null) {
            if (size() >= capacity) {
                this.poll();
            }
        	res = super.add(phs);
        }
        return res;
    }
}
