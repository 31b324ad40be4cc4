package com.dalrevex.sdk.http.service;

/**
 * Marker of the SDK's Retrofit services; RetrofitUtils and VolleyUtils cache one client per
 * service class.
 */
public interface UnionService {
}
