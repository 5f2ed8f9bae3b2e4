/*
 * Carries only the id, and nothing in this class sets it.
 */
package com.lordavia.commonapi.entiy;

/**
 * The feedback the server opened.
 */
public class NewRepairResult {
    private String id;

    public String getId() {
        return id;
    }
}
