/* Stand-in for Glide's RequestManager: see Glide.java. */
package com.bumptech.glide;

import java.io.File;

public class RequestManager {

    public RequestBuilder load(File file) {
        return new RequestBuilder(file);
    }
}
