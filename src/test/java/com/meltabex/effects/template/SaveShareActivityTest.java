/*
 * Robolectric tests for the save/share screen, opened on a generated 40x30 PNG passed as
 * FINAL_IMAGE_PATH. They check that Save writes a single gallery copy and broadcasts a media scan.
 * They check that Share and the app buttons build send intents, either wrapped in a chooser or
 * addressed to an installed package. They also check that leaving through Home or Back asks first.
 * idle() is borrowed from EditorActivityTest to run dismiss listeners posted to the main looper.
 */
package com.meltabex.effects.template;

import static com.meltabex.effects.template.EditorActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String imagePath;

    private SaveShareActivity open() throws Exception {
        imagePath = EditorActivityTest.writeImage(40, 30);
        Intent intent = new Intent(app, SaveShareActivity.class).putExtra("FINAL_IMAGE_PATH", imagePath);
        return Robolectric.buildActivity(SaveShareActivity.class, intent).setup().get();
    }

    @Test
    public void saveWritesTheImageIntoTheGalleryFolderOnce() throws Exception {
        SaveShareActivity screen = open();
        // The folder is Pictures/app_name, the folder name passed into Helper.saveBitmap.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        screen.findViewById(R.id.save_btn).performClick();
        assertEquals(app.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
        // The copy keeps the original 40x30 size.
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());

        screen.findViewById(R.id.save_btn).performClick();
        // A second Save still shows a toast, but the folder keeps one file, so the screen writes
        // the image only once.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, folder.listFiles().length);
    }

    private void installSharingApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        // Only this package is registered for image sends, so facebook_btn finds no matching app
        // and shows the install toast, while twitter_btn addresses this package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpg"), info);
    }

    @Test
    public void shareOpensChoosersOrAsksToInstall() throws Exception {
        SaveShareActivity screen = open();
        screen.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream is a file URI for the exact path the screen was opened with.
        assertEquals(Uri.fromFile(new File(imagePath)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        installSharingApp("com.example.twitterclient");
        screen.findViewById(R.id.facebook_btn).performClick();
        assertEquals("Please install the application.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.twitter_btn).performClick();
        send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.twitterclient", send.getPackage());
    }

    @Test
    public void leavingUnsavedAsksFirstAndHomeClearsTheStack() throws Exception {
        SaveShareActivity screen = open();
        screen.findViewById(R.id.home_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exit_wo_saving), ((TextView) dialog.findViewById(R.id.txt_dia)).getText().toString());
        dialog.findViewById(R.id.btn_yes).performClick();
        idle();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the existing home screen and drops the editor and this screen from
        // the stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // btn_no dismisses the dialog and keeps the unsaved screen open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        idle();
        assertFalse(screen.isFinishing());
    }
}
