/* Stand-in for Glide's RequestOptions: see com/bumptech/glide/Glide.java. */
package com.bumptech.glide.request;

public class RequestOptions {
    public int placeholderId;
    public int errorId;

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }
}
