/*
 * Hosts the main screen: three cached fragments are shown in a ViewPager whose page is kept in
 * sync with a tab RadioGroup in both directions, using page indexes 0, 1 and 2 for the home, goods
 * manager and mine tabs. When the actions are set up, it also asks the server for a newer app
 * version and turns the reply into an update dialog bean.
 */
package com.bratatro.citygroup.business.ui

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager

import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.base.BaseLazyFragment
import com.bratatro.citygroup.business.utilitie.Callback
import com.bratatro.citygroup.business.utilitie.UpdateAppHttpUtil
import com.bratatro.citygroup.business.utilitie.updateApp
import com.bratatro.citygroup.business.data.model.CheckUpdate
import com.github.carecluse.superutil.AppUtils
import com.github.carecluse.superutil.JsonUtils
import com.vector.update_app.UpdateAppBean
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    /** 3个fragment */
    private val fragments by lazy {
        // The list order fixes the page index that both the page-to-tab and tab-to-page mappings
        // below rely on.
        arrayListOf<BaseLazyFragment>(HomePagerFragment(), ManagerGoodsFragment(), UserCenterFragment())
    }

    override fun init() {
        setContentView(R.layout.activity_main)
        super.init()
    }

    override fun initAction() {
        // viewPager 初始化
        vp_main.adapter = MainAdapter(supportFragmentManager)

        // viewPager滑动
        vp_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Selecting page 1 checks the goods tab and page 2 the mine tab; any other
                // position falls back to the home tab.
                rg_home_tab.check(when (position) {
                    1 -> R.id.rb_goods_manager
                    2 -> R.id.rb_mine
                    else -> R.id.rb_home_pager
                })
            }
        })

        // 切换page
        rg_home_tab.setOnCheckedChangeListener { _, checkedId ->
            vp_main.currentItem = when (checkedId) {
                // This is the inverse of the page-to-tab mapping; any unrecognised checked id
                // shows page 0.
                R.id.rb_goods_manager -> 1
                R.id.rb_mine -> 2
                else -> 0
            }
        }

        // 版本更新检查
        checkUpdate()
    }

    /** 检查版本更新 */
    private fun checkUpdate() {
        val update = updateApp("common/checkUpdate", UpdateAppHttpUtil()) {
            // Sends the fixed appType value together with the installed version name, so the
            // server can compare versions.
            setParams(hashMapOf<String, String>("appType" to "12", "appVersion" to AppUtils.getAppVersionName(this@MainActivity)))
            setThemeColor(ContextCompat.getColor(this@MainActivity, R.color.orange))
        }

        update.checkNewApp(Callback().apply {
            parseJson {
                JsonUtils.parseObject(it, CheckUpdate::class.java).run {
                    UpdateAppBean()
                        .setUpdate(when (appLevel) {
                            // An appLevel of 0 or 1 reports an update; for example, 1 also sets
                            // the constraint flag below, while 2 reports "No".
                            0, 1 -> "Yes"
                            else -> "No"
                        })
                        .setNewVersion(appVersion)//新版本号
                        .setApkFileUrl(appUrl)// 下载地址
                        .setUpdateLog(updateDescription)//更新日志
                        .setConstraint(appLevel == 1) // 强制更新
                }
            }
        })
    }

    /** viewpager适配器 */
    private inner class MainAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Returns the same cached instance for each position rather than creating a new
            // fragment on every call.
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}
