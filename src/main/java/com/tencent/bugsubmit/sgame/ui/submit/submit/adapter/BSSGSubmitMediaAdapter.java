/*
 * Shows attached images and videos as rounded cover tiles with an optional description, and
 * forwards cover taps and delete taps to listeners. Binding first resets the cover to a
 * placeholder colour and then loads it. Images go through the image loader, while videos have
 * their first frame and duration read on the shared executor, and the results are posted back to
 * the UI thread. Video results are applied only if the holder still shows the same media object.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.ui.submit.submit.viewholder.BSSGSubmitMediaViewHolder;
import com.tencent.bugsubmit.sgame.util.BSSGImageLoader;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.List;

public class BSSGSubmitMediaAdapter extends RecyclerView.Adapter<BSSGSubmitMediaViewHolder> {

    /**
     * Set only through setData. The row count reads its size, so it must be set before the list is
     * shown.
     */
    private List<BSSGMedia> mMediaList;
    private OnMediaItemClickListener mOnMediaItemClickListener;
    private OnMediaItemRemoveListener mOnMediaItemRemoveListener;

    public void setOnMediaItemClickListener(OnMediaItemClickListener Listener) {
        mOnMediaItemClickListener = Listener;
    }

    public void setOnMediaRemoveListener(OnMediaItemRemoveListener listener) {
        mOnMediaItemRemoveListener = listener;
    }

    public void setData(List<BSSGMedia> mediaList) {
        this.mMediaList = mediaList;
        notifyDataSetChanged();
    }

    @Override
    public BSSGSubmitMediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BSSGSubmitMediaViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.bssg_item_submit_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BSSGSubmitMediaViewHolder holder, int position) {
        BSSGMedia media = mMediaList.get(position);
        if (media == null) {
            return;
        }

        holder.deleteBtn.setOnClickListener(v -> {
            if (mOnMediaItemRemoveListener != null) {
                // Passes the position captured at bind time, not the holder's current adapter
                // position.
                mOnMediaItemRemoveListener.onMediaRemove(position);
            }
        });

        holder.descTextView.setText(media.getDesc());
        // getDesc must not return null, since its length decides visibility. An empty description
        // hides the text, but the description area stays visible for any video.
        holder.descTextView.setVisibility(media.getDesc().length() > 0 ? View.VISIBLE : View.GONE);
        holder.layoutDesc
            .setVisibility(media.getDesc().length() > 0 || media.getType() == BSSGMedia.TYPE_VIDEO ? View.VISIBLE : View.GONE);
        // The placeholder color shows until loading finishes. The video branch clears it only when
        // a frame is decoded.
        holder.cover.setBackgroundResource(R.color.bssg_placeholder);

        holder.cover.setOnClickListener(v -> {
            if (mOnMediaItemClickListener != null) {
                mOnMediaItemClickListener.onMediaItemClick(media);
            }
        });

        if (media.getType() == BSSGMedia.TYPE_IMAGE) {
            // The executor task only posts straight back to the UI thread, so the load call itself
            // runs there. It passes a third of the screen width and height, for example 360 by 780
            // on a 1080 by 2340 screen.
            BSSGUtil.commonExecutors.submit(() -> {
                BSSGUtil.runOnUiThread(() -> {
                    holder.durationTextView.setVisibility(View.GONE);
                    holder.videoPlayBtn.setVisibility(View.GONE);
                    int screenWidth = BSSGUtil.getScreenWidth();
                    int screenHeight = BSSGUtil.getScreenHeight();
                    BSSGImageLoader.loadImage(media.getUri(), holder.cover, screenWidth / 3,
                        screenHeight / 3);
                });
            });
        }

        if (media.getType() == BSSGMedia.TYPE_VIDEO) {
            BSSGUtil.commonExecutors.submit(() -> {
                // Parsing the URI, decoding the frame and reading the duration all happen on the
                // executor thread, off the UI thread.
                Uri uri = Uri.parse(media.getUri());
                Bitmap firstFrame = BSSGUtil.decodeVideoFirstFrame(uri);
                long duration = BSSGUtil.getVideoDuration(uri);
                BSSGUtil.runOnUiThread(() -> {
                    // The holder may have been rebound while decoding. If it has no position, or
                    // the entry at its position is a different object, the results are dropped so
                    // they don't land on another item's row.
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION || current >= mMediaList.size()
                        || mMediaList.get(current) != media) {
                        return;
                    }
                    holder.durationTextView.setText(BSSGUtil.formatSeconds(duration));
                    holder.durationTextView.setVisibility(View.VISIBLE);
                    holder.videoPlayBtn.setVisibility(View.VISIBLE);
                    // A decoded frame replaces the placeholder background. Without a frame, the
                    // cover keeps the placeholder colour and shows no image.
                    if (firstFrame != null) {
                        holder.cover.setBackground(null);
                        holder.cover.setImageBitmap(firstFrame);
                    } else {
                        holder.cover.setImageDrawable(null);
                    }
                });
            });
        }

        // Rounds the cover corners by 4 dp, converted to pixels for this screen.
        BSSGUtil.roundView(holder.cover, BSSGUtil.dpToPx(4f));
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    /**
     * Receives the bind-time position of the row whose delete button was tapped. The adapter
     * removes nothing itself.
     */
    public interface OnMediaItemRemoveListener {

        void onMediaRemove(int position);
    }

    public interface OnMediaItemClickListener {

        void onMediaItemClick(BSSGMedia media);
    }
}
