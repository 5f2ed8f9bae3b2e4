/*
 * Bundles a User2, a ServerInfo and a first-login flag into one Serializable bean. Its two
 * getter/setter pairs, getServerInfo/setServerInfo and getServer_info/setServer_info, read and
 * write the same server_info field. Setting the value through either name changes what both
 * getters return.
 */
package com.lordavia.commonapi.entiy;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class UserAndVipTime implements Serializable {
    private static final long serialVersionUID = 1L;
    private User2             user;
    private ServerInfo server_info;
    private boolean           first_login;

    /**
     * Returns the same field as getServer_info.
     */
    public ServerInfo getServerInfo() {
        return server_info;
    }

    public ServerInfo getServer_info() {
        return server_info;
    }

    public User2 getUser() {
        return user;
    }

    public boolean isFirst_login() {
        return first_login;
    }

    public void setFirst_login(boolean first_login) {
        this.first_login = first_login;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.server_info = serverInfo;
    }

    public void setServer_info(ServerInfo server_info) {
        this.server_info = server_info;
    }

    public void setUser(User2 user) {
        this.user = user;
    }


    @NonNull
    @Override
    public String toString() {
        // Each part is built from the field's own toString, so a null user or server info prints
        // as "null".
        return "UserAndVipTime{" +
                "user=" + user +
                ", server_info=" + server_info +
                ", first_login=" + first_login +
                '}';
    }
}
