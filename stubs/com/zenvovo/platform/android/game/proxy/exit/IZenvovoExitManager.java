/*
 * Stand-in for the Zenvovo game platform's plug-in interface (outside code, not served by any
 * registry): only the members this plug-in implements or calls.
 */
package com.zenvovo.platform.android.game.proxy.exit;

import android.app.Activity;

public interface IZenvovoExitManager {
    void exit(Activity activity, IZenvovoExitCallBack exitCallback);

    int GetExitUI(Activity activity);
}
