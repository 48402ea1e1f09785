/*
 * Helpers for Android screens: dp/px conversion, styled snackbars, OK dialogs, hiding the
 * keyboard, a connectivity check, mail and dial intents, scheduling a reminder alarm for a dance,
 * and starting file downloads. Only static methods; the one constant tags the alarm log. Several
 * helpers build on each other: startDownloadForUrl checks isNetworkAvailable first, then asks for
 * storage permission and reports through showOkMessage or showSnackBar, and showSnackBar styles
 * its bar via createSnackbar. setAlarmForDance schedules the system alarm, then flags the dance
 * and records its id through SPManager.
 */
package com.selvivex.tcappandroid.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.model.rest.response.dance.Dance;
import com.selvivex.tcappandroid.receiver.NotificationReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class Utils {

	private final static String TAG_ALARM = "ALARMALARM";

	public static int dpToPx(float dp, Resources res) {

		DisplayMetrics displayMetrics = res.getDisplayMetrics();
		// densityDpi / 160 is the scale against a 160 dpi baseline; for example 16 dp on a 480 dpi
		// screen gives 16 * 3 = 48 px.
		float px = dp * (displayMetrics.densityDpi / 160f);

		// Rounds to the nearest whole pixel, so pxToDp(dpToPx(x)) may not give back exactly x.
		return Math.round(px);
	}

	public static float pxToDp(float px, Resources res) {

		DisplayMetrics displayMetrics = res.getDisplayMetrics();
		// Inverse of dpToPx without rounding; 48 px at 480 dpi gives 16.0 dp.
		return px / (displayMetrics.densityDpi / 160f);
	}

	public static Snackbar createSnackbar(View view, String text) {
		return createSnackbar(view, text, R.color.colorPrimaryDark);
	}

	public static Snackbar createSnackbar(View view, String text, @ColorRes int color) {
		final Snackbar sb = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
		View snackBarView = sb.getView();
		// Color is a resource id, resolved against the anchor view's resources.
		snackBarView.setBackgroundColor(view.getContext().getResources().getColor(color));
		TextView tv = ((TextView) snackBarView.findViewById(R.id.snackbar_text));
		// Text is forced to white so it reads against the colored background set above.
		tv.setTextColor(Color.WHITE);
		return sb;
	}

	public static void showOkMessage(Activity activity, @StringRes int message, DialogInterface.OnClickListener onOkClickListener) {
		showOkMessage(activity, message, onOkClickListener, true);
	}

	public static void showOkMessage(Activity activity, @StringRes int message, DialogInterface.OnClickListener onOkClickListener, boolean cancelable) {
		// Message is a string resource id; the confirm button runs the given listener, then the
		// dialog closes.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_confirm, onOkClickListener)
				.setCancelable(cancelable)
				.create()
				.show();
	}

	public static void showOkMessage(Context context, String message) {
		// A null listener means the confirm button only dismisses the dialog.
		showOkMessage(context, message, null, true);
	}

	public static void showOkMessage(Context context, String message, DialogInterface.OnClickListener onOkClickListener, boolean cancelable) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_confirm, onOkClickListener)
				.setCancelable(cancelable)
				.create()
				.show();
	}

	public static void closeKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		return activeNetInfo != null && activeNetInfo.isConnected();
	}

	public static Intent newEmailIntent(Uri mailToUri, String address, String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, mailToUri);
		// EXTRA_EMAIL and EXTRA_CC take String arrays, so single addresses are wrapped.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
		return intent;
	}

	public static Intent newDialIntent(Uri uri) {
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(uri);
		return intent;
	}

	public static void setAlarmForDance(Context context, Dance dance) {
		Intent intent = new Intent(context.getApplicationContext(), NotificationReceiver.class);
		intent.putExtra("DANCE_ID", dance.getItemId());
		// The dance's item id is the request code, so each dance gets its own PendingIntent and
		// scheduling the same dance again replaces its earlier alarm instead of adding a second
		// one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), dance.getItemId(), intent, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Alarm 15 Minutes vor dem Tanz
		long timeToWakeUp = ZonedDateTime.of(dance.getLocalDateTime().minusMinutes(15L), ZoneId.systemDefault()).toInstant().toEpochMilli();
		// Up to API 18 set() still fires at the given time; API 19 to 22 need setExact for that,
		// and API 23 and later use setExactAndAllowWhileIdle so the alarm also fires while the
		// device dozes.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, timeToWakeUp, pendingIntent);
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeToWakeUp, pendingIntent);
		} else {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeToWakeUp, pendingIntent);
		}
		Log.d(TAG_ALARM, "Time to wake up at " + timeToWakeUp + " or " + new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy").format(new Date(timeToWakeUp)));
		// Flagging and saving happen after scheduling, so the stored id marks dances that have an
		// alarm set.
		dance.setAlarmSet(true);
		SPManager.saveDanceAlarm(dance.getItemId());
	}

	public static void startDownloadForUrl(final Context context, final String url, final View rootView, final boolean isDancecard) {
		// Without a connection the user gets a toast and no permission request is made.
		if (!isNetworkAvailable(context)) {
			Toast.makeText(context, "Download kann nicht gestartet werden", Toast.LENGTH_LONG).show();
			return;
		}
		Dexter.checkPermission(new PermissionListener() {
			@Override
			public void onPermissionGranted(PermissionGrantedResponse response) {
				Uri u = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(u);
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// The file name is the last URL path segment, so a URL ending in /plan.pdf is
				// saved as plan.pdf in the public Downloads folder.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, u.getLastPathSegment());
				DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				long downnloadId = dm.enqueue(request);
				// Dance card downloads store their id and file name on the application object;
				// other downloads store the fixed value -123 as the dance card id instead of their
				// own id.
				if (isDancecard) {
					TCApplication.getInstance().setDancecardDownloadId(downnloadId);
					TCApplication.getInstance().setDancecardDownloadTitle(u.getLastPathSegment());
				} else {
					TCApplication.getInstance().setDancecardDownloadId(-123);
				}
				Toast.makeText(context, "Download gestartet", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPermissionRationaleShouldBeShown(final PermissionRequest permission, final PermissionToken token) {
				// The dialog is not cancelable, so the only way out is the confirm button, which
				// continues the pending permission request.
				showOkMessage(context, "Die Berechtigung um auf den Speicher zugreifen zu können wird für den Download von Dateien benötigt.", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						token.continuePermissionRequest();
					}
				}, false);
			}

			@Override
			public void onPermissionDenied(PermissionDeniedResponse response) {
				// On denial the snackbar offers a shortcut to the app settings where the
				// permission can be granted.
				showSnackBar(rootView, context, "Speicherberechtigung wird für Downloads benötigt");
			}
		}, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static void showSnackBar(View rootView, final Context context, String message) {
		final Snackbar sb = createSnackbar(rootView,message);
		sb.setAction("Einstellungen", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens this app's system details page, found through the package name.
				Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
				myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
				// NEW_TASK lets startActivity work when the context is not an Activity.
				myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myAppSettings);
			}
		});
		sb.setDuration(Snackbar.LENGTH_LONG);
		sb.show();
	}

	// Utils comparisons of Strings with null checks
	public static boolean eqauls(String thiss, String that) {
		// False if either side is null, including when both are null.
		return thiss != null && that != null && thiss.equals(that);
	}

	public static boolean contains(String thiss, String that) {
		// False if either side is null; otherwise true when that occurs anywhere in thiss.
		return thiss != null && that != null && thiss.contains(that);
	}

}
