/*
 * Stand-in for the Efun game-exit dialog's listener (outside code, not served by any registry):
 * only the member and choice the plug-in uses.
 */
package com.efun.gameexit.callback;

public interface EfunGameExitListener {
    enum EfunGameExitType {
        EXIT
    }

    void onSelect(EfunGameExitType type);
}
