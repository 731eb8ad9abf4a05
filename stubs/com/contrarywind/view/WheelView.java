// Stand-in for Android-PickerView 4.1's WheelView: one scrolling column of texts with one current
// item, drawn by the platform's NumberPicker. Usable from layout XML.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WheelView extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private List<String> items = Collections.emptyList();
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The texts are chosen by scrolling only, never typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (listener != null) listener.onItemSelected(newValue);
        });
    }

    /**
     * Shows these texts, keeping the current index when it still fits (else the last one); an
     * empty list shows one blank row. Tells no listener.
     */
    public void setItems(List<String> texts) {
        if (texts.equals(items)) return;
        items = new ArrayList<>(texts);
        int last = Math.max(0, texts.size() - 1);
        int current = Math.min(getValue(), last);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(last);
        setDisplayedValues(texts.isEmpty() ? new String[] {""} : texts.toArray(new String[0]));
        setValue(current);
    }

    public int getCurrentItem() {
        return getValue();
    }

    /** Moves to this index and, when that changes the current item, tells the listener. */
    public void setCurrentItem(int index) {
        int old = getValue();
        setValue(index);
        if (getValue() != old && listener != null) listener.onItemSelected(getValue());
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
