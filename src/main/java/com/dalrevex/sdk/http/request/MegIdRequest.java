/*
 * Body with one public int, msgId, which callers set directly before sending.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks for one message of the user centre.
 */
public class MegIdRequest extends UnionReqBody {
    public int msgId;
}
