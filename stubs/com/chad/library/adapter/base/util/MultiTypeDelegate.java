// Stand-in for BaseRecyclerViewAdapterHelper 2.9's MultiTypeDelegate: maps each item to a view type
// and each view type to its layout, for a BaseQuickAdapter with several row kinds.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

public abstract class MultiTypeDelegate<T> {

    private final SparseIntArray layouts = new SparseIntArray();

    public abstract int getItemType(T item);

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    /**
     * An unregistered view type gives 0 here; the library returns TYPE_NOT_FOUND (-404) instead.
     */
    public int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }
}
