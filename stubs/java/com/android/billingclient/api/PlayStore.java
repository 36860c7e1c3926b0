// Stand-in for the Play Store itself (package-private, used by the BillingClient stand-in): a
// product catalogue read from a plain file, and the purchases the store holds. It never grants a
// purchase on its own; only a test may, through the payHook seam or by adding to `held`.
package com.android.billingclient.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class PlayStore {
    /** Test seam: answers a purchase flow with a paid Purchase, or null for unpaid. */
    interface PayHook {
        Purchase pay(BillingFlowParams params);
    }

    /** Null by default; only a test may set it (never anything in stubs/ or src/main). */
    static PayHook payHook;

    /** Unconsumed purchases the store holds: none unless a test adds them. */
    static final List<Purchase> held = new CopyOnWriteArrayList<>();

    /** Catalogue lines: id TAB title TAB price-text TAB price-micros TAB currency; '#' starts a comment. */
    static BillingResult lookUp(List<String> ids, List<SkuDetails> out) {
        String path = System.getProperty("stubs.play.catalogue", "stubs/play-catalogue.txt");
        Map<String, SkuDetails> all = new HashMap<>();
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 5) continue;
                all.put(f[0], new SkuDetails(f[0], f[1], f[2], Long.parseLong(f[3].trim()), f[4].trim()));
            }
        } catch (IOException | NumberFormatException e) {
            return new BillingResult(BillingClient.BillingResponseCode.ERROR, "catalogue unreadable: " + path);
        }
        if (ids != null) {
            for (String id : ids) {
                SkuDetails d = all.get(id);
                if (d != null && !out.contains(d)) out.add(d);
            }
        }
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    static boolean consume(String token) {
        for (Purchase p : held) {
            if (p.getPurchaseToken().equals(token)) return held.remove(p);
        }
        return false;
    }
}
