/*
 * Keeps the single process-wide BiLink stage and serves as an EventListener. onEvent moves the
 * stage according to each incoming event type and the current stage, and remembers the last
 * accepted event. Events that do not fit the current stage are logged and dropped without changing
 * stage or lastEvent. Several guards compare enum ordinals, so they rely on the declaration order
 * of BiLinkStage. reset returns everything to NOP.
 */
package com.belmeno.mgpa.bilink.base;

import android.util.Log;

import com.belmeno.mgpa.bilink.BiLinkStage;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

/**
 * 该类用于管理BiLink的State
 */
public class BiLinkCore implements EventListener {


    /**
     * Holder idiom: the instance is created on first use of getInstance, and JVM class
     * initialisation makes that creation happen once across threads.
     */
    private static class Holder {
        static final BiLinkCore instance = new BiLinkCore();
    }

    public static BiLinkCore getInstance() {
        return Holder.instance;
    }


    private BiLinkStage stage = BiLinkStage.NOP;
    /**
     * Last accepted event. It is null after construction or reset until an event is accepted, and
     * neither CONNECT_FAIL nor a skipped event updates it.
     */
    private BiLinkEventInfo lastEvent;
    // The stage that the event taken last came in, for the listeners that take it after this one.
    private BiLinkStage previousStage = BiLinkStage.NOP;

    @Override
    public void onEvent(BiLinkEventInfo newEvent) {
        if (newEvent == null) {
            return;
        }
        // Saved before every event, skipped or not, so after a rejected event previousStage equals
        // stage.
        previousStage = stage;
        switch (newEvent.getEvent()) {
            case INIT:
                stage = BiLinkStage.INITED;
                lastEvent = newEvent;
                break;
            case START_DISCOVERY:
                if (stage == BiLinkStage.DISCOVERING || stage == BiLinkStage.INITED) {
                    stage = BiLinkStage.DISCOVERING;
                    lastEvent = newEvent;
                } else {
                    Log.e("[BiLink]|[StateManager]", "[handleEvent]: current stage: " + stage + "; Skip StartDiscovery newEvent");
                }
                break;
            case PEERS_AVAILABLE:
                if (stage == BiLinkStage.DISCOVERING) {
                    lastEvent = newEvent;
                } else {
                    Log.e("[BiLink]|[StateManager]", "[handleEvent]: current stage: " + stage + "; Skip PeersAvailable newEvent");
                }

                break;
            case STOP_DISCOVERY:
                if (stage == BiLinkStage.DISCOVERING) {
                    stage = BiLinkStage.INITED;
                    lastEvent = newEvent;
                } else {
                    Log.e("[BiLink]|[StateManager]", "[handleEvent]: current stage: " + stage + "; Skip StopDiscovery newEvent.");
                }
                break;
            case START_CONNECT:

                // Accepted from any stage declared at or before CONNECTING, so a repeated
                // START_CONNECT while already connecting is allowed.
                if (stage.ordinal() <= BiLinkStage.CONNECTING.ordinal()) {
                    stage = BiLinkStage.CONNECTING;
                    lastEvent = newEvent;
                } else {
                    Log.e("[BiLink]|[StateManager]", "[handleEvent]: current stage: " + stage + "; Skip StartConnect newEvent");
                }
                break;
            case CONNECT_SUCCESS:

                // Ordinal guard: CONNECTED is reached from every stage declared at or before
                // RECONNECTING_SOCKET, and a success arriving in any later stage is only logged.
                if (stage.ordinal() <= BiLinkStage.RECONNECTING_SOCKET.ordinal()) {
                    stage = BiLinkStage.CONNECTED;
                    lastEvent = newEvent;
                } else {
                    Log.e("[BiLink]|[StateManager]", "[handleEvent]: current stage: " + stage + "; Skip ConnectSuccess newEvent");
                }
                break;
            case CONNECT_FAIL:
                // A failed connect falls back to DISCOVERING only from CONNECTING, and lastEvent
                // is left unchanged in every case.
                if (stage == BiLinkStage.CONNECTING) {
                    stage = BiLinkStage.DISCOVERING;
                }
                break;
            case DISCONNECT:
                stage = BiLinkStage.DISCOVERING;
                lastEvent = newEvent;
                break;
            case RECONNECT_DEVICE:

                stage = BiLinkStage.RECONNECTING_DEVICE;
                lastEvent = newEvent;
                break;
            case RECONNECT_SOCKET:

                // Allowed only from RECONNECTING_DEVICE or a stage declared after it; otherwise
                // the event is dropped without a log entry.
                if (stage.ordinal() >= BiLinkStage.RECONNECTING_DEVICE.ordinal()) {
                    stage = BiLinkStage.RECONNECTING_SOCKET;
                    lastEvent = newEvent;
                }
                break;
            case START_TRANSFER:
                // Accepting END as well as CONNECTED lets a new transfer start after a previous
                // one ended.
                if (stage.ordinal() == BiLinkStage.CONNECTED.ordinal() || stage.ordinal() == BiLinkStage.END.ordinal()) {

                    stage = BiLinkStage.TRANSFERING;
                    lastEvent = newEvent;
                } else {
                    Log.e("[BiLink]|[StateManager]", "[handleEvent]: current stage: " + stage + "; Skip StarTransfer newEvent");
                }
                break;
            case END_TRANSFER:

                stage = BiLinkStage.END;
                lastEvent = newEvent;
                break;

            case FINAL_END:
                stage = BiLinkStage.END;
                lastEvent = newEvent;
                break;
            default:
                break;
        }
        BiLinkLog.debugf("[BiLink]|[StateManager]", "[handleEvent]: Update BiLinkEvent: %s; Update BiLinkStage: %s",
                lastEvent == null ? "null" : lastEvent.getEvent(), stage);
    }


    public BiLinkEventInfo getLastEvent() {
        return lastEvent;
    }


    public void reset() {
        stage = BiLinkStage.NOP;
        previousStage = BiLinkStage.NOP;
        lastEvent = null;
    }


    public BiLinkStage getStage() {
        return stage;
    }

    public BiLinkStage getPreviousStage() {
        return previousStage;
    }
}
