/*
 * Carries the fields of an order-creation request as plain strings that callers fill through
 * setters and read back through getters, with Gson annotations fixing the JSON key of two fields.
 * One field cannot be set from outside: the constructor fills it with a small JSON object holding
 * the device's AAID value, so every new instance already carries it.
 */
package com.dalrevex.sdk.http.request;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dalrevex.sdk.common.utils.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrder extends UnionReqBody {
    private String amount;
    private String cpOrderId;
    private String currency;
    /**
     * Gson reads and writes this field under custom_data instead of its Java name.
     */
    @SerializedName("custom_data")
    private String customData;
    private String ext;
    private String payWay;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String skuId;

    /**
     * There is no getter or setter, so its only source is the constructor; it travels as JSON text
     * inside the JSON, e.g. bi_data holding {"aaid":"x"}.
     */
    @SerializedName("bi_data")
    private String biData;

    public CreateOrder() {
        try {
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put with a null value drops the key, so a device without that id gives
            // biData the text {} rather than failing.
            jsonObject.put("aaid", Device.get(Device.Info.AAID));
            biData = jsonObject.toString();
        } catch (JSONException e) {
            // If building fails, biData stays null and the object is still usable; only a log line
            // records it.
            Log.e("TAG", "CreateOrder 对象: " + e.getMessage());
        }
    }

    public String getAmount() {
        return amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomData() {
        return customData;
    }

    public String getExt() {
        return ext;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }
}
