/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.dalrevex.sdk.common.interfaces;

public interface UnionListener {
}
