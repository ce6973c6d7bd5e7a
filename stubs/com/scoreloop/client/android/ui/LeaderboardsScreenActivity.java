package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for Scoreloop's leaderboard screen: no scores are kept, so it says so. */
public class LeaderboardsScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("Leaderboard " + (getIntent().getIntExtra("mode", 0) + 1) + ": no scores yet");
        setContentView(textView);
    }
}
