// Stand-in for the com.github.carecluse.superutil utility library's entry point: holds the
// Application that the library's Context-free static helpers work with.
package com.github.carecluse.superutil;

import android.app.Application;

public final class SuperUtil {

    private static Application app;

    private SuperUtil() {
    }

    /** Call once from Application.onCreate before any other helper of this package. */
    public static void init(Application application) {
        app = application;
    }

    static Application getApp() {
        if (app == null) {
            throw new IllegalStateException("SuperUtil.init(Application) has not been called");
        }
        return app;
    }
}
