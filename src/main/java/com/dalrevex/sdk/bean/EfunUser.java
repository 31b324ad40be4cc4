/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.dalrevex.sdk.bean;

public class EfunUser {
}
