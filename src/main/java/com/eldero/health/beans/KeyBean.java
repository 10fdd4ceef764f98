package com.eldero.health.beans;

/**
 * Keys of the app's SharedPreferences, and the class id sent with every request.
 */
public class KeyBean {
    public static final String class_id = "1";

    public static final String ls = "ls";
    public static final String id = "id";
    public static final String token = "token";
    public static final String name = "name";
    public static final String nickname = "nickname";
    public static final String mobile = "mobile";
    public static final String img = "img";
    public static final String bind_user = "bind_user";
    public static final String time_all = "time_all";
    public static final String time_video = "time_video";
    public static final String time_live = "time_live";
    public static final String time_count = "time_count";
    public static final String test = "test";
    public static final String message = "message";
    public static final String add = "add";
    public static final String add_consignee = "add_consignee";
    public static final String add_phone = "add_phone";
    public static final String add_address = "add_address";
    public static final String add_more = "add_more";
    public static final String pay = "pay";
}
