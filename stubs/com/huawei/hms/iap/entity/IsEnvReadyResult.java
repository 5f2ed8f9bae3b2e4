package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei's in-app purchase kit: the store is ready here.
 */
public class IsEnvReadyResult {
}
