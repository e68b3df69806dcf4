package com.velvabex.gametools.login;

/**
 * What a login hands back; the game receives it as JSON. code is the error code ("-1", "-2",
 * "-100"); a login code for the server sits in logincode.
 */
public class LoginResult {
    public String method = "";
    public String openid = "";
    public String nickname = "";
    public String avatar = "";
    public String userId = "";
    public String loginData = "";
    public String code = "";
    public String msg = "";
    public String ticket = "";
    public String logincode = "";
}
