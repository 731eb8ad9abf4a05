/*
 * Displays the logged-in store's avatar and name, read from the cached "user_info" login result,
 * and turns taps on the profile rows into navigation, dialogs or logout. initUI and showBarcode
 * both read that same cached entry, and cleanData later wipes it during logout. The QR-code dialog
 * is built on first use and kept in qrCodeDlg. The merchant-info screen is started for a result,
 * and onActivityResult patches the name and avatar in place when that screen returns them.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.constraint.Constraints
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseLazyFragment
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.utilitie.runOnIoThread
import com.bratatro.citygroup.business.utilitie.GlideApp
import com.elvishew.xlog.XLog
import com.github.carecluse.superutil.CacheDoubleUtils
import com.github.carecluse.superutil.CleanUtils
import com.github.carecluse.superutil.ConvertUtils
import com.github.carecluse.superutil.ScreenUtils

class UserCenterFragment : BaseLazyFragment(), View.OnClickListener {
    /**
     * Built once by showBarcode and reused, so its name and QR image come from the cache as it was
     * when the dialog was first opened.
     */
    private var qrCodeDlg:AlertDialog? = null

    /**
     * Registers this fragment as the one click listener for every tappable row, so onClick must
     * route by view id, and then fills in the user data.
     */
    override fun initViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fgt_user_center, container, false)
        root?.findViewById<ImageView>(R.id.iv_user_head_icon)?.setOnClickListener(this)
        root?.findViewById<TextView>(R.id.tv_store_name)?.setOnClickListener(this)
        root?.findViewById<TextView>(R.id.tv_update)?.setOnClickListener(this)
        root?.findViewById<LinearLayout>(R.id.ll_change_password)?.setOnClickListener(this)
        root?.findViewById<LinearLayout>(R.id.ll_sub_account)?.setOnClickListener(this)
        root?.findViewById<LinearLayout>(R.id.ll_cash)?.setOnClickListener(this)
        root?.findViewById<LinearLayout>(R.id.ll_help_server)?.setOnClickListener(this)
        root?.findViewById<LinearLayout>(R.id.ll_login_out)?.setOnClickListener(this)
        root?.findViewById<LinearLayout>(R.id.ll_about)?.setOnClickListener(this)
        root?.findViewById<TextView>(R.id.tv_qrcode)?.setOnClickListener(this)
        initUI(root)
        return root
    }

    private fun initUI(root: View) {
        // Null when nothing is cached; every read below uses safe calls and falls back to an empty
        // string.
        val login: LoginResult? = CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR)
        val context = context
        // The context is null once the fragment is detached; avatar and name are then skipped, but
        // the visibility rules below still run.
        if (context != null) {
            root.findViewById<ImageView>(R.id.iv_user_head_icon)?.let {
                Glide.with(context)
                        .applyDefaultRequestOptions(RequestOptions().centerCrop().error(R.drawable.ic_default_avatar).placeholder(R.drawable.ic_default_avatar))
                        .load(login?.store?.avatar ?: "")
                        .into(it)
            }
            root.findViewById<TextView>(R.id.tv_store_name)?.let {
                it.text = login?.store?.name?:""
            }
        }
        // Sub accounts are only managed from the main account (parentId == 0)
        root.findViewById<LinearLayout>(R.id.ll_sub_account).visibility = if (login?.user?.parentId == 0) View.VISIBLE else View.GONE
        // The divider follows the same rule so no separator is left alone; with no cached login,
        // parentId is null, which is not 0, so both are hidden.
        root.findViewById<View>(R.id.divider_sub_account).visibility = if (login?.user?.parentId == 0) View.VISIBLE else View.GONE

    }

    /**
     * Asks for confirmation first. On confirm, CLEAR_TASK with NEW_TASK removes every activity in
     * the current task and starts LoginActivity fresh. Data is then wiped on an IO thread, so the
     * wipe runs while the login screen opens; any exception is only logged, never rethrown.
     */
    private fun logout() {
        context?.let {
            AlertDialog.Builder(it).setMessage("确定退出登录吗?")
                    .setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton("确定") { dialogInterface, i ->
                        startActivity(Intent(activity, LoginActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        })
                        runOnIoThread {
                            try {
                                cleanData()
                            } catch (e: Exception) {
                                XLog.e("Clear Data Failed!", e)
                            }
                        }
                    }
                    .show()
        }
    }

    /**
     * Removes the cache directories, shared preferences, databases, internal files and the
     * CacheDoubleUtils store, which includes the "user_info" entry this fragment reads.
     */
    internal fun cleanData() {
        cleanCache()
        CleanUtils.cleanInternalSP()
        CleanUtils.cleanInternalDbs()
        CleanUtils.cleanInternalFiles()
        CacheDoubleUtils.getInstance().clear()
    }

    private fun cleanCache() {
        CleanUtils.cleanInternalCache()
        CleanUtils.cleanExternalCache()
    }

    /**
     * The positive button uses ACTION_DIAL, which opens the dialer with the number filled in but
     * does not place the call.
     */
    private fun showCustomerDlg() {
        context?.let {
            AlertDialog.Builder(it).setTitle("欢迎联系示例客服")
                    .setMessage("4000-123-456")
                    .setNegativeButton("取消") { dialogInterface, i ->
                        dialogInterface.dismiss()
                    }
                    .setPositiveButton("确定") { dialogInterface, i ->
                        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0123-456")))
                        dialogInterface.dismiss()
                    }
                    .show()
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the tap is ignored.
        when (v?.id) {
            R.id.tv_qrcode -> {
                showBarcode()
            }
            R.id.iv_user_head_icon, R.id.tv_store_name, R.id.tv_update -> {
                // All three views open the same screen for a result, so onActivityResult can
                // refresh the name and avatar without reloading the cache.
                startActivityForResult(Intent(activity, MerchantInfoActivity::class.java), REQUEST_CODE_UPDATE_USER_INFO)
            }
            R.id.ll_sub_account -> {
                startActivity(Intent(activity, SubAccountActivity::class.java))
            }
            R.id.ll_change_password -> {
                val intent = Intent(activity, ChangePasswordActivity::class.java)
                // This extra tells the password screen to run in modify mode.
                intent.putExtra("change_type", ChangePasswordActivity.CHANGE_TYPE_MODIFY)
                startActivity(intent)
            }
            R.id.ll_cash -> {
                startActivity(Intent(activity, WithdrawActivity::class.java))
            }
            R.id.ll_help_server -> {
                showCustomerDlg()
            }
            R.id.ll_login_out -> {
                logout()
            }
            R.id.ll_about -> {
                startActivity(Intent(activity, AboutActivity::class.java))
            }
        }
    }

    private fun showBarcode() {
        // If the context is null on the first call, qrCodeDlg stays null and nothing shows; the
        // next tap tries to build it again.
        if (qrCodeDlg == null) {
            context?.let {context->
                val login: LoginResult? = CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR)
                // 16dp in pixels is used as the padding on all four sides; half of it (8dp)
                // separates the name from the QR image.
                val space = ConvertUtils.dp2px(16f)
                val root = LinearLayout(context).apply {
                    layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    setPadding(space, space, space, space)
                }
                TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        bottomMargin = space / 2
                    }
                    text = login?.store?.name?:""
                    setTextColor(Color.BLACK)
                    textSize = 18f
                }.also { root.addView(it) }
                ImageView(context).apply {
                    // A square sized from the screen width, for example 1080px wide gives 864×864,
                    // and CENTER_INSIDE keeps the whole QR image visible within it.
                    layoutParams = Constraints.LayoutParams((ScreenUtils.getScreenWidth() * 0.8).toInt(), (ScreenUtils.getScreenWidth() * 0.8).toInt())
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }.also {
                    GlideApp.with(context).load(login?.store?.qrCode?:"").simpleOptions().into(it)
                    root.addView(it)
                }
                // Cancelable, so back or a tap outside dismisses it, and the same instance can be
                // shown again later.
                qrCodeDlg = AlertDialog.Builder(context).setCancelable(true).setView(root).create()
            }
        }
        qrCodeDlg?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the merchant-info request counts. Name and avatar are
        // handled separately, and a missing or blank value leaves the current view unchanged.
        if (requestCode == REQUEST_CODE_UPDATE_USER_INFO && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("merchant_name")?.let {mName->
                mName.takeUnless { it.isBlank() }?.let {
                    contentView?.findViewById<TextView>(R.id.tv_store_name)?.let {
                        it.text = mName
                    }
                }
            }
            data?.getStringExtra("merchant_avatar")?.let {mAvatar->
                mAvatar.takeUnless { it.isBlank() }?.let {
                    contentView?.findViewById<ImageView>(R.id.iv_user_head_icon)?.let {
                        Glide.with(context!!)
                                .applyDefaultRequestOptions(RequestOptions().centerCrop().error(R.drawable.ic_default_avatar).placeholder(R.drawable.ic_default_avatar))
                                .load(mAvatar)
                                .into(it)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Links the startActivityForResult call in onClick to the check in onActivityResult.
         */
        const val REQUEST_CODE_UPDATE_USER_INFO = 10
    }
}
