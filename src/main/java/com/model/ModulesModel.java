/*
 * Holds one module's display text, links and int codes as plain get/set pairs, with a comparator
 * for ordering modules by weight.
 */
package com.model;

import java.util.Comparator;

/**
 * A sign-up offer module (module collection).
 */
public class ModulesModel {
    private String title;
    private String description;
    private String icon;
    private String url;
    private String package_id;
    private int type;
    /**
     * Sort key of DESCENDING_COMPARATOR, which calls Integer.compare(b, a) so larger weights come
     * first without the overflow a subtraction could hit. Weights 3 and 8 compare as compare(8, 3)
     * = 1, which puts 8 ahead. Equal weights give 0, so a stable sort keeps them in their input
     * order.
     */
    private int weight;

    /**
     * The heaviest module first.
     */
    public static final Comparator<ModulesModel> DESCENDING_COMPARATOR =
            (a, b) -> Integer.compare(b.weight, a.weight);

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
