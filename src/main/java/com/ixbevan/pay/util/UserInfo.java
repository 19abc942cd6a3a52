package com.ixbevan.pay.util;

/** The user as the SDK's server answers it; valid is false when the server refused the user. */
public class UserInfo {
    public boolean valid = false;
    public String userId;
    public String name;
    public String nick;
    public String sex;
    public String age;
    public String area;
    public String avatar;
    public String ip;
    public String token;
}
