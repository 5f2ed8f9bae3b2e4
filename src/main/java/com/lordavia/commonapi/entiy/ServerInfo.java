/*
 * Holds one service record tied to a user: id, e_user_id, start and end dates, creation and update
 * timestamps, and server_open_days. All are mutable fields with getters and setters. The class is
 * Serializable and has no logic besides toString, so any relation among start_at, end_at and
 * server_open_days is left to whoever fills it.
 */
package com.lordavia.commonapi.entiy;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

/**
 * 服务信息
 */
public class ServerInfo implements Serializable {
    /**
     * A fixed version ID keeps serialized instances compatible while the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int e_user_id;
    private Date start_at;
    private Date end_at;
    private Date created_at;
    private Date updated_at;
    /**
     * Stored separately; nothing here derives it from start_at and end_at.
     */
    private int server_open_days;

    public Date getCreated_at() {
        return created_at;
    }

    public int getE_user_id() {
        return e_user_id;
    }

    public Date getEnd_at() {
        return end_at;
    }

    public int getId() {
        return id;
    }

    public int getServer_open_days() {
        return server_open_days;
    }

    public Date getStart_at() {
        return start_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setE_user_id(int e_user_id) {
        this.e_user_id = e_user_id;
    }

    public void setEnd_at(Date end_at) {
        this.end_at = end_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setServer_open_days(int server_open_days) {
        this.server_open_days = server_open_days;
    }

    public void setStart_at(Date start_at) {
        this.start_at = start_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Dates print through Date.toString in the default time zone, and a null date prints as null.
     */
    @Override
    @NonNull
    public String toString() {
        return "ServerInfo{" +
                "id=" + id +
                ", e_user_id=" + e_user_id +
                ", start_at=" + start_at +
                ", end_at=" + end_at +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                ", server_open_days=" + server_open_days +
                '}';
    }
}
