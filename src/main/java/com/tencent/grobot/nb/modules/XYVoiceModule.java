/*
 * Bridges speech recording and voice playback to Hippy script. Recording goes through the
 * VoiceService obtained from GRobotManager. start begins recording, and a single-thread executor
 * calls pollVoice every 500 ms until the static callback gets a speech-to-text result, which it
 * sends to script as the "speechRecognized" event. Playback of a URL goes through MusicPlayer,
 * whose events arrive in onEvent and either settle the pending voicePromise or emit
 * "voiceMsgStop". The recording flag, poll executor, callback and engine context are static, so
 * all instances share them and events go through the context set by the most recently constructed
 * module.
 */
package com.tencent.grobot.nb.modules;

import android.util.Log;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.XYEnterManager;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.core.VoiceCallback;
import com.tencent.grobot.media.MusicPlayer;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@HippyNativeModule(name = XYVoiceModule.CLASSNAME)
public class XYVoiceModule extends HippyNativeModuleBase implements MusicPlayer.Listener {
    static final String CLASSNAME = "XYVoiceModule";

    private final MusicPlayer musicPlayer;
    /**
     * True from the player's ready event until completion, an error, stopVoiceMsg or onPause.
     */
    private boolean isPlaying;
    private String voiceUrl;
    /**
     * Static, so it allows one recording at a time across all module instances. It is set from
     * startRecord's result and cleared only by stop.
     */
    static boolean isRecording = false;
    private static ScheduledExecutorService gvoicePollTimer = null;
    VoiceService voiceService = null;
    /**
     * Every constructor sets this, and both the static callback and voiceMsg send events through
     * whichever context was set last.
     */
    private static HippyEngineContext hippyEngineContext = null;
    private static VoiceCallback voiceCallback = new VoiceCallback() {
        @Override
        public void onResult(int result, String text, Object... args) {

        }

        @Override
        public void onSpeechToText(int errCode, String text) {
            Log.e("voice", "onSpeechToText result  = " + text);
            // A recognition result ends polling. errCode is sent as a string, and errMsg is always
            // empty here.
            shutdownGvoiceTimer();
            HippyMap map = new HippyMap();
            map.pushString("errCode", String.valueOf(errCode));
            map.pushString("text", text);
            map.pushString("errMsg", "");

            hippyEngineContext.getModuleManager()
                    .getJavaScriptModule(EventDispatcher.class)
                    .receiveNativeEvent("speechRecognized", map);
        }
    };

    /**
     * The single playback promise waiting for the player's ready or error event. A new
     * playVoiceMsg or stopVoiceMsg call replaces it without settling the old one.
     */
    private Promise voicePromise = null;
    /**
     * Set when onPause interrupts playback, so that onResume can tell script the message stopped.
     */
    private boolean needSendStopPlayingSignal = false;

    public XYVoiceModule(HippyEngineContext context) {
        super(context);
        hippyEngineContext = context;
        musicPlayer = new MusicPlayer(GRobotApplication.self());
        musicPlayer.listener(this);
    }

    @Override
    public void onEvent(int type) {
        switch (type) {
            case MusicPlayer.ERROR_URL:
            case MusicPlayer.ERROR_UNKNOWN_TYPE:
            case MusicPlayer.ERROR_DOWNLOAD_FAILED:
            case MusicPlayer.ERROR_PLAY_FAILED:
                isPlaying = false;
                voiceError(type);
                break;
            case MusicPlayer.EVENT_READY:
                isPlaying = true;
                voiceReady();
                break;
            case MusicPlayer.EVENT_COMPLETE:
                isPlaying = false;
                voiceMsg(voiceUrl, 0, "");
                break;
            default:
                break;
        }
    }

    @HippyMethod(name = "start")
    public void start(Promise promise) {
        if (isRecording) {
            // With no promise a second start is ignored silently; otherwise it is rejected with
            // code "3".
            if (promise != null) {
                HippyMap map = new HippyMap();
                map.pushString("code", "3");
                map.pushString("msg", "now is recoding");
                promise.reject(map);
                return;
            }
            return;
        }

        Log.e("voice", "start");
        // The service is fetched and initialised with the open id only once per module instance.
        if (voiceService == null) {
            voiceService = (VoiceService) GRobotManager.getInstance()
                    .getServices("VoiceService");
            voiceService.initVoice(GRobotApplication.self(), GRobotApplication.getInstance().getOpenId());
        }
        // The return value of startRecord decides success; false is reported as missing microphone
        // permission.
        isRecording = voiceService.startRecord(voiceCallback);
        // Polling begins only after a successful start. A failed start leaves isRecording false,
        // so start can be tried again.
        if (isRecording) {
            poll();
            promise.resolve(null);
        } else {
            HippyMap map = new HippyMap();
            map.pushString("code", "1");
            map.pushString("msg", "not microphone Authorization");
            promise.reject(map);
        }

    }

