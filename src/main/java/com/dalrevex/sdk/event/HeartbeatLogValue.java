/*
 * Holds one heartbeat sample. LogManager.generateHeartbeatData fills a fresh instance through the
 * setters, then Gson turns it into a JSON object. The object's keys are the field names as written
 * (MANUFACTURER, phone_brand, heart_beat_frq and so on), plus whatever the LogValue superclass
 * holds. The class does no conversion or checking: each device and role value is stored exactly as
 * the caller passes it, as a String or an int. Fields left null are dropped from Gson's default
 * output, not sent as null; this includes the three diagnosis results when storage has none.
 */
package com.dalrevex.sdk.event;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.HttpDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;

import java.util.List;

/**
 * Extends LogValue, so the superclass's fields are serialized in the same JSON object as the
 * heartbeat-specific ones.
 */
public class HeartbeatLogValue extends LogValue {
    /**
     * Filled from the ADJUST_TOKEN meta-data entry by generateHeartbeatData.
     */
    private String adjustId;
    /**
     * Preset and never changed by LogManager, so each heartbeat built there reports "Android".
     */
    private String belong = "Android";
    private String reg_type;
    private String timezone;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String packageName;
    private String real_ratio;
    private String view_ratio;
    private String MANUFACTURER;
    private String phone_brand;//设备品牌
    private String net_type;//网络类型
    private String net_op; // 网络运营商
    private String cpu_model;//cpu型号
    private String cpu_core;//cpu内核
    private String cpu_hz;//cpu频率
    private String ram;
    private String last_open_phone_ts;
    private String is_harmony;
    /**
     * Defaults to "1", and generateHeartbeatData never sets it, so the value sent stays "1". The
     * real interval between sends is fixed by LogManager.heartbeatCycleTime.
     */
    private String heart_beat_frq = "1";
    private String sys_free_ram;
    private String app_use_ram;
    private String appVersionCode;
    private String env;

    /**
     * Primitive ints are always serialized, so battery and vip_level go out as 0 when never set.
     * The String fields, by contrast, vanish when null.
     */
    private int battery;
    /**
     * The default of 1 only lasts if nobody calls setR_level. generateHeartbeatData always
     * overwrites it, with 0 when no role is set.
     */
    private int r_level = 1;//当前角色等级
    private int vip_level;//vip等级

    /**
     * Diagnosis snapshots read from NetDiagStorage. Each stays null, and so absent from the JSON,
     * when storage holds no result of that type.
     */
    private PingDiagResult ping;
    private TcpDiagResult tcp;
    private HttpDiagResult http;

    /**
     * Serialized under "action_list" as an array of number arrays, e.g. [[1,2],[3]].
     * generateHeartbeatData never sets it, so it is left out of the heartbeats built there.
     */
    @SerializedName("action_list")
    private List<List<Number>> actionList;

    /**
     * The context is only passed on to LogValue; this class keeps no reference of its own.
     */
    public HeartbeatLogValue(Context context) {
        super(context);
    }

    public String getAdjustId() {
        return adjustId;
    }

    public void setAdjustId(String adjustId) {
        this.adjustId = adjustId;
    }

    public List<List<Number>> getActionList() {
        return actionList;
    }

