package com.tencent.bugsubmit.sgame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import bugtracker.BugTrackerServer;

import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.core.service.BSSGFloatAidlService;
import com.tencent.bugsubmit.sgame.core.service.BSSGGameAidlService;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGToastView;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGToastUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays what a device and the game do around the helper: the game activity the engine would
 * name, the granted permissions, the system's starting and binding of the helper's services (all in
 * this one process), the files the game writes (game info, report info), the game's side of the
 * attachment export, and the bug tracker (a BugTrackerServer on loopback, one for the test run,
 * since the config is taken once per process).
 */
class BugSubmitHost implements SGameBSHelper.IUserAction {

    static final String WORKSPACE = "20375";
    private static BugTrackerServer sTracker;

    final BugTrackerServer tracker;
    final Application app = RuntimeEnvironment.getApplication();
    final Activity game;
    final File root;
    final File gameInfo;
    final File reportInfo;
    /** What the helper called on the game: "method(argument)". */
    final List<String> gameCalls = new ArrayList<>();
    /** The helper's toasts seen so far. */
    final List<String> toasts = new ArrayList<>();
    /** Files the game exports when asked for attachments. */
    final List<File> exportFiles = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private boolean floatCreated;
    private final int boundBefore;

    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    BugSubmitHost() throws Exception {
        this(true);
    }

