/*
 * Source-retained annotation whose int constants, 0 to 4, name horizontal placement options; it is
 * not kept at runtime.
 */
package com.bratatro.citygroup.business.widgets.easypopup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface XGravity {

    int CENTER = 0;

    int LEFT = 1;

    int RIGHT = 2;

    int ALIGN_LEFT = 3;

    int ALIGN_RIGHT = 4;

}
