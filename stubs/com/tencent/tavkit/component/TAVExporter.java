/*
 * Stand-in for TAVKit's exporter (the maker's renderer and encoder are not rebuilt): builds the
 * composition's source and runs an AssetExportSession on it, reporting start, progress, the
 * written file, an error or a cancel to the listener.
 */
package com.tencent.tavkit.component;

import com.tencent.tav.core.AssetExportSession;
import com.tencent.tav.decoder.EncoderWriter;
import com.tencent.tavkit.composition.TAVComposition;
import com.tencent.tavkit.composition.TAVSource;
import com.tencent.tavkit.composition.builder.TAVCompositionBuilder;

public class TAVExporter {
    public interface ExportListener {
        void onExportStart();

        void onExporting(float progress);

        void onExportCompleted(String path);

        void onExportError();

        void onExportCancel();
    }

    private volatile ExportListener listener;
    private volatile AssetExportSession session;

    public void setExportListener(ExportListener listener) {
        this.listener = listener;
    }

    public void export(TAVComposition composition, String outputPath) {
        export(composition, outputPath, new EncoderWriter.OutputConfig());
    }

    public void export(TAVComposition composition, final String outputPath, EncoderWriter.OutputConfig config) {
        ExportListener start = listener;
        if (start != null) {
            start.onExportStart();
        }
        if (composition == null || outputPath == null) {
            if (start != null) {
                start.onExportError();
            }
            return;
        }
        TAVSource source = new TAVCompositionBuilder(composition).buildSource();
        final AssetExportSession exportSession = new AssetExportSession(source.getAsset(), config);
        exportSession.setAudioMix(source.getAudioMix());
        exportSession.setVideoComposition(source.getVideoComposition());
        exportSession.setOutputFilePath(outputPath);
        session = exportSession;
        exportSession.exportAsynchronouslyWithCompletionHandler(s -> {
            ExportListener l = listener;
            AssetExportSession.AssetExportSessionStatus status = s.getStatus();
            if (status != AssetExportSession.AssetExportSessionStatus.AssetExportSessionStatusExporting) {
                session = null;
            }
            if (l == null) {
                return;
            }
            switch (status) {
                case AssetExportSessionStatusExporting:
                    l.onExporting(s.getProgress());
                    break;
                case AssetExportSessionStatusCompleted:
                    l.onExportCompleted(outputPath);
                    break;
                case AssetExportSessionStatusCancelled:
                    l.onExportCancel();
                    break;
                default:
                    l.onExportError();
                    break;
            }
        });
    }

    public boolean isExporting() {
        return session != null;
    }

    public void cancelExport() {
        AssetExportSession running = session;
        if (running != null) {
            running.cancelExport();
        }
    }
}
