/*
 * Sits in the billing package to reach BillingClient's package-private paid flag and owned list,
 * which are static and would otherwise carry over between tests.
 */
package com.android.billingclient.api;

/**
 * Test code alone sets the billing stand-in to paid, or puts an earlier purchase in its history.
 */
public class PaidBilling {

    public static void pay() {
        BillingClient.paid = true;
    }

    public static void own(String sku) {
        BillingClient.owned.add(new Purchase(sku, "earlier"));
    }

    public static int owned() {
        return BillingClient.owned.size();
    }

    public static void reset() {
        BillingClient.paid = false;
        BillingClient.owned.clear();
    }
}
