/*
 * Resolves an image asset by name, wraps it in an image track lasting from params.startTime to
 * params.endTime, and adds it to the movie as an overlay clip placed at x, y. Positions and sizes
 * are worked out on a 720-unit-high reference and scaled to the movie's render height, with the
 * image's own pixel size giving the frame size.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.tav.coremedia.CGRect;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.resource.TAVImageTrackResource;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

class AsyncImageOverlayEffectParser extends BaseOverlayEffectParser {
    AsyncImageOverlayEffectParser(EffectParams params,String[] values) {
        super(params,values);
    }


    @Override
    protected void doParseToMovie(TAVMovie movie, float x, float y, String path) {
        String file = params.effectAssetsManager.findImagePath(path);
        // If the asset doesn't resolve to a file, no overlay is added.
        if (TextUtils.isEmpty(file)) return;

        final CMTime duration = new CMTime(params.endTime - params.startTime);
        CMTime startTime = new CMTime(params.startTime);
        TAVImageTrackResource resource;
        try {
             resource = new TAVImageTrackResource(file, duration);
        } catch (Exception e) {
            GameTemplateErrorHolder.onError("素材解析失败：" + "path = " + file, e);
            return ;
        }
        TAVClip clip = new TAVClip(resource);
        clip.setStartTime(startTime);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded, which fills outWidth and outHeight without loading
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        // Example: a render height of 1080 gives a scale of 1.5, so x 40, y 100 and a 200x100
        // image give a frame at 60, (720-100-100)*1.5 = 780, sized 300x150.
        float scale = 1.0f * movie.getRenderSize().height / 720;
        clip.getVideoConfiguration().setFrame(new CGRect(x * scale, (720 - y - options.outHeight) * scale,
                options.outWidth * scale, options.outHeight * scale));
        movie.addOverlay(clip);
    }
}
