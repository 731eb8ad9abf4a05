// Stand-in for Matisse 0.5's CaptureStrategy: where camera captures would be stored (public storage
// or not, FileProvider authority). The stand-in picker offers no capture, so it only holds them.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
