/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the engine's native modules, by
 * the names their @HippyNativeModule gives. callNatives is a call from the page's script: the module
 * is made on its first call, the method found by its @HippyMethod name, the script's arguments taken
 * in order (a Promise parameter gets the call's promise), and an unknown module or method, or a
 * method that throws, rejects the promise. Calls to the script's modules are logged under "Hippy"
 * as "js <Module>.<method>(<arguments>)".
 */
package com.tencent.mtt.hippy.modules;

import android.util.Log;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HippyModuleManager {
    private final HippyEngineContext context;
    private final Map<String, Provider<? extends HippyNativeModuleBase>> providers = new HashMap<>();
    private final Map<String, HippyNativeModuleBase> modules = new HashMap<>();

    public HippyModuleManager(HippyEngineContext context) {
        this.context = context;
    }

    public void addNativeModules(Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> nativeModules) {
        if (nativeModules == null) {
            return;
        }
        for (Map.Entry<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> entry : nativeModules.entrySet()) {
            HippyNativeModule annotation = entry.getKey().getAnnotation(HippyNativeModule.class);
            providers.put(annotation == null ? entry.getKey().getSimpleName() : annotation.name(), entry.getValue());
        }
    }

    public synchronized HippyNativeModuleBase getNativeModule(String name) {
        HippyNativeModuleBase module = modules.get(name);
        if (module == null && providers.containsKey(name)) {
            module = providers.get(name).get();
            modules.put(name, module);
        }
        return module;
    }

    public PromiseImpl callNatives(String moduleName, String methodName, HippyArray params) {
        PromiseImpl promise = new PromiseImpl(moduleName + "." + methodName);
        HippyNativeModuleBase module = getNativeModule(moduleName);
        if (module == null) {
            promise.reject("module can not be found: " + moduleName);
            return promise;
        }
        Method method = null;
        for (Method candidate : module.getClass().getMethods()) {
            HippyMethod annotation = candidate.getAnnotation(HippyMethod.class);
            if (annotation != null && annotation.name().equals(methodName)) {
                method = candidate;
            }
        }
        if (method == null) {
            promise.reject("module function can not be found: " + moduleName + "." + methodName);
            return promise;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                args[i] = promise;
            } else {
                args[i] = convert(params != null && next < params.size() ? params.get(next) : null, types[i]);
                next++;
            }
        }
        try {
            method.invoke(module, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            context.handleNativeException(cause instanceof Exception ? (Exception) cause : new RuntimeException(cause));
            promise.reject(String.valueOf(cause));
        } catch (IllegalAccessException e) {
            promise.reject(String.valueOf(e));
        }
        return promise;
    }

    /** A script value as the parameter's type; script numbers come as any Number. */
    public static Object convert(Object value, Class<?> type) {
        if (type == int.class) {
            return value instanceof Number ? ((Number) value).intValue() : 0;
        } else if (type == long.class) {
            return value instanceof Number ? ((Number) value).longValue() : 0L;
        } else if (type == double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : 0d;
        } else if (type == float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : 0f;
        } else if (type == boolean.class) {
            return value instanceof Boolean && (Boolean) value;
        } else if (type == String.class && value != null) {
            return String.valueOf(value);
        }
        return type.isInstance(value) ? value : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends HippyJavaScriptModule> T getJavaScriptModule(Class<T> moduleClass) {
        return (T) Proxy.newProxyInstance(moduleClass.getClassLoader(), new Class<?>[]{moduleClass}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            String list = args == null ? "" : Arrays.toString(args);
            Log.i("Hippy", "js " + moduleClass.getSimpleName() + "." + method.getName() + "(" + (list.isEmpty() ? "" : list.substring(1, list.length() - 1)) + ")");
            return null;
        });
    }

    public synchronized void destroy() {
        modules.clear();
    }
}
