/*
 * Extends a user with a binding type and is built by copying the listed fields of an existing
 * UnionUser.
 */
package com.dalrevex.sdk.bean;

/**
 * 绑定用户
 */
public class UnionBindingUser extends UnionUser {
    /**
     * 绑定类型
     */
    protected String bindingType;

    /**
     * A null user leaves every copied field at its default. Fields are assigned, not cloned, so
     * object fields such as bindList refer to the same objects as the source. bindingType is not
     * copied and must be set separately.
     */
    public UnionBindingUser(UnionUser user) {
        if (user != null) {
            aliasId = user.aliasId;
            nick = user.nick;
            username = user.username;
            avatar = user.avatar;
            email = user.email;
            userId = user.userId;
            efunId = user.efunId;
            userType = user.userType;
            openId = user.openId;
            create = user.create;
            reset = user.reset;
            bound = user.bound;
            isAuthentication = user.isAuthentication;
            isAdult = user.isAdult;
            info = user.info;
            unionId = user.unionId;
            token = user.token;
            regTime = user.regTime;

            timestamp = user.timestamp;
            sign = user.sign;
            partnerPlatform = user.partnerPlatform;
            bindList = user.bindList;
            efunUser = user.efunUser;
        }
    }

    public String getBindingType() {
        return bindingType;
    }

    public void setBindingType(String bindingType) {
        this.bindingType = bindingType;
    }
}
