/*
 * Gathers app-level helpers behind a singleton, with one guard shared by most of its methods.
 * SetInstance creates the instance only when the host package name matches an expected fragment,
 * and most instance methods call showError(), which ends the process if that never happened.
 * FetchXmlAndParse downloads text through HttpConnectionHandler and parses it with MmitXmlParser.
 * It can shuffle tags and values together, stores copies in static fields for
 * getTagArray/getValueArray, then signals completed(). OpenUrl records package names it sends the
 * user to install, and onReceive moves a newly added package from that list into an installed list
 * and reports it to a server. The share methods rewrite an image as PNG and open a chooser behind
 * one static progress dialog.
 */
package com.torbenex.alerthandler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.torbenex.utility.IMmitXMLParsed;
import com.torbenex.utility.MmitXmlParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UtilityHandler extends BroadcastReceiver
{
	/**
	 * Static results of the latest FetchXmlAndParse or FetchXmlAndParseFromString call, shared by
	 * all instances; each call first nulls them, so readers see null until completed() fires or
	 * after a failed download.
	 */
	private static String[]					mTagArray			= null;
	private static String[]					mValueArray			= null;

	private ArrayList<String>				mArray2				= new ArrayList<String>();
	private ArrayList<String>				mArray3				= new ArrayList<String>();

	/**
	 * Set by SetInstance or onReceive; showError() treats null here as "not initialised" and exits
	 * the process, and onReceive creates the instance without the package-name check.
	 */
	public static UtilityHandler			mInstance			= null;
	private static Context					mContext			= null;
	/**
	 * Incremented on the UI thread by each toast of ShowMsgInLoop, so successive toasts show 0, 1,
	 * 2 and so on.
	 */
	int										counter				= 0;
	/**
	 * One dialog reference shared by the static and instance show/cancel pairs; each show replaces
	 * it, so a cancel dismisses whichever dialog was shown most recently.
	 */
	private static ProgressDialog			mProgressDialog;
	/**
	 * Filled by onReceive with the package name carried in the broadcast data.
	 */
	String									packageName;

	public interface callback
	{
		public void result(String[] aData);
	}

	public interface callback1
	{
		public void result(String aData);
	}

	public static UtilityHandler GetInstance()
	{
		return mInstance;
	}

	/**
	 * Only the first call has any effect; later calls with other contexts are ignored, and the
	 * package-name check runs only on that first creation.
	 */
	public static void SetInstance(Context aContext)
	{
		if (mInstance == null)
		{
			mInstance = new UtilityHandler();
			mContext = aContext;
			mInstance.showError(aContext);
		}
	}

	/**
	 * Detection relies solely on getPackageInfo throwing NameNotFoundException for an unknown
	 * package; the GET_ACTIVITIES flag only changes what the returned info contains.
	 */
	public boolean IsPackageInstalled(Context aContext, String packagename)
	{
		PackageManager packageManager = aContext.getPackageManager();
		boolean is_installed = true;
		try
		{
			@SuppressWarnings("unused")
			PackageInfo packageInfo = packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			is_installed = false;
		}

		return is_installed;
	}

	@SuppressLint("NewApi")
	public static String getApplicationName(Context context)
	{
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// A labelRes of 0 means the label was given as a literal string, so nonLocalizedLabel is
		// used; otherwise the resource is resolved for the current locale.
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	/**
	 * Builds a plain-text send intent with the subject "Feedback : " plus the app label, then pins
	 * it to a matching mail client if any; without a match the system chooses the handler.
	 */
	public static void sendEmail(Activity activity, String aEmailId)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { aEmailId });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback : " + getApplicationName(activity));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please give your suggestion or feedback");

		final PackageManager pm = activity.getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

		ResolveInfo best = null;

		// Prefer the Gmail client when one is available
		for (final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
			{
				best = info;
			}

		if (best != null)
		{
			emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		}
		activity.startActivity(emailIntent);
	}

	/**
	 * Behaves like the two-argument sendEmail, except that the recipient is fixed instead of
	 * passed in.
	 */
	public static void sendEmail(Activity activity)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@feedback-desk.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback : " + getApplicationName(activity));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please give your suggestion or feedback");

		final PackageManager pm = activity.getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

		ResolveInfo best = null;

		for (final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
			{
				best = info;
			}

		if (best != null)
		{
			emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		}
		activity.startActivity(emailIntent);
	}

	/**
	 * Returns true when the package is installed now, or when its name occurs in the stored
	 * installed-by-app list that onReceive appends to.
	 */
	public boolean IsUserAlreadyDownloadedThisApp(Context aContext, String packagename)
	{
		showError();
		boolean is_installed = IsPackageInstalled(aContext, packagename);

		if (is_installed)
		{
			return true;
		}
		else
		{
			String listOfAlreadyInstalledApp = FileHandler.ReadDataString(aContext, FileHandler.KEY_APP_NAMES_INSTALLED_BY_APP, "0");
			// The stored list is one concatenated string with the default "0", so this is a
			// substring test on the joined names.
			if (listOfAlreadyInstalledApp.contains(packagename))
			{
				return true;
			}
		}

		return false;
	}

	public String[] GetArrayList()
	{
		showError();
		ArrayList<String> aNewArray = new ArrayList<String>();
		// Always yields the one-element array ["hi"].
		aNewArray.add("hi");

		return aNewArray.toArray(new String[aNewArray.size()]);
	}

	public void showAlertDialog(final Activity aActivity, final String aButtonTitle, final String aTitle, final String aMsg)
	{

		// Posting to the UI thread lets callers on background threads show the dialog; the empty
		// click listener leaves the button to its default of closing the dialog.
		aActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				AlertDialog alertDialog = new AlertDialog.Builder(aActivity).create();
				alertDialog.setTitle(aTitle);
				alertDialog.setMessage(aMsg);
				alertDialog.setButton(aButtonTitle, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				alertDialog.show();
			}
		});
	}

	public void ShowMsg(final Activity aContext, final String aMsg)
	{
		showError();
		aContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(aContext, aMsg, 1000).show();
			}
		});

	}

	public static void ShareFile(Activity aActivity, String aPath, String aSubject, String mMainText)
	{

		// The show is only posted here, while the decode and rewrite below run on the calling
		// thread.
		showProgressBarDialog1(aActivity, "Please wait...");

		File image = new File(aPath);

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
		// A file that does not decode as an image is left as it is and not shared.
		if (bitmap == null)
		{
			cancelProgressBar1(aActivity);
			return;
		}

		try
		{
			// Overwrites the source file in place; PNG is lossless, so the quality value 100 has
			// no effect, and a write failure is only printed while sharing continues with whatever
			// file remains.
			FileOutputStream out = new FileOutputStream(aPath);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		File f = new File(aPath);

		Intent intentShareFile = new Intent(Intent.ACTION_SEND);
		File fileWithinMyDir = new File(aPath);
		// The dismiss is posted to the UI thread, so it runs after the show posted earlier in this
		// method.
		cancelProgressBar1(aActivity);
		if (fileWithinMyDir.exists())
		{
			intentShareFile.setType("image/png");
			intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + aPath));
			intentShareFile.putExtra(Intent.EXTRA_SUBJECT, aSubject);
			intentShareFile.putExtra(Intent.EXTRA_TEXT, mMainText);
			aActivity.startActivity(Intent.createChooser(intentShareFile, f.getName()));
		}

	}

	/**
	 * Replaces only exact ARGB matches: with fromColor opaque black 0xFF000000, a pixel 0xFF000000
	 * becomes targetColor but 0xFF010101 is kept; the result is a new bitmap, and the input is not
	 * modified.
	 */
	public static Bitmap replaceColor(Bitmap aOldImage, int fromColor, int targetColor)
	{
		if (null == aOldImage)
		{
			return null;
		}
		final int width = aOldImage.getWidth();
		final int height = aOldImage.getHeight();
		// Holds every pixel at once, width times height ints, e.g. 1080 by 1920 gives 2,073,600
		// entries.
		final int[] pixels = new int[width * height];
		aOldImage.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int x = 0; x < pixels.length; ++x)
		{
			pixels[x] = (pixels[x] == fromColor) ? targetColor : pixels[x];
		}

		Bitmap newImage = Bitmap.createBitmap(width, height, aOldImage.getConfig());
		newImage.setPixels(pixels, 0, width, 0, 0, width, height);

		return newImage;

	}

	/**
	 * Shares the image like ShareFile, after first turning every opaque-black pixel into
	 * Color.TRANSPARENT; PNG keeps the alpha channel, so the transparency survives the rewrite.
	 */
	public static void ShareFileRemoveBlack(Activity aActivity, String aPath, String aSubject, String mMainText)
	{

		showProgressBarDialog1(aActivity, "Please wait...");

		File image = new File(aPath);

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		Bitmap bitmap1 = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);

		// replaceColor passes a failed decode through as null, so the null check below also covers
		// undecodable files.
		Bitmap bitmap = replaceColor(bitmap1, Color.BLACK, Color.TRANSPARENT);
		// A file that does not decode as an image is left as it is and not shared.
		if (bitmap == null)
		{
			cancelProgressBar1(aActivity);
			return;
		}

		try
		{
			FileOutputStream out = new FileOutputStream(aPath);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		File f = new File(aPath);

		Intent intentShareFile = new Intent(Intent.ACTION_SEND);
		File fileWithinMyDir = new File(aPath);
		cancelProgressBar1(aActivity);
		if (fileWithinMyDir.exists())
		{
			intentShareFile.setType("image/png");
			intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + aPath));
			intentShareFile.putExtra(Intent.EXTRA_SUBJECT, aSubject);
			intentShareFile.putExtra(Intent.EXTRA_TEXT, mMainText);
			aActivity.startActivity(Intent.createChooser(intentShareFile, f.getName()));
		}

	}

	/**
	 * Shares by adding the decoded bitmap to the media store with the title "Title" and sending
	 * the returned content URI; unlike the other share methods it shows no progress dialog.
	 */
	public static void ShareFile1(Activity aActivity, String aPath)
	{

		File imgFile = new File(aPath);
		Bitmap b = null;
		if (imgFile.exists())
		{
			b = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		}
		// Nothing is shared when the path is missing or does not decode as an image.
		if (b == null)
		{
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, bytes);

		// insertImage returns the new image's URI as a string, or null when the image could not be
		// stored.
		String path = MediaStore.Images.Media.insertImage(aActivity.getContentResolver(), b, "Title", null);
		Uri imageUri = Uri.parse(path);
		share.putExtra(Intent.EXTRA_STREAM, imageUri);
		aActivity.startActivity(Intent.createChooser(share, "Select"));

	}

	/**
	 * Shows a non-cancelable dialog on the UI thread; a matching cancelProgressBar is the only way
	 * the shown code removes it.
	 */
	public void showProgressBarDialog(final Activity aContext, final String aMsg)
	{
		aContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mProgressDialog = new ProgressDialog(aContext);
				mProgressDialog.setMessage(aMsg);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}
		});
	}

	/**
	 * Static twin of showProgressBarDialog, used by the share methods, which run without an
	 * instance.
	 */
	public static void showProgressBarDialog1(final Activity aContext, final String aMsg)
	{
		aContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mProgressDialog = new ProgressDialog(aContext);
				mProgressDialog.setMessage(aMsg);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}
		});
	}

	/**
	 * Dismisses whatever dialog the shared field holds when the posted runnable runs, so it must
	 * follow a show.
	 */
	public void cancelProgressBar(final Activity aContext)
	{
		aContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mProgressDialog.dismiss();
			}
		});
	}

	public static void cancelProgressBar1(final Activity aContext)
	{
		aContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mProgressDialog.dismiss();
			}
		});
	}

	public void ShowMsg(final Activity aContext, final String aMsg, final int aSec)
	{
		showError();
		aContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Any aSec above 2 gives the long duration: 3 shows long, while 2 or less shows
				// short.
				Toast.makeText(aContext, aMsg, aSec > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Sends the user to the home screen only; the activity and the process stay alive.
	 */
	public void ExitApp(final Activity aContext)
	{
		showError();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		aContext.startActivity(intent);

	}

	/**
	 * finish() is requested, but System.exit(0) then ends the process at once.
	 */
	public void ExitAppAndFinish(final Activity aContext)
	{
		showError();
		aContext.finish();
		System.exit(0);
	}

	public void ShowMsgInLoop(final Activity aContext, final String aMsg)
	{

		// The background thread loops forever, posting a toast every 2 seconds with the counter
		// appended, e.g. "Hi 0" then "Hi 1"; an interrupt is only printed and the loop goes on.
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				while (true)
				{
					showError();
					aContext.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Toast.makeText(aContext, aMsg + " " + counter++, 1000).show();
						}
					});

					try
					{
						Thread.sleep(2000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

				}
			}
		});

		t.start();

	}

	// Exits the process when the handler was never initialised through SetInstance
	public void showError()
	{
		// Most instance methods call this first, so any of them reached before SetInstance or
		// onReceive ends the process.
		if (mInstance == null)
		{
			System.exit(0);
		}
	}

	public static String getApplicationVersion(Context context)
	{
		PackageInfo pInfo;
		String version = "0";
		try
		{
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Returns versionCode as text, e.g. "12"; the fallback "0" stays when the lookup
			// throws.
			version = String.valueOf(pInfo.versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	// Exits the process when the host package name is not one of the expected ones
	public void showError(Context aContext)
	{
		// Each test is a substring test on the package name, and a single matching fragment is
		// enough to pass.
		if (!(aContext.getPackageName().contains("ixvator") || aContext.getPackageName().contains("mmit") || aContext.getPackageName().contains("evronex")))
		{
			Toast.makeText(aContext, "Incorrect package name. Please contact us.", 1000).show();
			System.exit(0);
		}
	}

	@SuppressLint("NewApi")
	public void OpenUrl(final Activity aContext, final String aUrl)
	{
		// A value starting with "com." is first treated as a package to launch directly; when that
		// fails it falls through and is treated like any other value.
		if (aUrl.startsWith("com."))
		{
			// Skips launching when the value is part of this app's own package name.
			if (!aContext.getPackageName().contains(aUrl))
			{
				boolean is_installed = true;

				try
				{
					Intent i = aContext.getPackageManager().getLaunchIntentForPackage(aUrl);
					aContext.startActivity(i);
				}
				catch (Exception e)
				{
					is_installed = false;
				}

				// Returns only after a launch that threw nothing; a failed launch continues to the
				// store or browser handling below.
				if (is_installed)
				{
					return;
				}
			}
		}

		showError();
		// Any value containing "autoplay" takes the video path and is never recorded in the
		// tried-to-install list.
		if (aUrl.contains("autoplay"))
		{
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// ShowMsg posts to the UI thread itself, so it can be called from this worker
					// thread.
					ShowMsg(aContext, "Processing! Please wait...");
					// The response is ignored, since both callbacks are empty, so the request only
					// reports the event to the server.
					HttpConnectionHandler.GetTextFileFromServer("http://www.promo-server.example/app_content_v2/promotion/installed_confirmation.php?papp=youtube_view_count&vname=promotional", new IHttpTextReaderCallback()
					{
						@Override
						public void failedToReceiveData()
						{
						}

						@Override
						public void dataReceived(String aData)
						{
						}
					});
				}
			});

			t.start();

			// "autoplay=1" is tested before "autoplay=0"; a value containing "autoplay" with
			// neither form opens in a browser.
			if (aUrl.contains("autoplay=1"))
			{
				YouTubePlayerHandler.PlayYouTubeVideo(aContext, aUrl, true);
			}
			else if (aUrl.contains("autoplay=0"))
			{
				YouTubePlayerHandler.PlayYouTubeVideo(aContext, aUrl, false);
			}
			else
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
				aContext.startActivity(browserIntent);
			}
		}
		else
		{
			// The tried-to-install list is one concatenated string with the default "0".
			String listOfAlreadyTriedToInstallApp = FileHandler.ReadDataString(aContext, FileHandler.KEY_APP_NAMES_TRIED_TO_INSTALL, "0");

			if (!listOfAlreadyTriedToInstallApp.contains(aUrl))
			{
				if (!IsPackageInstalled(aContext, aUrl))
				{
					String listOfTriedToInstallApp = FileHandler.ReadDataString(aContext, FileHandler.KEY_APP_NAMES_TRIED_TO_INSTALL, "0");
					// Appends the raw value without a separator, e.g. "0" plus "com.x.y" gives
					// "0com.x.y".
					listOfTriedToInstallApp = listOfTriedToInstallApp + aUrl;
					FileHandler.SaveDataString(aContext, FileHandler.KEY_APP_NAMES_TRIED_TO_INSTALL, listOfTriedToInstallApp);
				}
			}

			if (aUrl.startsWith("com."))
			{
				final String appPackageName = aUrl;
				try
				{
					// The market scheme is tried first; ActivityNotFoundException means no store
					// app can handle it, so the web store page is opened instead.
					aContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				}
				catch (ActivityNotFoundException anfe)
				{
					aContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
			else
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
				aContext.startActivity(browserIntent);
			}
		}
	}

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		if (mInstance == null)
		{
			mInstance = new UtilityHandler();
			mContext = context;
		}

		try
		{
			packageName = intent.getData().getEncodedSchemeSpecificPart();
		}
		catch (Exception e1)
		{
		}
		if (!packageName.contains(context.getPackageName()))
		{
			String listOfAlreadyTriedToInstallApp = FileHandler.ReadDataString(context, FileHandler.KEY_APP_NAMES_TRIED_TO_INSTALL, "0");

			if (listOfAlreadyTriedToInstallApp.contains(packageName))
			{

				String data = FileHandler.ReadDataString(context, FileHandler.KEY_APP_NAMES_INSTALLED_BY_APP, "0");

				// Appending and reporting only when the name is absent keeps a package from being
				// reported twice.
				if (!data.contains(packageName))
				{
					data += packageName;
					FileHandler.SaveDataString(context, FileHandler.KEY_APP_NAMES_INSTALLED_BY_APP, data);
					String theUrlWithParameter = "http://www.promo-server.example/app_content_v2/promotion/installed_confirmation.php?module=auto&papp=" + context.getPackageName() + "&capp=" + packageName
							+ "_update";
					HttpConnectionHandler.GetTextFileFromServer(theUrlWithParameter, new IHttpTextReaderCallback()
					{
						@Override
						public void failedToReceiveData()
						{
						}

						@Override
						public void dataReceived(String aData)
						{
						}
					});
				}
			}
		}
	}

	/**
	 * The callback and mode reach GalleryHandlerActivity through its static fields, so a second
	 * call before the first finishes overwrites them.
	 */
	public void ChooseImage(Activity aActivity, boolean aFromGallery, IGalleryUrlCallback aCallback)
	{
		GalleryHandlerActivity.mCallback = aCallback;
		GalleryHandlerActivity.mIsForGallery = aFromGallery;
		aActivity.startActivity(new Intent(aActivity, GalleryHandlerActivity.class));
	}

	public Bitmap drawableToBitmap(Drawable drawable)
	{
		showError();
		Bitmap bitmap;
		// A BitmapDrawable hands back its own bitmap, so callers share it with the drawable rather
		// than getting a new one.
		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null)
			{

				bitmap = bitmapDrawable.getBitmap();
				return bitmap;
			}
		}

		// Drawables without a size, such as a ColorDrawable reporting -1, are rendered into a 1 by
		// 1 bitmap.
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
		{
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		else
		{
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		// Changes the drawable's bounds to fill the canvas, and that setting stays on the drawable
		// afterwards.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static String[] ArrayListToArray(ArrayList<String> aString)
	{
		return aString.toArray(new String[aString.size()]);
	}

	// Shuffles the arrays with one shared random order so that entries stay aligned
	public void GetshuffledArray(String[] aTagArray, String[] aValueArray, String[] aExtraArray, IShuffledArray aInterface)
	{
		showError();
		ArrayList<Integer> order = new ArrayList<Integer>();
		ArrayList<String> tagList = new ArrayList<String>();
		ArrayList<String> valueList = new ArrayList<String>();
		ArrayList<String> extraList = new ArrayList<String>();

		// Only the tag array's length sets the order, so the value and extra arrays must be at
		// least that long. For example, tags [a,b,c] and values [1,2,3] with order [2,0,1] become
		// [c,a,b] and [3,1,2].
		for (int i = 0; aTagArray != null && i < aTagArray.length; i++)
		{
			order.add(i);
		}

		Collections.shuffle(order);

		for (int ind = 0; ind < order.size(); ind++)
		{
			tagList.add(aTagArray[order.get(ind)]);
			if (aValueArray != null)
			{
				valueList.add(aValueArray[order.get(ind)]);
			}
			if (aExtraArray != null)
			{
				extraList.add(aExtraArray[order.get(ind)]);
			}
		}

		String[] shuffledTags = aTagArray == null ? null : ArrayListToArray(tagList);
		// With a null tag array the order is empty, so non-null value or extra arrays come back as
		// empty arrays rather than null.
		String[] shuffledValues = aValueArray;
		// A null tag, value or extra array is passed to the callback unchanged, as null.
		if (aValueArray != null)
		{
			shuffledValues = ArrayListToArray(valueList);
		}

		String[] shuffledExtra = aExtraArray;
		if (aExtraArray != null)
		{
			shuffledExtra = ArrayListToArray(extraList);
		}
		tagList.clear();
		valueList.clear();
		extraList.clear();
		order.clear();

		// The callback runs synchronously, before this method returns.
		aInterface.ShuffledResult(shuffledTags, shuffledValues, shuffledExtra);

	}

	/**
	 * Returns a random permutation of 0 to n-1 as decimal strings, e.g. 3 gives ["2","0","1"];
	 * zero or a negative count gives an empty array.
	 */
	public String[] GetshuffledArray(int aTotalElement)
	{

		showError();
		ArrayList<Integer> order = new ArrayList<Integer>();
		ArrayList<String> indexList = new ArrayList<String>();

		for (int i = 0; i < aTotalElement; i++)
		{
			order.add(i);
		}

		Collections.shuffle(order);

		for (int ind = 0; ind < order.size(); ind++)
		{
			indexList.add("" + order.get(ind));
		}

		String[] shuffledIndices = ArrayListToArray(indexList);

		indexList.clear();
		order.clear();
		return shuffledIndices;
	}

	public void showLogs(String aMsg)
	{
		// Logs at warning level under the fixed tag "Log".
		Log.w("Log", aMsg);
	}

	public void showLogs(String aTag, String aMsg)
	{
		Log.w(aTag, aMsg);
	}

	/**
	 * Like the other short overloads, forwards to the four-argument form, with shuffling off
	 * unless it is passed.
	 */
	public void FetchXmlAndParse(final String aUrl, final IXmlParsingCompleted aInterface, final Activity aActivity)
	{
		FetchXmlAndParse(aUrl, aActivity, aInterface, false);
	}

	public void FetchXmlAndParse(final String aUrl, final IXmlParsingCompleted aInterface, final boolean aIsShuffle, final Activity aActivity)
	{
		FetchXmlAndParse(aUrl, aActivity, aInterface, aIsShuffle);
	}

	public void FetchXmlAndParse(final String aUrl, final Activity aActivity, final IXmlParsingCompleted aInterface)
	{
		FetchXmlAndParse(aUrl, aActivity, aInterface, false);
	}

	public void FetchXmlAndParse(final String aUrl, final Activity aActivity, final IXmlParsingCompleted aInterface, final boolean aIsShuffle)
	{
		// Clearing first means a failed download leaves both arrays null, and readers never see
		// results from an earlier call.
		mTagArray = null;
		mValueArray = null;
		showError();
		HttpConnectionHandler.GetTextFileFromServer(aUrl, new IHttpTextReaderCallback()
		{

			@Override
			public void failedToReceiveData()
			{
				aInterface.failedToLoad();
			}

			@Override
			public void dataReceived(String aData)
			{
				MmitXmlParser parser = new MmitXmlParser();
				parser.parseXmlData(aData, new IMmitXMLParsed()
				{

					@Override
					public void parsingCompleted(String[] aTagArray, String[] aValueArray)
					{

						if (aIsShuffle)
						{
							// The extra array is passed as null, so shuffledExtra is always null
							// here.
							GetshuffledArray(aTagArray, aValueArray, null, new IShuffledArray()
							{
								@Override
								public void ShuffledResult(String[] shuffledTags, String[] shuffledValues, String[] shuffledExtra)
								{
									if (shuffledTags != null)
									{
										// clone() makes a shallow copy, so later changes to the
										// parser's array do not reach the stored one.
										mTagArray = shuffledTags.clone();
									}
									else
									{
										mTagArray = null;
									}
									if (shuffledValues != null)
									{
										mValueArray = shuffledValues.clone();
									}
									else
									{
										mValueArray = null;
									}
									aInterface.completed();
								}
							});
						}
						else
						{
							if (aTagArray != null)
							{
								mTagArray = aTagArray.clone();
							}
							else
							{
								mTagArray = null;
							}
							if (aValueArray != null)
							{
								mValueArray = aValueArray.clone();
							}
							else
							{
								mValueArray = null;
							}
							aInterface.completed();
						}
					}
				});
			}
		});
	}

	public void FetchXmlAndParse1(final String aUrl, final Activity aActivity, final IXmlParsingCompleted aInterface, final boolean aIsShuffle)
	{
		// Identical to the four-argument FetchXmlAndParse.
		FetchXmlAndParse(aUrl, aActivity, aInterface, aIsShuffle);
	}

	/**
	 * Does the same as FetchXmlAndParse on text the caller already holds, with no download and no
	 * failure callback.
	 */
	public void FetchXmlAndParseFromString(final String aData, final Activity aActivity, final IXmlParsingCompleted aInterface, final boolean aIsShuffle)
	{
		mTagArray = null;
		mValueArray = null;
		showError();
		{
			{
				MmitXmlParser parser = new MmitXmlParser();
				parser.parseXmlData(aData, new IMmitXMLParsed()
				{

					@Override
					public void parsingCompleted(String[] aTagArray, String[] aValueArray)
					{
						if (aIsShuffle)
						{
							GetshuffledArray(aTagArray, aValueArray, null, new IShuffledArray()
							{
								@Override
								public void ShuffledResult(String[] shuffledTags, String[] shuffledValues, String[] shuffledExtra)
								{
									if (shuffledTags != null)
									{
										mTagArray = shuffledTags.clone();
									}
									else
									{
										mTagArray = null;
									}
									if (shuffledValues != null)
									{
										mValueArray = shuffledValues.clone();
									}
									else
									{
										mValueArray = null;
									}
									aInterface.completed();
								}
							});
						}
						else
						{
							if (aTagArray != null)
							{
								mTagArray = aTagArray.clone();
							}
							else
							{
								mTagArray = null;
							}
							if (aValueArray != null)
							{
								mValueArray = aValueArray.clone();
							}
							else
							{
								mValueArray = null;
							}
							aInterface.completed();
						}
					}
				});

			}
		}
	}

	public static String[] GetData()
	{
		ArrayList<String> aData = new ArrayList<String>();
		// Returns a fixed two-element array.
		aData.add("God 1");
		aData.add("God 2");
		return aData.toArray(new String[aData.size()]);
	}

	public String[] GetData1()
	{
		ArrayList<String> aData = new ArrayList<String>();
		aData.add("Bhagwan 1");
		aData.add("Bhagwan 2");
		return aData.toArray(new String[aData.size()]);
	}

	public void testInterface(Activity acontext, callback aInterface)
	{
		showError();
		String[] alink = new String[] { "hello1", "hello2" };
		// Calls back synchronously with the fixed array ["hello1","hello2"].
		aInterface.result(alink);
	}

	public void testInterface1(final Activity acontext, final IXmlParsingCompleted aInterface)
	{
		showError();
	}


	public String[] getTagArray()
	{
		// Returns the stored array itself, so callers share it with each other until the next
		// fetch replaces it.
		return mTagArray;
	}

	public String[] getValueArray()
	{
		return mValueArray;
	}

	public boolean IsConnected(Context aContext)
	{
		showError();
		ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// False when there is no active network, e.g. in airplane mode; a network still connecting
		// already counts as connected.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		return isConnected;
	}

	public boolean IsAppInstalledFromGoogle1(Context aContext, String aPackageName)
	{
		return true;
	}

	public static String GetAppNameWhoDownloadedMyImage(Context aContext, String aPackageName)
	{
		PackageManager pm = aContext.getPackageManager();
		// Yields the installer's package name, or null when no installer was recorded, such as
		// after a sideload.
		String installerPackageName = pm.getInstallerPackageName(aPackageName);

		return installerPackageName;
	}

}
