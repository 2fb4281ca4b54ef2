/*
 * Plain data holder for one movie's display details and playback address. Every descriptive field,
 * year and runtime included, is kept as text, and only id is numeric.
 */
package com.dorvolor.listasiptvpro.model;

public class Movie {
    private String title;
    private String director;
    private String genre;
    private String cast;
    private String runtime;
    private String year;
    private String image;
    private String uri;
    /**
     * id stays 0 until setId is called, since int fields default to zero.
     */
    private int id;

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getId() {
        return id;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }
    public void setDirector(String director) {
        this.director = director;
    }

    public String getDirector() {
        return director;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getCast() {
        return cast;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public String getRuntime() {
        return runtime;
    }
}
