/*
 * Keeps one shared JSONObject that setLoginJson replaces and getLoginJson hands back; getInstance
 * creates the single instance on first use, checking a second time under the class lock. Until
 * something is set, the value is an empty JSONObject.
 */
package com.zenvovo.platform.android.game.proxy;

import org.json.JSONObject;

/**
 * Holds the role of the last login/role event, as the platform reads it back.
 */
public class ZenvovoCustomManagerImpl
{
    private static ZenvovoCustomManagerImpl instance = null;

    private JSONObject loginJson = new JSONObject();

    public static ZenvovoCustomManagerImpl getInstance()
    {
        if (instance == null)
        {
            synchronized (ZenvovoCustomManagerImpl.class)
            {
                if (instance == null)
                {
                    instance = new ZenvovoCustomManagerImpl();
                }
            }
        }
        return instance;
    }

    public void setLoginJson(JSONObject loginJson)
    {
        this.loginJson = loginJson;
    }

    public JSONObject getLoginJson()
    {
        return loginJson;
    }
}
