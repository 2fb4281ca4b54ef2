/*
 * Plain data holder pairing a title with its detail text, set and read through accessors.
 */
package com.dorvolor.listasiptvpro.model;

public class Option {
    private String title;
    private String details;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
