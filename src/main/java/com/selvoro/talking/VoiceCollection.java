/*
 * Counts how many recordings exist, up to a maximum, and drives play, back and forward buttons
 * that pick a recording index and pass it to an OnVoicePlayCalled listener. The buttons stay
 * dimmed and disabled until there is something to play or step between. Each press also arms a
 * one-shot video interstitial that showInterstitial launches later.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.marketing.VideoAd;

public class VoiceCollection {
	private static final boolean DEBUG = true;

	private static final boolean SHOW_INTERSTITIALS = true;

	public interface OnVoicePlayCalled {
		public void OnPlayCalled(int recordingIndex);
	}

	private Context context;
	private Activity activity;
	private boolean showAd;
	private OnVoicePlayCalled onPlayCalled;
	private int recordingMax, recordingTotal, recordingIndex;
	private ImageView bPlay, bBack, bForward;

	/**
	 * context must be an Activity that holds the three views whose ids arrive in buttons as play,
	 * back and forward. setOnPlayCalled must be called before any press, because the click
	 * handlers call the listener directly.
	 */
	public VoiceCollection(Context context, int[] buttons, int recordingMax) {
		this.context = context;
		activity = (Activity) context;
		this.recordingMax = recordingMax;
		recordingTotal = 0;
		recordingIndex = 0;
		if (DEBUG) logMessage("recordingMax: " + String.valueOf(this.recordingMax) + " (Start)");

		//Play button
		bPlay = (ImageView) activity.findViewById(buttons[0]);
		bPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG) logMessage("recordingIndex: " + String.valueOf(recordingIndex) + " (Play)");
				showAd = true;
				onPlayCalled.OnPlayCalled(recordingIndex);
			}
		});
		enableButton(bPlay, false);

		//Back button
		bBack = (ImageView) activity.findViewById(buttons[1]);
		bBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps to the last recording. Example: with three recordings, back from 0 goes to
				// 2.
				recordingIndex--;
				if (recordingIndex < 0) {
					recordingIndex = recordingTotal - 1;
				}
				if (DEBUG) logMessage("recordingIndex: " + String.valueOf(recordingIndex) + " (Back)");
				showAd = true;
				onPlayCalled.OnPlayCalled(recordingIndex);
			}
		});
		enableButton(bBack, false);

		//Forward button
		bForward = (ImageView) activity.findViewById(buttons[2]);
		bForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordingIndex++;
				// Example: with three recordings, forward from 2 wraps to 0.
				if (recordingIndex >= recordingTotal) {
					recordingIndex = 0;
				}
				if (DEBUG) logMessage("recordingIndex: " + String.valueOf(recordingIndex) + " (Forward)");
				showAd = true;
				onPlayCalled.OnPlayCalled(recordingIndex);
			}
		});
		enableButton(bForward, false);
	}

	public void addNewRecording() {
		if (DEBUG) logMessage("recordingTotal: " + String.valueOf(recordingTotal) + " (Add)");
		// Calls past recordingMax are ignored. The first recording enables play, and the second
		// enables back and forward, since stepping needs at least two.
		if (recordingTotal < recordingMax) {
			recordingTotal++;
			if (recordingTotal == 1) {
				enableButton(bPlay, true);
			} else if (recordingTotal == 2) {
				enableButton(bBack, true);
				enableButton(bForward, true);
			}
		}
	}

	public void showInterstitial() {
		if (SHOW_INTERSTITIALS) {
			// Every button press sets showAd and this clears it, so any number of presses lead to
			// one launch.
			if (showAd) {
				Intent intent = new Intent(context, VideoAd.class);
				intent.putExtra("ExtraActivityTarget", "*TERMINATE*");
				context.startActivity(intent);
				showAd = false;
			}
		}
	}

	private void enableButton(ImageView button, boolean enable) {
		button.setEnabled(enable);
		button.setAlpha((enable ? 1f : .3f));
	}

	public void setOnPlayCalled(OnVoicePlayCalled onPlayCalled) {
		this.onPlayCalled = onPlayCalled;
	}

	/**
	 * Prints each line of a multi-line message separately, each with the tag prefix.
	 */
	private static void logMessage(String tag, String msg) {
		if (msg.indexOf("\n") > -1) {
			String msgLines[] = msg.split("\n");
			for (int i = 0; i < msgLines.length; i++) {
				System.out.println("[" + tag + "] " + msgLines[i]);
			}
		} else {
			System.out.println("[" + tag + "] " + msg);
		}
	}

	private static void logMessage(String msg) {
		logMessage("VoiceCollection", msg);
	}
}
