/*
 * Converts a map of Play ProductDetails into UnionSku objects keyed the same way. One-time
 * products take their price from the one-time offer. Subscriptions pick a base plan among their
 * offers, take price and billing fields from its last pricing phase, and scan every offer for a
 * zero-price phase to mark a free trial. All price fields are written through setPrice, so they
 * always come from the same phase.
 */
package com.dalrevex.sdk.billing.utils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.dalrevex.sdk.bean.UnionSku;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns Google Play product details into the SDK's UnionSku.
 */
public class SkuUtils {

    /**
     * Maps every product to a UnionSku under the same id; a null entry is left out. price and
     * defaultPrice are the store's formatted price, localPrice the plain amount ("4.99"). For a
     * subscription the prices and billing fields come from the recurring phase of its base plan,
     * and freeBillingPeriod (offerType 1) from a free-trial phase when one is offered.
     */
    public static Map<String, UnionSku> skuDetails2UnionSku(Map<String, ProductDetails> detailsMap) {
        Map<String, UnionSku> skuMap = new HashMap<>();
        // A null map gives an empty map, never null, so callers can iterate without checks.
        if (detailsMap == null) {
            return skuMap;
        }
        for (Map.Entry<String, ProductDetails> entry : detailsMap.entrySet()) {
            ProductDetails details = entry.getValue();
            if (details != null) {
                skuMap.put(entry.getKey(), toUnionSku(details));
            }
        }
        return skuMap;
    }

    private static UnionSku toUnionSku(ProductDetails details) {
        UnionSku sku = new UnionSku();
        sku.setSku(details.getProductId());
        sku.setType(details.getProductType());
        ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
        // Also runs for subscriptions; if they have a one-time offer its price is overwritten
        // below once a recurring phase is found.
        if (oneTime != null) {
            setPrice(sku, oneTime.getFormattedPrice(), oneTime.getPriceAmountMicros(), oneTime.getPriceCurrencyCode());
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (BillingClient.ProductType.SUBS.equals(details.getProductType()) && offers != null && !offers.isEmpty()) {
            // Falls back to the first offer when no offer has a null offer id.
            ProductDetails.SubscriptionOfferDetails basePlan = offers.get(0);
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                // An offer without an offer id is taken as the base plan; if several have none,
                // the last one wins.
                if (offer.getOfferId() == null) {
                    basePlan = offer;
                }
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    // Any zero-price phase in any offer counts, and a later one overwrites an
                    // earlier billing period.
                    if (phase.getPriceAmountMicros() == 0) {
                        sku.setFreeBillingPeriod(phase.getBillingPeriod());
                        sku.setOfferType(1);
                    }
                }
            }
            List<ProductDetails.PricingPhase> phases = basePlan.getPricingPhases().getPricingPhaseList();
            if (!phases.isEmpty()) {
                // The last phase is taken as the recurring price, after any trial or intro phases,
                // e.g. phases [free P1W, 4.99 P1M] give 4.99 and P1M.
                ProductDetails.PricingPhase recurring = phases.get(phases.size() - 1);
                setPrice(sku, recurring.getFormattedPrice(), recurring.getPriceAmountMicros(), recurring.getPriceCurrencyCode());
                sku.setBillingPeriod(recurring.getBillingPeriod());
                sku.setBillingCycleCount(recurring.getBillingCycleCount());
                sku.setBillingRecurrenceMode(recurring.getRecurrenceMode());
                sku.setBillingFormattedPrice(recurring.getFormattedPrice());
            }
        }
        return sku;
    }

    private static void setPrice(UnionSku sku, String formattedPrice, long micros, String currency) {
        sku.setPrice(formattedPrice);
        sku.setDefaultPrice(formattedPrice);
        // Micros are scaled by 10^6 and trailing zeros stripped: 4990000 gives "4.99"; 10000000
        // gives 1E+1 after stripping, which toPlainString prints as "10".
        sku.setLocalPrice(BigDecimal.valueOf(micros, 6).stripTrailingZeros().toPlainString());
        sku.setPriceCurrencyCode(currency);
    }
}
