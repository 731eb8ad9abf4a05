/*
 * Wraps an IncomeData record as a row for a multi-type list adapter: getItemType tells the adapter
 * which layout to use, MONTH and DAY are the two kinds defined here, and typeIndex is an extra int
 * carried alongside.
 */
package com.bratatro.citygroup.business.data.model.finance;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class IncomeMultiple implements MultiItemEntity {

    public static final int MONTH = 1;
    public static final int DAY = 2;

    private int typeIndex;
    private int itemType;
    private IncomeData itemInfo;

    public IncomeMultiple(int itemType, int typeIndex, IncomeData itemInfo) {
        this.itemType = itemType;
        this.itemInfo = itemInfo;
        this.typeIndex = typeIndex;
    }

    /**
     * typeIndex defaults to 0 when it is omitted.
     */
    public IncomeMultiple(int itemType, IncomeData itemInfo) {
        this(itemType, 0, itemInfo);
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public IncomeData getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(IncomeData itemInfo) {
        this.itemInfo = itemInfo;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
