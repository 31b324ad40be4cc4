/*
 * Holds user account data decoded by Gson on top of BaseResponse: identifiers, profile strings,
 * status flags, a token, signing fields and nested user objects. Fields with @SerializedName read
 * the given keys, while the rest match by their Java names. Most methods get or set one field;
 * getToken is the one that transforms a value, and getUnion and getUnionUserInfo expose the goat
 * and goatInfo fields under other names. toString lists every field for logging.
 */
package com.dalrevex.sdk.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class UnionUser extends BaseResponse {
    protected String nick;
    protected String username;
    protected String avatar;
    protected String email;
    protected String userId;
    protected String deviceId;
    protected EfunUser efunUser;
    /**
     * The efun_user_id key fills efunId, which is separate from the efunUser object; the two are
     * decoded independently and never reconciled here.
     */
    @SerializedName("efun_user_id")
    protected String efunId;
    protected String userType;
    @SerializedName("request_type")
    protected String requestType;
    protected String openId;
    /**
     * aliasId is an int that stays 0 when its key is absent; the booleans likewise default to
     * false.
     */
    protected int aliasId;
    protected boolean create;
    protected boolean reset;
    protected boolean bound;
    /**
     * The fields keep an is prefix while setAdult and setAuthentication drop it; Gson reads fields
     * directly, so only the annotation decides the JSON key.
     */
    @SerializedName("is_authentication")
    protected boolean isAuthentication;
    @SerializedName("is_adult")
    protected boolean isAdult;
    protected String info;
    protected String unionId;
    @SerializedName("country_code")
    protected String countryCode;
    protected String token; //用户token
    /**
     * newBind and requestType have no getter or setter in this class; decoding fills them, and
     * within this class only toString reads them.
     */
    @SerializedName("new_bind")
    protected boolean newBind;
    @SerializedName("source_type")
    protected String sourceType;
    @SerializedName("reg_time")
    protected String regTime;
    protected String timestamp;
    protected String sign;
    protected String goat;
    @SerializedName("goatInfo")
    protected UnionUserInfo goatInfo;
    protected String partnerPlatform;
    /**
     * Decoded from a JSON array; a missing key leaves null rather than an empty array.
     */
    @SerializedName("bind_list")
    protected String[] bindList;

    public int getAliasId() {
        return aliasId;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns the array itself, not a copy, so writes by the caller change this object's list.
     */
    public String[] getBindList() {
        return bindList;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEfunId() {
        return efunId;
    }

    public EfunUser getEfunUser() {
        return efunUser;
    }

    public String getEmail() {
        return email;
    }

    public String getInfo() {
        return info;
    }

    public String getNick() {
        return nick;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPartnerPlatform() {
        return partnerPlatform;
    }

    public String getRegTime() {
        return regTime;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Returns the raw token exactly as stored, without the prefix that getToken adds.
     */
    public String getSourceToken() {
        return token;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Prefixes "gt " only when the token is non-empty: "abc" becomes "gt abc", while null and ""
     * are returned unchanged, since TextUtils.isEmpty treats both as empty.
     */
    public String getToken() {
        return !TextUtils.isEmpty(token) ? "gt " + token : token;
    }

    /**
     * Returns the goat field under a different name; setUnion is its counterpart.
     */
    public String getUnion() {
        return goat;
    }

    public String getUnionId() {
        return unionId;
    }

    /**
     * Returns the object decoded from the goatInfo key; setUnionUserInfo replaces it.
     */
    public UnionUserInfo getUnionUserInfo() {
        return goatInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public boolean isAuthentication() {
        return isAuthentication;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isCreate() {
        return create;
    }

    public boolean isReset() {
        return reset;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }

    public void setAliasId(int aliasId) {
        this.aliasId = aliasId;
    }

    public void setAuthentication(boolean authentication) {
        isAuthentication = authentication;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBindList(String[] bindList) {
        this.bindList = bindList;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEfunId(String efunId) {
        this.efunId = efunId;
    }

    public void setEfunUser(EfunUser efunUser) {
        this.efunUser = efunUser;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPartnerPlatform(String partnerPlatform) {
        this.partnerPlatform = partnerPlatform;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Stores the token unprefixed because getToken adds the gt prefix on each call; passing an
     * already prefixed value would yield "gt gt ..." from getToken.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setUnion(String union) {
        this.goat = union;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUnionUserInfo(UnionUserInfo unionUserInfo) {
        this.goatInfo = unionUserInfo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Prints the raw token field, not the getToken form, and uses Arrays.toString so bindList
        // shows its elements, e.g. bindList=[a, b], or bindList=null when the key was absent.
        return "UnionUser{" +
                "aliasId=" + aliasId +
                ", nick='" + nick + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", email='" + email + '\'' +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", efunId='" + efunId + '\'' +
                ", userType='" + userType + '\'' +
                ", openId='" + openId + '\'' +
                ", create=" + create +
                ", reset=" + reset +
                ", bound=" + bound +
                ", isAuthentication=" + isAuthentication +
                ", isAdult=" + isAdult +
                ", info='" + info + '\'' +
                ", unionId='" + unionId + '\'' +
                ", token='" + token + '\'' +
                ", regTime='" + regTime + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                ", goat='" + goat + '\'' +
                ", partnerPlatform='" + partnerPlatform + '\'' +
                ", bindList=" + Arrays.toString(bindList) +
                ", sourceType='" + sourceType + '\'' +
                ", goatInfo=" + goatInfo +
                ", countryCode='" + countryCode + '\'' +
                ", newBind=" + newBind +
                ", requestType='" + requestType + '\'' +
                ", efunUser=" + efunUser +
                '}';
    }
}
