// Stand-in for a Baidu map icon: it names the drawable resource; no bitmap is decoded.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** Stand-in only: the drawable resource this icon shows. */
    public int getResId() {
        return resId;
    }

    public void recycle() {
        // no bitmap is held
    }
}
