package com.tencent.friday.uikit;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.controller.event.JEventManager;
import com.tencent.friday.uikit.jce.UnityKit.UKBool;
import com.tencent.friday.uikit.jce.UnityKit.UKColor;
import com.tencent.friday.uikit.jce.UnityKit.UKCoordinate;
import com.tencent.friday.uikit.jce.UnityKit.UKDouble;
import com.tencent.friday.uikit.jce.UnityKit.UKImage;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKPoint;
import com.tencent.friday.uikit.jce.UnityKit.UKRect;
import com.tencent.friday.uikit.jce.UnityKit.UKSceneMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKSize;
import com.tencent.friday.uikit.jce.UnityKit.UKString;
import com.tencent.friday.uikit.view.ViewManager;

import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

/** The engine's side in the tests: encodes its commands, reads the callbacks it receives. */
final class Engine {
    private Engine() {
    }

    /** A scene command, encoded and decoded as on its way from the engine. */
    static void scene(UKSceneMethod method) {
        ViewManager.getInstance().onEvent(JceParser.Parser(JceParser.toByteArray(method), UKSceneMethod.class));
        idle();
    }

    /** A command to the page or view with this id. */
    static void send(int id, Object method) {
        JEventManager.getInstance().onEvent(id, JceParser.toByteArray(method));
        idle();
    }

    /** Runs the UI thread's work, layout passes included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> callbacks() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("UnityKit callback ")).collect(Collectors.toList());
    }

    static List<String> reports() {
        return ShadowLog.getLogsForTag("UnityKit").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("exception: ")).collect(Collectors.toList());
    }

    static UKInt i(int value) {
        return new UKInt(value);
    }

    static UKBool b(boolean value) {
        return new UKBool(value);
    }

    static UKString s(String value) {
        return new UKString(value);
    }

    static UKCoordinate coordinate(String latitude, String longitude) {
        return new UKCoordinate(new UKDouble(latitude), new UKDouble(longitude));
    }

    static UKSize size(int width, int height) {
        UKSize size = new UKSize();
        size.width = i(width);
        size.height = i(height);
        return size;
    }

    static UKPoint point(int x, int y) {
        UKPoint point = new UKPoint();
        point.x = i(x);
        point.y = i(y);
        return point;
    }

    static UKRect rect(int x, int y, int width, int height) {
        UKRect rect = new UKRect();
        rect.origin = point(x, y);
        rect.size = size(width, height);
        return rect;
    }

    static UKColor color(int argb) {
        UKColor color = new UKColor();
        color.a = argb >>> 24;
        color.r = argb >> 16 & 0xFF;
        color.g = argb >> 8 & 0xFF;
        color.b = argb & 0xFF;
        return color;
    }

    /** A PNG of one colour. */
    static UKImage png(int width, int height, int argb) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new UKImage(1, null, out.toByteArray(), null, null);
    }
}
