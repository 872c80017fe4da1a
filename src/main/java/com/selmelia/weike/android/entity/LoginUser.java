/*
 * Mutable holder of the values given for a login: username, password, auth code, region id, an int
 * login mode and an auto-login flag. It does no checking or encoding of its own, and every value
 * is stored and returned exactly as given.
 */
package com.selmelia.weike.android.entity;

public class LoginUser {

    private String username;

    private boolean autoLogin;

    private String password;

    /**
     * Any int is stored; nothing here limits it to particular modes, and an unset mode reads 0.
     */
    private int loginMode;

    private String regionId;

    private String authCode;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
