// Stand-in for StickyItemDecoration 1.0's StickyItemDecoration: on each draw of the list it finds the
// group header (item of the sticky type) at or above the first visible row, has the
// StickyHeadContainer rebind to it when it changes, and tells the listener how far the next header
// pushes it up, or that there is none.
package com.oubowu.stickyitemdecoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeadContainer mContainer;
    private final int mStickyHeadType;
    private OnStickyChangeListener mListener;
    private RecyclerView.Adapter mAdapter;
    private int mHeaderPosition = RecyclerView.NO_POSITION;

    // Any data change may put other data at the same header position: bind it again.
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            mHeaderPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public StickyItemDecoration(StickyHeadContainer container, int stickyHeadType) {
        mContainer = container;
        mStickyHeadType = stickyHeadType;
    }

    public void setOnStickyChangeListener(OnStickyChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        if (adapter != mAdapter) {
            if (mAdapter != null) {
                mAdapter.unregisterAdapterDataObserver(mObserver);
            }
            mAdapter = adapter;
            adapter.registerAdapterDataObserver(mObserver);
            mHeaderPosition = RecyclerView.NO_POSITION;
        }
        int first = RecyclerView.NO_POSITION;
        for (int i = 0; i < parent.getChildCount(); i++) {
            int p = parent.getChildAdapterPosition(parent.getChildAt(i));
            if (p != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || p < first)) {
                first = p;
            }
        }
        int header = RecyclerView.NO_POSITION;
        for (int p = Math.min(first, adapter.getItemCount() - 1); p >= 0; p--) {
            if (adapter.getItemViewType(p) == mStickyHeadType) {
                header = p;
                break;
            }
        }
        if (header == RecyclerView.NO_POSITION) {
            mHeaderPosition = RecyclerView.NO_POSITION;
            if (mListener != null) {
                mListener.onInVisible();
            }
            return;
        }
        if (header != mHeaderPosition) {
            mHeaderPosition = header;
            mContainer.onDataChange(header);
        }
        // The nearest following header on screen pushes the stuck one up once it overlaps it.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            if (p > header && adapter.getItemViewType(p) == mStickyHeadType) {
                int height = mContainer.getChildHeight() > 0 ? mContainer.getChildHeight() : child.getHeight();
                offset = Math.min(offset, child.getTop() - height);
            }
        }
        if (mListener != null) {
            mListener.onScrollable(offset);
        }
    }
}
