package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.ConnectActionListener;
import com.belmeno.mgpa.bilink.DiscoverActionListener;
import com.belmeno.mgpa.bilink.MessageActionListener;
import com.belmeno.mgpa.bilink.TransferActionListener;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps the game's listeners so that an exception thrown by a callback is logged and does not
 * reach the SDK's threads. A null listener stays null.
 */
public class ActionListenerProxy {
    private static final String TAG = "[BiLink]|[ListenerProxy]";

    public static DiscoverActionListener createDiscoverProxy(DiscoverActionListener listener) {
        return wrap(DiscoverActionListener.class, listener);
    }

    public static ConnectActionListener createConnectProxy(ConnectActionListener listener) {
        return wrap(ConnectActionListener.class, listener);
    }

    public static TransferActionListener createTransferProxy(TransferActionListener listener) {
        return wrap(TransferActionListener.class, listener);
    }

    public static MessageActionListener createMessageProxy(MessageActionListener listener) {
        return wrap(MessageActionListener.class, listener);
    }

    private static <T> T wrap(Class<T> type, final T listener) {
        if (listener == null) {
            return null;
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(listener, args);
                        }
                        try {
                            return method.invoke(listener, args);
                        } catch (InvocationTargetException e) {
                            BiLinkLog.logException(TAG + " " + method.getName() + " failed", e.getCause());
                        }
                        return null;
                    }
                }));
    }
}
