// Stand-in for BaseRecyclerViewAdapterHelper 2.9's BaseQuickAdapter: a RecyclerView adapter over a
// list of items with an optional header row, an empty view shown while the list is empty, a
// load-more footer that asks its listener for the next page when it comes on screen, and item and
// child click listeners that get the item's index in the data.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.R;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    // Raw adapter types let Kotlin overrides declare BaseQuickAdapter<Any, BaseViewHolder> or <*, *>.
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int HEADER_VIEW = 0x10000111;
    private static final int EMPTY_VIEW = 0x10000222;
    private static final int LOAD_MORE_VIEW = 0x10000333;

    protected Context mContext;
    private final int mLayoutResId;
    private List<T> mData;
    private RecyclerView mRecyclerView;
    private LinearLayout mHeaderLayout;
    private View mEmptyView;
    private MultiTypeDelegate<T> mMultiTypeDelegate;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable;
    private boolean mLoading;
    private boolean mLoadMoreFailed;

    private final Runnable mLoadMoreCheck = new Runnable() {
        @Override
        public void run() {
            // Asks for the next page once per footer showing, and only while the footer is on screen
            // (a footer being animated off screen is still a child, but laid out below the list).
            if (footerCount() == 0 || mLoading || mLoadMoreFailed || mRecyclerView == null) {
                return;
            }
            RecyclerView.ViewHolder footer = mRecyclerView.findViewHolderForAdapterPosition(getItemCount() - 1);
            if (footer == null || footer.itemView.getTop() >= mRecyclerView.getHeight() || footer.itemView.getBottom() <= 0) {
                return;
            }
            mLoading = true;
            mLoadMoreListener.onLoadMoreRequested();
        }
    };

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            postLoadMoreCheck();
        }
    };

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** Binds one item; public so a caller can bind a holder it made itself (a sticky header). */
    public abstract void convert(K helper, T item);

    // ---- data ----

    public List<T> getData() {
        return mData;
    }

    /** The item at this data index, or null outside the data. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Shows this list (kept, not copied) and starts load-more afresh. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadMoreEnable = mLoadMoreListener != null;
        mLoading = false;
        mLoadMoreFailed = false;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        mData.add(item);
        notifyInserted(mData.size() - 1, 1);
    }

    public void addData(int position, T item) {
        mData.add(position, item);
        notifyInserted(position, 1);
    }

    public void addData(Collection<? extends T> items) {
        int start = mData.size();
        mData.addAll(items);
        notifyInserted(start, items.size());
    }

    public void remove(int position) {
        mData.remove(position);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(getHeaderLayoutCount() + position);
        }
    }

    private void notifyInserted(int start, int count) {
        // Leaving the empty state swaps the empty view for items and footer: redraw everything.
        if (mData.size() == count) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(getHeaderLayoutCount() + start, count);
        }
    }

    // ---- header, empty view, item types ----

    public void addHeaderView(View header) {
        boolean first = mHeaderLayout == null;
        if (first) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header);
        if (first) {
            notifyItemInserted(0);
        }
    }

    int getHeaderLayoutCount() {
        return mHeaderLayout == null ? 0 : 1;
    }

    /** Inflates the view shown in place of the items while the data is empty. */
    public void setEmptyView(int layoutResId, ViewGroup parent) {
        mEmptyView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        notifyDataSetChanged();
    }

    private boolean showEmpty() {
        return mEmptyView != null && mData.isEmpty();
    }

    private int footerCount() {
        return mLoadMoreListener != null && mLoadMoreEnable && !mData.isEmpty() ? 1 : 0;
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return mMultiTypeDelegate;
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> delegate) {
        mMultiTypeDelegate = delegate;
    }

    /** The view type of the item at this data index. */
    protected int getDefItemViewType(int index) {
        return mMultiTypeDelegate == null ? 0 : mMultiTypeDelegate.getItemType(mData.get(index));
    }

    protected int getLayoutId(int viewType) {
        return mMultiTypeDelegate == null ? mLayoutResId : mMultiTypeDelegate.getLayoutId(viewType);
    }

    @Override
    public int getItemCount() {
        // While the empty view shows, the header stays here; the library hides it unless
        // setHeaderAndEmpty(true) is set.
        return getHeaderLayoutCount() + (showEmpty() ? 1 : mData.size() + footerCount());
    }

    @Override
    public int getItemViewType(int position) {
        int index = position - getHeaderLayoutCount();
        if (index < 0) {
            return HEADER_VIEW;
        }
        if (showEmpty()) {
            return EMPTY_VIEW;
        }
        return index < mData.size() ? getDefItemViewType(index) : LOAD_MORE_VIEW;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        boolean item = false;
        View view;
        if (viewType == HEADER_VIEW) {
            view = mHeaderLayout;
        } else if (viewType == EMPTY_VIEW) {
            view = mEmptyView;
        } else if (viewType == LOAD_MORE_VIEW) {
            view = createLoadMoreView();
        } else {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
            item = true;
        }
        // Always a plain BaseViewHolder here; the library builds the class given as K, so a K
        // subclass fails only where it is used as K.
        final BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        view.setTag(R.id.BaseQuickAdapter_viewholder_support, holder);
        if (item) {
            view.setOnClickListener(v -> {
                int p = holder.getAdapterPosition();
                if (p != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(this, v, p - getHeaderLayoutCount());
                }
            });
        }
        @SuppressWarnings("unchecked") K k = (K) holder;
        return k;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == LOAD_MORE_VIEW) {
            ViewGroup footer = (ViewGroup) holder.itemView;
            footer.getChildAt(0).setVisibility(mLoadMoreFailed ? View.GONE : View.VISIBLE);
            footer.getChildAt(1).setVisibility(mLoadMoreFailed ? View.VISIBLE : View.GONE);
            postLoadMoreCheck();
        } else if (type != HEADER_VIEW && type != EMPTY_VIEW) {
            onBindItem(holder);
            convert(holder, getItem(position - getHeaderLayoutCount()));
        }
    }

    /** Hook for subclasses in this package, called before convert for item rows. */
    void onBindItem(K holder) {
    }

    void dispatchChildClick(BaseViewHolder holder, View view) {
        int p = holder.getAdapterPosition();
        if (mOnItemChildClickListener != null && p != RecyclerView.NO_POSITION) {
            mOnItemChildClickListener.onItemChildClick(this, view, p - getHeaderLayoutCount());
        }
    }

    // ---- recycler view and listeners ----

    public void bindToRecyclerView(RecyclerView recyclerView) {
        // A second bind is skipped here; the library throws if bindToRecyclerView is called twice.
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        recyclerView.removeOnScrollListener(mScrollListener);
        recyclerView.addOnScrollListener(mScrollListener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mLoading = false;
        mLoadMoreFailed = false;
        if (mRecyclerView == null && recyclerView != null) {
            bindToRecyclerView(recyclerView);
        }
        notifyDataSetChanged();
    }

    /** The page asked for has arrived; the footer asks again once it is next on screen. */
    public void loadMoreComplete() {
        mLoading = false;
        mLoadMoreFailed = false;
    }

    /** No more pages: the footer goes away until the next setNewData. */
    public void loadMoreEnd() {
        // The library's loadMoreEnd() keeps the footer with an end text and removes it only for
        // loadMoreEnd(true); here it always goes.
        mLoading = false;
        disableLoadMore();
    }

    /** The page failed: the footer shows a retry text and asks again when tapped. */
    public void loadMoreFail() {
        mLoading = false;
        mLoadMoreFailed = true;
        if (footerCount() == 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void disableLoadMoreIfNotFullPage() {
        disableLoadMoreIfNotFullPage(mRecyclerView);
    }

    /** Once laid out, turns load-more off if the list does not scroll (its items fit on one page). */
    public void disableLoadMoreIfNotFullPage(final RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView.isLayoutRequested()) {
                    recyclerView.post(this);
                } else if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) {
                    disableLoadMore();
                }
            }
        });
    }

    private void disableLoadMore() {
        if (footerCount() == 1) {
            int position = getItemCount() - 1;
            mLoadMoreEnable = false;
            notifyItemRemoved(position);
        } else {
            mLoadMoreEnable = false;
        }
    }

    private void postLoadMoreCheck() {
        // Posted: the listener may change the data, which is not allowed during a layout pass.
        if (mRecyclerView != null && footerCount() == 1) {
            mRecyclerView.removeCallbacks(mLoadMoreCheck);
            mRecyclerView.post(mLoadMoreCheck);
        }
    }

    private View createLoadMoreView() {
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        FrameLayout footer = new FrameLayout(mContext);
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setPadding(0, padding, 0, padding);
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        footer.addView(new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall), center);
        TextView retry = new TextView(mContext);
        retry.setText("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5"); // "Loading failed, tap to retry"
        footer.addView(retry, new FrameLayout.LayoutParams(center));
        footer.setOnClickListener(v -> {
            if (mLoadMoreFailed && footerCount() == 1) {
                mLoadMoreFailed = false;
                mLoading = true;
                notifyItemChanged(getItemCount() - 1);
                mLoadMoreListener.onLoadMoreRequested();
            }
        });
        return footer;
    }
}
