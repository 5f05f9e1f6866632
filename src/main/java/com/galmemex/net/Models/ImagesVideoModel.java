/*
 * Holds a gallery entry's image string, which StaggeredAdapter passes to Glide as the source to
 * load, and the entry's gallery id.
 */
package com.galmemex.net.Models;

/** A gallery photo. */
public class ImagesVideoModel {

    private String image;
    private String galleryId;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }
}
