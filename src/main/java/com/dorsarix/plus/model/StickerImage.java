/*
 * Serializable, mutable record of a favorite sticker: the id assigned by the FAVORITES table, a
 * name and a file path. SmileysDB matches favorites by path alone, so two instances with equal
 * paths count as the same favorite.
 */
package com.dorsarix.plus.model;

import java.io.Serializable;

public class StickerImage implements Serializable{

    private long id;
    private String name;
    private String path;

    private static final long serialVersionUID = -8052802057580883108L;

    public StickerImage(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
