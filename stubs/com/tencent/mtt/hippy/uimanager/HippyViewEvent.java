/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): an event of a component for the
 * page's script, logged under "Hippy" as "event <name> <View class> <params>".
 */
package com.tencent.mtt.hippy.uimanager;

import android.util.Log;
import android.view.View;

public class HippyViewEvent {
    private final String eventName;

    public HippyViewEvent(String eventName) {
        this.eventName = eventName;
    }

    public void send(View view, Object params) {
        Log.i("Hippy", "event " + eventName + " " + view.getClass().getSimpleName() + " " + params);
    }
}
