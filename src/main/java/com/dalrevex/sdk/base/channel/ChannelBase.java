/*
 * Base for optional channel integrations: a channel counts as enabled once Clazz.isDependency
 * accepts the class named by clazzName(), and enableDoing runs a callback only then.
 */
package com.dalrevex.sdk.base.channel;

import android.content.Context;

import com.dalrevex.sdk.base.plugin.EnableDoing;
import com.dalrevex.sdk.common.utils.Clazz;

public abstract class ChannelBase implements ChannelFunction {

    protected boolean isEnable = false;

    public ChannelBase(Context context) {
        enable(context);
    }

    /*获取渠道SDK类名*/
    abstract String clazzName();

    public boolean enable(Context context) {
        if (!isEnable) {
            // A true result is cached and never rechecked; while false, every call checks again.
            isEnable = Clazz.isDependency(clazzName());
        }

        return isEnable;
    }


    protected void enableDoing(Context context, EnableDoing enableDoing) {
        if (enable(context)) {
            enableDoing.doing();
        }
    }

}
