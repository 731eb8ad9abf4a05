/*
 * A place-search screen that looks up points of interest by keyword inside one city through the
 * Baidu PoiSearch service and returns the one the user taps to the calling activity. The city
 * comes from the intent extra and can be changed with a two-level province/city picker. The
 * picker's data is read from a bundled JSON asset on a background thread the first time it is
 * needed and then kept in the picker fields for later taps. Searches and their results share
 * pageNo: page 1 replaces the list and later pages are appended, driven by refresh, the search
 * button and load-more.
 */
package com.bratatro.citygroup.business.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.data.model.ProvinceCity
import com.github.carecluse.superutil.JsonUtils
import com.github.carecluse.superutil.KeyboardUtils
import com.github.carecluse.superutil.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search_address_in_map.*
import java.io.BufferedReader
import java.io.InputStreamReader

class SearchAddressInMapActivity : BaseActivity() {
    private var city: String?=null
    private val adapter by lazy { MapAddressAdapter() }
    /**
     * 1-based page number shared by searchPlace and onGetPoiResult; the listener reads it to
     * decide between replacing the list and appending to it.
     */
    private var pageNo=1
    private var ll:LatLng?=null
    private val search by lazy { PoiSearch.newInstance() }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The map SDK is initialized before the lazy search instance can be created, which first
        // happens in initAction.
        SDKInitializer.initialize(applicationContext)
        setContentView(R.layout.activity_search_address_in_map)
        super.onCreate(savedInstanceState)
    }

    override fun initDelivery(intent: Intent) {
        city=intent.getStringExtra(EXTRAS_CITY)
    }

    override fun initView() {
        initToolbar("选择店铺地址")
        recycler_view.layoutManager=LinearLayoutManager(this)
        recycler_view.addItemDecoration(DividerItemDecoration(this,LinearLayoutManager.VERTICAL))
        adapter.bindToRecyclerView(recycler_view)
        adapter.setEmptyView(R.layout.layout_empty,recycler_view)
        tv_city.text=if (city.isNullOrBlank()) "合肥市" else city
    }

    override fun initAction() {
        tv_city.setOnClickListener {
            showProgress(null)
            // Picker data is loaded only when either list is still empty; otherwise the progress
            // shown just above is dismissed at once and the cached picker is reused.
            if (options1Items.isNotEmpty() && options2Items.isNotEmpty()){
                dismissProgress()
                showPicView()
            }else{
                initCityPicker()
            }
        }
        refresh_layout.setOnRefreshListener {
            // Pull-to-refresh restarts from the first page so the result replaces the list.
            pageNo=1
            searchPlace()
        }
        adapter.setOnLoadMoreListener ({
            // The page is advanced before searching, so the result arrives with pageNo greater
            // than 1 and is appended.
            pageNo++
            searchPlace()
        },recycler_view)
        adapter.setOnItemClickListener { fastAdapter, _, position ->
            val intent= Intent()
            val data=fastAdapter.data[position] as PoiInfo
            intent.putExtra("lat_lon",data.location)
            // Province, city and area are joined with bars and closed with a hash, e.g. province
            // A, city B, area C gives "A|B|C#".
            intent.putExtra("pca",data.province+"|"+data.city+"|"+data.area+"#")
            intent.putExtra("address",data.address+" "+data.name)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        search.setOnGetPoiSearchResultListener(object :OnGetPoiSearchResultListener{
            override fun onGetPoiIndoorResult(p0: PoiIndoorResult?) {

            }

            override fun onGetPoiDetailResult(p0: PoiDetailSearchResult?) {

            }

            override fun onGetPoiDetailResult(p0: PoiDetailResult?) {
            }

            override fun onGetPoiResult(result: PoiResult?) {
                KeyboardUtils.hideSoftInput(this@SearchAddressInMapActivity)
                // Results are handled on the page that was requested: a successful page 1 replaces
                // the data, and a successful later page is added after the existing rows.
                if (result!=null&&result.error== SearchResult.ERRORNO.NO_ERROR){
                    if(pageNo==1){
                        refresh_layout.isRefreshing=false
                        adapter.setNewData(result.allPoi)
                        // Load-more is turned off when the first page does not fill the visible
                        // list.
                        adapter.disableLoadMoreIfNotFullPage()
                    }else{
                        adapter.loadMoreComplete()
                        adapter.addData(result.allPoi)
                    }
                }else if(pageNo==1){
                    refresh_layout.isRefreshing=false
                    // Clearing the data lets the empty view set in initView show.
                    adapter.setNewData(null)
                    ToastUtils.showShortToast("没有找到您要搜索的场所，请尝试其他关键字！")
                }else{
                    // A failed or empty later page ends paging, so load-more stops firing.
                    adapter.loadMoreEnd()
                }

            }

        })
        tv_search.setOnClickListener {
            refresh_layout.isRefreshing=true
            pageNo=1
            searchPlace()
        }
        // Treats the soft keyboard as open when the visible frame's bottom sits more than a third
        // of the root height above the screen bottom. For example, with height 1920 and r.bottom
        // 1100 the difference is 820, which is above 640, so the picker is dismissed.
        root_view.viewTreeObserver.addOnGlobalLayoutListener {
                val r=Rect()
                root_view.getWindowVisibleDisplayFrame(r)
                val screenHeight=root_view.rootView.height
                val heightDifference=screenHeight-r.bottom
                if (heightDifference>screenHeight/3){
                    pickerView?.dismiss()
                }
        }

    }

    @SuppressLint("CheckResult")
    private fun initCityPicker(){
        // The asset is read and parsed off the main thread, and only the picker is built back on
        // the main thread.
        Observable.just("province.json").subscribeOn(Schedulers.io())
                .map {
                    val result=StringBuilder()
                    val reader=BufferedReader(InputStreamReader(assets.open(it)))
                    while (true){
                        val line=reader.readLine()
                        if (line!=null){
                            result.append(line)
                        }else{
                            break
                        }
                    }
                    reader.close()
                    result.toString()
                }.map {
                    JsonUtils.parseArray(it, ProvinceCity::class.java)
                }.map {
                    // options2Items is filled in the same order as options1Items, so entry i holds
                    // the city names of province i, as the picker's second column expects.
                    options1Items=it.toMutableList()
                    val size=it.size
                    for (i in 0 until size){
                        /*省份*/
                        val cityList=ArrayList<String>()
                        for (c in 0 until it[i].city.size){
                            /*城市*/
                            val cityName=it[i].city[c].name
                            cityList.add(cityName)
                        }
                        options2Items.add(cityList)
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    pickerView=OptionsPickerBuilder(this){options1,options2,_,_->
                        tv_city.text=options1Items[options1].city[options2].name
                        pickerView?.dismissImmediately()
                    }.setTitleText("请选择城市").build<Any>()
                    pickerView?.setPicker(options1Items,options2Items,null)
                    dismissProgress()
                    showPicView()

                }
    }

    fun showPicView(){
        KeyboardUtils.hideSoftInput(this)
        pickerView?.show()
    }

    private fun searchPlace(){
        // With an empty keyword no search is sent, so the refresh spinner is stopped here instead
        // of in the result listener.
        if (TextUtils.isEmpty(et_search.text.toString())){
            ToastUtils.showShortToast("请输入关键字")
            refresh_layout.isRefreshing=false
            return
        }
        // Each request asks for 10 results of page pageNo within the city currently shown in
        // tv_city.
        if (!TextUtils.isEmpty(tv_city.text)){
            search.searchInCity(PoiCitySearchOption().keyword(et_search.text.toString())
                    .city(tv_city.text.toString()).pageNum(pageNo).pageCapacity(10))
        }
    }

    /**
     * 地址搜索结果适配器
     */
    class MapAddressAdapter : BaseQuickAdapter<PoiInfo, BaseViewHolder>(R.layout.item_map_address) {
        override fun convert(helper: BaseViewHolder?, item: PoiInfo?) {
            helper?.setText(R.id.tv_name,item?.name)
                    ?.setText(R.id.tv_address,item?.address)
            // The location icon is shown only on the first row.
            helper?.setVisible(R.id.iv_address,helper.layoutPosition==0)
        }
    }

    companion object {
        const val EXTRAS_CITY = "city"
    }

    /**
     * Stays null until initCityPicker first builds it, so callers use safe calls.
     */
    var pickerView:OptionsPickerView<Any>?=null
    var options1Items:MutableList<ProvinceCity> = ArrayList()
    var options2Items = ArrayList<MutableList<String>>()

}
