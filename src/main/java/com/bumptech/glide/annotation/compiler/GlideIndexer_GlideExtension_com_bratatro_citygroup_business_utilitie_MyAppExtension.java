package com.bumptech.glide.annotation.compiler;

/**
 * A generated {@link com.bumptech.glide.annotation.compiler.Index} annotation to track which
 * {@link com.bumptech.glide.annotation.GlideExtension}s are present during compilation and therefore available during
 * execution.
 */
@Index(
    extensions =
        "com.bratatro.citygroup.business.utilitie.MyAppExtension"
)
@SuppressWarnings({"rawtypes", "unchecked"})
public class GlideIndexer_GlideExtension_com_bratatro_citygroup_business_utilitie_MyAppExtension {}
