package com.model;

/**
 * One option of a home chooser sheet: a title, a drawable and a link.
 */
public class QuizModel {
    private String title;
    /**
     * icon is a boxed Integer, so it can be null, and unboxing a null to int throws.
     */
    private Integer icon;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
