/*
 * Gives every plugin a latched enabled flag: enable() asks Clazz.isDependency about the subclass's
 * clazzName() until it first answers true, and enableDoing runs an action only while enable()
 * returns true.
 */
package com.dalrevex.sdk.base.plugin;

import android.content.Context;

import com.dalrevex.sdk.common.utils.Clazz;

public abstract class PluginBase implements PluginFunction {

    protected boolean isEnable = false;

    public PluginBase(Context context) {
        enable(context);
    }

    abstract String clazzName();

    public boolean enable(Context context) {
        if (!isEnable) {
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
