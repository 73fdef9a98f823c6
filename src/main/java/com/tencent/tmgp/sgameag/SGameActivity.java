/*
 * Activity subclass of ZalvetraEx that calls the base DelayStartUnit during construction.
 */
package com.tencent.tmgp.sgameag;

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

    /**
     * Always answers true, whatever the base class would return.
     */
    @Override
    public boolean HasShowLicenseDialog() {
        return true;
    }
}
