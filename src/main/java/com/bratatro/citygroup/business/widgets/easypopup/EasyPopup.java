/*
 * Wraps a PopupWindow that starts at wrap-content size. Chained setters set the content, width and
 * outside touch, and the popup is shown relative to an anchor. An OnViewListener receives the
 * content view in whichever setter is called second, so either order works. It runs again each
 * time new content is set. showAtAnchorView measures the content to compute the offsets it passes
 * to showAsDropDown.
 */
package com.bratatro.citygroup.business.widgets.easypopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window shown beside an anchor view, built in a chain of setters.
 */
public class EasyPopup {

    /**
     * Fills the content view's views once the content view is set.
     */
    public interface OnViewListener {
        void initViews(View view, EasyPopup popup);
    }

    private final PopupWindow window = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    private OnViewListener onViewListener;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    /**
     * The context is not used, so both create methods build the same popup.
     */
    public static EasyPopup create(Context context) {
        return new EasyPopup();
    }

    public EasyPopup setContentView(View view) {
        window.setContentView(view);
        if (onViewListener != null) {
            onViewListener.initViews(view, this);
        }
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener listener) {
        onViewListener = listener;
        if (window.getContentView() != null) {
            listener.initViews(window.getContentView(), this);
        }
        return this;
    }

    public EasyPopup setWidth(int width) {
        window.setWidth(width);
        return this;
    }

    /** A focusable popup that a touch outside it dismisses. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        window.setFocusable(enable);
        window.setOutsideTouchable(enable);
        // A background is set because PopupWindow on some platform versions dismisses on an
        // outside touch only when it has one.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /**
     * Shows the popup above, below or over the anchor (YGravity), and beside or aligned with it
     * (XGravity).
     */
    public void showAtAnchorView(View anchor, @YGravity int yGravity, @XGravity int xGravity) {
        View content = window.getContentView();
        // A positive width measures the content exactly. MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // are not positive, so they measure the content unbounded.
        int width = window.getWidth() > 0 ? window.getWidth() : 0;
        content.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int x;
        // x counts from the anchor's left edge. For example, a 200-wide anchor and 120-wide
        // content center at (200 - 120) / 2 = 40.
        switch (xGravity) {
            case XGravity.LEFT: x = -w; break;
            case XGravity.RIGHT: x = anchor.getWidth(); break;
            case XGravity.ALIGN_LEFT: x = 0; break;
            case XGravity.ALIGN_RIGHT: x = anchor.getWidth() - w; break;
            default: x = (anchor.getWidth() - w) / 2; break;
        }
        int y;
        // showAsDropDown starts below the anchor, so y counts from its bottom. For example, an
        // anchor height of 48 and a content height of 100 give ABOVE = -148 and a centered y of
        // -74.
        switch (yGravity) {
            case YGravity.ABOVE: y = -anchor.getHeight() - h; break;
            case YGravity.BELOW: y = 0; break;
            case YGravity.ALIGN_TOP: y = -anchor.getHeight(); break;
            case YGravity.ALIGN_BOTTOM: y = -h; break;
            default: y = -(anchor.getHeight() + h) / 2; break;
        }
        // setContentView must come first, because measuring a null content view above throws
        // NullPointerException.
        window.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
