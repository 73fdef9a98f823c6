/*
 * Stand-in for the engine's native receiver of UnityKit callbacks (MsgCenter.nativeSendMsg), as a
 * Robolectric shadow: it decodes the target and, by the target's kind and callback type, the data,
 * and logs both under the engine stand-in's tag "Unity", as
 * "UnityKit callback UKCallbackTarget{...} UK...{...}".
 */
package com.tencent.friday.uikit.msgcenter;

import android.util.Log;

import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.jce.UnityKit.UKButtonCallbackData_Clicked;
import com.tencent.friday.uikit.jce.UnityKit.UKCallbackTarget;
import com.tencent.friday.uikit.jce.UnityKit.UKCheckBoxCallbackData_ValueChanged;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKMapViewCallbackData_ValueChanged;
import com.tencent.friday.uikit.jce.UnityKit.UKSceneCallbackData_ScreenShot;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

@Implements(MsgCenter.class)
public class ShadowMsgCenter {
    @Implementation
    protected static void nativeSendMsg(byte[] target, byte[] data) {
        UKCallbackTarget callbackTarget = JceParser.Parser(target, UKCallbackTarget.class);
        Class<?> type = dataType(callbackTarget);
        Object decoded = type != null ? JceParser.Parser(data, type) : null;
        Log.i("Unity", "UnityKit callback " + describe(callbackTarget) + " "
                + (decoded != null ? describe(decoded) : data.length + " bytes"));
    }

    private static Class<?> dataType(UKCallbackTarget target) {
        if (target == null) {
            return null;
        }
        switch (target.targetType * 100 + target.callbackType) {
            case 1: return UKInt.class;
            case 2: return UKSceneCallbackData_ScreenShot.class;
            case 400: return UKButtonCallbackData_Clicked.class;
            case 701: return UKMapViewCallbackData_ValueChanged.class;
            case 1001: return UKCheckBoxCallbackData_ValueChanged.class;
            default: return null;
        }
    }

    /** Name{field=value, ...}, with byte arrays as their length. */
    static String describe(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
            return String.valueOf(value);
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length + " bytes";
        }
        if (value instanceof List) {
            StringBuilder text = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                text.append(text.length() > 1 ? ", " : "").append(describe(item));
            }
            return text.append("]").toString();
        }
        StringBuilder text = new StringBuilder(value.getClass().getSimpleName()).append("{");
        String separator = "";
        for (Field field : value.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                text.append(separator).append(field.getName()).append("=").append(describe(field.get(value)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            separator = ", ";
        }
        return text.append("}").toString();
    }
}
