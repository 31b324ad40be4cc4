/*
 * Stand-in for the Zenvovo game platform's plug-in interface (outside code, not served by any
 * registry): only the members this plug-in implements or calls.
 */
package com.zenvovo.platform.android.game.proxy.data;

public enum ZenvovoDataTypes {
    DATA_CREATE_ROLE,
    DATA_ROLE_LEVELUP,
    DATA_SERVER_ROLE_INFO
}
