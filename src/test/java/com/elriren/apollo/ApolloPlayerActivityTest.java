package com.elriren.apollo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The Apollo base of a game activity hands its lifecycle to TDM. */
@RunWith(RobolectricTestRunner.class)
public class ApolloPlayerActivityTest {
    public static class GameActivity extends ApolloPlayerActivity {
    }

    @Test
    public void theActivitysEndReachesTdm() {
        Robolectric.buildActivity(GameActivity.class).setup().pause().stop().destroy();

        List<String> tdm = ShadowLog.getLogsForTag("TDataMaster").stream().map(item -> item.msg).collect(Collectors.toList());
        assertEquals(List.of("initialize com.tencent.tmgp.sgame", "onResume", "onPause", "onDestroy"), tdm);
    }
}
