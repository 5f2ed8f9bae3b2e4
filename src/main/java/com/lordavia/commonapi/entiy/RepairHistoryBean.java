/*
 * Read-only summary of one feedback; because it is Serializable, it can travel in an Intent extra
 * or a Bundle.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * One feedback the user sent, as its list shows it. status 2 is closed.
 */
public class RepairHistoryBean implements Serializable {
    /**
     * Fixed at 1L, so a copy serialized earlier still reads back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private int type;
    private String content;
    private int status;
    private String created_at;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }
}
