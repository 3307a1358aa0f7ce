/*
 * Decodes a drawable resource into a bitmap, sized by the width, height and crop settings set
 * beforehand.
 */
package com.calteto.berlinscrollpaper.service.loader.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;

public interface BitmapDecoder {

    Bitmap decode(Resources resources, int id);

    void setWidth(int width);

    void setCrop(boolean crop);

    boolean isCrop();

    void setHeight(int height);
}
