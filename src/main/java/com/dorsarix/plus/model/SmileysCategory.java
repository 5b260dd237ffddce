/*
 * Serializable, mutable description of a sticker category that SmileysDB reads from and writes to
 * the CATEGORIES table column by column. compareTo sorts the synthetic favorites entry first, then
 * categories with stored set, then the rest, and breaks ties within each group by ascending id.
 */
package com.dorsarix.plus.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class SmileysCategory implements Serializable ,Comparable<SmileysCategory>{

    private int id;
    private String name;
    private String uploadBy;
    private boolean favorite;
    private boolean defaultCategory;
    /**
     * Persisted as is_stored; getCategories(true) returns only rows with it set, and compareTo
     * ranks set categories ahead of unset ones.
     */
    private boolean stored;
    private int numberImages;
    private String icoPath;
    private String downloadLink;
    private String altDownloadLink;
    private String previewLink;

    /**
     * The id of the synthetic favorites entry built by SmileysDB.getFavoriteCategories.
     */
    public static final int SMILEYS_FAVORITES = Integer.MIN_VALUE;

    public SmileysCategory(int id, String name, String uploadBy, boolean favorite, boolean defaultCategory, boolean stored,
                            int numberImages, String icoPath, String downloadLink, String altDownloadLink, String previewLink) {
        this.id = id;
        this.name = name;
        this.uploadBy = uploadBy;
        this.favorite = favorite;
        this.defaultCategory = defaultCategory;
        this.stored = stored;
        this.numberImages = numberImages;
        this.icoPath = icoPath;
        this.downloadLink = downloadLink;
        this.altDownloadLink = altDownloadLink;
        this.previewLink = previewLink;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getAltDownloadLink() {
        return altDownloadLink;
    }

    public void setAltDownloadLink(String altDownloadLink) {
        this.altDownloadLink = altDownloadLink;
    }

    public String getPreviewLink() {
        return previewLink;
    }

    public void setPreviewLink(String previewLink) {
        this.previewLink = previewLink;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUploadBy() {
        return uploadBy;
    }

    public void setUploadBy(String uploadBy) {
        this.uploadBy = uploadBy;
    }

    public String getIcoPath() {
        return icoPath;
    }

    public void setIcoPath(String icoPath) {
        this.icoPath = icoPath;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isDefault() {
        return defaultCategory;
    }

    public void setDefault(boolean aDefault) {
        defaultCategory = aDefault;
    }


    public boolean isStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }


    public int getNumberImages() {
        return numberImages;
    }

    public void setNumberImages(int numberImages) {
        this.numberImages = numberImages;
    }

    /**
     * Checks run in order: equal ids, the favorites id, the stored flag, then the id difference.
     * Example: id 5 with stored set against id 2 without it returns -1, so 5 sorts first despite
     * its larger id.
     */
    @Override
    public int compareTo(@NonNull SmileysCategory another) {
        // Equal ids compare as 0 whatever the stored flags are, so two copies of one category
        // count as equal.
        if(getId() == another.getId()){
            return 0;
        }
        else if(getId() == SMILEYS_FAVORITES){
            return -1;
        }
        else if(another.getId() == SMILEYS_FAVORITES){
            return 1;
        }
        else if(isStored() && !another.isStored()){
            return -1;
        }
        else if(!isStored() && another.isStored()){
            return 1;
        }
        // Both sides share the same stored state here, so the id difference decides: 3 against 7
        // gives -4, which puts 3 first.
        return getId() - another.getId();
    }
}
