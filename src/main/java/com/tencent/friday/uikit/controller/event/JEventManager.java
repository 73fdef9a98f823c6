package com.tencent.friday.uikit.controller.event;

import com.tencent.friday.uikit.controller.exception.UKExceptionManager;

import java.util.HashMap;

/**
 * Pages and views register here under their ids; the engine's update message for an id goes to
 * that monitor. Calls come on the UI thread.
 */
public class JEventManager {
    private static final JEventManager sInstance = new JEventManager();
    private final HashMap<Integer, IEventMonitor> mMonitors = new HashMap<>();

    public static JEventManager getInstance() {
        return sInstance;
    }

    /** A later monitor under the same id replaces the earlier one. */
    public synchronized void addMonitor(int id, IEventMonitor monitor) {
        mMonitors.put(id, monitor);
    }

    public synchronized void removeMonitor(int id) {
        mMonitors.remove(id);
    }

    public synchronized void release() {
        mMonitors.clear();
    }

    /** Hands the engine's message to the page or view with this id; an unknown id is reported. */
    public void onEvent(int id, byte[] data) {
        IEventMonitor monitor;
        synchronized (this) {
            monitor = mMonitors.get(id);
        }
        if (monitor == null) {
            UKExceptionManager.throwException("no view with id " + id);
            return;
        }
        monitor.onEvent(data);
    }
}
