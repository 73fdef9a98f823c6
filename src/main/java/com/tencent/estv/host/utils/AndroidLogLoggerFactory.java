package com.tencent.estv.host.utils;

import android.util.Log;

import com.tencent.estv.shadow.core.common.ILoggerFactory;
import com.tencent.estv.shadow.core.common.Logger;

/**
 * Shadow's loggers write to the platform log, under the logger's name as tag.
 */
public class AndroidLogLoggerFactory implements ILoggerFactory {
    @Override
    public Logger getLogger(final String name) {
        return message -> Log.i(name, message);
    }
}
