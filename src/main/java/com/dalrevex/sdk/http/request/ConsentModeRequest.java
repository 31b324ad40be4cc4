/*
 * Body holding every consent choice serialized into the single settings string.
 */
package com.dalrevex.sdk.http.request;

import com.dalrevex.sdk.common.utils.GsonUtils;

import java.util.List;

/**
 * The user's consent settings; the choices travel as one JSON array string.
 */
public class ConsentModeRequest extends UnionReqBody {
    private String settings;

    public ConsentModeRequest(List<ConsentModeItemRequest> items) {
        // Serialized at construction, so later changes to the list do not reach the body.
        this.settings = GsonUtils.toJson(items);
    }
}
