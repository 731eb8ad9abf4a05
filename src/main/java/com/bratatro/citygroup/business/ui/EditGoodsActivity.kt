package com.bratatro.citygroup.business.ui

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bratatro.citygroup.business.R
import com.github.carecluse.superutil.TimeUtils
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.yanzhenjie.permission.Setting
import java.util.Calendar
import java.util.Date

class EditGoodsActivity : BaseActivity() {

    private var pvStart: TimePickerView? = null
    private var pvEnd: TimePickerView? = null

    /*----------------------------------------
     * 开始日期----时间选择相关处理
     */

    private class StartDateClick(val activity: EditGoodsActivity): View.OnClickListener{
        override fun onClick(v: View?) {

            // The picker is built on the first tap only and reused afterwards, so its range is
            // fixed from the first tap's time: today up to ten years ahead, with only year, month
            // and day shown.
            activity.pvStart ?: let {
                activity.pvStart = TimePickerBuilder(activity,StartDateSelect(this))
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setTitleText("\u8bf7\u9009\u62e9\u5f00\u59cb\u65f6\u95f4")
                    //年月日时分秒 的显示与否，不设置则默认全部显示
                    .setRangDate(Calendar.getInstance(), Calendar.getInstance().apply { add(Calendar.YEAR, 10) })
                    .isCenterLabel(true)
                    .build()
            }
            activity.pvStart?.show()
        }
    }

    /**
     * Holds the click listener rather than the activity directly, reaching the activity through it
     * to write the chosen day into the start-date field as yyyy-MM-dd.
     */
    private class StartDateSelect(private val click: StartDateClick): OnTimeSelectListener{
        override fun onTimeSelect(date: Date?, v: View?) {
            click.activity.findViewById<TextView>(R.id.tv_start_date).text=
                TimeUtils.date2String(date, "yyyy-MM-dd")
		}
		
	}

    /*-------------------------------------------------------------
     * 结束日期----时间选择相关处理
     */
    private class EndDateClick(val activity: EditGoodsActivity): View.OnClickListener{
        override fun onClick(v: View?) {
            // Built lazily like the start picker and kept for reuse; its range is also fixed at
            // the first tap and is not tied to the chosen start date.
            activity.pvEnd ?: let {
                activity.pvEnd = TimePickerBuilder(activity,EndDateSelect(this))
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setTitleText("\u8bf7\u9009\u62e9\u7ed3\u675f\u65f6\u95f4")
                    //年月日时分秒 的显示与否，不设置则默认全部显示
                    .setRangDate(Calendar.getInstance(), Calendar.getInstance().apply { add(Calendar.YEAR, 10) })
                    .isCenterLabel(true)
                    .build()
            }
            activity.pvEnd?.show()
        }
    }

    /**
     * Writes the chosen end day into the end-date field in the same yyyy-MM-dd form as the start
     * date.
     */
    private class EndDateSelect(private val click: EndDateClick): OnTimeSelectListener{
        override fun onTimeSelect(date: Date?, v: View?) {
            click.activity.findViewById<TextView>(R.id.tv_end_date).text=
                TimeUtils.date2String(date, "yyyy-MM-dd")
		}
		
	}

    /*------------------------------------------------------
     * 更换商品的相关处理
     */
    private object ChangeGoodsDismiss: DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    /*-----------------------------------------------------------------------------
     * 处理权限
     */

    private object RationaleDialog: Rationale<MutableList<String>> {
        /**
         * Shown when the permission library asks for a rationale; the dialog cannot be cancelled,
         * so the user must either resume or cancel the pending request through the executor.
         */
        override fun showRationale(
            context: Context,
            data: MutableList<String>,
            executor: RequestExecutor
        ) {
            val permissionsText=Permission.transformText(context, data)
            val message=context.getString(R.string.message_permission_rationale
                , TextUtils.join("\n",permissionsText))
            AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.resume,
                ExecuteClick(executor))
                .setNegativeButton(R.string.cancel,
                CancelClick(executor))
                .show()

        }
    }

    //重试
    private class ExecuteClick( val executor: RequestExecutor): DialogInterface.OnClickListener{
        /**
         * Resumes the request that was paused for the rationale.
         */
        override fun onClick(di: DialogInterface, which: Int) {
            executor.execute()
        }
    }

    //取消
    private class CancelClick(val executor: RequestExecutor): DialogInterface.OnClickListener{
        /**
         * Ends the paused request, which is then treated as denied.
         */
        override fun onClick(di: DialogInterface, which: Int) {
            executor.cancel()
        }
    }

    //权限被永久拒绝时，提示前往设置页面
    private class DeniedAction(val activity: EditGoodsActivity): Action<MutableList<String>>{
        /**
         * Acts only when a permission is marked as always denied; otherwise a denial passes
         * without any dialog.
         */
        override fun onAction(permissions: MutableList<String>) {
            if(AndPermission.hasAlwaysDeniedPermission(activity,permissions)){
                val permissionText=Permission.transformText(activity,permissions)
                val message=activity.getString(R.string.message_permission_rationale,TextUtils.join("\n",permissionText))
                AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(R.string.title_dialog)
                    .setMessage(message)
                    .setPositiveButton(R.string.resume,SettingClick(this))
                    .setNegativeButton(R.string.cancel,DialogDismiss)
                    .show()
            }

        }
    }

    private object DialogDismiss:DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }

    }

    private class SettingClick(private val action: DeniedAction): DialogInterface.OnClickListener{
        /**
         * Opens the app's system permission settings through the permission library; returning
         * from them goes to SettingComeback.
         */
        override fun onClick(di: DialogInterface, which: Int) {
            AndPermission.with(action.activity)
                .runtime()
                .setting()
                .onComeback(SettingComeback)
                .start()

        }
    }

    private object SettingComeback :Setting.Action{
        /**
         * Does nothing on return from settings, so the permissions are not checked again here.
         */
        override fun onAction() {

        }

    }

}
