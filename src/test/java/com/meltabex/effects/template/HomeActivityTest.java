/*
 * Robolectric tests for the home screen's launch, its buttons and the results it gets back.
 * startHome goes through the package manager's launch intent, so it also checks that HomeActivity
 * is the launcher entry. The gallery test feeds a file URI and then a content URI served by
 * DataProvider, a stub registered under the picked.images authority. The camera tests set the
 * camera feature on the shadow package manager before the activity starts and send a result back
 * for the capture intent.
 */
package com.meltabex.effects.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    static HomeActivity startHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    @Test
    public void startsFromLauncherWithItsButtonsAndBannerHolder() {
        HomeActivity home = startHome();
        // The banner holder is expected to be visible even before any ad has loaded.
        for (int id : new int[] { R.id.gallery_button, R.id.camera_button, R.id.more_apps_button, R.id.BannerHolder })
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
    }

    @Test
    public void backFinishesWhenNoInterstitialIsShown() {
        HomeActivity home = startHome();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Answers a MediaStore query with the DATA column it was made with. */
    public static class DataProvider extends ContentProvider {
        /**
         * Static so a test can set the answer before the query runs; the value persists for later
         * queries in the same process.
         */
        static String data;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns and one row, so Helper.getPath's
            // getString(0) returns data.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { data });
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryPickOpensTheEditorUnlessThePathIsAUrl() throws Exception {
        HomeActivity home = startHome();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.gallery_button).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picked = File.createTempFile("picked", ".jpg");
        // A file URI's path is used directly, with no query.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        assertEquals(Uri.fromFile(picked), editor.getParcelableExtra("imageUri"));
        // Gallery picks carry request code 0; camera captures carry 1.
        assertEquals(0, editor.getIntExtra("requestCode", -1));

        Robolectric.buildContentProvider(DataProvider.class).create("picked.images");
        // A network URL in DATA makes checkIfImageIsURL true, so no editor is started.
        DataProvider.data = "https://example.com/photo.jpg";
        home.findViewById(R.id.gallery_button).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked.images/1")));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void cameraCaptureIsScannedAndOpensTheEditor() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        HomeActivity home = startHome();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.camera_button).performClick();
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture file already exists, empty, before the camera runs, because createTempFile
        // creates it.
        assertTrue(new File(output.getPath()).isFile());

        // The result carries no data because the camera writes to EXTRA_OUTPUT; the home screen
        // scans and opens the file it handed out.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(output, scan.getData());
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(output.getPath(), editor.getStringExtra("selectedImagePath"));
        assertEquals(1, editor.getIntExtra("requestCode", -1));
    }

    @Test
    public void cameraCaptureStillOpensTheEditorAfterHomeIsRecreated() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.camera_button).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // recreate destroys and rebuilds the activity, so the capture path must survive that for
        // the result to name the same file.
        HomeActivity home = controller.recreate().get();
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), shadowOf(home).getNextStartedActivity().getStringExtra("selectedImagePath"));
    }

    @Test
    public void cameraWithoutACameraShowsTheToast() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        HomeActivity home = startHome();
        home.findViewById(R.id.camera_button).performClick();
        // Without a camera, no intent is started and only the toast is shown.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheExitInterstitialClosesHome() {
        HomeActivity home = startHome();
        // Only closing the interstitial tagged with the Exit string finishes home; the Start one
        // leaves it open.
        home.onInterstitialClose(app.getString(R.string.Start));
        assertFalse(home.isFinishing());
        home.onInterstitialClose(app.getString(R.string.Exit));
        assertTrue(home.isFinishing());
    }
}
