// Stand-in for Android-PickerView 4.1's IPickerViewData: an item that gives the text a wheel shows.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
