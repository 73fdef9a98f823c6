package com.tencent.tmgp.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.tencent.sgame.oodle.SgameOodle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SGameApplicatonTest {
    @Test
    public void bootstrapSetsUpTheNativeLibraryFolders() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SGameApplicaton);
        assertEquals(app.getDir("libs", 0).getAbsolutePath(), SgameOodle.externalLibraryDir);
        // no Config/so_cdn_url.txt among the assets: the bundled native libraries serve
        assertFalse(SgameOodle.NeedDownload32So());
    }
}
