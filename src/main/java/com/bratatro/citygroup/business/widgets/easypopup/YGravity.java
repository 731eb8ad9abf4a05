/*
 * Source-retained annotation whose int constants, 0 to 4, name vertical placement options; it is
 * not kept at runtime.
 */
package com.bratatro.citygroup.business.widgets.easypopup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface YGravity {

    int CENTER = 0;

    int ABOVE = 1;

    int BELOW = 2;

    int ALIGN_TOP = 3;

    int ALIGN_BOTTOM = 4;
}
