// Stand-in for Play Billing's com.android.billingclient.api.Purchase (Java getters, so Kotlin can
// use both property and call syntax). The stand-ins never create one; only tests do.
package com.android.billingclient.api;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;
    private final String originalJson;
    private final String signature;

    /**
     * Values are taken directly here, whereas Play Billing parses them from the purchase JSON.
     */
    Purchase(String orderId, String purchaseToken, int purchaseState, String obfuscatedAccountId,
             String originalJson, String signature) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always empty here, whereas Play Billing reads it from the purchase JSON.
     */
    public String getDeveloperPayload() {
        return "";
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
