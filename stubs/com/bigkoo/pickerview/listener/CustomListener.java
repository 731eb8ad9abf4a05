// Stand-in for Android-PickerView 4.1's CustomListener: gets the root of the app's own picker
// layout once it is inflated, to bind its buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
