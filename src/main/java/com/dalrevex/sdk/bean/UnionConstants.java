/*
 * String constants shared across the SDK: cache keys, login-type values and the reserved event
 * names.
 */
package com.dalrevex.sdk.bean;

import java.util.Arrays;
import java.util.List;

public class UnionConstants {
    public static final String CACHE_KEY_LATEST_LOGIN_TYPE = "union_latest_login_type";
    public static final String CACHE_KEY_FIRST_OPEN_DATE = "union_first_open_date";
    public static final String CACHE_KEY_OPENED_TIMES = "union_opened_times";
    public static final String CACHE_KEY_LAST_OPEN_DATE = "union_last_open_date";
    public static final String CACHE_KEY_HEARTBEAT_RUN_TIMES = "union_heartbeat_run_times";

    /**
     * Login types are plain lowercase strings compared by value, so any stored value must match
     * one of these exactly.
     */
    public static final String LOGIN_TYPE_VISITOR = "visitor";
    public static final String LOGIN_TYPE_ACCOUNT = "account";
    public static final String LOGIN_TYPE_GID = "gid";
    /**
     * The same value signInWithThird stores for a Play Games login.
     */
    public static final String LOGIN_TYPE_PGS = "pgs";
    public static final String LOGIN_TYPE_HUAWEI = "huawei";
    public static final String LOGIN_TYPE_HONOR = "honor";
    public static final String LOGIN_TYPE_YUAN_YOU = "yuanyou";
    public static final String LOGIN_TYPE_LEI_DIAN = "leidian";

    /**
     * The SDK's own event names; a game cannot log these itself.
     */
    public static final List<String> SDK_EVENT_LIST = Arrays.asList(
            "sdk_init_status",
            "sdk_login_start", "sdk_login_success", "sdk_login_error", "sdk_login_failure",
            "sdk_purchase_call", "sdk_purchase_create_order", "sdk_purchase_open_activity",
            "sdk_track_role",
            "sdk_pid_call_pid", "sdk_pid_click_pid", "sdk_pid_error_pid", "sdk_pid_show_pid");
}
