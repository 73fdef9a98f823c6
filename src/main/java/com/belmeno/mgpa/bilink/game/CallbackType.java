/*
 * Lists the callback delivery targets and pairs each with an integer value from 0 to 3.
 */
package com.belmeno.mgpa.bilink.game;

public enum CallbackType {
    JAVA(0),
    CPP(1),
    UNITY(2),
    CPPV2(3);

    private int value = 0;
    private CallbackType(int value) {
        this.value = value;
    }
}
