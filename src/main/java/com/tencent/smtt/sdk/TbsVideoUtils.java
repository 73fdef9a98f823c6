/*
 * Provides two static video helpers that build one shared decoder the first time either is called
 * and pass their work to it. When the decoder cannot be built, deleteVideoCache does nothing and
 * getCurWDPDecodeType returns "".
 */
package com.tencent.smtt.sdk;

import android.content.Context;

import com.tencent.smtt.export.external.DexLoader;

public class TbsVideoUtils {

    private static p_2 decoder;

    public TbsVideoUtils() {
    }

    // Loads the core once and wraps its DexLoader for the video calls
    private static void initDecoder(Context context) {
        // The class lock means concurrent first calls build at most one decoder; if loading fails,
        // decoder stays null and every later call tries the load again.
        synchronized (TbsVideoUtils.class) {
            if (decoder == null) {
                e_2.a(true).a(context, false, false);
                r loadResult = e_2.a(true).a();
                DexLoader loader = null;
                if (loadResult != null) {
                    loader = loadResult.c();
                }
                if (loader != null) {
                    decoder = new p_2(loader);
                }
            }
        }
    }

    public static void deleteVideoCache(Context context, String sLimitTypes) {
        initDecoder(context);
        // The field is copied into a local so the null check and the call use the same reference.
        p_2 decoderTemp = decoder;
        if (decoderTemp != null) {
            decoderTemp.a(context, sLimitTypes);
        }
    }

    public static String getCurWDPDecodeType(Context context) {
        initDecoder(context);
        p_2 decoderTemp = decoder;
        if (decoderTemp != null) {
            return decoderTemp.a(context);
        }
        return "";
    }

}
