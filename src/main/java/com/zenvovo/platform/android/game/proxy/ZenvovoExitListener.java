package com.zenvovo.platform.android.game.proxy;

import com.efun.gameexit.callback.EfunGameExitListener;
import com.zenvovo.platform.android.game.proxy.exit.IZenvovoExitCallBack;

/**
 * Maps the exit dialog's choice to IZenvovoExitCallBack. Only EXIT triggers onGameExit. Every
 * other choice does nothing.
 */
class ZenvovoExitListener implements EfunGameExitListener
{

    private final IZenvovoExitCallBack exitCallback;

    ZenvovoExitListener(IZenvovoExitCallBack exitCallback)
    {
        this.exitCallback = exitCallback;
    }

    @Override
    public void onSelect(EfunGameExitType type) {
        switch (type) {
			case EXIT:
				exitCallback.onGameExit();
				break;
			default:
				break;
		}
    }
}
