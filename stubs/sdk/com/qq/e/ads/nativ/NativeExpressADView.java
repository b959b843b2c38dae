// Stand-in for the GDT ad SDK's native express ad view. The loader stand-in never makes one.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    private final BoundData boundData = new BoundData();

    public NativeExpressADView(Context context) {
        super(context);
    }

    public BoundData getBoundData() {
        return boundData;
    }

    /**
     * The listener is dropped in this stub, so no video callback ever comes, while the GDT SDK's
     * view keeps it and reports video events to it.
     */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    /** The data behind the view; pattern type 2 is a video ad, this stand-in has none. */
    public static class BoundData {
        public int getAdPatternType() {
            return 0;
        }
    }
}
