/*
 * Describes one child item of an editable coupon goods entry, holding its title, category, price
 * and exchange quantity. The parent link and the edit flags are kept out of JSON output. The check
 * methods read the name, the price and the parent's position and child list.
 */
package com.bratatro.citygroup.business.data.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class CouponChildGoods {
    public Integer detailId; //广告商品id
    public String classification; //分类
    public String name; //标题
    public Double price; //一元多少金币
    @JSONField(serialize = false)
    public CouponEditGoods parentGoods; //父级
    @JSONField(serialize = false)
    public boolean hasEdit = false; //是否已编辑过
    @JSONField(serialize = false)
    public boolean isAddNew = false;
    private Integer quantity;   //广告商品允许交换的数量

    public CouponChildGoods() {
    }

    public CouponChildGoods(boolean isAddNew, CouponEditGoods parentGoods) {
        this.isAddNew = isAddNew;
        this.parentGoods = parentGoods;
    }


    //是不是格式有错误的商品
    public boolean isErrorGoods() {
        return TextUtils.isEmpty(name) || price == null;
    }

    //是不是无意义的商品
    public boolean isFutilityGoods() {
        // True only for a blank item (empty name, null price) that has a parent which is either
        // not at position 0, or is at position 0 with this item not its first child; so a blank
        // first child of a position-0 parent does not count.
        return TextUtils.isEmpty(name) && price == null &&
                ((parentGoods != null) && (parentGoods.getPosition() == 0 && !parentGoods.getChildDetails().isEmpty() && parentGoods.getChildDetails().get(0) != this
                        || parentGoods.getPosition() != 0));
    }

    public Integer getQuantity() {
        // An unset quantity reads as 1 here, while getShowQuantity returns the raw value, which
        // may be null.
        return quantity == null ? 1 : quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getShowQuantity() {
        return quantity;
    }
}
