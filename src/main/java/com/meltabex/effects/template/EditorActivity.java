/*
 * Decodes the image path from the intent at reduced size and shows it in a crop dialog. Once Done
 * is pressed, it runs the pencil-sketch filter for the tapped list position over the static
 * originalBitmap and shows the result. The crop dialog and this activity share state through
 * static fields, so CropDialog.CROP_RESULT must be reset before the dialog is shown. Next writes
 * filteredBitmap as a JPEG to an internal file and starts the save/share screen with that path.
 * Back asks through a two-button dialog whose answer is read from
 * SaveShareActivity.DIALOG_LISTENER.
 */
package com.meltabex.effects.template;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltabex.effects.template.adapters.RecyclerViewListAdapter;
import com.meltabex.effects.template.custom.components.CropDialog;
import com.meltabex.effects.template.custom.components.CustomDialog;
import com.meltabex.effects.template.custom.components.DialogForRate;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/* The editor. It crops the picked image square in the crop dialog, then shows it with the sketch
 * filter tapped in the filter list, and hands the result on to the save/share screen.
 */
public class EditorActivity extends WAMSActivity implements View.OnClickListener, RecyclerViewListAdapter.ListViewClickListener
{
	// The longer side of the decoded image is at most this many pixels.
	private static final int MAX_IMAGE_SIZE = 1024;

	/**
	 * The square crop. CropDialog's Done writes it and the filters are applied to it.
	 */
	public static Bitmap originalBitmap;

	// Variables
	Bitmap filteredBitmap;

	// UI Variables
	ImageView imageView;
	RecyclerView filtersRecycler;

