/*
 * Stand-in for the Zenvovo game platform's plug-in interface (outside code, not served by any
 * registry): only the members this plug-in implements or calls.
 */
package com.zenvovo.platform.android.game.proxy.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The key/value data the platform hands with a data event; an absent key reads as null.
 */
public class ParamsContainer {
    private final Map<String, String> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }
}
