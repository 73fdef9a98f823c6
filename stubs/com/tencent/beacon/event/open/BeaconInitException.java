/*
 * Stand-in for the Beacon analytics SDK's start failure (com.tencent.beacon.event.open.BeaconInitException).
 */
package com.tencent.beacon.event.open;

public class BeaconInitException extends Exception {
    public BeaconInitException(String message) {
        super(message);
    }
}
