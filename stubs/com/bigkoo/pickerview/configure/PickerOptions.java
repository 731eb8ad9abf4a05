// Stand-in for Android-PickerView 4.1's PickerOptions: the settings a builder (or the app itself)
// fills in before a picker view is made from them.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * The constructor ignores pickerType here; the library picks layoutRes from it.
 */
public class PickerOptions {
    public static final int TYPE_PICKER_OPTIONS = 1;
    public static final int TYPE_PICKER_TIME = 2;

    public Context context;
    public String title;
    public boolean outSideCancelable = true;

    public OnOptionsSelectListener optionsSelectListener;
    /** The app's own layout (0: the built-in one) and the listener that binds it. */
    public int layoutRes;
    public CustomListener customListener;
    public boolean cyclic1, cyclic2, cyclic3;

    public OnTimeSelectListener timeSelectListener;
    /** Which of year, month, day, hours, minutes, seconds get a wheel. */
    public boolean[] type = {true, true, true, false, false, false};
    /** The range a date can be picked in; null ends are 1900-01-01 and 2100-12-31. */
    public Calendar startDate, endDate;

    /** pickerType is TYPE_PICKER_OPTIONS or TYPE_PICKER_TIME; both kinds share these fields. */
    public PickerOptions(int pickerType) {
    }
}
