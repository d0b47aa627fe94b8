/*
 * Response that adds an Android Bitmap to the inherited fields; the bitmap is held by reference,
 * not copied.
 */
package com.fenvilin.smart.http.message;

import android.graphics.Bitmap;

public class GenerateResponse extends ResponseMessage {

    private Bitmap picture;

    public Bitmap getPicture() {
        return picture;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }
}
