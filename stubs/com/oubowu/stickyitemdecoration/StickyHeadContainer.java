// Stand-in for StickyItemDecoration 1.0's StickyHeadContainer: the layout view laid over the top of
// a list that holds a copy of a group-header row; StickyItemDecoration asks it to rebind that copy
// (DataCallback) and to slide it up as the next group's header arrives.
package com.oubowu.stickyitemdecoration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class StickyHeadContainer extends FrameLayout {

    public interface DataCallback {
        /** position: adapter position of the group header now stuck on top. */
        void onDataChange(int position);
    }

    private DataCallback mDataCallback;

    public StickyHeadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taps on the shown header must not reach the list row underneath it.
        setClickable(true);
    }

    public void setDataCallback(DataCallback dataCallback) {
        mDataCallback = dataCallback;
    }

    void onDataChange(int position) {
        if (mDataCallback != null) {
            mDataCallback.onDataChange(position);
        }
    }

    /** Moves the header copy up by -offset px (offset <= 0); the container clips what leaves it. */
    public void scrollChild(int offset) {
        View child = getChildAt(0);
        if (child != null && child.getTranslationY() != offset) {
            child.setTranslationY(offset);
        }
    }

    public void reset() {
        scrollChild(0);
    }

    int getChildHeight() {
        View child = getChildAt(0);
        return child == null ? 0 : child.getMeasuredHeight();
    }
}
