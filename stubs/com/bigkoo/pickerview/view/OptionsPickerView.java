// Stand-in for Android-PickerView 4.1's OptionsPickerView: up to three wheels of items, either
// linked (the second wheel shows the children of the first wheel's item, the third those of the
// second) or independent (setNPicker). Items show IPickerViewData's text, else toString(). The
// lists are taken as List<? extends T> so Kotlin callers may pass lists of a subtype of T.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView[] wheels = new WheelView[3];
    private List<? extends T> items1 = Collections.emptyList();
    private List<? extends List<? extends T>> items2;
    private List<? extends List<? extends List<? extends T>>> items3;
    private List<? extends T> independent2, independent3;
    private boolean linked;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        View content;
        if (options.layoutRes != 0) {
            content = LayoutInflater.from(options.context).inflate(options.layoutRes, null);
            View box = content.findViewById(R.id.optionspicker);
            // The library needs an optionspicker view in a custom layout; this stub falls back to
            // the whole layout.
            if (box == null) box = content;
            wheels[0] = box.findViewById(R.id.options1);
            wheels[1] = box.findViewById(R.id.options2);
            wheels[2] = box.findViewById(R.id.options3);
            if (options.customListener != null) options.customListener.customLayout(content);
        } else {
            for (int i = 0; i < 3; i++) wheels[i] = new WheelView(options.context);
            content = defaultLayout(wheels);
        }
        boolean[] cyclic = {options.cyclic1, options.cyclic2, options.cyclic3};
        for (int i = 0; i < 3; i++) {
            wheels[i].setCyclic(cyclic[i]);
            wheels[i].setOnItemSelectedListener(index -> refresh());
        }
        setContentView(content);
        refresh();
    }

    public void setPicker(List<? extends T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        linked = true;
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        refresh();
    }

    /** Three wheels that do not depend on each other. */
    public void setNPicker(List<? extends T> options1Items, List<? extends T> options2Items,
                           List<? extends T> options3Items) {
        linked = false;
        items1 = options1Items;
        independent2 = options2Items;
        independent3 = options3Items;
        refresh();
    }

    @Override
    public void returnData() {
        refresh();
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(wheels[0].getCurrentItem(),
                    wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), root);
        }
    }

    /** Gives each wheel the items its place (and the wheels before it) call for; a wheel with no list is hidden. */
    private void refresh() {
        for (int i = 0; i < 3; i++) {
            List<?> column = column(i);
            boolean given = i == 0 || (i == 1 ? (linked ? items2 : independent2) : (linked ? items3 : independent3)) != null;
            wheels[i].setVisibility(given ? View.VISIBLE : View.GONE);
            List<String> texts = new ArrayList<>();
            if (column != null) {
                for (Object item : column) {
                    texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
                }
            }
            wheels[i].setItems(texts);
        }
    }

    private List<?> column(int i) {
        if (i == 0) return items1;
        if (!linked) return i == 1 ? independent2 : independent3;
        if (i == 1) return at(items2, wheels[0].getCurrentItem());
        return at(at(items3, wheels[0].getCurrentItem()), wheels[1].getCurrentItem());
    }

    private static List<?> at(List<?> list, int index) {
        return list != null && index < list.size() ? (List<?>) list.get(index) : null;
    }
}
