/*
 * Plain data holder for a channel's name, picture and stream address.
 */
package com.dorvolor.listasiptvpro.model;

public class Channel {
    private String name;
    private String pic;
    private String uri;

    public String getName() {
        return name;
    }

    /**
     * setTitle writes the field read back by getName, and setUrl fills the one read by getUri.
     */
    public void setTitle(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUrl(String uri) {
        this.uri = uri;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

}
