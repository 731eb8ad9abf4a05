/*
 * Edits a coupon's goods as groups, each group row holding a nested list of child goods bound by
 * EditCouponChildGoodsAdapter. As groups and children are added and deleted, addDetails collects
 * each new child and delDetails each deleted existing child. updDetails is filled only by
 * getUpdDetails, with edited existing children. showEditData or showSingleAddData resets these
 * lists and loads data. getAddDetails and getUpdDetails then check the children and return a
 * two-slot array: the list and null, or null and an error text.
 */
package com.bratatro.citygroup.business.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.CouponChildGoods
import com.bratatro.citygroup.business.data.model.CouponEditGoods

class EditCouponGoodsAdapter : BaseQuickAdapter<CouponEditGoods, BaseViewHolder>(R.layout.item_edit_coupon_goods) {

    /**
     * Takes existing children deleted singly or with their group; a deleted new child only leaves
     * addDetails.
     */
    var delDetails = arrayListOf<CouponChildGoods>()
    private var addDetails = arrayListOf<CouponChildGoods>()
    private var updDetails = arrayListOf<CouponChildGoods>()

    init {
        setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.bt_add_goods -> {
                    // The child goes in through the nested adapter of the on-screen group row; if
                    // that row's view holder is not found, the tap adds nothing.
                    val vh =
                        recyclerView.findViewHolderForAdapterPosition(position)
                    if (vh != null) {
                        val recyclerView =
                            (vh as BaseViewHolder).getView<RecyclerView>(R.id.rv_coupon_child)
                        val adapter =
                            recyclerView.adapter as BaseQuickAdapter<CouponChildGoods, *>
                        val item = CouponChildGoods(true, this.getItem(position))
                        addDetails.add(item)
                        adapter.addData(item)
                    }
                }
                R.id.bt_add_coupon -> {
                    addData(getAddGroupData())
                }
                R.id.iv_delete_item -> {
                    // New children of the deleted group drop out of addDetails so they are never
                    // returned, and existing ones go to delDetails.
                    val group = getItem(position)!!
                    group.childDetails.forEach {
                        if (it?.isAddNew == true) {
                            addDetails.remove(it)
                        } else if (it?.isAddNew == false) {
                            delDetails.add(it)
                        }
                    }
                    remove(position)
                }
            }
        }
    }


    @SuppressLint("CheckResult")
    override fun convert(helper: BaseViewHolder, item: CouponEditGoods) {
        item.position = helper.layoutPosition
        // The watcher of the group this row showed before comes off, so the name set below stays
        // out of that group.
        helper.getView<EditText>(R.id.et_coupon_goods_name).removeWatcher()
        // Titles count from 1, so position 0 reads "组合1"; setGone hides the delete icon on the
        // first group only.
        helper.setText(R.id.tv_position, "组合" + (helper.layoutPosition + 1))
            .setText(R.id.et_coupon_goods_name, item.classification ?: "")
            .addOnClickListener(R.id.bt_add_goods)
            .addOnClickListener(R.id.bt_add_coupon)
            .addOnClickListener(R.id.iv_delete_item)
            .setGone(R.id.iv_delete_item, helper.layoutPosition != 0)

        val rvChild = helper.getView<RecyclerView>(R.id.rv_coupon_child)
        rvChild.isNestedScrollingEnabled = false
        // The nested adapter and its delete listener are made once per row view and kept. The
        // listener reads the child from whatever list the adapter holds when tapped, so it serves
        // every group the view later shows.
        if (rvChild.adapter == null) {
            val adapter = EditCouponChildGoodsAdapter()
            adapter.bindToRecyclerView(rvChild)
            adapter.setOnItemChildClickListener { _, _, position ->
                val child = adapter.getItem(position)!!
                adapter.remove(position)
                // Row 0 is rebound so that its delete icon disappears once it is the only child
                // left.
                adapter.notifyItemChanged(0)
                if (child.isAddNew) {
                    addDetails.remove(child)
                } else {
                    delDetails.add(child)
                }
            }
        }
        (rvChild.adapter as EditCouponChildGoodsAdapter).setNewData(item.childDetails)

        helper.getView<EditText>(R.id.et_coupon_goods_name).addWatcher(object :
            TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                item.classification = if (s == null || s.isEmpty()) {
                    null
                } else {
                    s.toString()
                }
                // Renaming a group marks all its children edited, so getUpdDetails returns the
                // existing ones with the new classification even if their own fields are
                // untouched.
                item.childDetails.forEach {
                    it.hasEdit = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Refills updDetails on each call, walking the groups in display order. The first failing
     * child ends the walk with its error, leaving updDetails partly filled.
     */
    fun getUpdDetails(): Array<Any?> {
        updDetails.clear()
        this.data.forEach {
            it.childDetails.forEach { item ->

                //这个是添加组合的就算大部分没有填写，也需要判断出来
                if (item.parentGoods?.classification == null) return arrayOf<Any?>(
                    null,
                    mContext.getString(R.string.error_coupon_goods)
                )

                //这个是跳过添加组合的垃圾数据
                if (item.isFutilityGoods()) {
                    // Skips only this child; the walk goes on with the next.
                    return@forEach
                }
                //这个是判断，添加组合里面如果前两项没有填写的话就是判断出来
                if (item.isErrorGoods()) {
                    return arrayOf<Any?>(null, mContext.getString(R.string.error_child_goods))
                }
                if (!item.isAddNew && item.hasEdit) {
                    //已有的数据被修改过，需要更新
                    item.classification = item.parentGoods?.classification
                    updDetails.add(item)
                }
            }
        }
        return arrayOf<Any?>(updDetails, null)
    }

    /**
     * Walks the children in the order they were created, not display order, and builds a new list
     * on each call.
     */
    fun getAddDetails(): Array<Any?> {
        val addList = arrayListOf<CouponChildGoods>()
        addDetails.forEach {
            if (it.parentGoods?.classification == null) return arrayOf(
                null,
                mContext.getString(R.string.error_coupon_goods)
            )
            if (it.isFutilityGoods()) {
                return@forEach
            }
            if (it.isErrorGoods()) {
                return arrayOf(null, mContext.getString(R.string.error_child_goods))
            }
            //执行到我们的代码这里才是前后两项数据都有的
            it.classification = it.parentGoods?.classification
            addList.add(it)
        }
        return arrayOf(addList, null)
    }

    fun showSingleAddData() {
        // Clearing comes first because getAddGroupData puts its new child into addDetails.
        addDetails.clear()
        delDetails.clear()
        updDetails.clear()
        setNewData(arrayListOf(getAddGroupData()))
    }

    fun showEditData(childData: List<CouponChildGoods>?) {
        setNewData(null)
        addDetails.clear()
        delDetails.clear()
        updDetails.clear()
        if (childData != null) {
            val groupMap = HashMap<String, ArrayList<CouponChildGoods>>()
            val dataList = ArrayList<CouponEditGoods>()

            // Groups form in order of first appearance, so children A, B, A give group A with the
            // first and third, then group B. Null and "" share the key "" and form one group named
            // after the first of them.
            childData.forEach { goods ->
                val key = goods.classification ?: ""
                if (groupMap[key] == null) {
                    val childList = ArrayList<CouponChildGoods>()
                    childList.add(goods)
                    groupMap[key] = childList
                    dataList.add(CouponEditGoods(goods.classification, childList))
                } else {
                    groupMap[key]!!.add(goods)
                }
            }
            // Each child gets its group as parentGoods, which getUpdDetails and getAddDetails read
            // for the classification.
            dataList.forEach { group ->
                group.childDetails.forEach { child ->
                    child.parentGoods = group
                }
            }
            setNewData(dataList)
        }
        // When there is no data, one blank group with one new child is shown; that child is put
        // in addDetails, like children made by getAddGroupData.
        if (childData == null || childData.isEmpty()) {
            setNewData(
                arrayListOf(
                    CouponEditGoods().apply {
                        childDetails.add(CouponChildGoods(true, this).also { addDetails.add(it) })
                    })
            )
        }
    }

    /**
     * Each group made here starts with one new child already recorded in addDetails.
     */
    private fun getAddGroupData(): CouponEditGoods {
        val group = CouponEditGoods()

        val child = CouponChildGoods(true, group)
        group.childDetails.add(child)

        addDetails.add(child)
        return group
    }
}
