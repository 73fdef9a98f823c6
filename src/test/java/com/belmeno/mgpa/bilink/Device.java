package com.belmeno.mgpa.bilink;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One BiLink device in this JVM: the SDK's classes (com.belmeno.mgpa.*) are loaded apart for it,
 * so that its singletons are its own, as in a process of its own. Its listeners record each
 * callback as "method json-of-arguments".
 */
final class Device {
    private static final Gson GSON = new Gson();

    final ClassLoader loader;
    final Object manager;
    private final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();

    Device() throws Exception {
        loader = new ClassLoader(Device.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("com.belmeno.mgpa.")) {
                    return super.loadClass(name, resolve);
                }
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c == null) {
                        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                            if (in == null) {
                                throw new ClassNotFoundException(name);
                            }
                            byte[] bytes = in.readAllBytes();
                            c = defineClass(name, bytes, 0, bytes.length);
                        } catch (IOException e) {
                            throw new ClassNotFoundException(name, e);
                        }
                    }
                    return c;
                }
            }
        };
        manager = loader.loadClass("com.belmeno.mgpa.bilink.BiLinkManager").getConstructor().newInstance();
        for (String kind : new String[]{"Discover", "Connect", "Transfer", "Message"}) {
            Class<?> type = loader.loadClass("com.belmeno.mgpa.bilink." + kind + "ActionListener");
            call("set" + kind + "ActionListener", Proxy.newProxyInstance(loader, new Class<?>[]{type},
                    (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
                        }
                        callbacks.add(method.getName() + " " + GSON.toJson(args));
                        return null;
                    }));
        }
    }

    /**
     * Calls the BiLinkManager method of this name that takes these arguments.
     */
    Object call(String name, Object... args) throws Exception {
        for (Method method : manager.getClass().getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                return method.invoke(manager, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i] == int.class ? Integer.class : types[i] == boolean.class ? Boolean.class : types[i];
            if (!type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The next callback of this method whose arguments contain the text, waiting up to the
     * timeout; earlier other callbacks are skipped.
     */
    String await(String method, String contains, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        String callback;
        while ((callback = callbacks.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (callback.startsWith(method + " ") && callback.contains(contains)) {
                return callback;
            }
        }
        throw new AssertionError("no " + method + " with " + contains);
    }

    /**
     * Whether a callback of this method came after those that await has passed.
     */
    boolean heard(String method) {
        return callbacks.stream().anyMatch(callback -> callback.startsWith(method + " "));
    }

    /**
     * A static field of one of this device's classes, or a field of the object found so far.
     */
    Object field(String className, String... path) throws Exception {
        return walk(loader.loadClass(className), null, path);
    }

    /**
     * A field of this object, or of the object found so far; null once a field on the way is.
     */
    static Object field(Object value, String... path) throws Exception {
        return walk(value.getClass(), value, path);
    }

    private static Object walk(Class<?> type, Object value, String... path) throws Exception {
        for (String name : path) {
            if (type == null) {
                return null;
            }
            Field field = findField(type, name);
            field.setAccessible(true);
            value = field.get(value);
            type = value == null ? null : value.getClass();
        }
        return value;
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
