package com.belmeno.mgpa.bilink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

import com.belmeno.mgpa.bilink.base.AppContextProvider;
import com.belmeno.mgpa.bilink.base.BiLinkReporter;
import com.belmeno.mgpa.bilink.base.DeviceConnectListener;
import com.belmeno.mgpa.bilink.base.ErrorCode;
import com.belmeno.mgpa.bilink.base.EventBus;
import com.belmeno.mgpa.bilink.base.UndefinedRequest;
import com.belmeno.mgpa.bilink.connect.honor.BKHonorConnectorImpl;
import com.belmeno.mgpa.bilink.game.CallbackType;
import com.belmeno.mgpa.bilink.state.BiLinkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK on one device, as the engine calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class BiLinkManagerTest {
    private static final String CONFIG = "{\"exit_wait_time\":50,\"link_key\":\"0123456789abcdef0123456789abcdef\"}";
    private static final String RECEIVER = "{\"nickName\":\"nick\",\"uuid\":\"uuid-r\",\"role\":1,\"modeFlag\":16}";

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

    /**
     * Waits for a log line under the tag that contains the text, and returns it.
     */
    static String awaitLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(text)) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no log " + tag + ": " + text);
    }

    @Test
    public void initAndReleaseAnswerWithTheirCodes() {
        assertEquals(-3, manager.init("not json"));
        assertEquals(-5, manager.init("{\"nickName\":\"nickname-too-long\",\"role\":1}"));
        System.setProperty("mgpa.bilink.open", "false");
        assertEquals(-4, manager.init(RECEIVER));
        System.clearProperty("mgpa.bilink.open");
        assertEquals(0, manager.init(RECEIVER));
        assertEquals(-1, manager.init(RECEIVER));
        manager.release();
        assertEquals(0, manager.init(RECEIVER));
    }

    @Test
    public void callbacksReachTheEngineOnTheChosenChannel() throws Exception {
        assertEquals(0, manager.init(RECEIVER));
        manager.registerCallback(CallbackType.UNITY.ordinal());
        manager.startDiscover();
        awaitLog("Unity", "UnitySendMessage TGPABiLinkGameObject.NotifyBiLinkInfoToGame({\"actionType\":101");

        manager.release();
        assertEquals(0, manager.init(RECEIVER));
        manager.registerCallback(CallbackType.CPP.ordinal());
        manager.startDiscover();
        awaitLog("BiLinkNative", "notifyBiLinkInfoToGame {\"actionType\":101");
    }

    @Test
    public void messagesAndJobsAreCheckedBeforeSending() {
        assertEquals(-50009, manager.startTransferMessage(1, 1, new byte[512 * 1024 + 1]));
        assertEquals(-50006, manager.startTransferMessage(1, 1, new byte[0]));
        BiLinkTransferJob job = new BiLinkTransferJob();
        job.jobId = "job";
        job.transferFileList.add(new BiLinkTransferFileInfo());
        assertEquals(-10004, manager.startTransfer(job));
        assertEquals(0, manager.init(RECEIVER));
        assertEquals(-50000, manager.startTransferMessage(1, 0, "hi"));
        assertEquals(-10004, manager.startTransfer("{\"jobId\":\"job\"}"));
        assertEquals(-303, manager.startTransfer((BiLinkTransferJob) null));
        assertEquals(-305, manager.startTransfer(new BiLinkTransferJob()));
    }

    @Test
    public void telemetryCarriesTheGamesMarks() throws Exception {
        BiLinkReportHelper.markEvent("scene", "lobby");
        assertEquals(0, manager.init(RECEIVER));
        awaitLog("Reporter", "bilink_init");
        manager.startDiscover();
        awaitLog("Reporter", "bilink_startScan");
        // A report that an earlier test's release posted may still come in, under its own session.
        String session = "sessionId=" + ReflectionHelpers.getField(BiLinkReporter.INSTANCE, "sessionId");
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Reporter")) {
            if (item.msg.contains(session)) {
                reports++;
                assertTrue(item.msg, item.msg.contains("scene=lobby") && item.msg.contains("version_name=2.0.4"));
            }
        }
        assertTrue(reports >= 2);
    }

    @Test
    public void statusAndDebugLog() throws Exception {
        Device device = new Device();
        assertEquals("2.0.4", device.call("getVersionName"));
        assertEquals(0, device.call("init", RECEIVER));
        assertEquals("0", device.call("getInternalStatus", "lifecycle"));
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("1", device.call("getInternalStatus", "lifecycle"));
        assertEquals("", device.call("getInternalStatus", "other"));
        device.call("enableDebugLog", true);
        File log = new File(AppContextProvider.getLogFilePath());
        device.call("startDiscover");
        device.await("onDiscoveryStart", "", 5000);
        device.call("release");
        assertTrue(log.length() > 0);
    }

    @Test
    public void cancelDiscoverOnTheLanEndsTheSearch() throws Exception {
        Device device = new Device();
        assertEquals(0, device.call("init", RECEIVER));
        device.call("startDiscover");
        device.await("onDiscoveryStart", "", 5000);
        device.call("cancelDiscover");
        device.await("onDiscoveryComplete", "", 5000);
        device.call("release");
    }

    @Test
    public void deviceProtocolsReportTheirOwnErrors() throws Exception {
        Device device = new Device();
        assertEquals(0, device.call("init", "{\"nickName\":\"nick\",\"uuid\":\"uuid-r\",\"role\":1}"));
        device.call("startDiscover");
        device.await("onDiscoveryError", "-10011", 5000);
        device.call("release");
    }

    @Test
    public void bleScanStartsOnceBluetoothIsTurnedOn() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth is off, with no BLE scanner, when init first reaches BLE.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        Device device = new Device();
        assertEquals(0, device.call("init", "{\"nickName\":\"nick\",\"uuid\":\"uuid-r\",\"role\":1,\"modeFlag\":2}"));
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        device.call("startDiscover");
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        device.call("release");
    }

    @Test
    public void bleScanWithBluetoothOffReportsItsFailure() throws Exception {
        // Bluetooth is off, but scans are always available: the scanner is there.
        Device device = new Device();
        assertEquals(0, device.call("init", "{\"nickName\":\"nick\",\"uuid\":\"uuid-r\",\"role\":1,\"modeFlag\":2}"));
        awaitLog("[BiLink]|[BleConnector]", "ble start scan fail:" + BiLinkErrorCode.ERR_BT_DISABLE);
        device.call("release");
    }

    @Test
    public void bleDiscoveryEndsWhenItsScanFails() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        Device device = new Device();
        assertEquals(0, device.call("init", "{\"nickName\":\"nick\",\"uuid\":\"uuid-r\",\"role\":1,\"modeFlag\":2}"));
        device.call("startDiscover", 1);
        // The Bluetooth stack turns the scan down.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
        device.await("onDiscoveryError", String.valueOf(ErrorCode.fromCode(ScanCallback.SCAN_FAILED_INTERNAL_ERROR)), 5000);
        device.call("release");
    }

    @Test
    public void honorPrepareFailsWhenItsServiceCannotBeBound() throws Exception {
        ShadowBuild.setManufacturer("HONOR");
        shadowOf(RuntimeEnvironment.getApplication()).setThrowInBindService(new SecurityException("not allowed"));
        Device device = new Device();
        assertEquals(0, device.call("init", "{\"nickName\":\"nick\",\"uuid\":\"uuid-r\",\"role\":1,\"modeFlag\":8}"));
        String report = awaitLog("Reporter", "usedProtocol=2");
        assertTrue(report, report.startsWith("bilink_prepare ") && report.contains("result=false"));
        device.call("release");
    }

    @Test
    public void honorHostPrepareFailsWhenItsServiceCannotBeBound() throws Exception {
        ShadowBuild.setManufacturer("HONOR");
        shadowOf(RuntimeEnvironment.getApplication()).setThrowInBindService(new SecurityException("not allowed"));
        Device device = new Device();
        assertEquals(0, device.call("init", "{\"nickName\":\"nick\",\"uuid\":\"uuid-h\",\"role\":0,\"modeFlag\":8}"));
        String report = awaitLog("Reporter", "usedProtocol=2");
        assertTrue(report, report.startsWith("bilink_prepare ") && report.contains("result=false"));
        device.call("release");
    }

    @Test
    public void honorConnectToADeviceNoLongerSeenFails() {
        BiLinkDevice peer = new BiLinkDevice();
        peer.uuid = "uuid-gone";
        int[] failed = {0};
        BKHonorConnectorImpl connector = new BKHonorConnectorImpl();
        connector.setOnDeviceConnectListener(new DeviceConnectListener() {
            public void onConnected(BiLinkDevice device) {
            }

            public void onConnectFailed(BiLinkDevice device, int errorCode, String errorInfo) {
                failed[0] = errorCode;
            }

            public void onDisconnected(int errorCode, String errorInfo) {
            }
        });
        connector.connect(peer, new UndefinedRequest());
        assertEquals(BiLinkErrorCode.ERR_CONNECT_DEVICE_IS_NULL, failed[0]);
    }

    @Test
    public void aConnectTriedAgainFromItsErrorCallbackIsTaken() throws Exception {
        assertEquals(0, manager.init(RECEIVER));
        // The thread that reports a connect failure is held up after the listeners before this
        // one, as on a loaded machine.
        EventBus.getInstance().register(0, event -> {
            if (event.getEvent() == BiLinkEvent.CONNECT_FAIL) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }
        });
        // A peer with no protocol of this device: each try fails at once.
        BiLinkDevice peer = new BiLinkDevice();
        AtomicBoolean tried = new AtomicBoolean();
        BlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
        manager.setConnectActionListener(new ConnectActionListener() {
            public void onConnectionStart(BiLinkDevice device) {
            }

            public void onConnectionError(BiLinkDevice device, int errorCode, String message) {
                // The game tries once more as soon as it hears of the failure.
                if (!tried.getAndSet(true)) {
                    manager.startConnect(peer);
                }
                errors.add(errorCode);
            }

            public void onConnectionSuccess(BiLinkDevice device) {
            }

            public void onNoticePeerDeviceVersionInfo(PeerDeviceVersionInfo info) {
            }

            public void onNoticeServerCfgInfo(int type, String info) {
            }
        });
        manager.startConnect(peer);
        for (int i = 0; i < 2; i++) {
            assertEquals(Integer.valueOf(BiLinkErrorCode.ERR_CONNECT_DEVICE_NOT_SUPPORT_LOCAL_NET), errors.poll(10, TimeUnit.SECONDS));
        }
    }
}
