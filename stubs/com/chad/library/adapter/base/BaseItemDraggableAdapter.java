// Stand-in for BaseRecyclerViewAdapterHelper 2.9's BaseItemDraggableAdapter: a BaseQuickAdapter whose
// rows can be dragged to reorder the data, with the drag started from a row by a long press or a
// touch once setToggleDragOnLongPress has chosen which.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.R;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    protected ItemTouchHelper mItemTouchHelper;
    protected View.OnTouchListener mOnToggleViewTouchListener;
    protected View.OnLongClickListener mOnToggleViewLongClickListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
        int directions = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // In this stub the adapter makes and attaches its own ItemTouchHelper. In the library, the
        // app builds one from ItemDragAndSwipeCallback and passes it to enableDragItem, which also
        // turns dragging on.
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(directions, 0) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false; // drags start only from the toggle listeners
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                                  RecyclerView.ViewHolder target) {
                if (source.getItemViewType() != target.getItemViewType()) {
                    return false;
                }
                int from = source.getAdapterPosition();
                int to = target.getAdapterPosition();
                int header = getHeaderLayoutCount();
                getData().add(to - header, getData().remove(from - header));
                notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
    }

    /** true: a long press on a row starts its drag; false: touching a row starts it. */
    public void setToggleDragOnLongPress(boolean toggleDragOnLongPress) {
        if (toggleDragOnLongPress) {
            mOnToggleViewTouchListener = null;
            mOnToggleViewLongClickListener = v -> {
                mItemTouchHelper.startDrag((RecyclerView.ViewHolder) v.getTag(R.id.BaseQuickAdapter_viewholder_support));
                return true;
            };
        } else {
            mOnToggleViewLongClickListener = null;
            mOnToggleViewTouchListener = (v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mItemTouchHelper.startDrag((RecyclerView.ViewHolder) v.getTag(R.id.BaseQuickAdapter_viewholder_support));
                }
                return false;
            };
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    void onBindItem(K holder) {
        // Always the whole row here; the library binds these to the toggle view given to
        // enableDragItem when there is one, else to the row.
        if (mOnToggleViewLongClickListener != null) {
            holder.itemView.setOnLongClickListener(mOnToggleViewLongClickListener);
        }
        if (mOnToggleViewTouchListener != null) {
            holder.itemView.setOnTouchListener(mOnToggleViewTouchListener);
        }
    }
}
