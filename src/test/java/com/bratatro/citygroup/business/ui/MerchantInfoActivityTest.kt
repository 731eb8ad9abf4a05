/*
 * Drives the merchant information screen end to end under Robolectric, against a PlatformServer
 * started fresh for each test from a JSON data file. The tests cover registering from the login
 * screen, viewing a shop under review, editing a shop from the Mine tab, the form's validation
 * messages and the verification-code countdown. The top-level helpers run the main looper until a
 * condition holds, find visible views by text, turn the wheels of the latest dialog, read the map
 * pin's label and grant runtime permissions. Screens that the form launches are brought up with
 * TestNet.startNext, and their results are handed back by hand with receiveResult. Afterwards each
 * test checks the server directly by logging in through Retrofit and downloading the uploaded
 * avatar.
 */
package com.bratatro.citygroup.business.ui

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.api.MerchantService
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.bratatro.citygroup.business.viewmodel.MerchantInfoViewModel
import com.contrarywind.view.WheelView
import com.yalantis.ucrop.UCrop
import com.github.carecluse.superutil.EncryptUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import platformserver.PlatformServer
import java.io.File
import java.net.URL
import java.time.Duration

/** Runs the main looper, moving its clock on (animations, layout), until the condition holds (10 s). */
internal fun settle(what: String, condition: () -> Boolean) {
    // The deadline uses wall-clock time, not the Robolectric clock, so work on other threads, such
    // as calls to the server, gets real time to finish while the looper advances.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // idleFor runs due tasks and moves the paused looper's clock forward by 20 ms, so delayed
        // posts such as animations fire over successive passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        // The condition is checked before the deadline, so a condition that first holds on the
        // last pass still succeeds.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // The short sleep gives background threads time to post their responses to the main
        // looper.
        Thread.sleep(10)
    }
}

