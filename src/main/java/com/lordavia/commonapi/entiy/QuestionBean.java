/*
 * Read-only pair of title and url; neither value is set or checked here.
 */
package com.lordavia.commonapi.entiy;

/**
 * A frequently asked question and its page.
 */
public class QuestionBean {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
