/*
 * Stand-in for the Glide image loader (com.github.bumptech.glide). Glide 4 needs android.support
 * classes (ArrayMap, Pools, ContextCompat...) that the support-v4 r7 jar from Maven Central lacks, so
 * it cannot run here. Only the calls GridViewAdapter makes: with(context).load(file).apply(options).into(view).
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