    /** With granted false, the player has not yet allowed the overlay nor the permissions. */
    BugSubmitHost(boolean granted) throws Exception {
        tracker = tracker();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        ShadowSettings.setCanDrawOverlays(granted);
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // A new game process: the file log starts again in this run's folders.
        java.lang.reflect.Field logInited = BSSGLog.class.getDeclaredField("mInited");
        logInited.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) logInited.get(null)).set(false);
        // and no toasts are queued from an earlier run.
        java.lang.reflect.Field toastQueue = BSSGToastUtil.class.getDeclaredField("toastQueue");
        toastQueue.setAccessible(true);
        ((java.util.Queue<?>) toastQueue.get(null)).clear();
        root = new File(app.getFilesDir(), "sgame_bugsubmit");
        root.mkdirs();
        gameInfo = new File(root, "game_info.json");
        Files.writeString(gameInfo.toPath(), "{\"base_info\":[{\"key\":\"版本\",\"value\":\"1.0.7\"}],"
                + "\"extra_info\":[{\"key\":\"房间\",\"value\":\"r42\"}],\"ffgm_info\":[],"
                + "\"recommend_user\":[{\"user\":\"li\",\"name\":\"李雷\"}]}");
        reportInfo = new File(root, "report_info.json");
        Files.writeString(reportInfo.toPath(), "{\"common_params\":[{\"key\":\"A2\",\"value\":\"xid-7\"},"
                + "{\"key\":\"A1\",\"value\":\"tester\"}]}");
        // Each bound service's binder is known up front; the float service is created when the
        // game first binds it (pump), the game-side service at once.
        bind(BSSGGameAidlService.class).create();
        bind(BSSGFloatAidlService.class);
        boundBefore = shadowOf(app).getBoundServiceConnections().size();
    }

    /** The tracker, with the workspace's users, fields, templates and stories. */
    static synchronized BugTrackerServer tracker() throws Exception {
        if (sTracker == null) {
            sTracker = new BugTrackerServer(WORKSPACE, "bot:s3cret");
            sTracker.addUser("li", "李雷");
            sTracker.addUser("han", "韩梅梅");
            Map<String, String> severity = new HashMap<>();
            severity.put("serious", "严重");
            severity.put("normal", "一般");
            sTracker.addField("severity", "严重程度", "select", severity);
            sTracker.addField("title", "标题", "input", new HashMap<>());
            sTracker.addField("reporter", "创建人", "user_chooser", new HashMap<>());
            sTracker.addField("current_owner", "处理人", "user_chooser", new HashMap<>());
            Map<String, String> status = new HashMap<>();
            status.put("closed", "已关闭");
            status.put("resolved", "已解决");
            status.put("reopened", "重新打开");
            sTracker.addField("status", "状态", "select", status);
            sTracker.addTemplate("801", "客户端缺陷", true,
                    field("title", "【客户端】", false), field("severity", "normal", true),
                    field("reporter", "li;", false), field("current_owner", "han;", false));
            sTracker.addTemplate("802", "服务器缺陷", false, field("severity", "serious", true));
            sTracker.addStory("Login flow rework");
        }
        return sTracker;
    }

    private static JSONObject field(String name, String value, boolean required) throws Exception {
        return new JSONObject().put("field", name).put("value", value).put("required", required ? "1" : "0");
    }

    /** The config the game hands to init. */
    String config() throws Exception {
        return new JSONObject().put("workspaceId", WORKSPACE).put("baseUrl", tracker.baseUrl())
                .put("auth", "bot:s3cret").put("reportAppKey", "0DOU0VAFT6")
                .put("reportKeyPrefix", "BS_").put("reportApi", tracker.baseUrl() + "/analytics/v2_upload")
                .put("commonComment", new org.json.JSONArray().put("已验证"))
                .put("customToggle", new org.json.JSONArray()
                        .put(new JSONObject().put("key", "uploadLog").put("name", "日志").put("isChecked", true)))
                .toString();
    }

    /** init as the engine calls it, then the services come up. */
    void init() throws Exception {
        SGameBSHelper.init(this, root.getAbsolutePath(), gameInfo.getAbsolutePath(),
                reportInfo.getAbsolutePath(), config());
        pumpUntil(() -> BSSGCoreService.bssgCoreService != null
                && BSSGCoreService.getFloatViewManager().inited.get(), "the helper's core service is up");
    }

    /**
     * The game's part of release, and the system's: the float process ends (here, in one process,
     * its core service resets what it built) and the services go.
     */
    void release() {
        SGameBSHelper.release();
        pump();
        if (BSSGCoreService.bssgCoreService != null) {
            service(BSSGCoreService.class).withIntent(new Intent(app, BSSGCoreService.class)
                    .putExtra(BSSGCoreService.KEY_OP, BSSGCoreService.OP_RESET)).startCommand(0, 2);
        }
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : services.entrySet()) {
            if (entry.getKey() != BSSGFloatAidlService.class || floatCreated) {
                entry.getValue().destroy();
            }
        }
        services.clear();
        UnityPlayer.currentActivity = null;
    }

    private ServiceController<? extends Service> bind(Class<? extends Service> serviceClass) {
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass);
        services.put(serviceClass, controller);
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                controller.get().onBind(intent));
        return controller;
    }

    ServiceController<? extends Service> service(Class<? extends Service> serviceClass) {
        ServiceController<? extends Service> controller = services.get(serviceClass);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass).create();
            services.put(serviceClass, controller);
        }
        return controller;
    }

    /**
     * Hands every started service its intent and creates the float service once it is bound, as
     * the system does, and runs the main thread.
     */
    void pump() {
        ShadowApplication shadowApp = shadowOf(app);
        for (int i = 0; i < 5; i++) {
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> serviceClass = (Class<? extends Service>)
                            Class.forName(intent.getComponent().getClassName());
                    service(serviceClass).withIntent(intent).startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            ServiceController<? extends Service> floatService = services.get(BSSGFloatAidlService.class);
            if (!floatCreated && shadowApp.getBoundServiceConnections().size() > boundBefore) {
                floatCreated = true;
                floatService.create();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (View view : overlays()) {
                if (view instanceof BSSGToastView) {
                    String text = ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
                    if (!toasts.contains(text)) {
                        toasts.add(text);
                    }
                }
            }
        }
    }

    /** Pumps until the condition holds: the helper's work runs on its own threads too. */
    void pumpUntil(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            pump();
            Thread.sleep(10);
        }
        pump();
    }

    /**
     * Waits for the helper to start an activity for a result from the game activity, answers it
     * as the user and the system would, and returns what was asked for.
     */
    Intent answerActivity(int resultCode, Intent data) throws InterruptedException {
        Intent[] asked = new Intent[1];
        pumpUntil(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(game).peekNextStartedActivityForResult();
            asked[0] = next == null ? null : next.intent;
            return next != null;
        }, "an activity is started for a result");
        shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(asked[0], resultCode, data);
        pump();
        return asked[0];
    }

    /** The helper's overlay windows. */
    List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The first overlay of this class, or null. */
    <T extends View> T overlay(Class<T> viewClass) {
        for (View view : overlays()) {
            if (viewClass.isInstance(view)) {
                return viewClass.cast(view);
            }
        }
        return null;
    }

    /** All texts shown in a view tree, for a look at what a page shows. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Override
    public void onScreenshotTrigger(String filePath) {
        gameCalls.add("onScreenshotTrigger(" + filePath + ")");
    }

    @Override
    public void onVideoRecordTrigger(String filePath) {
        gameCalls.add("onVideoRecordTrigger(" + filePath + ")");
    }

    @Override
    public void onDeleteResource(String filePath) {
        gameCalls.add("onDeleteResource(" + filePath + ")");
    }

    @Override
    public void onSubmitPageOpen() {
        gameCalls.add("onSubmitPageOpen()");
    }

    /** The game exports its files and hands their paths back with the same extra info. */
    @Override
    public void onAttachmentsExport(String toggles, String extraInfo) {
        gameCalls.add("onAttachmentsExport(" + toggles + ")");
        String[] paths = new String[exportFiles.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = exportFiles.get(i).getAbsolutePath();
        }
        SGameBSHelper.OnAttachmentExportSucceed(paths, extraInfo);
    }
}
