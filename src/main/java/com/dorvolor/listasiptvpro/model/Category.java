/*
 * Plain data holder for a category's title and image reference, filled through setters and read
 * through getters.
 */
package com.dorvolor.listasiptvpro.model;

public class Category {
    private String title;
    private String img;

    public String getTitle() {
        return title;
    }

    public void setTitle(String directory) {
        this.title = directory;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String image) {
        this.img = image;
    }
}
