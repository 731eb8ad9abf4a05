// Stand-in for Android-PickerView 4.1's BasePickerView: the dialog at the bottom of the screen
// that a picker shows, with the built-in bar (cancel, title, confirm) over a row of wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

public abstract class BasePickerView {
    protected final PickerOptions options;
    protected View root;
    private final Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        // Always a Dialog in this stub, whereas the library by default adds the picker to the
        // activity's decor view and uses a dialog only when set to.
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
    }

    /** Hands the chosen values to the app's select listener. */
    public abstract void returnData();

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Same as dismiss in this stub; in the library dismiss first plays an exit animation, and this
     * removes the view at once.
     */
    public void dismissImmediately() {
        dialog.dismiss();
    }

    protected void setContentView(View root) {
        this.root = root;
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The built-in layout: cancel closes, confirm returns the data and closes. */
    protected View defaultLayout(WheelView[] wheels) {
        Context context = options.context;
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = barText("取消", 0xFF057DFF);
        TextView title = barText(options.title, Color.BLACK);
        TextView confirm = barText("确定", 0xFF057DFF);
        title.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);

        LinearLayout row = new LinearLayout(context);
        for (WheelView wheel : wheels) {
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        column.addView(bar);
        column.addView(row);
        return column;
    }

    private TextView barText(String text, int color) {
        TextView view = new TextView(options.context);
        int padding = Math.round(14 * options.context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(16);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }
}
