package com.dalrevex.sdk.bean;

/**
 * Payload of a result that carries no data.
 */
public class None {
}
