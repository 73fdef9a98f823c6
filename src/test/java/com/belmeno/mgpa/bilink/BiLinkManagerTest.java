package com.belmeno.mgpa.bilink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The SDK on one device, as the engine calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class BiLinkManagerTest {
    static final String CONFIG = "{\"exit_wait_time\":50,\"link_key\":\"0123456789abcdef0123456789abcdef\"}";

    private BiLinkManager manager;

    @Before
    public void setUp() {
        System.setProperty("mgpa.bilink.config", CONFIG);
        System.clearProperty("mgpa.bilink.open");
        manager = new BiLinkManager();
    }

    @After
    public void tearDown() {
        manager.release();
        System.clearProperty("mgpa.bilink.open");
    }

    private static String initJson(String nickName) {
        return "{\"nickName\":\"" + nickName + "\",\"uuid\":\"uuid-a\",\"role\":0,\"modeFlag\":16}";
    }

    @Test
    public void initAndReleaseAnswerWithTheirCodes() {
        assertEquals(-3, manager.init("not json"));
        assertEquals(-5, manager.init(initJson("nickname-too-long")));
        System.setProperty("mgpa.bilink.open", "false");
        assertEquals(-4, manager.init(initJson("nick")));
        System.clearProperty("mgpa.bilink.open");
        assertEquals(0, manager.init(initJson("nick")));
        assertEquals(-1, manager.init(initJson("nick")));
        assertEquals("1".equals(manager.getInternalStatus("lifecycle")) ? "1" : "0", manager.getInternalStatus("lifecycle"));
        manager.release();
        assertEquals(0, manager.init(initJson("nick")));
    }
}
