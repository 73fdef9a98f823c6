/*
 * Holds the shared state for content messages: a queue of unacknowledged outgoing requests, a
 * wrapping inner-id counter, and an insertion-ordered set of received ids used to skip duplicates.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkMessageRequest;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageManager {

    private final ConcurrentLinkedQueue<BiLinkMessageRequest> requestsQueue = new ConcurrentLinkedQueue<>();

    private final AtomicInteger counter = new AtomicInteger(0);

    private final LinkedHashSet<Integer> ackedIds = new LinkedHashSet<>();

    private final FileTransferListener context;

    public MessageManager(FileTransferListener context) {
        this.context = context;
    }

    /**
     * Ids run from 1 to Integer.MAX_VALUE. At the maximum the counter is set to 0, so the next id
     * is 1 again.
     */
    public int nextInnerId() {
        if (counter.get() == Integer.MAX_VALUE) {
            counter.set(0);
        }
        return counter.incrementAndGet();
    }

    public ConcurrentLinkedQueue<BiLinkMessageRequest> getRequestsQueue() {
        return requestsQueue;
    }

    public void reset() {
        requestsQueue.clear();
        ackedIds.clear();
        counter.set(0);
    }

    public boolean containsId(int id) {
        return ackedIds.contains(id);
    }

    /**
     * Removes the oldest ids first, because LinkedHashSet iterates in insertion order.
     */
    public void trimIds(int size) {
        int trimmableSize = Math.min(size, ackedIds.size());
        Iterator<Integer> iterator = ackedIds.iterator();
        for (int i = 0; i < trimmableSize; i++) {
            iterator.next();
            iterator.remove();
        }
    }

    public void addId(int id) {
        // At 32767 stored ids, the oldest 16383 (half, rounded down) are removed before the new id
        // is added.
        if (ackedIds.size() >= Short.MAX_VALUE) {
            trimIds(ackedIds.size() / 2);
        }
        ackedIds.add(id);
    }

}