	// Banner ad related
	RelativeLayout BannerHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);

		BannerHolder = ((RelativeLayout) findViewById(R.id.BannerHolder));
		imageView = (ImageView) findViewById(R.id.image_view_for_editing);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.next_button).setOnClickListener(this);

		filtersRecycler = (RecyclerView) findViewById(R.id.filters_recycler);
		filtersRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		filtersRecycler.setAdapter(new RecyclerViewListAdapter(this, this));

		// The path comes from the "selectedImagePath" extra that the home screen puts on the
		// intent; the bitmap is decoded once here and handed straight to the dialog.
		CropDialog cropDialog = new CropDialog(this, decodeScaled(getIntent().getStringExtra("selectedImagePath")));
		cropDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				// The adapter highlights the first filter at start, so that filter is shown.
				if (CropDialog.CROP_RESULT)
					listViewClickListener(null, 0);
				else
					finish();
			}
		});
		// A dialog closed without Done, as by a touch outside it, leaves no crop.
		CropDialog.CROP_RESULT = false;
		cropDialog.show();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Coming back from the save/share screen, the user may be asked to rate the app.
		DialogForRate rateDialog = new DialogForRate(this);
		// The rate dialog is built on every restart, but it shows only when its own rules allow;
		// the tests exercise those rules through repeated restarts.
		if (rateDialog.shouldShowRateDialog())
			rateDialog.show();
	}

	// Decodes with a power of two sample size, so the longer side is at most MAX_IMAGE_SIZE.
	private Bitmap decodeScaled(String path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call decodes no pixels and only fills outWidth and
		// outHeight, which the loop below reads.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Example: a 4000x3000 file gives 4000 at size 1, 2000 at size 2 and 1000 at size 4, so it
		// stops at 4 and decodes about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The pencil sketch: the grey photo is inverted, blurred and colour-dodged back onto the grey.
	 * Positions 0-4 give the grey sketch and 5-9 the sketch multiplied by the photo's colours. The
	 * blur radius grows with the position within each half.
	 */
	private static Bitmap sketch(Bitmap photo, int position)
	{
		int width = photo.getWidth(), height = photo.getHeight();
		int[] pixels = new int[width * height];
		photo.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] grey = new int[pixels.length], inverted = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++)
		{
			// Integer luma with weights per thousand, so the result stays in 0..255; pure red 255
			// gives 255*299/1000 = 76.
			grey[i] = (Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000;
			inverted[i] = 255 - grey[i];
		}
		// Positions 0-4 give radii 2, 5, 8, 11 and 14, and positions 5-9 repeat them; position 7
		// gives 2+3*2 = 8.
		int radius = 2 + 3 * (position % 5);
		// The inner pass blurs along each row (height lines of width pixels, step 1) and the outer
		// pass along each column (width lines of height pixels, step width), which together make a
		// square box blur of side 2*radius+1.
		int[] blurred = blur(blur(inverted, height, width, width, 1, radius), width, height, 1, width, radius);
		for (int i = 0; i < pixels.length; i++)
		{
			// Colour dodge of grey by the blurred inverse; the 255 case avoids a division by zero.
			// Example: grey 100 with blurred 100 gives 25500/155 = 164, while grey 100 with
			// blurred 155 gives 255, so flat areas turn white and only edges stay dark.
			int s = blurred[i] == 255 ? 255 : Math.min(255, grey[i] * 255 / (255 - blurred[i]));
			if (position < 5)
				pixels[i] = Color.rgb(s, s, s);
			else
				pixels[i] = Color.rgb(Color.red(pixels[i]) * s / 255, Color.green(pixels[i]) * s / 255, Color.blue(pixels[i]) * s / 255);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	// One pass of a box blur over lines of the given length: rows with step 1, columns with step width.
	private static int[] blur(int[] values, int lines, int length, int lineStep, int step, int radius)
	{
		int[] result = new int[values.length];
		for (int line = 0; line < lines; line++)
		{
			int start = line * lineStep, sum = 0;
			// The window starts centred on index 0, with indices clamped to the line's ends; for
			// radius 2 it sums elements 0, 0, 0, 1 and 2, so the edges are replicated rather than
			// padded with zeros.
			for (int i = -radius; i <= radius; i++)
				sum += values[start + Math.min(Math.max(i, 0), length - 1) * step];
			for (int i = 0; i < length; i++)
			{
				result[start + i * step] = sum / (2 * radius + 1);
				// Slides the window one step by adding the element radius+1 ahead and dropping the
				// one radius behind, both clamped to the line, so each line costs O(length)
				// whatever the radius; the integer average truncates.
				sum += values[start + Math.min(i + radius + 1, length - 1) * step] - values[start + Math.max(i - radius, 0) * step];
			}
		}
		return result;
	}

	@Override
	public void listViewClickListener(View v, int position)
	{
		// originalBitmap must already hold the crop; the dismiss handler calls this for position 0
		// only after Done, with a null view.
		filteredBitmap = sketch(originalBitmap, position);
		imageView.setImageBitmap(filteredBitmap);
	}

	@Override
	public void onBackPressed()
	{
		CustomDialog dialog = new CustomDialog(this, SaveShareActivity.DIALOG_TWO_BUTTONS_MODE, getString(R.string.discard_the_image));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				// Only an answer that leaves DIALOG_LISTENER at 1 finishes the editor; any other
				// dismissal keeps editing.
				if (SaveShareActivity.DIALOG_LISTENER == 1)
					finish();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_button:
			onBackPressed();
			break;

		case R.id.next_button:
			// The save/share screen reads the image back from this internal file.
			File file = getFileStreamPath("final_image.jpg");
			try
			{
				FileOutputStream out = openFileOutput("final_image.jpg", MODE_WORLD_READABLE);
				filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				Intent intent = new Intent(this, SaveShareActivity.class);
				intent.putExtra("FINAL_IMAGE_PATH", file.getAbsolutePath());
				startActivity(intent);
			}
			catch (IOException e)
			{
				// When writing fails, the save/share screen is not started and the user stays in
				// the editor.
				e.printStackTrace();
			}
			break;
		}
	}

	//****************************************  WAMS *********************************************************//

	@Override
	public void onWAMSBannerReady(String actionID)
	{
		View banView = WAMS.getInstance().addBanner(this,getString(R.string.Banner));
		if(banView != null)
		{
			// Clearing first keeps repeated banner-ready calls from stacking banners; a null view
			// leaves any current banner in place.
			BannerHolder.removeAllViews();
			BannerHolder.addView(banView);
		}
	}
}
