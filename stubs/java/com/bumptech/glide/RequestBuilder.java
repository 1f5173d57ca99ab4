/*
 * Stand-in for Glide's RequestBuilder: see Glide.java. into() shows the placeholder, then the
 * picture file decoded, or the error image when the file is missing or unreadable.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class RequestBuilder {
    private final File file;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(File file) {
        this.file = file;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /**
     * Runs at once on the calling thread, whereas Glide loads asynchronously.
     */
    public void into(ImageView view) {
        if (options.placeholderId != 0) {
            view.setImageResource(options.placeholderId);
        }
        Bitmap bitmap = file != null && file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (options.errorId != 0) {
            view.setImageResource(options.errorId);
        }
    }
}
