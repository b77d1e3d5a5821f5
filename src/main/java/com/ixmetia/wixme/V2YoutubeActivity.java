/*
 * Plays an option video in a WebView with JavaScript and plugins enabled, loading a page whose
 * "vt" query value comes URI-encoded from the intent extra of the same name. The activity forwards
 * its pause, resume and destroy callbacks to the WebView so playback stops and the view is
 * released along with the screen.
 */
package com.ixmetia.wixme;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class V2YoutubeActivity extends SherlockFragmentActivity{

	WebView wvOptionVideo;
	H5Application app;
	String videoType;
	private Handler touchHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_youtube_video);
		app = (H5Application) this.getApplication();
		videoType = getIntent().getStringExtra("vt");
		wvOptionVideo = (WebView)findViewById(R.id.wvOptionVideo);
		wvOptionVideo.getSettings().setJavaScriptEnabled(true);
		wvOptionVideo.getSettings().setPluginState(WebSettings.PluginState.ON);
        wvOptionVideo.setWebChromeClient(new WebChromeClient() {
        	
        });
        wvOptionVideo.getSettings().setAllowFileAccess(true);
        wvOptionVideo.getSettings().setLoadWithOverviewMode(true);
        // Uri.encode escapes the type so characters such as spaces or ampersands cannot break the
        // query string.
        wvOptionVideo.loadUrl("https://dev.builder.example/video.aspx?vt=" + Uri.encode(videoType));
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    wvOptionVideo.onPause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    wvOptionVideo.onResume();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Destroying the WebView releases its resources; it must not be used after this.
	    wvOptionVideo.destroy();
	}
}
