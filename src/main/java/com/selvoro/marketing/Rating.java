/*
 * Shows the rating layout with two buttons. Either tap closes the screen; the rate button first
 * opens the store page of the base package, tagged Rating, when some app can handle that link.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.selvoro.util.QualityAssurance;
import com.selvoro.util.Store;

/**
 * Asks the user to rate the app: rate opens the app's store page, later just closes.
 */
public class Rating extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating);
		findViewById(R.id.ButtonRatingRate).setOnClickListener(this);
		findViewById(R.id.ButtonRatingLater).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ButtonRatingRate) {
			// The product link is built from the base package id derived from this app's package
			// name, not from the package name itself.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Store.getProductLink(Store.getBasePackageId(getPackageName()), "Rating")));
			if (QualityAssurance.isIntentAvailable(this, intent)) startActivity(intent);
		}
		finish();
	}
}
