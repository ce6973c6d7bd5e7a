package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/**
 * A share button for one app: it shows that app's icon, reports a click, and sends content to it.
 */
public class ShareContent implements View.OnClickListener {

	private Activity activity;
	private ImageView imageView;
	private String packageName;
	private OnShareContent onShareContent;

	public interface OnShareContent {
		void onShareContentClick(ShareContent shareContent, View view);

		void onAppNotInstalled(String packageName, ImageView imageView);
	}

	public ShareContent(Activity activity, ImageView imageView, String packageName) {
		this.activity = activity;
		this.imageView = imageView;
		this.packageName = packageName;
	}

	public void setOnShareContent(OnShareContent onShareContent) {
		this.onShareContent = onShareContent;
	}

	/**
	 * Shows the app's icon and listens for clicks, or reports that the app is not installed.
	 */
	public void start() {
		Drawable appIcon = Util.getApplicationIcon(activity, packageName);
		// A null icon means the package is not installed. The listener decides what the slot
		// shows; without a listener, nothing changes.
		if (appIcon == null) {
			if (onShareContent != null) onShareContent.onAppNotInstalled(packageName, imageView);
		} else {
			imageView.setImageDrawable(appIcon);
			imageView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// The click only reports. Content is sent when the listener calls startActivity.
		if (onShareContent != null) onShareContent.onShareContentClick(this, view);
	}

	/**
	 * Sends the content at uri, of the given mime type, to this app.
	 */
	public void startActivity(Uri uri, String mime) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mime);
		// The intent goes straight to this app with no chooser. If the app cannot take the mime
		// type, startActivity throws ActivityNotFoundException.
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		activity.startActivity(intent);
	}
}
