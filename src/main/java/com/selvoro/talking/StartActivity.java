/*
 * Shows a start screen with an animation, an ad area and a grid of buttons that launch other
 * activities through a video ad, while measuring the microphone's loudest sample in the
 * background. Leaving by the start button, the animation or back turns that peak into a
 * sensitivity level passed to MainActivity as "auto". Recording starts in onStart and stops in
 * onStop or on checkout. All lifecycle work is skipped when the ads flag is off, because onCreate
 * then forwards straight to MainActivity and finishes.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.Pread;
import com.selvoro.marketing.UserInfos;
import com.selvoro.marketing.VideoAd;
import com.selvoro.marketing.VideoInit;
import com.selvoro.settings.MyApplication;
import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

import java.util.ArrayList;

public class StartActivity extends Activity implements OnClickListener
	{
	private static final int ITEMS_PER_LINE = 7;

	private FrameAnimation frameAnimation;
	private Ad ad;
	
	private AudioRecord audioRecord;
	/**
	 * Highest sample value seen so far, written by the recording thread and read by checkout.
	 */
	private int voiceSensity;
	/**
	 * Loop flag for the recording thread; clearing it ends the loop after its current read.
	 */
	private boolean isRecording;
	
    public void onCreate(Bundle savedInstanceState)
    	{
        super.onCreate(savedInstanceState);
 
        if(MyApplication.Ads == true)
        	{
	        setContentView(R.layout.start);
	        
	        Background.setResource((ImageView)findViewById(R.id.ImageViewStartBackground), R.drawable.start_background);
	        
	        findViewById(R.id.ImageViewStartButton).setOnClickListener(this);
	        findViewById(R.id.ImageViewStartAnimation).setOnClickListener(this);
	        setInApps((LinearLayout)findViewById(R.id.LinearLayoutStartInApps));
	        
	        // Set Preferences
	        findViewById(R.id.ImageViewMainPreferences).setOnClickListener(new OnClickListener()
		        {
				@Override
				public void onClick(View view)
					{
					startActivity(new Intent(getApplicationContext(), UserPreferencesActivity.class));
					}
		        });
	
			frameAnimation = new FrameAnimation(this, (ImageView)findViewById(R.id.ImageViewStartAnimation), "start");
			frameAnimation.loadResource();
		    ad = new Ad(this, (LinearLayout)findViewById(R.id.LinearLayoutStartAd));
		    
		    VideoInit.getInstance(this);
		    
		    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		    
		    // Request code 1 has no special handling, since onActivityResult only calls the
		    // superclass.
		    startActivityForResult(new Intent(this, Pread.class), 1);
		    }
	    else
	    	{
	    	// Without ads the start screen is skipped, and no views, animation or recorder are
	    	// created.
	    	startActivity(new Intent(this, MainActivity.class));
	    	finish();
	    	}
    	}

    public void onStart()
    	{
    	super.onStart();
		
		if(MyApplication.Ads == true)
			{
			voiceSensity = 0;
			
			isRecording = true;
			Thread backThread = new Thread()
				{
				public void run()
					{
					// The minimum buffer size is in bytes and is reused as the sample count for
					// the short buffer and for each read.
					int buffersizebytes = AudioRecord.getMinBufferSize(Voice.AUDIO_FREQUENCY_DEFAULT, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, Voice.AUDIO_FREQUENCY_DEFAULT, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersizebytes);
					if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
						{
						audioRecord.startRecording(); 
						short[] buffer = new short[buffersizebytes];
						// The first read is discarded before peak tracking starts.
						audioRecord.read(buffer, 0, buffersizebytes);
						
						while(isRecording)
							{
							int bufferReadResult = audioRecord.read(buffer, 0, buffersizebytes);
							
							for(int i = 0; i < bufferReadResult; i++)
								{
								// Only positive peaks count, so negative swings are ignored.
								if(buffer[i] > voiceSensity)
									{
									voiceSensity = buffer[i];
									}
								}
							}

						}
					}
				};
			backThread.start();
			ad.start(0);
			GoogleAnalytics.activityStart(this);
			}
    	}
    
    protected void onResume()
    	{
    	super.onResume();
    	
    	if(MyApplication.Ads == true)
	    	{
			frameAnimation.play(0, FrameAnimation.LOOP);
		    ad.resume();
		    }
    	}
        
    protected void onPause()
    	{
    	super.onPause();
    	
    	if(MyApplication.Ads == true)
	    	{
			frameAnimation.stop();
			ad.pause();
			}
		}
    
    public void onStop()
    	{
    	super.onStop();    	

    	if(MyApplication.Ads == true)
	    	{
			stopAudioRecording();
			
			ad.stop();
			GoogleAnalytics.activityStop(this);
			}
	   	}
	
	protected void onDestroy()
		{
		super.onDestroy();
		
		if(MyApplication.Ads == true)
			{
			ad.destroy(true);
			}
		}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		super.onActivityResult(requestCode, resultCode, data);
		}
	
	private void setInApps(LinearLayout linearLayout)
		{
		// dp in px
		float scale = getResources().getDisplayMetrics().density;
		// Two density-independent pixels in physical pixels, rounded: at density 1.5 this is 3.5,
		// truncated to 3.
		int paddingDensityPixel = (int)(2 * scale + 0.5f);
		
		ArrayList<Integer> imagePool = new ArrayList<Integer>();
		for(int imageId:Hub.IMAGE_POOL)
			{
			imagePool.add(imageId);
			}
		// The extra logo is the last item, and its click opens an external page instead of a game.
		imagePool.add(R.drawable.facebook_logo);

		
		ArrayList<LinearLayout> linearLayoutPool = new ArrayList<LinearLayout>();
		for(int i=0; i<imagePool.size(); i++)
			{
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
			imageView.setImageResource(imagePool.get(i));
			imageView.setPadding(paddingDensityPixel, paddingDensityPixel, paddingDensityPixel, paddingDensityPixel);
			
			final int position = i;
			imageView.setOnClickListener(new OnClickListener()
				{
				@Override
				public void onClick(View view)
					{
					// Other positions index the parallel Hub intent and extra pools, which must
					// line up with IMAGE_POOL. An extra is added only when its entry holds a key
					// and a value.
					if((position + 1) == imagePool.size())
						{
						// Facebook
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://android.promo.example/android/ad/facebook/redirect.pl?" + UserInfos.UserParams(StartActivity.this))));
						}
					else
						{
						Intent intent = new Intent();
						intent.setClass(view.getContext(), VideoAd.class);
						intent.putExtra("ExtraActivityTarget", Hub.INTENT_POOL[position]);
						if(Hub.INTENT_EXTRA_POOL[position].length == 2)
							{
							intent.putExtra(Hub.INTENT_EXTRA_POOL[position][0], Hub.INTENT_EXTRA_POOL[position][1]);
							}
						startActivity(intent);
						}
					}
				});
			
			// A new row starts every seven items, so ten items give rows of seven and three.
			if((i % ITEMS_PER_LINE) == 0)
				{
				LinearLayout linearLayoutTmp = new LinearLayout(this);
				linearLayoutTmp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
				linearLayoutPool.add(linearLayoutTmp);
				}
			linearLayoutPool.get(linearLayoutPool.size() - 1).addView(imageView);
			
			if((i + 1) == imagePool.size())
				{
				// Pads the last row with empty views so its items keep the same width as full
				// rows; a row of three gets four spacers.
				for(int j=linearLayoutPool.get(linearLayoutPool.size() - 1).getChildCount(); j<ITEMS_PER_LINE; j++)
					{
					ImageView imageViewSpace = new ImageView(this);
					imageViewSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
					linearLayoutPool.get(linearLayoutPool.size() - 1).addView(imageViewSpace);
					}
				}
			}
		
		for(LinearLayout lLayout:linearLayoutPool)
			{
			linearLayout.addView(lLayout);
			}
		}// setInApps
	
	private void checkout()
		{
		// Guards against a second call while the activity is already finishing.
		if(isFinishing() == false)
			{
			stopAudioRecording();
			
			if(voiceSensity < Voice.AMPLITUDE_VERY_QUIET)
				{
				voiceSensity = Voice.AMPLITUDE_VERY_QUIET;
				}
			// Raises the peak by ten percent of its headroom below Short.MAX_VALUE, dividing
			// first: a peak of 2000 gives (32767 - 2000) / 100 = 307, times 10 is 3070, so 5070
			// before the upper cap.
			voiceSensity = voiceSensity + ((Short.MAX_VALUE - voiceSensity) / 100) * 10;
			if(voiceSensity > Voice.AMPLITUDE_MAXIMUM)
				{
				voiceSensity = Voice.AMPLITUDE_MAXIMUM;
				}

			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("auto", voiceSensity);
			startActivity(i);
			
	    	frameAnimation.stop();
			finish();
			}
		}
	
	private void stopAudioRecording()
		{
		if(isRecording == true)
			{
			isRecording = false;
			
			// The recording thread creates audioRecord, so it may still be null if that thread has
			// not run yet.
			if(audioRecord != null)
				{
				if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
					{
					audioRecord.stop();
					}
				audioRecord.release();
				}
			}
		}
	
	public void onBackPressed()
		{
		// Back does not simply close the screen; it goes on to MainActivity like a start tap.
		checkout();
		}

	@Override
	public void onClick(View v)
		{
		checkout();
		}
	}
