/*
 * Fetches an image url on a worker thread in doInBackground, decodes it to a Bitmap and sets it on
 * the view in onPostExecute, which runs on the UI thread.
 */
package com.ixmetia.wixme.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Loads an image from its url off the UI thread and shows it in the view.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private String url;
	private ImageView imageView;

	public ImageLoadTask(String url, ImageView imageView) {
		this.url = url;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		InputStream is = null;
		try {
			is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// The finally block closes the stream again; closeQuietly ignores that second close
			// and also covers the failure paths.
			is.close();
			return bitmap;
		} catch (Exception ex) {
			Log.d("Wixme", "Error loading image " + url + ":" + ex.getMessage());
			// Any failure, from a bad url to a network error, is logged and gives null instead of
			// being thrown.
			return null;
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// On null the view keeps whatever image it had before.
		if (result != null)
			imageView.setImageBitmap(result);
	}
}
