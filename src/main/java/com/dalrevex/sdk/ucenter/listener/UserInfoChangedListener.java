/*
 * Callback interface handing over the updated UnionUserInfo.
 */
package com.dalrevex.sdk.ucenter.listener;

import com.dalrevex.sdk.bean.UnionUserInfo;

/**
 * Told when the current user's nickname or avatar changed.
 */
public interface UserInfoChangedListener {
    void changed(UnionUserInfo userInfo);
}