    public String getReg_type() {
        return reg_type;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getReal_ratio() {
        return real_ratio;
    }

    public String getView_ratio() {
        return view_ratio;
    }

    public String getMANUFACTURER() {
        return MANUFACTURER;
    }

    public String getPhone_brand() {
        return phone_brand;
    }

    public String getNet_type() {
        return net_type;
    }

    public String getCpu_model() {
        return cpu_model;
    }

    public String getCpu_core() {
        return cpu_core;
    }

    public String getCpu_hz() {
        return cpu_hz;
    }

    public String getRam() {
        return ram;
    }

    public String getLast_open_phone_ts() {
        return last_open_phone_ts;
    }

    public String getIs_harmony() {
        return is_harmony;
    }

    public String getHeart_beat_frq() {
        return heart_beat_frq;
    }

    public String getBelong() {
        return belong;
    }

    public int getR_level() {
        return r_level;
    }

    public int getVip_level() {
        return vip_level;
    }

    public String getSys_free_ram() {
        return sys_free_ram;
    }

    public String getNet_op() {
        return net_op;
    }

    public String getApp_use_ram() {
        return app_use_ram;
    }

    public int getBattery() {
        return battery;
    }

    public PingDiagResult getPing() {
        return ping;
    }

    public TcpDiagResult getTcp() {
        return tcp;
    }

    public HttpDiagResult getHttp() {
        return http;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getEnv() {
        return env;
    }

    public void setReg_type(String reg_type) {
        this.reg_type = reg_type;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setReal_ratio(String real_ratio) {
        this.real_ratio = real_ratio;
    }

    public void setView_ratio(String view_ratio) {
        this.view_ratio = view_ratio;
    }

    public void setMANUFACTURER(String MANUFACTURER) {
        this.MANUFACTURER = MANUFACTURER;
    }

    public void setPhone_brand(String phone_brand) {
        this.phone_brand = phone_brand;
    }

    public void setNet_type(String net_type) {
        this.net_type = net_type;
    }

    public void setCpu_model(String cpu_model) {
        this.cpu_model = cpu_model;
    }

    public void setCpu_core(String cpu_core) {
        this.cpu_core = cpu_core;
    }

    public void setCpu_hz(String cpu_hz) {
        this.cpu_hz = cpu_hz;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public void setLast_open_phone_ts(String last_open_phone_ts) {
        this.last_open_phone_ts = last_open_phone_ts;
    }

    public void setIs_harmony(String is_harmony) {
        this.is_harmony = is_harmony;
    }

    public void setHeart_beat_frq(String heart_beat_frq) {
        this.heart_beat_frq = heart_beat_frq;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public void setR_level(int r_level) {
        this.r_level = r_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public void setSys_free_ram(String sys_free_ram) {
        this.sys_free_ram = sys_free_ram;
    }

    public void setNet_op(String net_op) {
        this.net_op = net_op;
    }

    public void setApp_use_ram(String app_use_ram) {
        this.app_use_ram = app_use_ram;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setActionList(List<List<Number>> actionList) {
        this.actionList = actionList;
    }

    public void setPing(PingDiagResult ping) {
        this.ping = ping;
    }

    public void setTcp(TcpDiagResult tcp) {
        this.tcp = tcp;
    }

    public void setHttp(HttpDiagResult http) {
        this.http = http;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    /**
     * Lists only the scalar fields. Ping, tcp, http and actionList are not included, so a printed
     * value does not show diagnosis data or actions that Gson would send.
     */
    @Override
    public String toString() {
        return "HeartbeatLogValue{" +
                "adjustId='" + adjustId + '\'' +
                ", reg_type='" + reg_type + '\'' +
                ", belong='" + belong + '\'' +
                ", timezone='" + timezone + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", real_ratio='" + real_ratio + '\'' +
                ", view_ratio='" + view_ratio + '\'' +
                ", MANUFACTURER='" + MANUFACTURER + '\'' +
                ", phone_brand='" + phone_brand + '\'' +
                ", net_type='" + net_type + '\'' +
                ", net_op='" + net_op + '\'' +
                ", cpu_model='" + cpu_model + '\'' +
                ", cpu_core='" + cpu_core + '\'' +
                ", cpu_hz='" + cpu_hz + '\'' +
                ", ram='" + ram + '\'' +
                ", last_open_phone_ts='" + last_open_phone_ts + '\'' +
                ", is_harmony='" + is_harmony + '\'' +
                ", heart_beat_frq='" + heart_beat_frq + '\'' +
                ", sys_free_ram='" + sys_free_ram + '\'' +
                ", app_use_ram='" + app_use_ram + '\'' +
                ", appVersionCode='" + appVersionCode + '\'' +
                ", env='" + env + '\'' +
                ", battery=" + battery +
                ", r_level=" + r_level +
                ", vip_level=" + vip_level +
                '}';
    }
}
