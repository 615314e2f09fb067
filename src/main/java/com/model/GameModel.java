/*
 * Holds a game's title, link, image and two int codes as a serializable bean, so a whole game can
 * be handed to the screen that starts it as one extra.
 */
package com.model;

import java.io.Serializable;

/**
 * A game of the games collections, and the game that a game screen is started with.
 */
public class GameModel implements Serializable {
    private String title;
    /**
     * Stored as given; no URL check is made.
     */
    private String url;
    private String image;
    /**
     * Plain int code; left unset, it reads 0, as does type.
     */
    private int orientation;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
