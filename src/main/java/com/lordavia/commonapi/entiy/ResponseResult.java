/*
 * Generic envelope: one class carries any payload type T, and data means something only when
 * getCode() is 0.
 */
package com.lordavia.commonapi.entiy;

/**
 * The maker's server envelope: code 0 is success, msg explains any other code, data is the answer.
 */
public class ResponseResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
