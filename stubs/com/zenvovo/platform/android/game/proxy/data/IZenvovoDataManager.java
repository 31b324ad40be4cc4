/*
 * Stand-in for the Zenvovo game platform's plug-in interface (outside code, not served by any
 * registry): only the members this plug-in implements or calls.
 */
package com.zenvovo.platform.android.game.proxy.data;

import android.app.Activity;

public interface IZenvovoDataManager {
    void setDatas(Activity activity, ZenvovoDataTypes dataType, ParamsContainer data);
}
