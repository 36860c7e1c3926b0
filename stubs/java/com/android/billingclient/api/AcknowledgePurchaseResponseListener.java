// Stand-in for Play Billing's com.android.billingclient.api.AcknowledgePurchaseResponseListener (Java interface: platform-typed parameters).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
