// Stand-in for com.synnapps:carouselview (not served): asked for the image of each page.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
