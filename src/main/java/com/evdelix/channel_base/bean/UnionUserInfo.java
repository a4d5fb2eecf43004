/*
 * Plain holder for a user's access token, user id and real-name type, with getters, setters and no
 * checks.
 */
package com.evdelix.channel_base.bean;

public class UnionUserInfo {
    private String access_token;
    /** 用户id，防沉迷本地存储的key前缀 */
    private String union_user_id;
    /** 实名类型 */
    private int union_realname_type;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUnion_user_id() {
        return union_user_id;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }

    public int getUnion_realname_type() {
        return union_realname_type;
    }

    public void setUnion_realname_type(int union_realname_type) {
        this.union_realname_type = union_realname_type;
    }
}
