/*
 * Holds editable account profile data and converts sex between its Chinese text and an int code.
 * initAccount copies nickname, phone, password and sex from a LoginedUser. getSexStr maps the code
 * back to text. newPassword and subject are filled only through their setters.
 */
package com.selmelia.weike.android.entity;

import com.selmelia.weike.android.enums.SubjectEnum;

import java.io.Serializable;
import com.selmelia.weike.android.enums.SubjectEnum;

public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nickname;

    /**
     * Code 1 stands for "男", 2 for "女" and 0 for anything else.
     */
    private int sex;

    private String phone;

    private String newPassword;

    private SubjectEnum subject;

    private String password;

    /**
     * 用登录用户的资料初始化
     */
    public void initAccount(LoginedUser loginedUser) {
        // A null user leaves every field unchanged.
        if (loginedUser == null) {
            return;
        }
        this.nickname = loginedUser.getNickName();
        this.phone = loginedUser.getPhone();
        this.password = loginedUser.getPassword();
        // The literal goes first in equals, so a null sexName falls through to 0 without an
        // exception.
        if ("男".equals(loginedUser.getSexName())) {
            this.sex = 1;
        } else if ("女".equals(loginedUser.getSexName())) {
            this.sex = 2;
        } else {
            this.sex = 0;
        }
    }

    /**
     * 性别的文字：1 男，2 女，其他为空串
     */
    public String getSexStr() {
        if (sex == 1) {
            return "男";
        } else if (sex == 2) {
            return "女";
        }
        // Any code but 1 or 2 gives an empty string. For example, sexName "女" stores 2 and reads
        // back as "女", while a null sexName stores 0 and reads back as "".
        return "";
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public SubjectEnum getSubject() {
        return subject;
    }

    public void setSubject(SubjectEnum subject) {
        this.subject = subject;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
