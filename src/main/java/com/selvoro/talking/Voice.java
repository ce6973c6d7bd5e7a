/*
 * Records short voice clips from the microphone into a ring of twenty slots and plays them back
 * through a streaming AudioTrack, while driving a talk button image and an OnVoiceListener. listen
 * runs a capture loop on a Timer thread. The loop waits for a loud sample or a touch to start
 * recording. It ends on a quiet spell, the time limit, a touch release or stop, and then stores
 * the clip in the next slot. play copies a slot into a new track and reports start and stop
 * through the listener. Status, flags and timers are shared between the capture thread, the timer
 * threads and the UI thread, and UI work is posted through the handler.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Voice implements View.OnTouchListener {

	public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	private static final int[] AUDIO_FREQUENCIES = {8000, 11025, 16000, 22050, 24000, 32000, 40000, 44100, 48000};
	public static final int AUDIO_FREQUENCY_DEFAULT = AUDIO_FREQUENCIES[0];

	/**
	 * Working rates are single-element arrays so updateFrequencies can replace an unsupported
	 * choice in place: input starts at 8000 Hz and output at 11025 Hz.
	 */
	public static final int[] AUDIO_FREQUENCY_IN = {AUDIO_FREQUENCIES[0]};
	public static final int[] AUDIO_FREQUENCY_OUT = {AUDIO_FREQUENCIES[1]};

	public static final String INTENT_EXTRA_AUTO = "auto";

	public static final String PREFERENCES_VOICE_LISTEN = "VoiceListen";
	public static final String PREFERENCES_VOICE_SENSITY = "VoiceSensity";

	private static final int AMPLITUDE_LIMIT_AUTOMATICALLY = -1;

	/**
	 * The quiet time preference is in seconds. readPreferences turns it into milliseconds divided
	 * by VOICE_TOO_LONG_CUTTER, and play multiplies back by the same factor to get the number of
	 * samples to trim.
	 */
	private static final int VOICE_QUIET_TIME_DEFAULT = 4;
	private static final int VOICE_TOO_LONG_CUTTER = 4;

	private static final int VOICE_MAXIMUM = 20;

	private static final int RECORD_MAX_TIME = 15000;

	public static final int AMPLITUDE_MAXIMUM = 22000;
	public static final int AMPLITUDE_MEDIUM = 10000;
	public static final int AMPLITUDE_VERY_QUIET = 2500;

	/**
	 * These values also index imagePool, so their order must match the listening, recording and
	 * talking drawables.
	 */
	private static final int STATUS_LISTEN = 0;
	private static final int STATUS_RECORDING = 1;
	private static final int STATUS_STOP = 2;

	private static final int[] imagePool ={R.drawable.btn_talk_listening, R.drawable.btn_talk_recording, R.drawable.btn_talk_talking};

	/**
	 * Static, so a level set through setAmplitudeLimitAutomatically is shared by every instance
	 * and picked up on its next readPreferences.
	 */
	private static int amplitudeLimitAutomatically = AMPLITUDE_LIMIT_AUTOMATICALLY;

	/**
	 * Filled once per process by checkFrequencies and keyed by rate; the constructor takes an
	 * empty input map to mean probing has not run yet.
	 */
	private static HashMap<Integer, Boolean> audioFrequencyInWorking = new HashMap<Integer, Boolean>();
	private static HashMap<Integer, Boolean> audioFrequencyOutWorking = new HashMap<Integer, Boolean>();

	public interface OnVoiceListener {
		public void OnRecordStart();
		public void OnRecordStop();
		public void OnPlayStart(int sequence);
		public void OnPlayStop(int sequence);
		public void OnError();
	}

	private Activity activity = null;

	public int amplitudeLimit;
	public int voiceQuietTime;

	private boolean quietMode;

	/**
	 * isRecording means push-to-talk: the next sample starts recording and quiet detection is
	 * skipped. isListening keeps the capture loop running, and clearing it from any thread ends
	 * the loop.
	 */
	protected boolean isRecording;
	public boolean isListening;
	private boolean random;

	private Handler handler;

	/**
	 * Written by both the capture thread and stop. If it holds STATUS_STOP when the loop ends, the
	 * clip is discarded and nothing is reported.
	 */
	private int status;
	private int lastStatus = -1;
	private int voiceId;
	private int sequence = -1;

	private ImageView imageView;

	/**
	 * timerListen[0] runs the capture loop, [1] the RECORD_MAX_TIME limit and [2] the quiet
	 * countdown; timerPlay[0] runs playback.
	 */
	private Timer[] timerListen;
	private Timer[] timerPlay;

	/**
	 * Ring of VOICE_MAXIMUM clips of signed 16-bit samples; a new recording replaces the oldest
	 * slot.
	 */
	private ArrayList<ArrayList<Short>> voices = new ArrayList<ArrayList<Short>>();

	/**
	 * True for clips triggered by sound level, whose tail holds the quiet spell that ended them,
	 * so play stops early; false for push-to-talk clips.
	 */
	private HashMap<Integer,Boolean> voicesCut = new HashMap<Integer, Boolean>();

	private AudioTrack audioTrack;

	private OnVoiceListener onVoiceListener;

	/**
	 * Must run after construction and before listen. Until then amplitudeLimit and voiceQuietTime
	 * are zero, so any non-negative sample starts recording and the quiet timer fires at once. A
	 * non-numeric stored string throws NumberFormatException.
	 */
	public void readPreferences() {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Activity.MODE_PRIVATE);

		// Example: the default of 4 seconds gives 4 * 1000 / 4 = 1000 ms of quiet before listening
		// stops.
		voiceQuietTime = Integer.valueOf(sharedPreferences.getString(PREFERENCES_VOICE_LISTEN, String.valueOf(VOICE_QUIET_TIME_DEFAULT))) * 1000 / VOICE_TOO_LONG_CUTTER;
		amplitudeLimit = Integer.valueOf(sharedPreferences.getString(PREFERENCES_VOICE_SENSITY, String.valueOf(AMPLITUDE_LIMIT_AUTOMATICALLY)));
		// -1 picks the shared automatic level if one was set, and otherwise AMPLITUDE_MEDIUM
		// (10000).
		if (amplitudeLimit == AMPLITUDE_LIMIT_AUTOMATICALLY) {
			if (amplitudeLimitAutomatically == AMPLITUDE_LIMIT_AUTOMATICALLY) {
				amplitudeLimit = AMPLITUDE_MEDIUM;
			} else {
				amplitudeLimit = amplitudeLimitAutomatically;
			}
		}
	}

	public Voice(Activity activity, ImageView imageView) {
		timerListen = new Timer[3];
		timerPlay = new Timer[1];

		// Starting one past the last slot makes the first saved recording wrap to slot 0.
		voiceId = VOICE_MAXIMUM;

		handler = new Handler();

		this.activity = activity;

		this.imageView = imageView;

		// Each slot starts with one zero sample, so isVoiceIDValid and play accept every id below
		// VOICE_MAXIMUM before anything has been recorded. It has no trailing quiet to cut.
		for (int i = 0; i < VOICE_MAXIMUM; i++) {
			ArrayList<Short> temp = new ArrayList<Short>(1);
			temp.add((short) 0);
			voices.add(temp);
			voicesCut.put(i, false);
		}
		// Probing runs only for the first instance, since the result maps are static.
		if (audioFrequencyInWorking.size() == 0) {
			checkFrequencies();
			updateFrequencies();
		}
		if (imageView != null) {
			imageView.setOnTouchListener(this);
		}
	}

	/**
	 * With record true, push-to-talk starts at once; with false, the loop waits for a sample at or
	 * above amplitudeLimit. Calling stop first ends any capture or playback in progress, and the
	 * old loop then exits with STATUS_STOP and saves nothing.
	 */
	public void listen(final boolean record) {
		stop();
		timerListen[0] = new Timer();
		timerListen[0].schedule(new TimerTask() {
					@Override
					public void run() {
						int bufferSize = AudioRecord.getMinBufferSize(AUDIO_FREQUENCY_IN[0], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
						AudioRecord audioRecorder = new AudioRecord(AudioSource.DEFAULT, AUDIO_FREQUENCY_IN[0], AudioFormat.CHANNEL_IN_MONO, AUDIO_ENCODING, bufferSize);

						quietMode = false;
						short[] buffer = new short[bufferSize];
						ArrayList<Short> voice = new ArrayList<Short>();

						// If the recorder fails to initialise, the task returns without any
						// callback and the image stays as stop set it.
						if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
							isRecording = record;
							isListening = true;
							status = STATUS_LISTEN;
							if (!(isRecording)) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										setImage(STATUS_LISTEN);
									}
								});
							}

							audioRecorder.startRecording();
							//Clear audioRecorder
							audioRecorder.read(buffer, 0, bufferSize);

							while (isListening) {
								int bufferReadCount = audioRecorder.read(buffer, 0, bufferSize);
								for (int i = 0; i < bufferReadCount; i++) {
									// Samples are compared as signed values, so a negative sample
									// of any size counts as below the limit. The status check
									// makes the switch happen only once per capture.
									if ((status == STATUS_LISTEN) && ((buffer[i] >= amplitudeLimit) || isRecording)) {
										status = STATUS_RECORDING;
										handler.post(new Runnable() {
											@Override
											public void run() {
												setImage(STATUS_RECORDING);
												if (!(activity.isFinishing())) {
													if (onVoiceListener != null) {
														onVoiceListener.OnRecordStart();
													}
												}
												// This timer starts from the UI thread once
												// recording begins, so the 15000 ms limit counts
												// from the trigger, not from listen.
												timerListen[1] = new Timer();
												timerListen[1].schedule(new TimerTask() {
															@Override
															public void run() {
																if (timerListen[2] != null) {
																	timerListen[2].cancel();
																}
																isListening = false;
															}
														},
														RECORD_MAX_TIME);
											}
										});
									}
									// Every sample from the trigger onwards is kept, including the
									// quiet spell that later ends the capture.
									if (status == STATUS_RECORDING) {
										voice.add(buffer[i]);
										// Push-to-talk clips end only on release, stop or the time
										// limit, so quiet tracking is skipped for them.
										if (!(isRecording)) {
											if (buffer[i] < amplitudeLimit) {
												quietMode(true);
											} else {
												quietMode(false);
											}
										}
									}
								}
							}
							if (timerListen[1] != null) {
								timerListen[1].cancel();
							}
							if (timerListen[2] != null) {
								timerListen[2].cancel();
							}
							audioRecorder.stop();
							audioRecorder.release();
							// Reaching here with STATUS_LISTEN means listening ended before any
							// sample passed the limit: no clip is stored, but OnRecordStop is
							// still reported.
							if (status != STATUS_STOP) {
								if (status == STATUS_RECORDING) {
									// Example: after slot 19 the next clip goes to slot 0.
									voiceId++;
									if (voiceId >= VOICE_MAXIMUM) {
										voiceId = 0;
									}
									voices.get(voiceId).clear();

									voices.set(voiceId, voice);
									if (isRecording) {
										voicesCut.put(voiceId, false);
									} else {
										voicesCut.put(voiceId, true);
									}
								}
								status = STATUS_STOP;
								// stop touches the ImageView, so it is posted to the handler's
								// thread instead of being called on the capture thread.
								handler.post(new Runnable() {
									@Override
									public void run() {
										stop();
										if (!(activity.isFinishing())) {
											if (onVoiceListener != null) {
												onVoiceListener.OnRecordStop();
											}
										}
									}
								});
							}
						}
					}
				}, 0
		);
	}

	/**
	 * Called for every recorded sample. The quietMode flag makes a run of quiet samples start a
	 * single countdown, and any loud sample cancels it. Example: with voiceQuietTime 1000, one
	 * second of unbroken quiet ends listening.
	 */
	private void quietMode(boolean start) {
		if (start && !quietMode) {
			quietMode = true;
			timerListen[2] = new Timer();
			timerListen[2].schedule(new TimerTask() {
				@Override
				public void run() {
					isListening = false;
				}
			}, voiceQuietTime);
		} else if (!start && quietMode) {
			if (timerListen[2] != null) {
				timerListen[2].cancel();
			}
			quietMode = false;
		}
	}

	/**
	 * Probes every rate for input and output by constructing a recorder and a track, released at
	 * once. A rate counts as unsupported only when the constructor throws IllegalArgumentException.
	 */
	private void checkFrequencies() {
		for (int i = 0; i < AUDIO_FREQUENCIES.length; i++) {
			try {
				AudioRecord audioRecord = new AudioRecord(AudioSource.DEFAULT, AUDIO_FREQUENCIES[i], AudioFormat.CHANNEL_IN_MONO, AUDIO_ENCODING, AudioRecord.getMinBufferSize(AUDIO_FREQUENCIES[i], AudioFormat.CHANNEL_IN_MONO, AUDIO_ENCODING));
				audioFrequencyInWorking.put(AUDIO_FREQUENCIES[i], true);
				audioRecord.release();
			} catch (IllegalArgumentException e) {
				audioFrequencyInWorking.put(AUDIO_FREQUENCIES[i], false);
			}
			try {
				AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_FREQUENCIES[i], AudioFormat.CHANNEL_OUT_MONO, AUDIO_ENCODING, AudioTrack.getMinBufferSize(AUDIO_FREQUENCIES[i], AudioFormat.CHANNEL_OUT_MONO, AUDIO_ENCODING), AudioTrack.MODE_STREAM);
				audioFrequencyOutWorking.put(AUDIO_FREQUENCIES[i], true);
				audioTrack.release();
			} catch (IllegalArgumentException e) {
				audioFrequencyOutWorking.put(AUDIO_FREQUENCIES[i], false);
			}
		}
	}

	/**
	 * Replaces each chosen rate that checkFrequencies marked unsupported with 8000 Hz, which
	 * changes the public arrays for all instances.
	 */
	private void updateFrequencies() {
		for (int i = 0; i < AUDIO_FREQUENCY_IN.length; i++) {
			if (!audioFrequencyInWorking.get(AUDIO_FREQUENCY_IN[i])) {
				AUDIO_FREQUENCY_IN[i] = AUDIO_FREQUENCY_DEFAULT;
			}
		}
		for (int i = 0; i < AUDIO_FREQUENCY_OUT.length; i++) {
			if (!audioFrequencyOutWorking.get(AUDIO_FREQUENCY_OUT[i])) {
				AUDIO_FREQUENCY_OUT[i] = AUDIO_FREQUENCY_DEFAULT;
			}
		}
	}

	/**
	 * frequencyOut need not match the 8000 Hz capture rate: playing at 11025 Hz makes the clip
	 * faster and higher. sequence is handed back unchanged in OnPlayStart and OnPlayStop so the
	 * caller can match the events to this call.
	 */
	public void play(final int voiceId, final int frequencyOut, final int sequence) {
		if (!(activity.isFinishing())) {
			this.sequence = sequence;
			stop();
			// An out-of-range or empty slot reports OnPlayStop at once on the caller's thread,
			// with no OnPlayStart.
			if ((voiceId < VOICE_MAXIMUM) && (voices.get(voiceId).size() != 0)) {
				timerPlay[0] = new Timer();
				timerPlay[0].schedule(new TimerTask() {

					@Override
					public void run() {
						// The former clip's track is released before the new one is built.
						if (audioTrack != null) audioTrack.release();
						audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequencyOut, AudioFormat.CHANNEL_OUT_MONO, AUDIO_ENCODING, AudioTrack.getMinBufferSize(frequencyOut, AudioFormat.CHANNEL_OUT_MONO, AUDIO_ENCODING), AudioTrack.MODE_STREAM);

						audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
						// The marker is a sample count. Example: a 12000-sample level-triggered
						// clip with voiceQuietTime 1000 stops at 12000 - 1000 * 4 = 8000, which
						// trims the trailing quiet; push-to-talk clips play to the end.
						audioTrack.setNotificationMarkerPosition(voices.get(voiceId).size() - (voicesCut.get(voiceId) ? voiceQuietTime * VOICE_TOO_LONG_CUTTER : 0));
						audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
							@Override
							public void onPeriodicNotification(AudioTrack track) {
							}

							@Override
							public void onMarkerReached(AudioTrack track) {
								if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
									track.stop();
								}
								track.flush();
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (!(activity.isFinishing())) {
											if (onVoiceListener != null) {
												onVoiceListener.OnPlayStop(sequence);
											}
										}
									}
								});
							}
						});

						short[] voicePlay = new short[voices.get(voiceId).size()];
						for (int i = 0; i < voices.get(voiceId).size(); i++) {
							voicePlay[i] = voices.get(voiceId).get(i);
						}

						// play comes before write so the streaming track starts as samples arrive.
						// If the track failed to initialise, OnError is reported instead of
						// OnPlayStart.
						if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
							audioTrack.play();
							audioTrack.write(voicePlay, 0, voicePlay.length);
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!(activity.isFinishing())) {
										if (onVoiceListener != null) {
											onVoiceListener.OnPlayStart(sequence);
										}
									}
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!(activity.isFinishing())) {
										if (onVoiceListener != null) {
											onVoiceListener.OnError();
										}
									}
								}
							});
						}
					}
				}, 0);
			} else {
				if (!(activity.isFinishing())) {
					if (onVoiceListener != null) {
						onVoiceListener.OnPlayStop(sequence);
					}
				}
			}
		}
	}

	/**
	 * Ends capture and playback together. The track is stopped and flushed but kept, and the next
	 * play releases it.
	 */
	public void stop() {
		stopListening();
		stopPlaying();
		System.gc();
	}

	private void stopListening() {
		status = STATUS_STOP;
		isListening = false;
		setImage(STATUS_STOP);
	}

	private void stopPlaying() {
		for (Timer t : timerPlay) {
			if (t != null) {
				t.cancel();
			}
		}
		if (audioTrack != null) {
			if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				audioTrack.stop();
			}
			audioTrack.flush();
		}
	}

	/**
	 * Cancels the listen timers and releases the track. play and listen can still be used
	 * afterwards, since they build new timers and a new track.
	 */
	public void release() {
		for (Timer t : timerListen) {
			if (t != null) {
				t.cancel();
			}
		}
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
	}

	/**
	 * Skips the resource load when the status has not changed. It sets the view's image, so it
	 * must run on the UI thread.
	 */
	private void setImage(int status) {
		if (status != lastStatus) {
			lastStatus = status;
			if (imageView != null) {
				imageView.setImageResource(imagePool[status]);
			}
		}
	}

	public void setAmplitudeLimitAutomatically(int amplitudeLimitAutomatically) {
		Voice.amplitudeLimitAutomatically = amplitudeLimitAutomatically;
	}

	public int getLastVoiceID() {
		return voiceId;
	}

	/**
	 * Returns the number of slots, not the length of any clip.
	 */
	public int getVoiceLength() {
		return VOICE_MAXIMUM;
	}

	public int getSequence() {
		return sequence;
	}

	public void setRandom(boolean random) {
		this.random = random;
	}

	public boolean getRandom() {
		return random;
	}

	public boolean isVoiceIDValid(int voiceId) {
		if (voiceId < VOICE_MAXIMUM) {
			return voices.get(voiceId).size() > 0;
		}
		return false;
	}

	public void setOnVoiceListener(OnVoiceListener onVoiceListener) {
		this.onVoiceListener = onVoiceListener;
	}

	/**
	 * Returning true consumes the down event so the matching up event also arrives here. A press
	 * while already listening turns the running capture into push-to-talk, and release ends the
	 * capture loop.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isListening) {
					isRecording = true;
				} else {
					listen(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				isListening = false;
				break;
		}
		return true;
	}
}
