/*
 * Shows image or video media as a list grouped by day, with a date header row above each group,
 * and optionally lets the user multi-select items. setData must be called first; it fills listData
 * (headers plus items, used for binding) and originData (items only, sorted). Detail clicks report
 * an index into originData rather than an adapter position, since adapter positions also count
 * headers. Selection lives in selectItems, which is filled by the public select methods and by
 * checkbox changes, and is passed by reference to onSelectedChanged.
 */
package com.tencent.bugsubmit.sgame.ui.sources

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tencent.bugsubmit.sgame.R
import com.tencent.bugsubmit.sgame.bean.BSSGMedia
import com.tencent.bugsubmit.sgame.util.BSSGImageLoader
import com.tencent.bugsubmit.sgame.util.BSSGUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class BSSGSourceListAdapter(
    val selectItems: ArrayList<BSSGMedia> = ArrayList(),
    private val onSelectedChanged: (ArrayList<BSSGMedia>) -> Unit = {},
    private val openDetail: (Int) -> Unit = {}
) : RecyclerView.Adapter<BSSGSourceListAdapter.VH>() {
    // Rows in display order; an entry with null data is a date header, any other entry is a media
    // row.
    private val listData = ArrayList<BSSGSourceItemData>()

    // Media only, newest first, with no headers, so indexOf here gives the index that openDetail
    // reports.
    val originData = ArrayList<BSSGMedia>()

    private var type: Int = BSSGSourceRepoView.TYPE_SCREENSHOT

    private val dateFormat = SimpleDateFormat("yyy-MM-dd", Locale.CHINESE)

    // Every row is bound again on change, because checkbox and expand-icon visibility depend on
    // this flag.
    var isSelectMode: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // Each file name without suffix is read as epoch milliseconds and used both to sort and to
    // pick the day group. A name that is not a number counts as 0, so it sorts last and falls into
    // the day of that zero instant.
    fun setData(type: Int, medias: List<BSSGMedia>) {
        this.type = type
        originData.clear()
        listData.clear()
        medias.asSequence().map {
            Pair(it.sourceFileNameWithOutSuffix?.toLongOrNull() ?: 0L, it)
        }.sortedByDescending { data->
            data.first
        }.onEach {
            // Runs after sorting, so originData keeps the same newest-first order as the visible
            // rows.
            originData.add(it.second)
        }.groupBy { data->
            dateFormat.format(Date(data.first))
        }.forEach {
            val sourceList = it.value.map { data->
                BSSGSourceItemData(data = data.second)
            }.toMutableList()
            // The header is placed before its items; three media from one day give four rows.
            sourceList.add(0, BSSGSourceItemData(date = it.key))
            listData.addAll(sourceList)
        }
        notifyDataSetChanged()
    }

    fun addSelected(medias: List<BSSGMedia>) {
        selectItems.addAll(medias)
        notifyDataSetChanged()
    }

    fun setSelected(medias: List<BSSGMedia>) {
        selectItems.clear()
        selectItems.addAll(medias)
        notifyDataSetChanged()
    }

    fun clearSelected() {
        selectItems.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (viewType == SOURCE_TYPE) {
            VH.SourceItemVH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.bssg_source_repo_list_item_source, parent, false)
            )
        } else {
            VH.GroupItemVH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.bssg_source_repo_list_item_date, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = listData[position]
        if (holder is VH.GroupItemVH) {
            holder.dateTv.text = data.date
        } else if (holder is VH.SourceItemVH) {
            // A media view holder is only bound to a row with data, so returning here skips
            // nothing in practice.
            val sourceData = data.data ?: return
            holder.describeTv.text = sourceData.desc
            if (type == BSSGSourceRepoView.TYPE_RECORDS) {
                holder.videoLengthTv.visibility = View.VISIBLE
                // The uri is stored as the view's tag so that the background result can check
                // whether the holder still shows it.
                val uri = Uri.parse(sourceData.uri)
                holder.itemView.tag = uri
                // Decoding the first frame and reading the duration run off the main thread; the
                // views are only changed back on the UI thread.
                BSSGUtil.commonExecutors.execute {
                    val bitmap = BSSGUtil.decodeVideoFirstFrame(uri)
                    val duration = BSSGUtil.getVideoDuration(uri)
                    BSSGUtil.runOnUiThread {
                        // The holder may have been rebound to another item meanwhile
                        if (holder.itemView.tag == uri) {
                            holder.thumbIv.setImageBitmap(bitmap)
                            holder.videoLengthTv.text = BSSGUtil.getTimeFormatMinAndSec(duration)
                        }
                    }
                }
            } else if (type == BSSGSourceRepoView.TYPE_SCREENSHOT) {
                val displayWidth = BSSGUtil.getScreenWidth()
                val displayHeight = BSSGUtil.getScreenHeight()
                // Thumbnails are requested at one fifth of the screen size in each direction.
                BSSGImageLoader.loadImage(
                    sourceData.uri,
                    holder.thumbIv,
                    displayWidth / 5,
                    displayHeight / 5
                )
            }
            if (isSelectMode) {
                holder.expandIv.visibility = View.VISIBLE
                holder.sourceCb.visibility = View.VISIBLE
                // The checked state is restored before the listener is attached, so restoring it
                // does not count as a user selection.
                holder.sourceCb.isChecked = selectItems.contains(sourceData)
                holder.expandIv.setOnClickListener {
                    // The holder's position cannot be used here because it counts header rows.
                    openDetail(originData.indexOf(sourceData))
                }
                holder.sourceCb.setOnCheckedChangeListener { _, isChecked ->
                    selectItem(sourceData, isChecked)
                }
            }
            // In select mode a row tap toggles the checkbox, which then calls selectItem through
            // the checked-change listener.
            holder.itemView.setOnClickListener {
                if (isSelectMode) {
                    holder.sourceCb.isChecked = !holder.sourceCb.isChecked
                } else {
                    openDetail(originData.indexOf(sourceData))
                }
            }
        }
    }

    private fun selectItem(data: BSSGMedia, isSelected: Boolean) {
        if (isSelected) {
            selectItems.add(data)
        } else {
            selectItems.remove(data)
        }
        // Callers receive the adapter's own list, not a copy.
        onSelectedChanged(selectItems)
    }

    // Hides the optional views and detaches the checkbox listener so that a reused holder does not
    // update a previous item's selection.
    override fun onViewRecycled(holder: VH) {
        if (holder is VH.SourceItemVH) {
            holder.videoLengthTv.visibility = View.GONE
            holder.expandIv.visibility = View.GONE
            holder.sourceCb.visibility = View.GONE
            holder.sourceCb.setOnCheckedChangeListener(null)
            holder.thumbIv.setImageBitmap(null)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun getItemViewType(position: Int): Int {
        // Same rule as setData: a row without media is a date header.
        return if (listData[position].data == null) {
            GROUP_TYPE
        } else {
            SOURCE_TYPE
        }
    }

    sealed class VH(rootView: View) : RecyclerView.ViewHolder(rootView) {
        class GroupItemVH(rootView: View, val dateTv: TextView = rootView.findViewById(R.id.bssg_date_tv)): VH(rootView)

        class SourceItemVH(
            rootView: View,
            val thumbIv: ImageView = rootView.findViewById(R.id.bssg_thumb_iv),
            val expandIv: ImageView = rootView.findViewById(R.id.bssg_source_expand),
            val videoLengthTv: TextView = rootView.findViewById(R.id.bssg_media_length_tv),
            val describeTv: TextView = rootView.findViewById(R.id.bssg_describe_tv),
            val sourceCb: CheckBox = rootView.findViewById(R.id.bssg_source_cb)
        ): VH(rootView)
    }

    data class BSSGSourceItemData(
        val data: BSSGMedia? = null,
        val date: String? = null
    )

    companion object {
        const val SOURCE_TYPE = 1
        const val GROUP_TYPE = 2
    }
}
