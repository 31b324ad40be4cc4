/*
 * Paging body with public fields; both stay 0 until the caller sets them.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks for one page of a list.
 */
public class PageRequest extends UnionReqBody {
    public int page;
    public int pageSize;
}
