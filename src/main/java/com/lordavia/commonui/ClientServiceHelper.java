package com.lordavia.commonui;

/**
 * The common library's customer-service and reminder helpers.
 */
public class ClientServiceHelper {
    /**
     * One reminder dialog at a time: set while one shows.
     */
    public static boolean dialogShowing = false;
}
