/*
 * Builds the wall with an empty list, then downloads and parses the promotion XML on a background
 * thread. The parsed rows go back to the UI thread, which appends them to the shared apps list and
 * refreshes the adapter. Each row is a three-string array of title, package and icon. Icon URLs
 * are built from the same promoDirectory prefix as the XML URL.
 */
package com.meltabex.effects.template.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltabex.effects.template.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/* The "more apps" wall. It lists the maker's other apps from the cross-promotion XML, one
 * <app title="..." package="..." icon="..."/> each, the icon named relative to the XML's directory.
 * Tapping an app opens its store page.
 */
public class PromoWall extends Activity implements View.OnClickListener
{
	String promoDirectory;
	/**
	 * Read and changed only on the UI thread; the loader thread fills its own list, so the adapter
	 * never sees a half-built one.
	 */
	List<String[]> apps = new ArrayList<String[]>();
	RecyclerView promoRecycler;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo_wall);

		findViewById(R.id.promo_back_button).setOnClickListener(this);
		promoRecycler = (RecyclerView) findViewById(R.id.promo_recycler);
		promoRecycler.setLayoutManager(new LinearLayoutManager(this));
		promoRecycler.setAdapter(new PromoAdapter());

		// The filter list may not have initialised the image loader yet.
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited())
			imageLoader.init(new ImageLoaderConfiguration.Builder(this).build());

		promoDirectory = getString(R.string.cross_promotion_directory);
		// Plain concatenation, so the directory string must already end with a separator; icon
		// URLs at bind time are built the same way.
		final String xmlUrl = promoDirectory + getString(R.string.cross_promotion_xml);
		new Thread(new Runnable()
		{
			public void run()
			{
				final List<String[]> loaded = readApps(xmlUrl);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						apps.addAll(loaded);
						promoRecycler.getAdapter().notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	// The apps of the XML as {title, package, icon}; none when the XML can't be read.
	private static List<String[]> readApps(String xmlUrl)
	{
		List<String[]> list = new ArrayList<String[]>();
		try
		{
			InputStream in = new URL(xmlUrl).openStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				// Only start tags named app count, at any depth; an absent attribute comes back as
				// null and is stored as such.
				if (event == XmlPullParser.START_TAG && parser.getName().equals("app"))
					list.add(new String[] { parser.getAttributeValue(null, "title"), parser.getAttributeValue(null, "package"), parser.getAttributeValue(null, "icon") });
			}
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, even after some rows were parsed, empties the list, so the wall shows
			// all the apps or none.
			list.clear();
		}
		return list;
	}

	// Opens the app's page in the market app, or on the store's web page when there is no market app.
	private void openStorePage(String packageName)
	{
		try
		{
			// The market scheme is handled by an installed store app; when none can handle it,
			// startActivity throws ActivityNotFoundException and the web page URL is opened
			// instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		}
		catch (ActivityNotFoundException e)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	@Override
	public void onClick(View v)
	{
		finish();
	}

	class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.ViewHolder>
	{
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_wall_item, parent, false));
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position)
		{
			holder.title.setText(apps.get(position)[0]);
			// The loader fetches the icon asynchronously into the row's ImageView, which
			// RecyclerView may reuse for another position.
			imageLoader.displayImage(promoDirectory + apps.get(position)[2], holder.icon);
		}

		@Override
		public int getItemCount()
		{
			return apps.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			TextView title;
			ImageView icon;

			ViewHolder(View itemView)
			{
				super(itemView);
				title = (TextView) itemView.findViewById(R.id.latestAppTitle);
				icon = (ImageView) itemView.findViewById(R.id.latestAppIcon);
				itemView.findViewById(R.id.promo_item_holder).setOnClickListener(this);
			}

			public void onClick(View v)
			{
				// getAdapterPosition gives the row's current position, so a recycled holder opens
				// the app it now shows.
				openStorePage(apps.get(getAdapterPosition())[1]);
			}
		}
	}
}
