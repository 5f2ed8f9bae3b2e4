package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei's HMS task library: told of a task's result.
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
