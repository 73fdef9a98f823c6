/*
 * Stand-in for TAVKit's thumbnail maker (the maker's decoder is not rebuilt): each requested time of
 * the composition is mapped to the clip of the first video channel that plays then and to the time
 * in that clip's media file, whose frame the AssetImageGenerator grabs.
 */
package com.tencent.tavkit.component;

import android.graphics.Bitmap;

import com.tencent.tav.core.AssetImageGenerator;
import com.tencent.tav.coremedia.CGSize;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.TAVComposition;

import java.util.List;

public class TAVSourceImageGenerator {
    private final TAVComposition composition;
    private final AssetImageGenerator generator;

    public TAVSourceImageGenerator(TAVComposition composition, CGSize size) {
        this.composition = composition;
        this.generator = new AssetImageGenerator(size);
    }

    public AssetImageGenerator getAssetImageGenerator() {
        return generator;
    }

    public void generateThumbnailAtTimes(List<CMTime> times, AssetImageGenerator.ImageGeneratorListener listener) {
        for (CMTime time : times) {
            Bitmap image = null;
            CMTime clipStart = CMTime.CMTimeZero;
            List<TAVClip> clips = composition.getVideoChannels().isEmpty() ? java.util.Collections.emptyList()
                    : composition.getVideoChannels().get(0);
            for (TAVClip clip : clips) {
                CMTime clipEnd = clipStart.add(clip.getDuration());
                if (!clipStart.bigThan(time) && clipEnd.bigThan(time) && clip.getResource().getSourcePath() != null) {
                    CMTimeRange source = clip.getResource().getSourceTimeRange();
                    float rate = source.getDuration().getTimeSeconds() / clip.getDuration().getTimeSeconds();
                    CMTime sourceTime = source.getStart().add(new CMTime(time.sub(clipStart).getTimeSeconds() * rate));
                    image = generator.copyImage(clip.getResource().getSourcePath(), sourceTime);
                    break;
                }
                clipStart = clipEnd;
            }
            listener.onCompletion(time, image, time, image != null
                    ? AssetImageGenerator.AssetImageGeneratorResult.AssetImageGeneratorSucceeded
                    : AssetImageGenerator.AssetImageGeneratorResult.AssetImageGeneratorFailed);
        }
    }
}
