package com.tencent.glivetp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.tencent.glivetp.source.ScreenSource;
import com.tencent.glivetp.source.ShadowScreenSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class ScreenSourceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IPusher.setContext(app);
    }

    /** The consent screen's answer: resultCode, and on consent the system's projection token. */
    private ScreenSource.ScreenCaptureHelperActvity answerConsent(int resultCode) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenSource.ScreenCaptureHelperActvity.class.getName(), started.getComponent().getClassName());
        ScreenSource.ScreenCaptureHelperActvity helper =
                Robolectric.buildActivity(ScreenSource.ScreenCaptureHelperActvity.class, started).create().get();
        ShadowActivity.IntentForResult consent = shadowOf(helper).getNextStartedActivityForResult();
        Intent data = null;
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = new Bundle();
            extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projectionToken());
            data = new Intent().putExtras(extras);
        }
        shadowOf(helper).receiveResult(consent.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    /** The system's media projection, which answers every call with its default. */
    private static IBinder projectionToken() {
        Binder binder = new Binder();
        IInterface projection = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
        binder.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        return binder;
    }

    @Test
    public void grantedCaptureHandsScreenFramesOn() throws Exception {
        ScreenSource source = new ScreenSource();
        source.onCaptureWithOesTexture(5, 720, 1280, 30);
        answerConsent(Activity.RESULT_OK);

        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals("START_RECORDING", service.getAction());
        ShadowScreenSource nativeSide = Shadow.extract(source);
        assertEquals(0, (int) nativeSide.getOpenResults().get(0));

        // The virtual display draws a frame into the source's SurfaceTexture.
        Field field = ScreenSource.class.getDeclaredField("surfaceTexture");
        field.setAccessible(true);
        Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
        post.setAccessible(true);
        post.invoke(null, new WeakReference<>((SurfaceTexture) field.get(source)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5L, (long) nativeSide.getFrameTextures().get(0));
        assertEquals(720, nativeSide.getLastFrame().getWidth());
        assertEquals(1280, nativeSide.getLastFrame().getHeight());
        source.onStopScreen();
    }

    @Test
    public void refusedCaptureReportsNoPermission() {
        ScreenSource source = new ScreenSource();
        source.onCaptureWithOesTexture(5, 720, 1280, 30);
        answerConsent(Activity.RESULT_CANCELED);

        ShadowScreenSource nativeSide = Shadow.extract(source);
        assertEquals(11000004, (int) nativeSide.getOpenResults().get(0));
        assertTrue(nativeSide.getFrameTextures().isEmpty());
    }
}
