/*
 * Plain holder for a teacher's id, name and role, all null until set; nothing here checks or
 * parses them.
 */
package com.bokecc.sdk.mobile.live.pojo;

/**
 * 老师信息类
 */
public class TeacherInfo {

    private String id;

    private String name;

    private String role;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
