package com.torbenex.alerthandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays a video URL inside the app in a WebView. Media starts without a tap only when autoplay was
 * asked for.
 */
public class YouTubePlayerHandler extends Activity
{
	public static final String	KEY_URL			= "url";
	public static final String	KEY_AUTO_PLAY	= "auto_play";

	public static void PlayYouTubeVideo(Activity aActivity, String aUrl, boolean aAutoPlay)
	{
		Intent intent = new Intent(aActivity, YouTubePlayerHandler.class);
		intent.putExtra(KEY_URL, aUrl);
		intent.putExtra(KEY_AUTO_PLAY, aAutoPlay);
		aActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setMediaPlaybackRequiresUserGesture(!getIntent().getBooleanExtra(KEY_AUTO_PLAY, false));
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(KEY_URL));
	}
}
