// Stand-in for an app-store billing service. No store is reached: every purchase answers unpaid,
// on the main looper, unless a test has called setPaidForTest(true). Nothing in the app calls
// setPaidForTest.
package com.android.billingstub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingService {

    public interface Listener {
        void onResult(boolean paid);
    }

    private static boolean paid;

    /** For tests only: makes the following purchases answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public static void purchase(Activity activity, String sku, final Listener listener) {
        final boolean result = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }
}