/** The visible view under root that shows text. */
internal fun viewWithText(root: View, text: String): View? = when {
    // A view that is not VISIBLE hides its whole subtree, so nothing under a hidden parent
    // matches. The search is depth-first in child order and returns the first match.
    root.visibility != View.VISIBLE -> null
    root is TextView && root.text.toString() == text -> root
    // asSequence makes the search stop at the first child subtree that yields a match.
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { viewWithText(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/**
 * The !! throws when no visible view shows the text. assertTrue fails only when such a view exists
 * but performClick returns false.
 */
internal fun click(root: View, text: String) = assertTrue("no $text", viewWithText(root, text)!!.performClick())

/** Turns the wheels of the picker on top to these rows and presses its confirm button. */
internal fun pick(confirm: String, vararg rows: Int) {
    // Only the most recently shown dialog is searched, so the picker must be opened just before
    // pick is called.
    val root = ShadowDialog.getLatestDialog().window!!.decorView
    fun wheels(v: View): List<WheelView> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is WheelView -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { wheels(v.getChildAt(it)) }
        else -> emptyList()
    }
    // Wheels are gathered depth-first, and row i goes to the i-th wheel. With no rows, every wheel
    // keeps its position and the picker is only confirmed. More rows than wheels throws
    // IndexOutOfBoundsException.
    rows.forEachIndexed { i, row -> wheels(root)[i].setCurrentItem(row) }
    click(root, confirm)
}

/** The text of the map's info window (the address under the centre pin). */
internal fun pinText(select: Activity): String? = select.findViewById<MapView>(R.id.map_view).let { map ->
    (0 until map.childCount).map { map.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull()?.text?.toString()
}

/**
 * Permissions are granted on the shadow application, so any later permission check in the app's
 * activities sees them granted.
 */
internal fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

/**
 * NATIVE graphics mode gives real bitmap pixels, which isRed and the size checks on uploaded
 * avatars read.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MerchantInfoActivityTest {
    private lateinit var server: PlatformServer
    // The source image for every avatar choice is written here by setUp.
    private val image = File(RuntimeEnvironment.getApplication().cacheDir, "shop.png")

    @Before
    fun setUp() {
        // Logging out first keeps a session from an earlier test from carrying over.
        TestNet.logout()
        // Port 0 lets the server take a free port; baseUrl reports the real address, which pointAt
        // then hands to the app's networking.
        server = PlatformServer.start(0, File("stubs/platformserver/example-data.json"))
        TestNet.pointAt(server.baseUrl())
        // A 300×200 solid red PNG. Its colour lets isRed recognise it after display, and its shape
        // differs from the 200×200 avatar later found on the server.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, image.outputStream())
    }

    @After
    fun tearDown() = server.stop()

    // Logs in directly through the app's Retrofit service, sending the password as an MD5 hex
    // string. blockingFirst waits for the first emission, so the result is the server's current
    // record.
    private fun serverLogin(phone: String, pwd: String) = RetrofitManager.getRetrofit().create(MerchantService::class.java)
        .login(mapOf("phone" to phone, "passWord" to EncryptUtils.encryptMD5ToString(pwd))).blockingFirst()

    // The type T is inferred at the call site, so a wrong T fails with a ClassCastException where
    // the view is used.
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /** Avatar: the system picker gives the image, UCropActivity crops it, then it is compressed and uploaded. */
    private fun chooseAvatar(screen: Activity, unreadable: Boolean = false) {
        // Storage and camera permissions are granted up front, so clicking the avatar leads to the
        // picker request this helper waits for.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        screen.v<View>(R.id.iv_avatar).performClick()
        // peek leaves the queued ACTION_GET_CONTENT request in place for the next line to consume.
        settle("the image picker") { shadowOf(screen).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_GET_CONTENT }
        // Answers the picker request with the red PNG's file URI, as a system picker would.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The screen reacts by starting the crop activity, which startNext brings up.
        val crop = TestNet.startNext(screen)
        settle("the crop") { crop.isFinishing }
        // With unreadable set, the crop's output file is overwritten with plain text before the
        // screen receives it, so decoding it fails later.
        if (unreadable) File(UCrop.getOutput(shadowOf(crop).resultIntent)!!.path!!).writeText("no image")
        // The screen sees the crop's outcome only once this call is made, so callers wait for the
        // avatar after it returns.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    // Only the centre pixel is sampled: pure red (255, 0, 0) passes. A drawable that is null or
    // not a BitmapDrawable yields null, which == true turns into false.
    private fun isRed(iv: ImageView) = (iv.drawable as? BitmapDrawable)?.bitmap?.let {
        val c = it.getPixel(it.width / 2, it.height / 2)
        Color.red(c) > 200 && Color.green(c) < 60
    } == true

    // Downloads and decodes the avatar from the URL stored in the server's record.
    private fun uploaded(url: String?) = BitmapFactory.decodeStream(URL(url).openStream())

    @Test
    fun registerAShopFromLogin() {
        // setup() takes the activity through create, start and resume.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.v<View>(R.id.tv_register).performClick()
        val form = TestNet.startNext(login)
        // The second type label gets this text only after the labels load, so the type picker has
        // data before it is opened.
        settle("the labels") { form.v<TextView>(R.id.tv_second_type).text == "中餐" }
        form.v<EditText>(R.id.et_name).setText("湖边茶社")
        chooseAvatar(form)
        settle("the avatar") { isRed(form.v(R.id.iv_avatar)) }
        form.v<View>(R.id.ll_shop_type).performClick()
        pick("确定", 1, 1)
        // The two labels show that row 1 on both wheels maps onto the server's label list.
        assertEquals("生活服务 洗衣", form.v<TextView>(R.id.tv_first_type).text.toString() + " " + form.v<TextView>(R.id.tv_second_type).text)
        form.v<View>(R.id.tv_open_time).performClick()
        pick("完成", 18, 41)
        assertEquals("09:00 ~ 21:00", form.v<TextView>(R.id.tv_open_time).text.toString())

        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        form.v<View>(R.id.tv_pca).performClick()
        val select = TestNet.startNext(form)
        // The pin's text follows the centre point's address lookup, so the test waits until it
        // matches before confirming.
        settle("the address under the pin") { pinText(select) == "合肥市包河区滨湖世纪社区中山路" }
        click(select.window.decorView, "确定")
        // The form splits the map screen's result into a space-separated region and a detail
        // field, as the next two assertions show.
        shadowOf(form).receiveResult(select.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals("安徽省 合肥市 包河区", form.v<TextView>(R.id.tv_pca).text.toString())
        assertEquals("滨湖世纪社区中山路", form.v<EditText>(R.id.et_address_detail).text.toString())

        form.v<EditText>(R.id.et_contact).setText("0551-6000000")
        form.v<EditText>(R.id.et_alipay).setText("13900000001")
        form.v<EditText>(R.id.et_link_account).setText("赵茶")
        form.v<View>(R.id.tv_bank_name).performClick()
        pick("确定", 3)
        form.v<EditText>(R.id.et_bank_card).setText("6217000000000009")
        form.v<EditText>(R.id.et_bank_account).setText("赵茶")
        form.v<EditText>(R.id.et_login_account).setText("13900000001")
        form.v<EditText>(R.id.et_login_pwd).setText("abc123")
        form.v<View>(R.id.btn_send_verify_code).performClick()
        // The server records the code it sends for each phone, so the test reads the code from the
        // server.
        settle("the SMS code") { server.lastSmsCode("13900000001") != null }
        form.v<EditText>(R.id.et_verify_code).setText(server.lastSmsCode("13900000001"))
        form.v<EditText>(R.id.et_promoter).setText("钱推广")
        form.v<View>(R.id.btn_submit).performClick()
        settle("registered") { ShadowToast.getTextOfLatestToast() == "注册成功，请等待审核！" }
        // After a successful registration the submit button stays disabled.
        assertFalse(form.v<View>(R.id.btn_submit).isEnabled)

        // store!! fails if the new account has no shop attached.
        val shop = serverLogin("13900000001", "abc123").store!!
        // The saved region keeps a form separated by "|" and ending in "#", while the screen shows
        // it with spaces.
        assertEquals(listOf(0, "湖边茶社", 22, "安徽省|合肥市|包河区#", "滨湖世纪社区中山路", "09:00 ~ 21:00", "建设银行", "31.725312"),
            listOf(shop.checkStatus, shop.name, shop.labelId, shop.region, shop.address, shop.businessHours, shop.bankName, shop.latitude))
        // The upload is 200×200 although the source was 300×200, so the cropped image is what
        // reaches the server.
        assertEquals(listOf(200, 200), uploaded(shop.avatar).let { listOf(it.width, it.height) })
    }

    @Test
    fun shopInfoUnderReviewFromLoginAndEditedFromMine() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.v<EditText>(R.id.et_phone).setText("13800000002")
        login.v<EditText>(R.id.et_pwd).setText("123456")
        login.v<View>(R.id.bt_login).performClick()
        // A successful login finishes the login screen, and startNext then brings up the screen it
        // started.
        settle("login") { login.isFinishing }
        val review = TestNet.startNext(login)
        settle("the shop") { review.v<EditText>(R.id.et_name).text.toString() == "新开花店" }
        assertEquals("广东省 广州市 天河区|鲜花|审核中", review.v<TextView>(R.id.tv_pca).text.toString() + "|" +
            review.v<TextView>(R.id.tv_second_type).text + "|" + review.v<TextView>(R.id.btn_submit).text)
        // While the shop is under review, both the name field and the submit button are disabled,
        // and the button shows the review status.
        assertFalse(review.v<View>(R.id.et_name).isEnabled || review.v<View>(R.id.btn_submit).isEnabled)

        TestNet.logout()
        TestNet.loginAs("13800000001", "123456")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.v<View>(R.id.rb_mine).performClick()
        settle("Mine") { main.findViewById<TextView>(R.id.tv_store_name)?.text == "老街小馆" }
        main.v<View>(R.id.tv_store_name).performClick()
        val info = TestNet.startNext(main)
        settle("the shop") { info.v<EditText>(R.id.et_name).text.toString() == "老街小馆" }
        assertEquals("广东省 深圳市 南山区", info.v<TextView>(R.id.tv_pca).text.toString())
        info.v<EditText>(R.id.et_name).setText("老街小馆二店")
        chooseAvatar(info)
        settle("the avatar") { isRed(info.v(R.id.iv_avatar)) }
        info.v<View>(R.id.btn_submit).performClick()
        // Saving finishes the info screen, and its result is then passed to Main by hand so Mine
        // can refresh.
        settle("saved") { info.isFinishing }
        assertEquals("修改店铺信息成功！", ShadowToast.getTextOfLatestToast())
        shadowOf(main).receiveResult(info.intent, shadowOf(info).resultCode, shadowOf(info).resultIntent)
        assertEquals("老街小馆二店", main.v<TextView>(R.id.tv_store_name).text.toString())
        // Mine reloads the avatar asynchronously, hence the wait rather than a direct assertion.
        settle("the new avatar in Mine") { isRed(main.v(R.id.iv_user_head_icon)) }
        val shop = serverLogin("13800000001", "123456").store!!
        assertEquals("老街小馆二店|广东省|深圳市|南山区#|22.540503", shop.name + "|" + shop.region + "|" + shop.latitude)
        assertEquals(listOf(200, 200), uploaded(shop.avatar).let { listOf(it.width, it.height) })
    }

    @Test
    fun registrationFormRefusesWhatItChecks() {
        // Opened directly with the is_register extra, without going through login.
        val form = Robolectric.buildActivity(MerchantInfoActivity::class.java, Intent().putExtra("is_register", true)).setup().get()
        settle("the labels") { form.v<TextView>(R.id.tv_second_type).text.isNotEmpty() }
        // refused presses submit and expects a toast when field is 0, or that EditText's error
        // otherwise. Checks run in form order, so each field must be valid before the next message
        // can appear.
        fun refused(field: Int, message: String) {
            form.v<View>(R.id.btn_submit).performClick()
            if (field == 0) assertEquals(message, ShadowToast.getTextOfLatestToast())
            else assertEquals(message, form.v<EditText>(field).error?.toString())
        }
        refused(R.id.et_name, "请输入店铺名称！")
        form.v<EditText>(R.id.et_name).setText("湖边茶社")
        refused(0, "请选择店铺头像！")
        chooseAvatar(form, unreadable = true)
        // The unreadable crop output gives this toast and leaves the avatar unset, so a normal
        // choice follows.
        settle("the refusal") { ShadowToast.getTextOfLatestToast() == "图片处理失败" }
        chooseAvatar(form)
        settle("the avatar") { isRed(form.v(R.id.iv_avatar)) }
        refused(0, "请选择省市区！")

        // the map screens' answer, as Android hands it back
        form.v<View>(R.id.tv_pca).performClick()
        // Clicking only queues the map screen's start. It is never launched, and its answers are
        // delivered directly.
        val map = shadowOf(form).nextStartedActivityForResult
        assertEquals(SelectAddressInMapActivity::class.java.name, map.intent.component!!.className)
        // A cancelled result with no data leaves the region unset, so the same refusal repeats.
        shadowOf(form).receiveResult(map.intent, Activity.RESULT_CANCELED, null)
        refused(0, "请选择省市区！")
        shadowOf(form).receiveResult(map.intent, Activity.RESULT_OK, Intent().putExtra("pca", "浙江省|杭州市|西湖区#")
            .putExtra("address", "北山街").putExtra("lat_lon", LatLng(30.263155, 120.157923)))
        assertEquals("浙江省 杭州市 西湖区|北山街", form.v<TextView>(R.id.tv_pca).text.toString() + "|" + form.v<EditText>(R.id.et_address_detail).text)

        // A single space is refused like an empty field.
        form.v<EditText>(R.id.et_address_detail).setText(" ")
        refused(R.id.et_address_detail, "请输入详细地址！")
        form.v<EditText>(R.id.et_address_detail).setText("北山街1号")
        refused(R.id.et_contact, "请输入联系方式！")
        form.v<EditText>(R.id.et_contact).setText("0571-8000000")
        refused(0, "请选择营业时间！")
        form.v<View>(R.id.tv_open_time).performClick()
        // Confirming the time picker with its default wheels is enough to set the opening hours.
        pick("完成")
        refused(R.id.et_login_account, "请输入登录账号！")
        form.v<EditText>(R.id.et_login_account).setText("2390000000")
        refused(R.id.et_login_account, "手机号格式错误！")
        // The error is cleared so that the next assertion shows the send-code button setting it on
        // its own.
        form.v<EditText>(R.id.et_login_account).error = null
        form.v<View>(R.id.btn_send_verify_code).performClick()
        assertEquals("手机号格式错误！", form.v<EditText>(R.id.et_login_account).error?.toString())
        form.v<EditText>(R.id.et_login_account).setText("13900000002")
        refused(R.id.et_login_pwd, "请输入登录密码！")
        form.v<EditText>(R.id.et_login_pwd).setText("12345")
        refused(R.id.et_login_pwd, "密码长度最小6位！")
        form.v<EditText>(R.id.et_login_pwd).setText("123456")
        refused(R.id.et_verify_code, "请输入验证码！")
        // A condition that is already true gives one looper pass, letting any queued request go
        // out before the server is checked.
        settle("nothing sent") { true }
        assertNull(server.lastSmsCode("2390000000"))
        // Refusals never disable the submit button.
        assertTrue(form.v<View>(R.id.btn_submit).isEnabled)
    }

    @Test
    fun aTurnedFormCountsDownOnceAndAClosedOneStopsCounting() {
        // The controller is kept rather than the activity, so the helper can rotate and close the
        // screen.
        val form = Robolectric.buildActivity(MerchantInfoActivity::class.java, Intent().putExtra("is_register", true)).setup()
        form.get().v<EditText>(R.id.et_login_account).setText("13900000002")
        form.get().v<View>(R.id.btn_send_verify_code).performClick()
        // The helper returns two readings of the countdown text, each taken from the view model's
        // countdown LiveData on the activity it is given. Both must equal the same value.
        assertEquals(listOf("57秒", "57秒"), TestNet.turnAndCloseDuringCountdown(form, R.id.btn_send_verify_code) {
            ViewModelProviders.of(it).get(MerchantInfoViewModel::class.java).countDownLiveData })
    }
}
