/*
 * Shows the finished image whose path arrives in the FINAL_IMAGE_PATH extra, and lets the user
 * save it to the gallery, share it through a general chooser, or share it through apps whose names
 * contain a given fragment. The static isSaved flag decides whether leaving asks for confirmation
 * first, using a two-button CustomDialog. The dismiss listener reads the static DIALOG_LISTENER
 * and acts only when it equals 1. goToHome is set before the AppBack interstitial is requested,
 * because onInterstitialClose reads it to choose between going home and finishing. If no ad is
 * shown, the same choice is carried out at once.
 */
package com.meltabex.effects.template;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meltabex.effects.template.custom.components.CustomDialog;
import com.meltabex.effects.template.helpers.Helper;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveShareActivity extends WAMSActivity implements View.OnClickListener
{
	// Request Code
	private static final int SHARE_REQUEST_CODE = 1000;


	// Variables
	String finalImagePathInternal;
	Bitmap finalBitmap;
	/**
	 * Read in onInterstitialClose for the AppBack action: true returns to HomeActivity, false
	 * finishes this screen.
	 */
	boolean goToHome = false;
	/**
	 * Static, so it is reset in initialize; each new screen starts as unsaved.
	 */
	public static boolean isSaved = false;
	
	//Dialog purposes
	public static int DIALOG_LISTENER = 0;
	/**
	 * Mode values passed to CustomDialog; both exit prompts use the two-button mode.
	 */
	static int DIALOG_ONE_BUTTON_MODE = 0;
	static int DIALOG_TWO_BUTTONS_MODE = 1;

	// UI Variables
	ImageView backButton, homeButton, finalImageView;
	ImageView saveButton, shareButton, facebookButton, instagramButton, twitterButton;

	// Banner ad related
	RelativeLayout BannerHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_share);

		BannerHolder = ((RelativeLayout) findViewById(R.id.BannerHolder));

		initialize();

		finalImagePathInternal = getIntent().getStringExtra("FINAL_IMAGE_PATH");
		// decodeFile returns null for an unreadable path, in which case the image view stays
		// empty.
		finalBitmap = BitmapFactory.decodeFile(finalImagePathInternal);
		if (finalBitmap != null)
			finalImageView.setImageBitmap(finalBitmap);
	}

	private void initialize() 
	{
		// Resets the flags so a new instance starts unsaved and headed back.
		goToHome = false;
		isSaved = false;

		backButton = (ImageView) findViewById(R.id.back_button);
		homeButton = (ImageView) findViewById(R.id.home_button);
		saveButton = (ImageView) findViewById(R.id.save_btn);
		shareButton = (ImageView) findViewById(R.id.share_btn);
		facebookButton = (ImageView) findViewById(R.id.facebook_btn);
		instagramButton = (ImageView) findViewById(R.id.instagram_btn);
		twitterButton = (ImageView) findViewById(R.id.twitter_btn);

		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);

		finalImageView = ((ImageView) findViewById(R.id.final_image_view));
	}

	private void shareImage(String path)
	{
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(new File(path)));
		// A successful return is caught in onActivityResult, which then shows the SaveShare
		// interstitial.
		startActivityForResult(Intent.createChooser(share,getString(R.string.select_app_to_share)), SHARE_REQUEST_CODE);
	}

	public void shareVia(String appName, String imagePath)
	{
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpg");
		// Lists every activity that accepts an ACTION_SEND of this image type; with none
		// installed, nothing happens.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		if (!resInfo.isEmpty())
		{
			for (ResolveInfo info : resInfo)
			{
				Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
				targetedShare.setType("image/jpg");
				// Matches the fragment against the lowercased package name or activity class name,
				// e.g. "twit" matches any package containing "twit", so the fragments passed in
				// must be lowercase.
				if (info.activityInfo.packageName.toLowerCase().contains(appName) || info.activityInfo.name.toLowerCase().contains(appName))
				{

					targetedShare.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
			try
			{
				// The first match becomes the chooser's main target and the rest are added as
				// initial intents. When nothing matched, remove(0) on the empty list throws and
				// the catch shows the install toast.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.select_app_to_share));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
				startActivityForResult(chooserIntent, SHARE_REQUEST_CODE);
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), "Please install the application.", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// An unsaved image needs confirmation before leaving; a saved one goes straight to the ad
		// or finish.
		if (!isSaved)
		{
			CustomDialog dialog = new CustomDialog(this, DIALOG_TWO_BUTTONS_MODE, getString(R.string.exit_wo_saving));
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog) 
				{
					// Any other value of DIALOG_LISTENER leaves the user on this screen.
					if (DIALOG_LISTENER == 1)
					{
						goToHome = false;
						if (!WAMS.getInstance().showInterstitial(SaveShareActivity.this,getString(R.string.AppBack),SaveShareActivity.this))
							finish();
					}
				}
			});
			dialog.show();
		}
		else
		{
			goToHome = false;
			if (!WAMS.getInstance().showInterstitial(this,getString(R.string.AppBack),this))
				finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK)
		{
			if(requestCode==SHARE_REQUEST_CODE)
			{
				WAMS.getInstance().showInterstitial(this,getString(R.string.SaveShare),this);
			}
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.back_button:
			onBackPressed();
			break;

		case R.id.home_button:
			if (!isSaved)
			{
				CustomDialog dialog = new CustomDialog(SaveShareActivity.this, DIALOG_TWO_BUTTONS_MODE, getString(R.string.exit_wo_saving));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface dialog)
					{
						if (DIALOG_LISTENER == 1)
						{
							// Set before requesting the ad so its close sends the user home.
							// Without an ad, CLEAR_TOP clears the activities above an existing
							// HomeActivity in the task.
							goToHome = true;
							if (!WAMS.getInstance().showInterstitial(SaveShareActivity.this,getString(R.string.AppBack),SaveShareActivity.this))
							{
								Intent intent = new Intent(SaveShareActivity.this,HomeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					}
				});
				dialog.show();
			}
			else
			{
				goToHome = true;

				if (!WAMS.getInstance().showInterstitial(SaveShareActivity.this,getString(R.string.AppBack),SaveShareActivity.this))
				{
					Intent intent = new Intent(SaveShareActivity.this,HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}

			break;

		case R.id.save_btn:
			// A repeat save writes nothing new and only repeats the toast and the ad.
			if (isSaved)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.image_saved), Toast.LENGTH_SHORT).show();

				WAMS.getInstance().showInterstitial(this,getString(R.string.SaveShare),this);
			}
			else
			{
				// Marks the image saved right after writing, so later back or home presses skip
				// the confirmation.
				Helper.saveBitmap(this, finalBitmap, getString(R.string.app_name));
				isSaved = true;
				Toast.makeText(getApplicationContext(), getString(R.string.image_saved), Toast.LENGTH_SHORT).show();

				WAMS.getInstance().showInterstitial(this,getString(R.string.SaveShare),this);
			}

			break;

		case R.id.share_btn:
			shareImage(finalImagePathInternal);
			break;

		case R.id.facebook_btn:
			shareVia("facebook", finalImagePathInternal);
			break;

		case R.id.twitter_btn:
			shareVia("twit", finalImagePathInternal);
			break;

		case R.id.instagram_btn:
			shareVia("insta", finalImagePathInternal);
			break;

		default:
			break;
		}
	}

	//****************************************  WAMS *********************************************************//

	@Override
	public void onInterstitialClose(String actionId)
	{
		// Only the AppBack interstitial moves the user on; closing the SaveShare ad keeps this
		// screen open.
		if (actionId.equalsIgnoreCase(getString(R.string.AppBack)))
		{
			if (goToHome) 
			{
				Intent intent = new Intent(SaveShareActivity.this,HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else
			{
				this.finish();
			}
		}
	}

	@Override
	public void onWAMSBannerReady(String actionID)
	{
		// A null view means no banner; otherwise it replaces the current one.
		View banView = WAMS.getInstance().addBanner(this,getString(R.string.Banner));
		if(banView != null)
		{
			BannerHolder.removeAllViews();	
			BannerHolder.addView(banView);
		}
	}

}
