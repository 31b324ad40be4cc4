/*
 * Stand-in for the Zenvovo game platform's plug-in interface (outside code, not served by any
 * registry): only the members this plug-in implements or calls.
 */
package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zenvovo.platform.android.game.proxy.init.IZenvovoInitCallBack;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoPayCallBack;
import com.zenvovo.platform.android.game.proxy.session.IZenvovoSessionCallBack;

public interface IZenvovoActivityStub {
    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle bundle);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void applicationInit(Activity activity, IZenvovoInitCallBack initCallback, IZenvovoSessionCallBack sessionCallback, IZenvovoPayCallBack payCallback);

    Object callFunction(Activity activity, String functionName, Object... params);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
