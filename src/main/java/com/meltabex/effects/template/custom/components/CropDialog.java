/*
 * Shows a bitmap in a square crop view inside a titleless dialog and reports the outcome through
 * static fields rather than a callback. Pressing done stores the cropped bitmap in
 * EditorActivity.originalBitmap and sets CROP_RESULT to true. The back image and the system back
 * key both set it to false. Code that opens the dialog reads CROP_RESULT after it is dismissed.
 */
package com.meltabex.effects.template.custom.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;
import com.meltabex.effects.template.EditorActivity;
import com.meltabex.effects.template.R;

public class CropDialog extends Dialog implements View.OnClickListener {

    CropImageView cropView;
    ImageView cancelBtn, doneBtn;
    Bitmap bmp;
    /**
     * Static and shared by all crop dialogs; it keeps the outcome of the last one closed and is
     * false until any dialog closes.
     */
    public static boolean CROP_RESULT = false;
    Context context;

    public CropDialog(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.bmp = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_crop);

        cropView = (CropImageView) findViewById(R.id.crop_image_view);

        // A 1:1 ratio keeps the crop frame square.
        cropView.setCustomRatio(1, 1);

        cropView.setBackgroundColor(context.getResources().getColor(R.color.crop_bg_color));
        cropView.setOverlayColor(context.getResources().getColor(R.color.crop_overlay_color));
        cropView.setFrameColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));
        cropView.setHandleColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));
        cropView.setGuideColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));

        cropView.setHandleSizeInDp(12);

        doneBtn = (ImageView) findViewById(R.id.crop_done);
        doneBtn.setOnClickListener(this);
        cancelBtn = (ImageView) findViewById(R.id.crop_back);
        cancelBtn.setOnClickListener(this);

        cropView.setImageBitmap(bmp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_back:
                CROP_RESULT = false;
                dismiss();
                break;
            case R.id.crop_done:
                // This replaces the editor's bitmap before the flag is set, so a true result
                // always comes with the new bitmap in place.
                EditorActivity.originalBitmap = cropView.getCroppedBitmap();
                CROP_RESULT = true;
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CROP_RESULT = false;
        dismiss();
    }
}
