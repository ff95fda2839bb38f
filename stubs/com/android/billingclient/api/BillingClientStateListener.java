// Stand-in for the billing library, which is not served here; written from FlashActivityIAP's calls only.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
