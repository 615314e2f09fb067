/*
 * Serializable, so an instance can travel as an Intent or Bundle extra.
 */
package com.model;

import java.io.Serializable;

/**
 * A FAQ document: a group (type 1) or one of its entries (type 2).
 */
public class FAQModel implements Serializable {
    private String group;
    private String title;
    private String description;
    /**
     * Defaults to 0 until set, and 0 matches neither of the class comment's kinds, 1 for a group
     * and 2 for an entry.
     */
    private int viewType;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
