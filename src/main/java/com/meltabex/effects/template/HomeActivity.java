/*
 * Home screen that lets the user pick a photo from the gallery or take one with the camera, then
 * opens EditorActivity with the image path, URI and source request code. openCamera stores the
 * capture file's path in originalImagePath before launching the camera, and onActivityResult reads
 * it back, so that field is kept across recreation through the saved instance state. The WAMS ad
 * SDK is set up in onCreate, and its callbacks show a start interstitial, fill the banner holder
 * and, after the exit interstitial closes, finish the app.
 */
package com.meltabex.effects.template;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.meltabex.effects.template.custom.components.DialogForRate;
import com.meltabex.effects.template.helpers.Helper;
import com.meltabex.effects.template.promotion.PromoWall;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

import java.io.File;

/* This is the home activity. It contains the buttons that pick an image from the gallery or take one with the camera.
 * The request code passed with the result tells the editor activity where the image came from.
 */
public class HomeActivity extends WAMSActivity implements View.OnClickListener{


	// Request codes
	private static final int GALLERY_INTENT_REQUEST_CODE = 0;
	/**
	 * Both codes are also passed to EditorActivity as the "requestCode" extra, so the editor can
	 * tell a gallery image (0) from a camera image (1).
	 */
	private static final int CAMERA_INTENT_REQUEST_CODE = 1; 

	//Other variables
	private Uri imageUri;
	/**
	 * The camera result is read from this field, not from the result intent, so it must be set
	 * before the camera starts.
	 */
	private String originalImagePath = "";

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	RelativeLayout BannerHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The camera's output path survives the activity being recreated while the camera is open.
		if (savedInstanceState != null)
			originalImagePath = savedInstanceState.getString("originalImagePath", "");
		
		//*** Initialize WAMS SDK ***//
		WAMS.getInstance().init(this,this);
		WAMS.getInstance().setShowLog(true);
		FlurryAgent.setLogEnabled(false);
		// init Flurry
		FlurryAgent.init(this, getString(R.string.flurry_id));
		
		
		// Left empty until onWAMSBannerReady supplies a banner view.
		BannerHolder = ((RelativeLayout) findViewById(R.id.BannerHolder));
		findViewById(R.id.gallery_button).setOnClickListener(this);
		findViewById(R.id.camera_button).setOnClickListener(this);
		findViewById(R.id.more_apps_button).setOnClickListener(this);


		//Reset the flag telling whether the rate dialog was shown in this session
		DialogForRate.RATER_SHOWN_IN_THIS_SESSION = false;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("originalImagePath", originalImagePath);
	}

	@Override
	public void onDestroy()
	{
		Log.v("ACTIVITY_LIFECYCLE", "onDestroy");

		//Save the first time flag to false
		sharedPreferences = getSharedPreferences("APP_RATER_SHARED_PREFS", MODE_PRIVATE);
		// Same preference file and key family as the rate dialog uses; after the first destroy,
		// FIRST_TIME_IN_APP reads false. commit() writes synchronously, before super.onDestroy
		// runs.
		editor = sharedPreferences.edit();
		editor.putBoolean("FIRST_TIME_IN_APP", false);
		editor.commit();

		super.onDestroy();
	}


	private void openGallery()
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, GALLERY_INTENT_REQUEST_CODE);
	}

	private void openCamera()
	{
		if(Helper.hasCamera(this)){
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try 
			{
				File f = Helper.createCameraFile(this);
				// Recorded before launching so onActivityResult can find the file the camera
				// writes to.
				originalImagePath = f.getAbsolutePath();
				Log.v("CAMERA_TEST", originalImagePath);
				// With EXTRA_OUTPUT the camera writes the full image to this file.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(f));
				startActivityForResult(cameraIntent, CAMERA_INTENT_REQUEST_CODE);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
			}

		}
		else{
			//show toast  mentioning you dont have a camera
			Toast.makeText(getApplicationContext(), R.string.no_camera, Toast.LENGTH_LONG).show();
		}
	}




	/**
	 * When showInterstitial returns false no ad is shown, so the activity finishes at once;
	 * otherwise onInterstitialClose finishes it for the Exit action.
	 */
	@Override
	public void onBackPressed()
	{
		//Show the exit interstitial, finish directly if it is not shown
		if (!WAMS.getInstance().showInterstitial(this,getString(R.string.Exit),this))
			finish();
	}


	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.gallery_button:
			openGallery();
			break;

		case R.id.camera_button:
			openCamera();
			break;

		case R.id.more_apps_button:
			Intent in = new Intent(HomeActivity.this,PromoWall.class);
			startActivity(in);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and captures fall through and nothing is opened.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			case GALLERY_INTENT_REQUEST_CODE:

				imageUri = data.getData();
				// Helper.getPath turns the picked content URI into a path for the editor.
				originalImagePath = Helper.getPath(this, imageUri);
				try 
				{
					// Only a path that Helper does not flag as a URL opens the editor; otherwise
					// the pick is dropped silently.
					if (!Helper.checkIfImageIsURL(originalImagePath))
					{
						Intent intent = new Intent(this, EditorActivity.class);
						intent.putExtra("selectedImagePath", originalImagePath);
						intent.putExtra("imageUri", imageUri);
						intent.putExtra("requestCode", requestCode);
						startActivity(intent);
					}

				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case CAMERA_INTENT_REQUEST_CODE:
				// Tells the media scanner about the new photo so it shows up in the gallery.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File f = new File(originalImagePath);
				imageUri = Uri.fromFile(f);
				mediaScanIntent.setData(imageUri);
				this.sendBroadcast(mediaScanIntent);
				Intent intent = new Intent(this, EditorActivity.class);
				intent.putExtra("selectedImagePath", originalImagePath);
				intent.putExtra("imageUri", imageUri);
				intent.putExtra("requestCode", requestCode);
				startActivity(intent);
				break;
			}
		}
	}



	//****************************************  WAMS *********************************************************//

	@Override
	public void onInterstitialClose(String actionID) 
	{
		// Only the Exit interstitial closes the app; closing the Start interstitial leaves the
		// home screen up.
		if (actionID.equalsIgnoreCase(getString(R.string.Exit)))
		{
			WAMS.getInstance().finish();
			finish();
		}
	}

	@Override
	public void onWAMSReady(boolean isFullReady) 
	{
		if(isFullReady)
		{
			// Polls every 250 ms for up to 2.5 s (about ten checks), showing the Start
			// interstitial on the first ready tick and cancelling. If it never becomes ready,
			// onFinish does nothing and no start ad appears.
			new CountDownTimer(2500,250)
			{
				@Override
				public void onTick(long millisUntilFinished) 
				{
					if(WAMS.getInstance().isInterstitialReadyForAction(HomeActivity.this, getString(R.string.Start)))
					{
						WAMS.getInstance().showInterstitial(HomeActivity.this, getString(R.string.Start), HomeActivity.this);
						cancel();
					}
				}

				@Override
				public void onFinish() 
				{
				}
			}.start();
		}
	}

	@Override
	public void onWAMSBannerReady(String actionID) 
	{
		// A null view means no banner; otherwise it replaces any banner already in the holder.
		View banView = WAMS.getInstance().addBanner(this,getString(R.string.Banner));
		if(banView != null)
		{
			BannerHolder.removeAllViews();	
			BannerHolder.addView(banView);
		}
	}
}
