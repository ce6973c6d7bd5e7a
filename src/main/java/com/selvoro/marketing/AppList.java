package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvoro.util.QualityAssurance;
import com.selvoro.util.Store;

/**
 * The publisher's apps: opens the publisher's page in the store and closes.
 */
public class AppList extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Store.getPublisherLink()));
		// If no app can open the link, nothing starts. finish runs either way, so this screen
		// never stays open.
		if (QualityAssurance.isIntentAvailable(this, intent)) startActivity(intent);
		finish();
	}
}
