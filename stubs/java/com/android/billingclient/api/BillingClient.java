// Stand-in for Play Billing's com.android.billingclient.api.BillingClient. There is no store on
// this machine: it connects at once, prices come from PlayStore's catalogue file, a purchase flow
// answers unpaid (BILLING_UNAVAILABLE) and no purchase is ever granted. Answers are given directly
// on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * The context is ignored here; Play Billing uses it to reach the store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(BillingClientStateListener l) {
        ready = true;
        l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        BillingResult r = PlayStore.lookUp(params.skus, found);
        l.onSkuDetailsResponse(r, found);
    }

    /**
     * Returns BILLING_UNAVAILABLE unless a test's pay hook answers, whereas Play Billing returns
     * OK once its purchase screen opens and reports the outcome to the listener afterwards.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        PlayStore.PayHook hook = PlayStore.payHook;
        Purchase paid = hook == null ? null : hook.pay(params);
        BillingResult r;
        List<Purchase> list = null;
        if (paid == null) {
            r = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "no store on this machine: not paid");
        } else {
            PlayStore.held.add(paid);
            r = new BillingResult(BillingResponseCode.OK, "");
            list = new ArrayList<>(Collections.singletonList(paid));
        }
        if (listener != null) listener.onPurchasesUpdated(r, list);
        return r;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean known = PlayStore.consume(params.token);
        l.onConsumeResponse(known ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token"), params.token);
    }

    /**
     * Lists every held purchase whatever the product type, while Play Billing lists only that
     * type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(PlayStore.held));
    }
}
