/*
 * Declares an empty public type with no fields or methods, so an instance of it carries no data.
 */
package com.dalrevex.sdk.bean;

public class UnionCountry {
}