    private void poll() {
        shutdownGvoiceTimer();
        // shutdownGvoiceTimer has just set the field to null, so every call creates a new
        // executor.
        if (gvoicePollTimer == null) {
            gvoicePollTimer = Executors.newSingleThreadScheduledExecutor();
        }
        // Polls immediately and then every 500 ms on one thread until shutdownGvoiceTimer runs.
        // Any executor left from an earlier start is shut down first, so only one periodic task
        // runs.
        gvoicePollTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run(){
                // Runs on the executor's thread, not the main thread.
                voiceService.pollVoice();
            }
        }, 0, 500, TimeUnit.MILLISECONDS);
    }

    private static void shutdownGvoiceTimer() {
        if (gvoicePollTimer != null) {
            // shutdown lets a run in progress finish but starts no further runs.
            gvoicePollTimer.shutdown();
            gvoicePollTimer = null;
        }
    }

    @HippyMethod(name = "stop")
    public void stop(int timer, Promise promise) {
        Log.e("voice", "stop");
        if (voiceService != null) {
            // Does not stop polling; polling ends when a recognition result arrives or at the next start.
            voiceService.stopRecord(timer);
            // stopRecord has already been called even when nothing is recording; only the flag
            // decides between resolving and rejecting with code "2".
            if (isRecording) {
                promise.resolve(null);
                isRecording = false;
            } else {
                if (promise != null) {
                    HippyMap map = new HippyMap();
                    map.pushString("code", "2");
                    map.pushString("msg", "voice is not recoding");
                    promise.reject(map);
                    return;
                }
            }
        } else {
            HippyMap map = new HippyMap();
            map.pushString("code", "1");
            map.pushString("msg", "voice Service not ready");
            promise.reject(map);
        }
    }

    @HippyMethod(name = "playVoiceMsg")
    public void playVoiceMsg(String msg, Promise promise) {
        TLog.d("voice", "playVoice msg = " + msg);
        // The promise resolves on the player's ready event, not when playback ends; completion is
        // reported separately through voiceMsgStop.
        voicePromise = promise;
        this.voiceUrl = msg;
        musicPlayer.playOnline(msg);
    }

    @HippyMethod(name = "stopVoiceMsg")
    public void stopVoiceMsg(Promise promise) {
        TLog.d("voice", "stopVoice");
        // The stored promise is settled only if onEvent later reports ready or an error.
        voicePromise = promise;
        musicPlayer.stop();
        isPlaying = false;
    }

    @HippyMethod(name = "playVoice")
    public void playVoice(String msg) {
        XYEnterManager.playVoice(msg);
    }

    @HippyMethod(name = "stopVoice")
    public void stopVoice() {
        XYEnterManager.stopVoice();
    }



    public void onPause() {
        // Only playback that has reached the ready event is stopped and flagged here.
        if (isPlaying) {
            musicPlayer.stop();
            isPlaying = false;
            needSendStopPlayingSignal = true;
        }
    }

    public void onResume() {
        if (needSendStopPlayingSignal) {
            // errCode 3000 marks a stop caused by the pause, distinct from 0 for completion and -1
            // for a play failure.
            voiceMsg(voiceUrl, 3000, "");
            needSendStopPlayingSignal = false;
        }
    }

    private void voiceError(int type) {
        if (voicePromise != null) {
            // Clearing the field before settling means each promise is settled once. With no
            // pending promise, the error is not reported to script at all.
            Promise temp = voicePromise;
            voicePromise = null;
            HippyMap map = new HippyMap();
            // URL and download errors only reject, with code 1. Other failures reject with code 2
            // and also emit voiceMsgStop with errCode -1.
            if (type == MusicPlayer.ERROR_URL || type == MusicPlayer.ERROR_DOWNLOAD_FAILED) {
                map.pushString("code", "1");
                map.pushString("msg", "url is empty or wrong");
                temp.reject(map);
            } else {
                map.pushString("code", "2");
                map.pushString("msg", "play failed");
                temp.reject(map);
                voiceMsg(voiceUrl, -1, "");
            }

        }
    }

    private void voiceReady() {
        if (voicePromise != null) {
            Promise temp = voicePromise;
            voicePromise = null;
            temp.resolve(null);
        }
    }

    private void voiceMsg(String url, int errCode, String errMsg) {
        HippyMap map = new HippyMap();
        // All three values are sent as strings, so errCode 0 arrives in script as "0".
        map.pushString("errCode", String.valueOf(errCode));
        map.pushString("url", url);
        map.pushString("errMsg", errMsg);

        hippyEngineContext.getModuleManager()
                .getJavaScriptModule(EventDispatcher.class)
                .receiveNativeEvent("voiceMsgStop", map);
    }
}
