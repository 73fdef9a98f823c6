package com.tencent.up.nb.image;

import static com.tencent.up.NBTestSupport.await;
import static com.tencent.up.NBTestSupport.png;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.adapter.image.HippyDrawable;
import com.tencent.up.NBTestSupport;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.view.NBView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's images, fetched through the engine's image loader (DrawableTarget, on Glide). */
@RunWith(RobolectricTestRunner.class)
public class DrawableTargetTest {
    private NBTestSupport env;

    @Before
    public void setUp() throws Exception {
        env = new NBTestSupport();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void anImageOfThePageArrivesAsABitmapOnTheMainThread() throws Exception {
        env.server.publish("/img/icon.png", png(6, 4, 0x3366cc));
        NBLoader.getInstance(env.game);
        HippyEngine engine = new NBView(env.game).getHippyEngine();
        final AtomicReference<HippyDrawable> image = new AtomicReference<>();
        engine.getEngineContext().getImageLoader().fetchImage(env.server.url("/img/icon.png"), image::set, null);
        await("the image", () -> image.get() != null);
        Bitmap bitmap = image.get().getBitmap();
        assertEquals(6, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
        assertEquals(0xff3366cc, bitmap.getPixel(2, 2));
    }
}
