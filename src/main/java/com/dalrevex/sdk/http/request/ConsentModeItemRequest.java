/*
 * One consent entry whose public fields Gson reads when ConsentModeRequest turns a list of these
 * into a JSON string.
 */
package com.dalrevex.sdk.http.request;

/**
 * One consent choice: its type and value (2 granted, 1 denied).
 */
public class ConsentModeItemRequest extends UnionReqBody {
    public String type;
    public int value;

    public ConsentModeItemRequest(String type, int value) {
        this.type = type;
        this.value = value;
    }
}
