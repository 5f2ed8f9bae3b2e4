/*
 * Read-only view of one feedback thread. It holds a status and an ordered list of Record entries,
 * each with text, image names, a sender flag and a creation time.
 */
package com.lordavia.commonapi.entiy;

import java.util.List;

/**
 * A feedback's conversation: its records, from the user or from support.
 */
public class RepairDetail {
    private String id;
    private int status;
    private List<Record> records;

    public int getStatus() {
        return status;
    }

    /**
     * Returned as held, so it stays null when no records were filled.
     */
    public List<Record> getRecords() {
        return records;
    }

    /**
     * from_support tells the two sides apart; created_at stays a plain String and is never parsed
     * here.
     */
    public static class Record {
        private String content;
        private List<String> images;
        private boolean from_support;
        private String created_at;

        public String getContent() {
            return content;
        }

        /**
         * Object names in the cloud store.
         */
        public List<String> getImages() {
            return images;
        }

        public boolean isFrom_support() {
            return from_support;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
