/*
 * Plain mutable record of one category's metadata: an id, an enabled flag, a name, icon and
 * preview links, two download links, the uploader and an image count. The full constructor sets
 * every field, and the empty one leaves them at Java defaults.
 */
package com.dorsarix.plus.model;

public class Category {

    public long id;
    public boolean enabled;
    public String categoryName;
    public String icoLink;
    public String previewLink;
    public String downloadLink;
    public String altDownloadLink;
    public String uploadBy;
    public int numberImages;

    public Category(long id, boolean enabled, String categoryName, String icoLink, String previewLink, String downloadLink, String altDownloadLink, String uploadBy, int numberImages){
        this.id = id;
        this.enabled = enabled;
        this.categoryName = categoryName;
        this.icoLink = icoLink;
        this.previewLink = previewLink;
        this.downloadLink = downloadLink;
        this.altDownloadLink = altDownloadLink;
        this.uploadBy = uploadBy;
        this.numberImages = numberImages;
    }

    public Category(){

    }
}
