/*
 * Extends LogValue with install data collected once, in the constructor. If the package lookup
 * throws, the stack trace is printed and both times stay 0, while packageName and both ids are
 * still filled. The ids are stored exactly as Device.get returns them.
 */
package com.dalrevex.sdk.base.log;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.event.LogValue;

/**
 * Install log: the common log values plus the package's install and update times (epoch ms) and
 * the advertising ids the consent allows.
 */
public class InstallLog extends LogValue {
    private String packageName;
    private long installTime;
    private long updateTime;
    private String advertisingId;
    private String appSetId;

    public InstallLog(Context context) {
        super(context);
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            installTime = info.firstInstallTime;
            updateTime = info.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        advertisingId = Device.get(Device.Info.ADVERTISING_ID);
        appSetId = Device.get(Device.Info.APP_SET_ID);
    }
}
