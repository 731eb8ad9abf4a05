// Stand-in for Android-PickerView 4.1's TimePickerView: wheels for the date fields its type
// enables (year, month, day, hours, minutes, seconds), kept inside the start/end range, giving the
// select listener a Date.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};
    /** Each field's largest value when the range does not bind it (the year always is; days vary). */
    private static final int[] MAX = {0, 11, 0, 23, 59, 59};

    private final WheelView[] wheels = new WheelView[6];
    private final int[] start, end, value = new int[6];
    /** The value of each wheel's first row; before the first refresh, the current time. */
    private final int[] low = fields(Calendar.getInstance());

    public TimePickerView(PickerOptions options) {
        super(options);
        start = fields(options.startDate != null ? options.startDate : new GregorianCalendar(1900, 0, 1));
        end = fields(options.endDate != null ? options.endDate : new GregorianCalendar(2100, 11, 31, 23, 59, 59));
        for (int i = 0; i < 6; i++) {
            wheels[i] = new WheelView(options.context);
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnItemSelectedListener(index -> refresh());
        }
        // Always the built-in layout here; the library inflates options.layoutRes and hands it to
        // customListener when one is set.
        setContentView(defaultLayout(wheels));
        refresh();
    }

    @Override
    public void returnData() {
        refresh();
        if (options.timeSelectListener != null) {
            Calendar date = new GregorianCalendar(value[0], value[1], value[2], value[3], value[4], value[5]);
            options.timeSelectListener.onTimeSelect(date.getTime(), root);
        }
    }

    /**
     * Reads the wheels from the biggest field down, keeping each value inside the range left by the
     * fields above it (a field is bound by the range's end only while all fields above sit on it).
     */
    private void refresh() {
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            int lo = atStart ? start[i] : (i == 2 ? 1 : 0);
            int hi = atEnd ? end[i] : (i == 2 ? new GregorianCalendar(value[0], value[1], 1).getActualMaximum(Calendar.DAY_OF_MONTH) : MAX[i]);
            int v = Math.max(lo, Math.min(hi, low[i] + wheels[i].getCurrentItem()));
            List<String> texts = new ArrayList<>();
            for (int n = lo; n <= hi; n++) {
                int shown = i == 1 ? n + 1 : n;
                texts.add((i == 0 ? String.valueOf(shown) : String.format(Locale.ROOT, "%02d", shown)) + UNITS[i]);
            }
            wheels[i].setItems(texts);
            wheels[i].setValue(v - lo);
            value[i] = v;
            low[i] = lo;
            atStart &= v == lo;
            atEnd &= v == hi;
        }
    }

    private static int[] fields(Calendar calendar) {
        int[] result = new int[6];
        for (int i = 0; i < 6; i++) result[i] = calendar.get(FIELDS[i]);
        return result;
    }
}
