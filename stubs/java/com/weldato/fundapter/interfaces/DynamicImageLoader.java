// A small stand-in for the FunDapter library (com.weldato.fundapter), written for this project
// because no registry serves that library. It holds only what the app's code uses.
package com.weldato.fundapter.interfaces;

import android.widget.ImageView;

/**
 * Loads the image at url into the row's ImageView; the app does this with Universal Image Loader.
 */
public interface DynamicImageLoader {

    void loadImage(String url, ImageView view);
}
