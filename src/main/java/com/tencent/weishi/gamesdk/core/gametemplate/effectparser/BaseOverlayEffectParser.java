/*
 * Turns an overlay's string values into position arguments: values[0] is the asset path, and
 * values[1] and values[2] are integer x and y, which are handed to the subclass's doParseToMovie.
 * Bad input skips the effect instead of throwing.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.util.Log;

import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

abstract class BaseOverlayEffectParser extends BaseEffectParser {
    private final String TAG = "BaseOverlayEffectParser@" + Integer.toHexString(hashCode());
    private final String[] values;

    BaseOverlayEffectParser(EffectParams params, String[] values) {
        super(params);
        this.values = values;
    }

    @Override
    public void parseToMovie(TAVMovie movie) {
        // Fewer than three values logs an error and adds nothing, and extra values are ignored.
        // Example: ["logo", "40", "600"] calls doParseToMovie with 40 and 600.
        if (values.length < 3) {
            Log.e(TAG, "parseToMovie: effectValue error");
            return;
        }
        int x,y;
        try {
             x = Integer.parseInt(values[1]);
             y = Integer.parseInt(values[2]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        doParseToMovie(movie, x, y,values[0]);
    }

    @Override
    public void parseToMovie(TAVMovie movie, int layerIndex) {

    }

    protected abstract void doParseToMovie(TAVMovie movie, float x, float y,String path);
}
