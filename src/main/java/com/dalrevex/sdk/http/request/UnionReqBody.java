package com.dalrevex.sdk.http.request;

/**
 * Base of every request body. Bodies are sent as flat JSON objects (POST) or query strings (GET),
 * so subclasses hold only primitive and String fields.
 */
public class UnionReqBody {
}
