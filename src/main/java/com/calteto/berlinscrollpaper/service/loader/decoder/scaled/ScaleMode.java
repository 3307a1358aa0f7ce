/*
 * Whether an image is shrunk whole into the target or cut to fill it.
 */
package com.calteto.berlinscrollpaper.service.loader.decoder.scaled;

public enum ScaleMode {
    FIT, CROP
}
