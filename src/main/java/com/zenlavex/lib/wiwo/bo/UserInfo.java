/*
 * Holds a wiwo account's name, password and two int flags as a serializable bean with plain
 * accessors. There is no toString override, so printing a UserInfo shows no field values.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * The wiwo account kept by UserInfoCache.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = -6330418724650932217L;

    private String name;
    private String password;
    /**
     * Stored as an int flag; nothing here limits its range.
     */
    private int autoLogin;
    private int loginStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(int autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

}
