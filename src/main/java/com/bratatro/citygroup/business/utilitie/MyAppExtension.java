/*
 * Defines a Glide extension whose one option applies center-crop, a drawable shown on load
 * failure, and disk caching of every image size.
 */
package com.bratatro.citygroup.business.utilitie;

import android.annotation.SuppressLint;

import com.bumptech.glide.annotation.GlideExtension;
import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bratatro.citygroup.business.R;

@GlideExtension
public class MyAppExtension {

    private MyAppExtension() {}

    // 最简单的设定方式（没有任何复杂设定）
    @GlideOption
    @SuppressLint("CheckResult")
    public static void simpleOptions(RequestOptions options) {
        // The options object is changed in place, so the result of the chain is ignored, which is
        // why the CheckResult warning is suppressed.
        options.centerCrop()
                .error(R.drawable.image_load_failed)//设置错误图片
                .diskCacheStrategy(DiskCacheStrategy.ALL);//缓存全尺寸
    }
}
