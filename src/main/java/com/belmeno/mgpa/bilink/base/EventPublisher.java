package com.belmeno.mgpa.bilink.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers each published event to the registered listeners, on the publishing thread, in order
 * of priority (lower first) and then of registration.
 */
public class EventPublisher {
    private static final int DEFAULT_PRIORITY = 2;

    private static class Entry {
        final int priority;
        final EventListener listener;

        Entry(int priority, EventListener listener) {
            this.priority = priority;
            this.listener = listener;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public void register(EventListener listener) {
        register(DEFAULT_PRIORITY, listener);
    }

    public synchronized void register(int priority, EventListener listener) {
        int index = 0;
        while (index < entries.size() && entries.get(index).priority <= priority) {
            index++;
        }
        entries.add(index, new Entry(priority, listener));
    }

    public synchronized void unregister(EventListener listener) {
        entries.removeIf(entry -> entry.listener == listener);
    }

    public synchronized void unregisterAll() {
        entries.clear();
    }

    public void publish(BiLinkEventInfo event) {
        List<Entry> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(entries);
        }
        for (Entry entry : snapshot) {
            entry.listener.onEvent(event);
        }
    }
}
