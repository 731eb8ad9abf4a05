/*
 * Shows a draggable list of coupon image URLs in which a blank string marks the trailing "add"
 * slot. showImages fills the list and appends that slot while there are four or fewer images.
 * addSelectImageUrl then fills or replaces slots, with selectPosition tracking where the next pick
 * goes. getDeleteImages and getAddImages compare the shown URLs with the loaded images to find
 * what was removed and what was added.
 */
package com.bratatro.citygroup.business.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.Image
import com.github.carecluse.superutil.ConvertUtils

class EditCouponIconAdapter : BaseItemDraggableAdapter<String, BaseViewHolder>(R.layout.item_chose_iamge, null) {

    /**
     * Slot for the next picked URL; addSelectImageUrl advances it only while it is below 4 and the
     * slot it points at is blank.
     */
    var selectPosition = 0
    val TYPE_PHOTO = 1
    val TYPE_ADD = 2

    val urls = arrayListOf("http://img.zcool.cn/community/013a4456f2626f32f875a944208731.jpg@2o.jpg",
        "https://10wallpaper.com/wallpaper/2560x1600/1206/up_go_the_lights-Macro_photography_wallpaper_2560x1600.jpg",
        "http://img5.imgtn.bdimg.com/it/u=2906706606,3286246755&fm=27&gp=0.jpg")

    init {
        // Null or blank entries become TYPE_ADD and everything else TYPE_PHOTO; both types share
        // one layout and differ only in convert and the drag listener.
        multiTypeDelegate = object : MultiTypeDelegate<String>() {
            override fun getItemType(url: String?): Int {
                return if (url.isNullOrBlank()) TYPE_ADD else TYPE_PHOTO
            }
        }
        multiTypeDelegate
            .registerItemType(TYPE_PHOTO, R.layout.item_chose_iamge)
            .registerItemType(TYPE_ADD, R.layout.item_chose_iamge)
    }


    override fun convert(helper: BaseViewHolder, item: String?) {
        // The delete icon shows only for a real URL; taps on it and on the image go to the
        // child-click listener.
        helper.setVisible(R.id.iv_delete_item, !TextUtils.isEmpty(item))
            .addOnClickListener(R.id.iv_delete_item)
            .addOnClickListener(R.id.civ_chose)
        val options = RequestOptions()
            .centerCrop()
            .error(R.drawable.image_load_failed)
            .placeholder(R.drawable.image_placeholder)
            .override(ConvertUtils.dp2px(64f))
        // A blank entry loads the add drawable instead of a URL, and every image is center-cropped
        // to 64dp.
        Glide.with(mContext).load(if (TextUtils.isEmpty(item)) R.drawable.tianjia else item)
            .apply(options)
            .into(helper.getView(R.id.civ_chose) as ImageView)
    }

    override fun setToggleDragOnLongPress(toggleDragOnLongPress: Boolean) {
        if (toggleDragOnLongPress) {
            // With the touch listener cleared, long-press is the only way to start a drag;
            // returning true consumes the long click even when no drag starts.
            mOnToggleViewTouchListener = null
            mOnToggleViewLongClickListener = View.OnLongClickListener {
                val holder = it.getTag(R.id.BaseQuickAdapter_viewholder_support) as RecyclerView.ViewHolder
                // only photo items can be dragged, the "add" item stays in place
                if (holder.itemViewType == TYPE_PHOTO) {
                    mItemTouchHelper.startDrag(holder)
                }
                true
            }
        } else {
            super.setToggleDragOnLongPress(toggleDragOnLongPress)
        }
    }

    fun addSelectImageUrl(url: String) {
        // Expects the list to end with the blank slot. With data [a, ""] and selectPosition 1, the
        // URL goes in at index 1, giving [a, url, ""] and selectPosition 2; at a filled slot, or
        // at 4, the URL replaces that entry instead.
        if (TextUtils.isEmpty(getItem(selectPosition)) && selectPosition < 4) {
            addData(data.size - 1, url)
            selectPosition++
        } else {
            data.removeAt(selectPosition)
            data.add(selectPosition, url)
            notifyItemChanged(selectPosition)
        }
    }

    var userIndex = 0

    fun showImages(images: List<Image>?) {
        data.clear()
        images?.forEach {
            data.add(it.url)
        }
        if (data.size <= 4) {
            data.add("")
        }
        setNewData(data)
    }

    // images that were in the given list but are no longer shown
    fun getDeleteImages(images: List<Image>?): ArrayList<Image> {
        val deletes = ArrayList<Image>()
        if (images != null) {
            val currentImages = ArrayList<String?>()
            currentImages.addAll(data)
            images.forEach {
                // Each match is removed from the copy, so every shown URL pairs with one input
                // image; with input [a, a] and shown [a, ""], the second a counts as deleted.
                if (!currentImages.contains(it.url)) {
                    deletes.add(it)
                } else {
                    currentImages.remove(it.url)
                }
            }
        }
        return deletes
    }

    // shown images that are not in the given list
    fun getAddImages(images: List<Image>?): ArrayList<Image> {
        val adds = ArrayList<Image>()
        val currentImages = ArrayList<String?>()
        currentImages.addAll(data)
        images?.forEach {
            for (index in 0 until currentImages.size) {
                // Each input image removes the first entry that equals its URL or is blank. With
                // shown [a, b, ""] and input [a], this leaves [b, ""], and dropping the trailing
                // blank yields one Image for b.
                if (currentImages[index] == it.url || TextUtils.isEmpty(currentImages[index])) {
                    currentImages.removeAt(index)
                    break
                }
            }
        }
        if (currentImages.isEmpty()) {
            return adds
        }
        if (TextUtils.isEmpty(currentImages.last())) {
            currentImages.removeAt(currentImages.lastIndex)
        }
        currentImages.forEach {
            val image = Image()
            image.url = it
            adds.add(image)
        }
        return adds
    }

}
