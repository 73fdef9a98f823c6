package com.tencent.tv.core;

import static com.tencent.tv.core.TvBridge.await;
import static com.tencent.tv.core.TvBridge.command;
import static com.tencent.tv.core.TvBridge.to;
import static com.tencent.tv.core.TvBridge.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.galileo.android.sdk.standin.GalileoServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Galileo telemetry in both wired versions: sendCommand with engine callbacks, sendCommandForResult with the result. */
@RunWith(RobolectricTestRunner.class)
public class GalileoTest {
    private GalileoServer server;

    @Before
    public void setUp() throws Exception {
        TvBridge.start();
        server = new GalileoServer().start();
    }

    @After
    public void tearDown() {
        TVSDK.releaseSDK();
        server.stop();
    }

    private JSONObject init() throws Exception {
        return to("Gal").put("target", "tv-game").put("environment", 1).put("samplingRate", 1.0)
                .put("endpoint", server.endpoint()).put("resource", new JSONObject().put("app.version", "1.2"));
    }

    private static JSONObject forResult(String method, JSONObject data) throws Exception {
        return new JSONObject(TVSDK.sendCommandForResult(new JSONObject().put("module", "galileo").put("method", method)
                .put("data", data).toString())).getJSONObject("data");
    }

    @Test
    public void oldPathAnswersThroughTheEngineAndExportsOnRelease() throws Exception {
        assertEquals(2, command("galileo", "SpanAction", new JSONObject().put("action", 0)));
        assertEquals(200, command("galileo", "InitGalileo", init()));
        assertEquals(200, command("galileo", "SpanAction", new JSONObject().put("action", 0).put("name", "tv")
                .put("spanName", "match").put("attributes", new JSONObject().put("mode", "rank"))));
        JSONObject created = unity("SpanActionCallback");
        assertEquals("Gal.OnGal", created.getString("target"));
        assertEquals(200, created.getJSONObject("data").getInt("statusCode"));

        assertEquals(0, command("galileo", "GetSpanInfo", new JSONObject().put("spanName", "match")));
        JSONObject info = unity("SpanInfoCallback").getJSONObject("data");
        assertTrue(info.getString("traceId").matches("[0-9a-f]{32}"));
        assertEquals("00-" + info.getString("traceId") + "-" + info.getString("spanId") + "-true", info.getString("serializationStr"));

        assertEquals(200, command("galileo", "SpanAction", new JSONObject().put("action", 1).put("spanName", "match")
                .put("event", new JSONObject().put("name", "kill").put("attributes", new JSONObject().put("hero", "a")))));
        assertEquals(200, command("galileo", "SpanAction", new JSONObject().put("action", 2).put("spanName", "match").put("endStatus", 1)));
        assertEquals(4, command("galileo", "SpanAction", new JSONObject().put("action", 1).put("spanName", "match")
                .put("event", new JSONObject().put("name", "late"))));
        assertEquals(200, command("galileo", "LogAction", new JSONObject().put("logSinkName", "battle").put("body", "first blood")
                .put("severity", 9).put("severityText", "INFO").put("attributes", new JSONObject().put("round", "1"))));
        assertEquals(200, unity("LogReportedCallback").getJSONObject("data").getInt("statusCode"));

        TVSDK.releaseSDK();
        await(() -> server.spans.size() == 1 && server.logs.size() == 1);
        JSONObject span = server.spans.get(0);
        assertEquals("match", span.getString("name"));
        assertEquals(info.getString("spanId"), span.getString("spanId"));
        assertEquals("rank", span.getJSONObject("attributes").getString("mode"));
        assertEquals("kill", span.getJSONArray("events").getJSONObject(0).getString("name"));
        assertEquals("OK", span.getString("status"));
        assertEquals("tv-game", span.getJSONObject("resource").getString("service.name"));
        assertEquals("Development", span.getJSONObject("resource").getString("service.namespace"));
        assertEquals("1.2", span.getJSONObject("resource").getString("app.version"));
        JSONObject log = server.logs.get(0);
        assertEquals("first blood", log.getString("body"));
        assertEquals("INFO", log.getString("severity"));
        assertEquals("1", log.getJSONObject("attributes").getString("round"));
    }

