/*
 * Activity subclass of ZalvetraEx that calls the base DelayStartUnit during construction and
 * otherwise just forwards onCreate.
 */
package com.tencent.tmgp.sgamece;

import android.os.Bundle;

import com.tencent.tmgp.Common.ZalvetraEx;

public class SGameActivity extends ZalvetraEx {
    public SGameActivity() {
        super.DelayStartUnit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
