package com.dalrevex.sdk.bean;

import java.util.HashMap;

/**
 * Parameters of a game event, parsed from the JSON object the game sends.
 */
public class UnionEventParams extends HashMap<String, Object> {
}
