package com.bratatro.citygroup.business.utilitie

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide配置管理
 *
 */
@GlideModule
@Suppress("unused")
class MyGlideAppModule : AppGlideModule() {

}
