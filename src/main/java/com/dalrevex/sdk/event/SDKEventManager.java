/*
 * Bridges to an optional event-tracking class that is reached only by reflection, so this SDK
 * works whether or not that class is on the classpath. newTrackEventEnable asks Clazz whether it
 * is present. init and pollTask each look up a method by name and call it. Any failure, from a
 * missing class to an exception inside the call, is printed and swallowed.
 */
package com.dalrevex.sdk.event;

import android.app.Activity;
import android.content.Context;

import com.dalrevex.sdk.common.utils.Clazz;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;

public class SDKEventManager {

    @Retention(RetentionPolicy.SOURCE)
    private @interface UnionClass {
        String UNION_EVENT = "com.dalrevex.sdk.event.UnionEvent";
    }

    private static SDKEventManager INSTANCE;

    public static SDKEventManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKEventManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKEventManager();
                }
            }
        }
        return INSTANCE;
    }

    private SDKEventManager() {
    }


    /**
     * 是否使用新sdk打点工具
     */
    public boolean newTrackEventEnable() {
        return Clazz.isDependency(UnionClass.UNION_EVENT);
    }

    /**
     * 执行init操作
     */
    public void init(final Activity activity) {

        try {
            Class<?> unionEvent = Class.forName(UnionClass.UNION_EVENT);
            Method method = unionEvent.getMethod("init", Activity.class);
            // The Class object is passed as the receiver; Method.invoke ignores the receiver for a
            // static method.
            method.invoke(unionEvent, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 启动执行task 轮询
     *
     * @param context
     * @param serverId
     * @param roleId
     */
    public void pollTask(Context context, String serverId, String roleId) {

        // Repeats the same lookup as init on every call; nothing is cached.
        try {
            Class<?> unionEvent = Class.forName(UnionClass.UNION_EVENT);
            Method method = unionEvent.getMethod("startPoll", Context.class, String.class, String.class);
            method.invoke(unionEvent, context, serverId, roleId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
