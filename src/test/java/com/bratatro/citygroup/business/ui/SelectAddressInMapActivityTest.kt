/*
 * Exercises SelectAddressInMapActivity: it locates the device, the map is dragged and re-centred,
 * the choice is confirmed, and a place is searched in another city through the search screen.
 * setUp logs out and grants location and storage permissions before any activity is built. drag
 * feeds synthetic touches to the MapView. result renders the returned intent as one string, so a
 * single compare covers the region, the address and the point.
 */
package com.bratatro.citygroup.business.ui

import android.Manifest
import android.app.Activity
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SelectAddressInMapActivityTest {

    @Before
    fun setUp() {
        TestNet.logout()
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** A finger drags the map down by dy pixels. */
    private fun drag(map: View, dy: Float) {
        // One timestamp serves as both downTime and eventTime of all four events, so the gesture
        // has no duration.
        val t = SystemClock.uptimeMillis()
        // The finger stays at x = 100; for dy = 420 it goes down at y = 10, moves through 220 to
        // 430 and lifts there.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 10f + dy / 2, MotionEvent.ACTION_MOVE to 10f + dy,
            MotionEvent.ACTION_UP to 10f + dy).forEach { (action, y) -> map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
    }

    /** "pca|address|lat,lng" of what the screen returned. */
    private fun result(screen: Activity) = shadowOf(screen).resultIntent.let {
        // The `!!` fails the test if "lat_lon" is missing, and %.4f rounds the point so tiny
        // floating-point differences don't matter.
        val at = it.getParcelableExtra<LatLng>("lat_lon")!!
        "%s|%s|%.4f,%.4f".format(it.getStringExtra("pca"), it.getStringExtra("address"), at.latitude, at.longitude)
    }

    @Test
    fun locateMoveConfirmAndSearchInACity() {
        val select = Robolectric.buildActivity(SelectAddressInMapActivity::class.java).setup().get()
        settle("my location") { pinText(select) == "合肥市包河区滨湖世纪社区中山路" }
        drag(select.findViewById<MapView>(R.id.map_view), 420f)
        // Dragging 420 pixels down moves the pin's point from latitude 31.7253 to 31.7343 and
        // leaves the longitude alone, as the results below show.
        settle("the moved map") { pinText(select) == "合肥市包河区滨湖世纪社区紫云路" }
        select.findViewById<View>(R.id.iv_my_location).performClick()
        settle("back at my location") { pinText(select) == "合肥市包河区滨湖世纪社区中山路" }
        drag(select.findViewById<MapView>(R.id.map_view), 420f)
        settle("the moved map") { pinText(select) == "合肥市包河区滨湖世纪社区紫云路" }
        click(select.window.decorView, "确定")
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        assertEquals("安徽省|合肥市|包河区#|滨湖世纪社区紫云路|31.7343,117.3068", result(select))

        // confirmed before the moved map's address arrives: the address shown with its own point
        val early = Robolectric.buildActivity(SelectAddressInMapActivity::class.java).setup().get()
        settle("my location") { pinText(early) == "合肥市包河区滨湖世纪社区中山路" }
        drag(early.findViewById<MapView>(R.id.map_view), 420f)
        click(early.window.decorView, "确定")
        assertEquals("安徽省|合肥市|包河区#|滨湖世纪社区中山路|31.7253,117.3068", result(early))

        val again = Robolectric.buildActivity(SelectAddressInMapActivity::class.java).setup().get()
        // Here any located address will do; only the search path is under test.
        settle("my location") { pinText(again) != null }
        again.findViewById<View>(R.id.tv_search).performClick()
        val search = TestNet.startNext(again)
        val city = search.findViewById<TextView>(R.id.tv_city)
        assertEquals("合肥市", city.text.toString())
        city.performClick()
        // Waits for a showing dialog whose view tree has the text 请选择城市.
        settle("the city picker") { ShadowDialog.getLatestDialog()?.let { it.isShowing && viewWithText(it.window!!.decorView, "请选择城市") != null } == true }
        pick("确定", 2, 0)
        assertEquals("上海市", city.text.toString())
        search.findViewById<View>(R.id.tv_search).performClick()
        // An empty keyword gives a toast and starts no refresh.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast())
        assertFalse(search.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing)
        search.findViewById<EditText>(R.id.et_search).setText("人民")
        search.findViewById<View>(R.id.tv_search).performClick()
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        settle("the places found") { viewWithText(list, "人民广场") != null }
        assertEquals(listOf("人民广场", "黄浦区人民大道120号"), TestNet.texts(list))
        // Climbs from the matching TextView up to the RecyclerView's direct child, the row itself,
        // so the click reaches the row's listener.
        viewWithText(list, "人民广场")!!.let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.parent === list } }.performClick()
        // The returned address joins the place's street address and its name with a space.
        assertEquals("上海市|上海市|黄浦区#|黄浦区人民大道120号 人民广场|31.2365,121.4803", result(search))
        // Handing the search screen's result back makes the map screen finish with the very same
        // result.
        shadowOf(again).receiveResult(search.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals(true, again.isFinishing)
        assertEquals(result(search), result(again))
    }
}
