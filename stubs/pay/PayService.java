// Stand-in for the payment provider's client SDK (no payment provider can be reached here).
// It never takes a payment: every order answers UNPAID, unless a test's own call to
// setPaidForTest(true) makes it answer paid. Nothing in the app calls that setter.
package pay;

import android.content.Context;

public final class PayService {

    public interface PayCallback {
        void onPaid(String orderNo);

        void onUnpaid();
    }

    private static boolean paidForTest;

    /** Only tests call this. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Asks the provider to pay for the product; the answer comes back through the callback. */
    public static void pay(Context context, String productKey, PayCallback callback) {
        if (paidForTest) {
            callback.onPaid("TEST" + System.currentTimeMillis());
        } else {
            callback.onUnpaid();
        }
    }
}
