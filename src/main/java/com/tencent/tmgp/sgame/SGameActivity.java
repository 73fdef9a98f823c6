/*
 * Main game activity: its constructor calls the inherited DelayStartUnit before any lifecycle
 * callback, and onCreate only defers to the base class.
 */
package com.tencent.tmgp.sgame;

import android.os.Bundle;

import com.tencent.tmgp.Common.ZalvetraEx;

public class SGameActivity extends ZalvetraEx {
	public SGameActivity() {
		super();

        DelayStartUnit();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
