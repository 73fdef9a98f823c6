/*
 * Picks which overlay parser handles an effect, based on the first '|'-separated field of its
 * value. A .pag file goes to PagOverlayEffectParser and anything else to ImageOverlayEffectParser.
 * parseToMovie forwards to the chosen parser.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

class OverlayEffectParser extends BaseEffectParser {

    private BaseEffectParser parser;

    public OverlayEffectParser(EffectParams params) {
        super(params);
        if (params.effectValue != null) {
            // The brackets make '|' a literal rather than regex alternation; fewer than three
            // fields leaves parser null, so parseToMovie does nothing.
            final String[] paramEffArr = params.effectValue.split("[|]");
            if (paramEffArr.length < 3) {
                return;
            }
            String fileName = paramEffArr[0];
            if (fileName.endsWith(".gif")) {
                StringBuilder sb = new StringBuilder(fileName);
                sb.replace(sb.length() - 3, sb.length(), "pag");
                fileName = sb.toString();
                // The new name is written back so the chosen parser receives the .pag name; for
                // example, "boom.gif" becomes "boom.pag".
                paramEffArr[0] = fileName;
            }
            if (fileName.endsWith(".pag")) {
                parser = new PagOverlayEffectParser(params, paramEffArr);
            } else {
                parser = new ImageOverlayEffectParser(params, paramEffArr);
            }
        }
    }


    @Override
    public void parseToMovie(TAVMovie videoTAVMovie) {
        if (parser != null) {
            parser.parseToMovie(videoTAVMovie);
        }
    }

    @Override
    public void parseToMovie(TAVMovie videoTAVMovie, int insertVideoIndex) {

    }
}
