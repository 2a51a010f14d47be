/*
 * Robolectric tests that drive the editor through its dialogs on the main looper. They open it on
 * a generated 90x60 PNG, accept or back out of the crop, tap filters, press Next and Back, and
 * restart it to bring up the rate dialog. idle() flushes posted work, so dismiss listeners run
 * before the assertions. The rate tests rely on state kept across activities: launching
 * HomeActivity begins a new session for the dialog's rules, and the order of launches, restarts
 * and button presses matters.
 */
package com.meltabex.effects.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.meltabex.effects.template.custom.components.DialogForRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp")
public class EditorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A PNG of colour gradients, written to a new file. */
    static String writeImage(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, (x + y) % 2 * 255));
        File file = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<EditorActivity> openEditor() throws Exception {
        // A 90x60 image, so the square crop has the shorter side, 60, as asserted below.
        Intent intent = new Intent(app, EditorActivity.class).putExtra("selectedImagePath", writeImage(90, 60));
        return Robolectric.buildActivity(EditorActivity.class, intent).setup();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private EditorActivity cropped() throws Exception {
        EditorActivity editor = openEditor().get();
        // The latest dialog is the crop dialog shown in onCreate; pressing Done and idling runs
        // the dismiss handler, which shows filter 0.
        click(ShadowDialog.getLatestDialog(), R.id.crop_done);
        return editor;
    }

    private static Bitmap shown(EditorActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_view_for_editing)).getDrawable()).getBitmap();
    }

    @Test
    public void cropDoneShowsASquareAndCropBackLeaves() throws Exception {
        EditorActivity editor = cropped();
        assertFalse(editor.isFinishing());
        assertEquals(60, shown(editor).getWidth());
        assertEquals(60, shown(editor).getHeight());

        EditorActivity left = openEditor().get();
        click(ShadowDialog.getLatestDialog(), R.id.crop_back);
        // Backing out of the crop leaves CROP_RESULT false, so the dismiss handler finishes the
        // editor.
        assertTrue(left.isFinishing());
    }

    @Test
    public void tappedFilterIsAppliedAndHighlighted() throws Exception {
        EditorActivity editor = cropped();
        Bitmap first = shown(editor);
        RecyclerView filters = (RecyclerView) editor.findViewById(R.id.filters_recycler);
        // Ten entries, matching positions 0-9 of the sketch filter.
        assertEquals(10, filters.getAdapter().getItemCount());
        // Position 5 has the same blur radius as position 0 and differs only by the colour
        // multiply.
        filters.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.item_image).performClick();
        idle();
        Bitmap fifth = shown(editor);
        assertFalse(fifth.sameAs(first));
        // The grey filter sets red, green and blue equal, so equal red and blue at a pixel inside
        // the 60x60 square shows filter 0.
        assertEquals("filter 0 is grey", Color.red(first.getPixel(30, 30)), Color.blue(first.getPixel(30, 30)));
        // The tapped item gets a GradientDrawable background and the previously highlighted item
        // loses it.
        assertTrue(filters.findViewHolderForAdapterPosition(5).itemView.getBackground() instanceof GradientDrawable);
        assertFalse(filters.findViewHolderForAdapterPosition(0).itemView.getBackground() instanceof GradientDrawable);
    }

    @Test
    public void nextHandsTheImageOnAndBackYesLeaves() throws Exception {
        EditorActivity editor = cropped();
        editor.findViewById(R.id.next_button).performClick();
        Intent saveShare = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveShareActivity.class.getName(), saveShare.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(saveShare.getStringExtra("FINAL_IMAGE_PATH"));
        assertEquals(60, saved.getWidth());

        editor.findViewById(R.id.back_button).performClick();
        Dialog discard = ShadowDialog.getLatestDialog();
        assertTrue(discard.isShowing());
        assertFalse(editor.isFinishing());
        // btn_yes sets the answer that the editor's dismiss listener treats as leave.
        click(discard, R.id.btn_yes);
        assertTrue(editor.isFinishing());
    }

    private int rateDialogsShown(ActivityController<EditorActivity> editor) {
        // This walk through the lifecycle calls onRestart, where the rate dialog is built;
        // getShownDialogs is cumulative, so the asserted counts are running totals.
        editor.pause().stop().restart().start().resume();
        idle();
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof DialogForRate) shown++;
        return shown;
    }

    @Test
    public void rateDialogFollowsItsRules() throws Exception {
        ActivityController<EditorActivity> editor = openEditor();
        assertEquals("not on the first run", 0, rateDialogsShown(editor));

        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        assertEquals(1, rateDialogsShown(editor));
        // Later keeps the dialog enabled, but the count stays at 1 because it is not shown again
        // in the same session.
        click(ShadowDialog.getLatestDialog(), R.id.rate_later);
        assertEquals("not twice in a session", 1, rateDialogsShown(editor));

        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(2, rateDialogsShown(editor));
        // No disables it, so a later session still shows none and the total stays at 2.
        click(ShadowDialog.getLatestDialog(), R.id.rate_no);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("not once disabled", 2, rateDialogsShown(editor));
    }

    @Test
    public void rateYesOpensTheStoreOrShowsTheError() throws Exception {
        ActivityController<EditorActivity> editor = openEditor();
        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        // With activity checks on, startActivity throws ActivityNotFoundException for the
        // unresolvable market intent, and the dialog shows the rating error toast.
        shadowOf(app).checkActivities(true);
        rateDialogsShown(editor);
        click(ShadowDialog.getLatestDialog(), R.id.rate_yes);
        assertEquals(app.getString(R.string.ratingError), ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(HomeActivity.class).setup();
        // With checks off, the market intent starts and its data names this app's package.
        shadowOf(app).checkActivities(false);
        assertEquals("still enabled after the error", 2, rateDialogsShown(editor));
        click(ShadowDialog.getLatestDialog(), R.id.rate_yes);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }
}
