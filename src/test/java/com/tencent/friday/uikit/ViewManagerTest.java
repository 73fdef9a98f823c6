package com.tencent.friday.uikit;

import static com.tencent.friday.uikit.Engine.b;
import static com.tencent.friday.uikit.Engine.callbacks;
import static com.tencent.friday.uikit.Engine.color;
import static com.tencent.friday.uikit.Engine.i;
import static com.tencent.friday.uikit.Engine.rect;
import static com.tencent.friday.uikit.Engine.reports;
import static com.tencent.friday.uikit.Engine.scene;
import static com.tencent.friday.uikit.Engine.send;
import static com.tencent.friday.uikit.Engine.size;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.jce.UnityKit.UKDouble;
import com.tencent.friday.uikit.jce.UnityKit.UKPage;
import com.tencent.friday.uikit.jce.UnityKit.UKPageMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKSceneMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKSceneMethod_initParameter;
import com.tencent.friday.uikit.jce.UnityKit.UKSceneMethod_screenShot;
import com.tencent.friday.uikit.view.ViewManager;
import com.tencent.friday.uikit.view.page.Page;
import com.tencent.friday.uikit.view.scene.Scene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** The scene commands the engine sends to ViewManager, and the scene's callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewManagerTest {
    static final String SCENE = "UnityKit callback UKCallbackTarget{targetID=UKInt{val=-20161110}, targetType=0, ";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewManager.getInstance().setActivity(activity);
    }

    @After
    public void tearDown() {
        ViewManager.getInstance().release();
    }

    static String status(int status) {
        return SCENE + "callbackType=1} UKInt{val=" + status + "}";
    }

    /** Starts the scene for a 640 x 360 datum screen, the display's own size. */
    static void init(int width, int height) {
        UKSceneMethod method = new UKSceneMethod();
        method.initParameter = new UKSceneMethod_initParameter();
        method.initParameter.datumScreenSize = size(640, 360);
        method.initParameter.rect = rect(0, 0, width, height);
        scene(method);
    }

    static UKPage page(int id, int backgroundColor) {
        UKPage page = new UKPage();
        page.id = i(id);
        page.rect = rect(10, 20, 200, 100);
        page.backgroundColor = color(backgroundColor);
        return page;
    }

    private Scene sceneView() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int index = 0; index < decor.getChildCount(); index++) {
            if (decor.getChildAt(index) instanceof Scene) {
                return (Scene) decor.getChildAt(index);
            }
        }
        return null;
    }

    private static UKSceneMethod invisible(boolean invisible) {
        UKSceneMethod method = new UKSceneMethod();
        method.setInvisible = b(invisible);
        return method;
    }

    @Test
    public void initShowsTheSceneOverTheGameAndHideDetachesIt() {
        assertEquals(activity, ViewManager.getInstance().getActivity());
        init(320, 200);
        Scene scene = sceneView();
        assertEquals(320, scene.getWidth());
        assertEquals(200, scene.getHeight());
        scene(invisible(true));
        assertNull(sceneView());
        scene(invisible(false));
        assertEquals(scene, sceneView());
        assertEquals(Arrays.asList(status(1), status(2), status(1)), callbacks());
    }

    @Test
    public void addedPageTakesCommandsUntilItIsRemoved() {
        init(640, 360);
        UKSceneMethod add = new UKSceneMethod();
        add.addPage = page(7, Color.BLUE);
        scene(add);
        Page page = (Page) sceneView().getChildAt(0);
        assertEquals(7, page.id);
        assertEquals(200, page.getWidth());

        UKPageMethod paint = new UKPageMethod();
        paint.setBackgroundColor = color(Color.GREEN);
        send(7, paint);
        assertEquals(Color.GREEN, ((ColorDrawable) page.getBackground()).getColor());

        UKSceneMethod remove = new UKSceneMethod();
        remove.removePageByID = i(7);
        scene(remove);
        assertEquals(0, sceneView().getChildCount());
        send(7, paint);
        assertEquals(Arrays.asList("exception: no view with id 7"), reports());
    }

    @Test
    public void screenshotSendsTheSceneAsJpeg() {
        init(640, 360);
        UKSceneMethod add = new UKSceneMethod();
        add.addPage = page(1, Color.RED);
        scene(add);
        UKSceneMethod shot = new UKSceneMethod();
        shot.screenShot = new UKSceneMethod_screenShot();
        shot.screenShot.scale = new UKDouble("0.5");
        shot.screenShot.imageType = 2;
        scene(shot);
        String image = last(callbacks());
        assertTrue(image, image.startsWith(SCENE + "callbackType=2} UKSceneCallbackData_ScreenShot{image=UKImage{type=2, "
                + "path=UKString{val=/sdcard/tencent/glory/map}, data="));
        assertTrue(image, image.matches(".*data=[1-9][0-9]* bytes.*"));
    }

    @Test
    public void screenshotOfAnEmptySceneIsReportedAndSentWithoutData() {
        init(0, 0);
        UKSceneMethod shot = new UKSceneMethod();
        shot.screenShot = new UKSceneMethod_screenShot();
        scene(shot);
        assertTrue(last(callbacks()).contains("data=null"));
        assertEquals(Arrays.asList("exception: screen shot exception"), reports());
    }

    @Test
    public void releaseRemovesTheSceneAndUnbindsTheActivity() {
        init(640, 360);
        UKSceneMethod add = new UKSceneMethod();
        add.addPage = page(3, Color.RED);
        scene(add);
        ViewManager.getInstance().release();
        assertNull(sceneView());
        assertNull(ViewManager.getInstance().getActivity());
        assertEquals(Arrays.asList(status(1), status(3), status(4)), callbacks());
        send(3, new UKPageMethod());
        assertEquals(Arrays.asList("exception: no view with id 3"), reports());
    }

    @Test
    public void releaseCommandDropsTheSceneAndItsViews() {
        init(640, 360);
        UKSceneMethod add = new UKSceneMethod();
        add.addPage = page(3, Color.RED);
        scene(add);
        UKSceneMethod release = new UKSceneMethod();
        release.releaseParameter = b(true);
        release.addPage = page(4, Color.RED);
        scene(release);
        assertNull(sceneView());
        assertEquals(status(3), last(callbacks()));
        send(4, new UKPageMethod());
        assertEquals(Arrays.asList("exception: no view with id 4"), reports());
    }

    @Test
    public void malformedMessageIsIgnored() {
        init(640, 360);
        UKSceneMethod add = new UKSceneMethod();
        add.addPage = page(5, Color.RED);
        scene(add);
        Page page = (Page) sceneView().getChildAt(0);
        UKPageMethod hide = new UKPageMethod();
        hide.setInvisible = b(true);
        hide.setBackgroundColor = color(Color.GREEN);
        byte[] bytes = JceParser.toByteArray(hide);
        byte[] truncated = Arrays.copyOf(bytes, bytes.length - 1);
        assertNull(JceParser.Parser(truncated, UKPageMethod.class));
        assertNull("a tag the struct lacks", JceParser.Parser(JceParser.toByteArray(add), UKPageMethod.class));
        com.tencent.friday.uikit.controller.event.JEventManager.getInstance().onEvent(5, truncated);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) page.getBackground()).getColor());
        send(5, hide);
        assertEquals(View.INVISIBLE, page.getVisibility());
    }

    static String last(List<String> items) {
        return items.get(items.size() - 1);
    }
}
