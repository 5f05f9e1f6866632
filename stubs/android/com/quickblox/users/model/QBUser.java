// Stand-in for the QuickBlox Android SDK's QBUser (not served): a chat service user as the app
// builds it for sign-in, sign-up and profile updates.
package com.quickblox.users.model;

import java.io.Serializable;

public class QBUser implements Serializable {

    private Integer id;
    private String login;
    private String email;
    private String password;
    private String oldPassword;
    private String fullName;
    private String customData;
    private Integer fileId;

    public QBUser() {
    }

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    /** A copy of every field, so stored users and the ones handed out stay apart. */
    public QBUser(QBUser other) {
        id = other.id;
        login = other.login;
        email = other.email;
        password = other.password;
        oldPassword = other.oldPassword;
        fullName = other.fullName;
        customData = other.customData;
        fileId = other.fileId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public Integer getFileId() {
        return fileId;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }
}
