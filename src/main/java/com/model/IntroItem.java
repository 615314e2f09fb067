package com.model;

/**
 * One page of the intro: a title, a drawable, a description and a colour resource.
 */
public class IntroItem {

    /**
     * All fields are final and set once by the constructor, so an item never changes after it is
     * built.
     */
    private final String title;
    private final int image;
    private final String description;
    private final int bgColor;

    /**
     * image is a drawable id and bgColor a colour resource id, not a colour value.
     */
    public IntroItem(String title, int image, String description, int bgColor) {
        this.title = title;
        this.image = image;
        this.description = description;
        this.bgColor = bgColor;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public int getBgColor() {
        return bgColor;
    }
}
