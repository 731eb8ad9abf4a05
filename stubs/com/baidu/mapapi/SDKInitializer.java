// Stand-in for the Baidu map SDK's SDKInitializer. The stand-in map has no engine or key to set up,
// so there is nothing to do; the map, search and location stand-ins work without it.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