    @Test
    public void aLogWithoutAttributesKeepsItsTraceAndSpanOnBothPaths() throws Exception {
        assertEquals(200, command("galileo", "InitGalileo", init()));
        assertEquals(200, forResult("InitGalileo", init()).getInt("statusCode"));
        assertEquals(200, command("galileo", "LogAction", new JSONObject().put("logSinkName", "battle").put("body", "old")
                .put("traceId", "t1").put("spanId", "s1")));
        assertEquals(200, forResult("LogAction", new JSONObject().put("logSinkName", "battle").put("body", "new")
                .put("traceId", "t2").put("spanId", "s2")).getInt("statusCode"));
        TVSDK.releaseSDK();
        await(() -> server.logs.size() == 2);
        for (JSONObject log : server.logs) {
            String n = log.getString("body").equals("old") ? "1" : "2";
            assertEquals("t" + n, log.getJSONObject("attributes").getString("traceID"));
            assertEquals("s" + n, log.getJSONObject("attributes").getString("spanID"));
        }
    }

    @Test
    public void newPathReturnsResultsAndSpanInfoWithTheParent() throws Exception {
        assertEquals(2, forResult("LogAction", new JSONObject().put("logSinkName", "s")).getInt("statusCode"));
        assertEquals(200, forResult("InitGalileo", init()).getInt("statusCode"));
        JSONObject parent = forResult("SpanAction", new JSONObject().put("action", 0).put("name", "tv").put("spanName", "lobby"))
                .getJSONObject("spanInfo");
        JSONObject child = forResult("SpanAction", new JSONObject().put("action", 0).put("name", "tv").put("spanName", "load")
                .put("parentSpan", "lobby")).getJSONObject("spanInfo");
        assertEquals(parent.getString("traceId"), child.getString("traceId"));
        assertEquals(parent.getString("spanId"), child.getString("parentSpanId"));
        assertEquals(parent.getString("serializationStr"), child.getString("parentSerializationStr"));

        JSONObject got = forResult("GetSpanInfo", new JSONObject().put("spanId", child.getString("spanId")));
        assertEquals(200, got.getInt("statusCode"));
        assertEquals("load", got.getString("spanName"));
        JSONObject invalid = forResult("SpanAction", new JSONObject().put("action", 7).put("spanName", "load"));
        assertEquals(4, invalid.getInt("statusCode"));
        assertEquals(7, invalid.getInt("action"));

        JSONObject ended = forResult("SpanAction", new JSONObject().put("action", 2).put("spanName", "load").put("endStatus", 2).put("endMsg", "timeout"));
        assertEquals(200, ended.getInt("statusCode"));
        assertEquals(4, forResult("GetSpanInfo", new JSONObject().put("spanName", "load")).getInt("statusCode"));

        TVSDK.releaseSDK();
        await(() -> server.spans.size() == 1);
        JSONObject span = server.spans.get(0);
        assertEquals("load", span.getString("name"));
        assertEquals(parent.getString("spanId"), span.getString("parentSpanId"));
        assertEquals("ERROR", span.getString("status"));
        assertEquals("timeout", span.getString("statusMessage"));
    }

    @Test
    public void aSpanWithoutAParentStartsItsOwnTrace() throws Exception {
        assertEquals(200, forResult("InitGalileo", init()).getInt("statusCode"));
        JSONObject lobby = forResult("SpanAction", new JSONObject().put("action", 0).put("name", "tv").put("spanName", "lobby"))
                .getJSONObject("spanInfo");
        JSONObject match = forResult("SpanAction", new JSONObject().put("action", 0).put("name", "tv").put("spanName", "match"))
                .getJSONObject("spanInfo");
        assertNotEquals(lobby.getString("traceId"), match.getString("traceId"));
    }
}
