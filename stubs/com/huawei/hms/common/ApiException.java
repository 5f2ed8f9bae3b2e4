package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei's HMS core: a failed HMS call.
 */
public class ApiException extends Exception {
    protected final Status status;

    public ApiException(Status status) {
        super(status.getStatusMessage());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
