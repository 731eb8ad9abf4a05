/*
 * Adds simpleOptions as a Glide option in the generated request API.
 */
package com.bratatro.citygroup.business.utilitie;

import android.annotation.SuppressLint;

import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bratatro.citygroup.business.R;

public class MyGlideAppExtension {

    private MyGlideAppExtension() {
    }

    @SuppressLint("CheckResult")
    @GlideOption
    public static void simpleOptions(RequestOptions options) {
        // Changes options in place, so the chained results are ignored; ALL caches both source and
        // transformed images on disk.
        options.centerCrop()
                .error(R.drawable.image_load_failed).placeholder(R.drawable.image_placeholder).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
