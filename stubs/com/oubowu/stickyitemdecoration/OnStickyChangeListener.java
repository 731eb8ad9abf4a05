// Stand-in for StickyItemDecoration 1.0's OnStickyChangeListener: told by StickyItemDecoration where
// the sticky header sits, or that no group header lies above the list's first visible row.
package com.oubowu.stickyitemdecoration;

public interface OnStickyChangeListener {
    /** offset: 0, or how far (negative px) the next group's header pushes the sticky header up. */
    void onScrollable(int offset);

    void onInVisible();
}
