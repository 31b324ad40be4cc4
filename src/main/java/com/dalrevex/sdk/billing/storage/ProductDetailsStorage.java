/*
 * Keeps a process-wide static map from product ID to Google Play Billing ProductDetails. Every
 * lookup reads this one shared map: which requested IDs have no entry yet, the whole map, a subset
 * for given IDs, or a snapshot of all IDs.
 */
package com.dalrevex.sdk.billing.storage;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailsStorage {

    private static final Map<String, ProductDetails> detailsMap = new HashMap<>();

    /**
     * 获取尚未存储详情的 productId 列表
     */
    public static List<String> getDetailsIsNullProductIdList(List<String> productIdList) {
        List<String> newProductIdList = new ArrayList<>();
        for (String productId : productIdList) {
            // Only key presence is checked, so an ID mapped to null counts as stored: with map {a:
            // details, b: null} and input [a, b, c] the result is [c].
            if (!detailsMap.keySet().contains(productId)) {
                newProductIdList.add(productId);
            }
        }
        return newProductIdList;
    }

    /**
     * 获取 ProductDetails 列表
     */
    public static Map<String, ProductDetails> getDetailsMap() {
        // Returns the live map, not a copy, so a caller's changes affect every later lookup.
        return detailsMap;
    }

    /**
     * 获取部分支付项商品详细 ProductDetails 信息
     *
     * @param productIdList 要获取的商品 ID 列表
     * @return ProductDetails MAP
     */
    public static Map<String, ProductDetails> getDetailsMap(List<String> productIdList) {
        Map<String, ProductDetails> newDetailsMap = new HashMap<>();
        for (Map.Entry<String, ProductDetails> item : detailsMap.entrySet()) {
            if (productIdList.contains(item.getKey())) {
                newDetailsMap.put(item.getKey(), item.getValue());
            }
        }
        return newDetailsMap;
    }

    /**
     * 获取 Product Item 的商品 ID 列表
     *
     * @return 商品 ID 的 List 列表
     */
    public static List<String> getProductIdList() {
        return new ArrayList<>(detailsMap.keySet());
    }

    private static void putProduct(String productId) {
        detailsMap.put(productId, null);
    }

}
