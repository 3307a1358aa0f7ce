/*
 * Turns a drawable resource into a bitmap of the configured width and height in three steps.
 * First, a subsampled decode skips most surplus pixels. Next, a filtered redraw onto a new ARGB
 * bitmap either keeps the whole image in proportion or cuts its centre to the target's aspect
 * ratio. Last, the result is stretched if it is still smaller than the target. Width, height and
 * crop must be set before decode, and each intermediate bitmap is recycled once the next one
 * exists.
 */
package com.calteto.berlinscrollpaper.service.loader.decoder.scaled;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calteto.berlinscrollpaper.service.loader.decoder.BitmapDecoder;

@SuppressWarnings({"UnusedParameters", "FieldCanBeLocal"})
public class ScaledBitmapDecoder implements BitmapDecoder {

    protected boolean crop = false;
    private int width = 0;
    private int height = 0;

    public ScaledBitmapDecoder(boolean crop) {
        this.crop = crop;
    }

    // Takes the integer shrink factor from one side only. In FIT it uses the side that overflows
    // more, and in CROP the other side, so the sampled image still covers the target along the
    // cropped axis. For example, 4000x2000 into 1080x1920 in CROP: 2.0 > 0.5625, so the factor is
    // 2000/1920 = 1. BitmapFactory treats a result below 1 as 1.
    private int computeSampleSize(int outWidth, int outHeight, int targetWidth, int targetHeight) {
        if (scaleMode() == ScaleMode.FIT) {
            if (((float)outWidth) / outHeight > ((float)targetWidth) / targetHeight) {
                return outWidth / targetWidth;
            } else {
                return outHeight / targetHeight;
            }
        } else {
            if (((float)outWidth) / outHeight > ((float)targetWidth) / targetHeight) {
                return outHeight / targetHeight;
            } else {
                return outWidth / targetWidth;
            }
        }
    }

    // In CROP, takes the centred region of the decoded bitmap that has the target's aspect ratio.
    // For example, 2000x1000 into 1080x1920 gives a width of 1000*0.5625 = 562, so left = 719 and
    // the rect spans 719 to 1281. In FIT, the whole bitmap is the source.
    private Rect computeSourceRect(int width, int height) {
        Rect ret;
        if (scaleMode() == ScaleMode.CROP) {
            float proportion = (float)this.width / this.height;
            if (((float)width) / height > proportion) {
                int newWidth = (int)(height * proportion);
                int left = ((width - newWidth) / 2);
                int right = left + newWidth;
                ret = new Rect(left, 0, right, height);
            } else {
                int newHeight = (int)(width / proportion);
                int top = (height - newHeight) / 2;
                int bottom = top + newHeight;
                ret = new Rect(0, top, width, bottom);
            }
        } else {
            ret = new Rect(0, 0, width, height);
        }
        return ret;
    }

    // In FIT, sizes the output to the source's aspect ratio inside the target box, pinned to the
    // top-left. For example, 2000x1000 into 1920x1080 has a ratio of 2.0 > 1.78, giving 1920x960.
    // In CROP, the output is the full target size.
    private Rect computeTargetRect(int width, int height) {
        Rect ret;
        if (scaleMode() == ScaleMode.FIT) {
            float proportion = (float) width / (float) height;
            if (proportion > ((float) this.width / this.height)) {
                ret = new Rect(0, 0, this.width, (int)(this.width / proportion));
            } else {
                ret = new Rect(0, 0, (int)(this.height * proportion), this.height);
            }
        } else {
            ret = new Rect(0, 0, this.width, this.height);
        }
        return ret;
    }

    // A target at least as tall as it is wide always crops, whatever the crop flag says.
    private ScaleMode scaleMode() {
        return height >= width || crop ? ScaleMode.CROP : ScaleMode.FIT;
    }

    @Override
    public Bitmap decode(Resources resources, int id) {
        Bitmap decoded, ret;
        decoded = decodeSampled(resources, id);
        ret = fitBitmap(decoded);
        decoded.recycle();
        // The fitted bitmap can be smaller than the target, either because sampling went below it
        // or because FIT shortened one side; it is then stretched to exactly width by height.
        if (ret.getWidth() < width || ret.getHeight() < height) {
            decoded = ret;
            ret = scale(decoded);
            decoded.recycle();
        }
        return ret;
    }

    protected Bitmap scale(Bitmap decoded) {
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    @Override
    public boolean isCrop() {
        return crop;
    }

    protected Bitmap decodeSampled(Resources resources, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions, so the sample size is chosen before any
        // pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, id, options);
        options.inSampleSize = computeSampleSize(
                options.outWidth,
                options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        // With density scaling off, the decoded size depends only on the sample size.
        options.inScaled = false;
        return BitmapFactory.decodeResource(resources, id, options);
    }

    protected Bitmap fitBitmap(Bitmap decoded) {
        Rect source = computeSourceRect(decoded.getWidth(), decoded.getHeight());
        Rect target = computeTargetRect(decoded.getWidth(), decoded.getHeight());
        // Drawing source into target on this canvas scales and crops in a single filtered pass.
        Bitmap ret = Bitmap.createBitmap(target.width(), target.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        canvas.drawBitmap(decoded, source, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        return ret;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }
}
