// Stand-in for the billing library, which is not served here; written from FlashActivityIAP's calls only.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
