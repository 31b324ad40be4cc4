/*
 * Handles an exit request by posting exitCallback.onGameExit to the activity's UI thread, so the
 * game is notified on that thread. GetExitUI returns 0 for any activity.
 */
package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;

import com.zenvovo.platform.android.game.proxy.exit.IZenvovoExitCallBack;
import com.zenvovo.platform.android.game.proxy.exit.IZenvovoExitManager;

public class ZenvovoExitManagerImpl implements IZenvovoExitManager
{
    private static ZenvovoExitManagerImpl instance = null;

    public static ZenvovoExitManagerImpl getInstance()
    {
        if (instance == null)
        {
            synchronized (ZenvovoExitManagerImpl.class)
            {
                if (instance == null)
                {
                    instance = new ZenvovoExitManagerImpl();
                }
            }
        }
        return instance;
    }

    public ZenvovoExitManagerImpl()
    {

    }

    @Override
    public void exit(final Activity activity, final IZenvovoExitCallBack exitCallback)
    {
    	
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A null exitCallback throws here on the UI thread, not in the exit call.
				exitCallback.onGameExit();
			}
		});
    }

    @Override
    public int GetExitUI(Activity activity) {
    	return 0;
    }
}
