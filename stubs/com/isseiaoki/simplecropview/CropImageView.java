/*
 * Stand-in for SimpleCropView's CropImageView, which no registry serves: a small working crop
 * view with the members CropDialog calls. It shows the image with a fixed crop frame, the largest
 * centred rectangle of the custom ratio, dims the image outside the frame, and crops the image to
 * that frame.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private int ratioX = 1, ratioY = 1;
    private int overlayColor, frameColor, handleColor, guideColor;
    private float handleSize;
    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Only stores the ratio and redraws; the frame then stays centred at its largest size. In
     * SimpleCropView the user can also drag and resize the frame within this ratio.
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        invalidate();
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        invalidate();
    }

    public void setHandleColor(int handleColor) {
        this.handleColor = handleColor;
        invalidate();
    }

    public void setGuideColor(int guideColor) {
        this.guideColor = guideColor;
        invalidate();
    }

    public void setHandleSizeInDp(int handleSizeInDp) {
        handleSize = handleSizeInDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** The part of the image inside the frame, or null when there is no image. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        RectF f = frame(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createBitmap(bitmap, Math.round(f.left), Math.round(f.top), Math.round(f.width()), Math.round(f.height()));
    }

    /** The largest rectangle of the custom ratio centred in the bounds. */
    private RectF frame(RectF bounds) {
        float w = Math.min(bounds.width(), bounds.height() * ratioX / ratioY);
        float h = w * ratioY / ratioX;
        return new RectF(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        RectF f = frame(image);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);
        canvas.drawRect(image.left, image.top, image.right, f.top, paint);
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, image.right, f.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(guideColor);
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(f.left + f.width() * i / 3, f.top, f.left + f.width() * i / 3, f.bottom, paint);
            canvas.drawLine(f.left, f.top + f.height() * i / 3, f.right, f.top + f.height() * i / 3, paint);
        }
        paint.setColor(frameColor);
        canvas.drawRect(f, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(handleColor);
        canvas.drawCircle(f.left, f.top, handleSize / 2, paint);
        canvas.drawCircle(f.right, f.top, handleSize / 2, paint);
        canvas.drawCircle(f.left, f.bottom, handleSize / 2, paint);
        canvas.drawCircle(f.right, f.bottom, handleSize / 2, paint);
    }
}
