package com.rallaria.pandora.live;

/**
 * Whether a recording is on: from the start request until it stops, fails to start or its
 * complete video is reported (event 2).
 */
public final class RecorderTypeMgr {
    private static volatile boolean sRecording = false;

    private RecorderTypeMgr() {
    }

    public static void toggleVideoStart() {
        sRecording = true;
    }

    public static void toggleVideoEnd() {
        sRecording = false;
    }

    public static boolean isRecording() {
        return sRecording;
    }

    /** Event 2 ends a recording; event 1 with a code other than a start (1002, 1007) is a failed start. */
    public static void updateRecordStatus(int eventID, int errorCode) {
        if (eventID == 2 || (eventID == 1 && errorCode != 1002 && errorCode != 1007)) {
            sRecording = false;
        }
    }
}
