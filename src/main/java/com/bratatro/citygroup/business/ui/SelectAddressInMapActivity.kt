/*
 * Lets the user choose an address by panning a Baidu map under a marker pinned at the screen
 * centre, and returns that address as the activity result. initAction sets up the map and location
 * client, then asks for permissions; once they are granted, location fixes recentre the map. When
 * a pan settles, the marker plays a short bounce, and when the bounce ends the current map target
 * is reverse geocoded. A successful result is kept in geoCodeResult and shown in an info window.
 * The confirm menu item turns the kept result into result extras, and a result from the search
 * screen is passed straight back to the caller.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.animation.Animation
import com.baidu.mapapi.animation.Transformation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.utilitie.permission.RuntimeRationale
import com.github.carecluse.superutil.ToastUtils
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

class SelectAddressInMapActivity : BaseActivity() {

    /**
     * Matches the search screen's reply in onActivityResult.
     */
    private val REQUEST_CODE = 1000;

    /**
     * Created on first use; its listener is registered in initMap, but it only starts once
     * requestLocation's permissions are granted.
     */
    private val locClient by lazy { LocationClient(this) }
    /**
     * One GeoCoder serves every lookup; each reverseGeoCode call replaces its listener, and
     * onDestroy releases it.
     */
    private val geoCoder by lazy { GeoCoder.newInstance() }
    private var locData: MyLocationData? = null
    private lateinit var map: BaiduMap
    private val markerRes by lazy { BitmapDescriptorFactory.fromResource(R.drawable.location_1) }
    private var llMarker: LatLng? = null
    /**
     * Stays null until the first fix arrives, which decides what the my-location button does.
     */
    private var currentLocation: LatLng? = null
    /**
     * Set by every fix and every finished pan; it anchors the info window and is what the
     * post-bounce lookup resolves.
     */
    private var targetLatlng: LatLng? = null

    /**
     * Stays null until the map has loaded; while it is null no bounce animation is built, so
     * panning triggers no lookup.
     */
    private var mScreenCenterPoint: Point? = null
    private var marker: Marker? = null
    /**
     * Holds the last successful lookup only, because failed lookups leave it unchanged; the search
     * button and finishCurrent both read it.
     */
    private var geoCodeResult: ReverseGeoCodeResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The map SDK must be initialized before the layout containing the MapView is inflated
        SDKInitializer.initialize(applicationContext)
        setContentView(R.layout.activity_select_address_in_map)
        // setContentView runs before the base class's onCreate, so the layout already exists when
        // that runs.
        super.onCreate(savedInstanceState)
    }

    override fun initView() {

    }

    override fun initAction() {
        initToolbar("选择店铺地址")
        initMap()

        findViewById<ImageView>(R.id.iv_my_location).setOnClickListener {
            // With a known fix the button just recentres; otherwise it asks for a fresh fix, which
            // arrives through the listener registered in initMap.
            if (currentLocation != null) {
                map.animateMapStatus(
                        MapStatusUpdateFactory.newMapStatus(
                                MapStatus.Builder()
                                        .overlook(0f)
                                        .zoom(16f)
                                        .target(currentLocation)
                                        .build()
                        )
                )
            } else {
                locClient.requestLocation()
            }
        }

        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            val intent = Intent(this, SearchAddressInMapActivity::class.java)
            if (geoCodeResult != null) {
                // The city extra is sent only when the last successful lookup supplied one.
                if (geoCodeResult?.addressDetail?.city != null) {
                    intent.putExtra("city", geoCodeResult?.addressDetail?.city)
                }
            }
            startActivityForResult(intent, REQUEST_CODE)
        }
        // Runs after initMap, so the location listener is already registered when the client
        // starts.
        requestLocation()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The item gets no id, so onOptionsItemSelected recognises it by comparing titles.
        menu?.add(getString(R.string.confirm))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (getString(R.string.confirm) == item?.title) {
            finishCurrent()
        }
        return true
    }

    private fun initMap() {
        locClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                // Skips the fix when the map view can no longer be found.
                if (location != null && findViewById<MapView>(R.id.map_view) != null) {
                    showLocPoint(location.latitude, location.longitude)
                }
            }
        })
        map = findViewById<MapView>(R.id.map_view).map
        map.isMyLocationEnabled = true
        // The marker waits for map load because the projection is needed to turn the map target
        // into a screen pixel. The marker is then pinned to that pixel, so panning moves the map
        // beneath it.
        map.setOnMapLoadedCallback {
            if (map.mapStatus != null) {
                llMarker = map.mapStatus.target
                mScreenCenterPoint = map.projection.toScreenLocation(llMarker)
                val options = MarkerOptions()
                        .position(llMarker)
                        .icon(markerRes)
                        .perspective(true)
                        .fixedScreenPosition(mScreenCenterPoint)
                marker = map.addOverlay(options) as Marker
            }
        }

        map.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(p0: MapStatus?, p1: Int) {
            }

            override fun onMapStatusChangeStart(p0: MapStatus?) {
                // Hides the previous address while the map moves, since it no longer matches the
                // centre.
                map.hideInfoWindow()
            }

            // Records the new centre and starts the bounce; the lookup itself starts only when the
            // bounce ends.
            override fun onMapStatusChangeFinish(status: MapStatus?) {
                targetLatlng = status?.target
                marker?.setAnimation(getTransformationPoint())
                marker?.startAnimation()
            }

            override fun onMapStatusChange(p0: MapStatus?) {
            }
        })

        // Shows a fixed starting view until showLocPoint moves the map to a real fix.
        map.animateMapStatus(
                MapStatusUpdateFactory.newMapStatus(
                        MapStatus.Builder()
                                .target(LatLng(31.711442, 117.308643))
                                .zoom(16f)
                                .overlook(0f)
                                .build()
                )
        )

        locClient.setLocOption(
                LocationClientOption().apply {
                    setOpenGps(true)
                    // Asks for bd09ll latitude/longitude, the values showLocPoint passes straight
                    // into LatLng.
                    coorType = "bd09ll"
                    setIsNeedAddress(true)
                }
        )
    }

    /**
     * Each fix updates the my-location dot, makes the fix both the current location and the lookup
     * target, and recentres the map at zoom 16 with no tilt.
     */
    private fun showLocPoint(lat: Double, lon: Double) {
        locData = MyLocationData.Builder()
                .latitude(lat)
                .longitude(lon)
                .build()
        map.setMyLocationData(locData)
        currentLocation = LatLng(lat, lon)
        targetLatlng = currentLocation
        map.animateMapStatus(
                MapStatusUpdateFactory.newMapStatus(
                        MapStatus.Builder()
                                .target(currentLocation)
                                .zoom(16f)
                                .overlook(0f)
                                .build()
                )
        )
    }

    /**
     * If no lookup has succeeded, the caller still gets RESULT_OK, but with an intent that has no
     * extras.
     */
    private fun finishCurrent() {
        val intent = Intent()
        if (geoCodeResult != null) {
            val addressDetail = geoCodeResult?.addressDetail

            // The point that the address was found for, which a later pan may have left
            intent.putExtra("lat_lon", geoCodeResult?.location)
            // Gives province|city|district#, so "A", "B" and "C" become "A|B|C#". A null field
            // appears as the text "null" because of string templating.
            intent.putExtra("pca", "${addressDetail?.province}|${addressDetail?.city}|${addressDetail?.district}#")
            intent.putExtra("address", "${addressDetail?.town}${addressDetail?.street}")
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The lookup is asynchronous, and its result arrives in the listener set just before the
     * request is sent.
     */
    private fun reverseGeoCode(latLng: LatLng) {
        geoCoder.apply {
            setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {

                override fun onGetGeoCodeResult(p0: GeoCodeResult?) {
                }

                override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                    // Only a successful result replaces geoCodeResult and shows the window; any
                    // other outcome shows a toast and keeps the earlier result.
                    if (result != null && result.addressDetail != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                        geoCodeResult = result
                        val addressDetail = result.addressDetail
                        val tv = TextView(this@SelectAddressInMapActivity)
                        tv.setBackgroundResource(R.drawable.map_address_marker_info)
                        tv.gravity = Gravity.CENTER
                        tv.text = "${addressDetail.city}${addressDetail.district}${addressDetail.town}${addressDetail.street}"
                        // The window is anchored at the latest target and raised 56 pixels by the
                        // y offset.
                        val infoWindow = InfoWindow(tv, targetLatlng, -56)
                        map.showInfoWindow(infoWindow)
                    } else {
                        ToastUtils.showShortToast("没有检索到结果")
                    }
                }
            })
            reverseGeoCode(ReverseGeoCodeOption().location(latLng))
        }
    }

    /**
     * Builds the keyframes centre, 100 pixels up, centre over 500 ms, with no repeat; for a centre
     * of (540, 960) that is (540, 960) → (540, 860) → (540, 960).
     */
    private fun getTransformationPoint(): Animation? {
        return if (mScreenCenterPoint != null) {
            val point1 = mScreenCenterPoint
            val point2 = Point(mScreenCenterPoint?.x!!, mScreenCenterPoint?.y!! - 100)
            val from = arrayOf(point1, point2, point1)
            val transformation = Transformation(from)
            transformation.duration = 500
            transformation.repeatMode = Animation.RepeatMode.RESTART
            transformation.repeatCount = 0
            transformation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat() {
                }

                override fun onAnimationEnd() {
                    // Resolves whatever target is current when the bounce ends, not the value at
                    // its start.
                    targetLatlng?.let { reverseGeoCode(it) }
                }

                override fun onAnimationCancel() {
                }

                override fun onAnimationStart() {
                }
            })
            transformation
        } else null
    }

    /**
     * Location updates start only on grant; on denial a toast is shown, and the settings dialog is
     * added only when a permission has been denied permanently.
     */
    private fun requestLocation() {
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE, Permission.Group.LOCATION)
                .rationale(RuntimeRationale())
                .onGranted {
                    locClient.start()
                }
                .onDenied {
                    ToastUtils.showShortToast(R.string.error_location)
                    if (AndPermission.hasAlwaysDeniedPermission(this, it)) {
                        showSettingDlg(it)
                    }
                }
                .start()
    }


    /**
     * Lists the denied permissions by their readable names; returning from settings only shows a
     * toast and does not request location again.
     */
    private fun showSettingDlg(permissions: MutableList<String>) {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(this, permissions))))
                .setPositiveButton(R.string.setting) { dialog, which ->
                    dialog.dismiss()

                    AndPermission.with(this)
                            .runtime()
                            .setting()
                            .onComeback {
                                ToastUtils.showShortToast("返回设置界面")
                            }
                            .start()
                }
                .setNegativeButton(R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                }
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The search screen's intent becomes this activity's result unchanged; cancelled or empty
        // replies leave the user on the map.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // The MapView has to receive the activity's lifecycle calls itself.
        findViewById<MapView>(R.id.map_view).onPause()
    }

    override fun onResume() {
        findViewById<MapView>(R.id.map_view).onResume()
        super.onResume()
    }

    override fun onDestroy() {
        // Location and geocoding stop first, and the marker animation is cancelled before its
        // bitmap is recycled and the map view destroyed.
        locClient.stop()
        geoCoder.destroy()
        marker?.cancelAnimation()
        markerRes?.recycle()
        findViewById<MapView>(R.id.map_view).onDestroy()
        super.onDestroy()
    }
}
