/*
 * Stand-in for TAV's export session (the maker's renderer and encoder are not rebuilt): on a worker
 * thread it writes the asset's media file to the output path (through a temporary file, renamed at
 * the end), reporting progress by the bytes written, then completion, failure or cancellation to
 * the handler. An asset without a readable file, or a time range of no length, fails.
 */
package com.tencent.tav.core;

import com.tencent.tav.asset.Asset;
import com.tencent.tav.core.composition.VideoComposition;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tav.decoder.EncoderWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetExportSession {
    public enum AssetExportSessionStatus {
        AssetExportSessionStatusUnknown,
        AssetExportSessionStatusExporting,
        AssetExportSessionStatusCompleted,
        AssetExportSessionStatusFailed,
        AssetExportSessionStatusCancelled
    }

    public interface ExportCallbackHandler {
        void handlerCallback(AssetExportSession session);
    }

    private final Asset asset;
    private final EncoderWriter.OutputConfig outputConfig;
    private AudioMix audioMix;
    private VideoComposition videoComposition;
    private CMTimeRange timeRange;
    private String outputFilePath;
    private String outputFileType;
    private volatile AssetExportSessionStatus status = AssetExportSessionStatus.AssetExportSessionStatusUnknown;
    private volatile float progress;
    private volatile boolean cancelled;

    public AssetExportSession(Asset asset, EncoderWriter.OutputConfig outputConfig) {
        this.asset = asset;
        this.outputConfig = outputConfig;
        this.timeRange = new CMTimeRange(CMTime.CMTimeZero, asset.getDuration());
    }

    public void setAudioMix(AudioMix audioMix) {
        this.audioMix = audioMix;
    }

    public void setVideoComposition(VideoComposition videoComposition) {
        this.videoComposition = videoComposition;
    }

    public void setTimeRange(CMTimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public void setOutputFilePath(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }

    public void setOutputFileType(String outputFileType) {
        this.outputFileType = outputFileType;
    }

    public AssetExportSessionStatus getStatus() {
        return status;
    }

    public float getProgress() {
        return progress;
    }

    public void cancelExport() {
        cancelled = true;
    }

    public void exportAsynchronouslyWithCompletionHandler(final ExportCallbackHandler handler) {
        status = AssetExportSessionStatus.AssetExportSessionStatusExporting;
        new Thread(() -> {
            status = export(handler);
            handler.handlerCallback(this);
        }, "AssetExportSession").start();
    }

    private AssetExportSessionStatus export(ExportCallbackHandler handler) {
        String source = asset.getSourcePath();
        if (source == null || outputFilePath == null || !new File(source).isFile()
                || !timeRange.getDuration().bigThan(CMTime.CMTimeZero)) {
            return AssetExportSessionStatus.AssetExportSessionStatusFailed;
        }
        File output = new File(outputFilePath);
        File part = new File(outputFilePath + "." + Thread.currentThread().getId() + ".part");
        long total = new File(source).length();
        long written = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    break;
                }
                out.write(buffer, 0, n);
                written += n;
                progress = total > 0 ? (float) written / total : 1f;
                handler.handlerCallback(this);
            }
        } catch (IOException e) {
            part.delete();
            return AssetExportSessionStatus.AssetExportSessionStatusFailed;
        }
        if (cancelled) {
            part.delete();
            return AssetExportSessionStatus.AssetExportSessionStatusCancelled;
        }
        return part.renameTo(output) ? AssetExportSessionStatus.AssetExportSessionStatusCompleted
                : AssetExportSessionStatus.AssetExportSessionStatusFailed;
    }
}
