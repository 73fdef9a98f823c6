/*
 * Keeps a registry of service objects keyed by name. getServices returns a registered object; on
 * the first request for one of six known names, it builds the object by reflection from the mapped
 * class name and caches it. addServices registers objects directly. onDestroy empties the registry
 * and drops the singleton, so the next getInstance starts with an empty registry.
 */
package com.tencent.grobot.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GRobotManager {

    private static volatile GRobotManager instance;

    private HashMap<String, Object> services = new HashMap<>();
    /**
     * Name-to-class table filled in the constructor; it only supplies class names for lazy
     * creation.
     */
    private Map<String, String> serviceNameMap = new ConcurrentHashMap<>();

    private GRobotManager() {
        serviceNameMap.put("NetworkService", "com.tencent.grobot.network.NetworkService");
        serviceNameMap.put("PresenterService", "com.tencent.grobot.presenter.PresenterService");
        serviceNameMap.put("ImageService", "com.tencent.grobot.imageloader.ImageService");
        serviceNameMap.put("VoiceService", "com.tencent.grobot.voice.VoiceService");
        serviceNameMap.put("DBService", "com.tencent.grobot.db.DBService");
        serviceNameMap.put("LogService", "com.tencent.grobot.log.LogService");
    }

    public static GRobotManager getInstance() {
        if (instance == null) {
            synchronized (GRobotManager.class) {
                if (instance == null) {
                    instance = new GRobotManager();
                }
            }
        }
        return instance;
    }

    public synchronized static void onDestroy() {
        if (instance != null) {
            synchronized (instance) {
                instance.services.clear();
            }
            instance = null;
        }
    }

    public synchronized void addServices(String name, Object iservice) {
        if (TextUtils.isEmpty(name) || iservice == null) {
            return;
        }
        services.put(name, iservice);
    }

    public synchronized Object getServices(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // A name found in neither map yields null. If creation returns null, addServices skips it,
        // so a later call tries to create the object again.
        if (!services.keySet().contains(name)) {
            if (serviceNameMap.keySet().contains(name)) {
                addServices(name, createServiceObj(serviceNameMap.get(name)));
            }
        }
        return services.get(name);
    }

    private Object createServiceObj(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // The class needs an accessible no-argument constructor and must implement IService;
            // otherwise the exception is printed and null is returned.
            return (IService) Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
