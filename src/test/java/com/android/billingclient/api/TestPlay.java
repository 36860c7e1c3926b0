package com.android.billingclient.api;

import java.util.List;

/** Test-only use of the Play stand-in's seams: purchases that are paid, as a buyer's store would make them. */
public final class TestPlay {
    private static int serial;

    private TestPlay() {}

    /** Every later purchase flow is paid. */
    public static void pay() {
        PlayStore.payHook = params -> paid(params.obfuscatedAccountId, params.skuDetails.getSku());
    }

    /** The store holds a paid purchase, not yet consumed, for the platform order. */
    public static void hold(String order, String product) {
        PlayStore.held.add(paid(order, product));
    }

    public static List<Purchase> held() {
        return PlayStore.held;
    }

    private static Purchase paid(String order, String product) {
        String id = "GPA.test-" + (++serial);
        return new Purchase(id, "token-" + id, Purchase.PurchaseState.PURCHASED, order,
                "{\"orderId\":\"" + id + "\",\"productId\":\"" + product + "\"}", "signature");
    }
}
