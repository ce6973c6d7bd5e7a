/*
 * Runs the main screen of a talking character, where touches, piano keys, voice recordings and
 * music all end in playAnimation. playAnimation stops the running sound, voice and vibration, then
 * picks the frames, sound and repeat count for the requested sequence and hands them to
 * FrameAnimation. When a frame sequence finishes, its listener chains the next one, so the
 * character keeps moving between wait and random animations without input. Voice callbacks drive
 * the listen, talk and wait states. The lifecycle methods start, pause and release the ad views,
 * the shared music player, the sounds and the voice in step with the activity.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvoro.inapp.ape.LevelActivity;
import com.selvoro.inapp.balloons.BalloonsActivity;
import com.selvoro.inapp.fishing.LevelsActivity;
import com.selvoro.game.house.GameHouseActivity;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.AppList;
import com.selvoro.marketing.AppSpot;
import com.selvoro.marketing.AppSpotIntern;
import com.selvoro.marketing.Postad;
import com.selvoro.marketing.Rating;
import com.selvoro.marketing.UserInfos;
import com.selvoro.marketing.VideoAd;
import com.selvoro.settings.MyApplication;
import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// Hauptklasse (Activity)
public class MainActivity extends Activity 
implements View.OnClickListener, View.OnTouchListener, MusicAnimation.OnMusicAnimationListener, Voice.OnVoiceListener {	
	
	// Elemente
	private ToolbarGame toolbarGame;

	/**
	 * Draws every sequence into the main ImageView; the finish callback set in onCreate decides
	 * what plays next.
	 */
	private FrameAnimation frameAnimation;
	/**
	 * Holds one entry per music id; all entries share one static MediaPlayer, so stopping or
	 * destroying through the first entry affects whichever track is playing.
	 */
	private List<MusicAnimation> musicAnimations = new ArrayList<MusicAnimation>();
		
	private Vibration vibration;
	private Sound sound;
	private Voice voice;
	
	
	private Ad ad;
	/**
	 * Slot 0 is the first ad spot and slot 1 is the fallback for the second image when
	 * AppSpotIntern is unavailable; either stays null when ads are off, so every loop over the
	 * array checks for null.
	 */
	private AppSpot[] appSpots = new AppSpot[2];
	private AppSpotIntern appSpotIntern;
	
	/**
	 * Group sequences, one per entry of ANIMATION_GROUP_POOL, each handing out the next animation
	 * of its pool whenever its group id is played.
	 */
	private ArrayList<Sequence> sequences = new ArrayList<Sequence>();
	
	/**
	 * Recording id picked in VoiceCollection for the next talk sequence; -1 means none, and
	 * playAnimation puts it back to -1 after one use so later talks fall back to the voice's last
	 * recording.
	 */
	private int voiceId = -1;
	private VoiceCollection vc;
	

	// Activity wird gestartet
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Icons auf alten Android-Versionen ausblenden
		if(Build.VERSION.SDK_INT < 16) {
			// Below API level 16 icons 6 to 8 are hidden; the icon loop below still registers
			// them, but views that are GONE receive no touches.
			findViewById(R.id.ImageViewMainTouchIcon6).setVisibility(View.GONE);	
			findViewById(R.id.ImageViewMainTouchIcon7).setVisibility(View.GONE);
			findViewById(R.id.ImageViewMainTouchIcon8).setVisibility(View.GONE);
		}
		
		
		findViewById(R.id.addon_1to60).setOnClickListener(this);
		findViewById(R.id.addon_house).setOnClickListener(this);
		findViewById(R.id.addon_ape).setOnClickListener(this);
		
		// Bild-Animation
		frameAnimation = new FrameAnimation(this, (ImageView) findViewById(R.id.ImageViewMainAnimation), "main");
		frameAnimation.setOnFrameAnimationListener(new FrameAnimation.OnFrameAnimationListener() {
			public void onResourceLoaded(){}
			// Chains the next sequence: a finished wait picks a random animation, and any other
			// non-piano animation returns to the wait, so without input the character alternates
			// between the two.
			public void onAnimationFinish(int sequence) {
				if(Animations.isPianoAnimation(sequence)){
					// Piano animations are followed by the short wait, the same follow-up used when
					// music finishes.
					playAnimation(Animations.ANIMATION_WAIT_SHORT, 1, false);
				}else
				if(sequence == Animations.ANIMATION_WAIT){
		        	final int animation = Animations.ANIMATION_RANDOM[new Random().nextInt(Animations.ANIMATION_RANDOM.length)];
		        	playAnimation(animation, 1, false);
				}else{					
					playAnimation(Animations.ANIMATION_WAIT, 1, false);
				}
			}
			public void onSlide(int sequence){}
		});
		frameAnimation.loadResource();
				
		// ANIMATION_MUSIC[i] gives the id and ANIMATION_MUSIC_ID[i] the raw resource name prefix,
		// so both arrays must match in length and order.
		for(int i=0; i<Animations.ANIMATION_MUSIC.length; i++){
			MusicAnimation musicAnimation = new MusicAnimation(this, Animations.ANIMATION_MUSIC[i], Animations.ANIMATION_MUSIC_ID[i]);
			musicAnimation.setOnMusicAnimationListener(this);
			musicAnimations.add(musicAnimation);
		}
		
		// Sound-Manager
		sound = new Sound(getApplicationContext());
		vibration = new Vibration(this);
		
		// Sprachfaehigkeiten (Amplitudengrenze automatisch)
		voice = new Voice(this, (ImageView) findViewById(R.id.ImageViewTalk));
		// Passes the "auto" intent extra, or -1 if the intent has none, to the voice as its
		// automatic amplitude limit.
		voice.setAmplitudeLimitAutomatically(getIntent().getIntExtra("auto", -1));
					
		// Piano 
		Piano piano = new Piano(this, (LinearLayout) findViewById(R.id.LinearLayoutMainPiano), (ImageView) findViewById(R.id.ImageViewMainPiano));
		// Each piano key plays its sequence number once; the frame finish callback above decides
		// what follows.
		piano.setOnPianoListener(new Piano.OnPianoListener(){
			public void onClick(int sequence){
				playAnimation(sequence, 1, false);
			}
		});
		
		findViewById(R.id.ImageViewMainGameHub).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), Hub.class));
			}			
		});
		
		int id;
		
		// Binds ViewMainTouch1, ViewMainTouch2 and so on until the first name with no id, so the
		// numbering must have no gaps; if 1 to 5 exist but 6 does not, 7 and later are never
		// bound. onTouch reads each view's tag as a sequence number.
		for(int i=1; i<99; i++) { 
			id = getResources().getIdentifier("ViewMainTouch"+i, "id", getPackageName());
			if(id == 0){
				break;
			}
			findViewById(id).setOnTouchListener(this);
		}		
		
		// Same scan for the touch icons, stopping at the first missing ImageViewMainTouchIcon
		// number.
		for(int i=1; i<99; i++) { 
			id = getResources().getIdentifier("ImageViewMainTouchIcon"+i, "id", getPackageName());
			if(id == 0)
				break;

			findViewById(id).setOnTouchListener(this);
		}
		
		int idSequence;		
		// Pairs each group pool with its group id by index; only indexes 0 to 3 have an id, so a
		// fifth or later pool would get id 0.
		for(int i=0, length=Animations.ANIMATION_GROUP_POOL.length; i<length; i++){
			switch(i){
				case 0: idSequence = Animations.ANIMATION_GROUP1; break;
				case 1: idSequence = Animations.ANIMATION_GROUP2; break;
				case 2: idSequence = Animations.ANIMATION_GROUP3; break;
				case 3: idSequence = Animations.ANIMATION_GROUP4; break;
				default: idSequence = 0; break;
			}
			Sequence sequence = new Sequence(idSequence, Animations.ANIMATION_GROUP_POOL[i], false);
			sequences.add(sequence);
		}		
				
		// Werbung
		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutMainAd));
		
		// Without ads neither app spot is created, leaving both slots null.
		if(MyApplication.Ads)
		appSpots[0] = new AppSpot(this, (ImageView) findViewById(R.id.ImageViewMainAppSpot), "TalkingMain1");
		
		ImageView imageView = (ImageView) findViewById(R.id.ImageViewMainAppSpotIntern);
		if(MyApplication.Ads){
			String callBy = "TalkingMain2";
			// The second image shows the internal spot when AppSpotIntern reports it available,
			// otherwise an AppSpot stored in slot 1; without ads the image is hidden.
			if(AppSpotIntern.isAvailable(this)){
				appSpotIntern = new AppSpotIntern(this, imageView, callBy);			
			}else{
				appSpots[1] = new AppSpot(this, imageView, callBy);
			}
		}else{
			imageView.setVisibility(View.GONE);
		}
					
		// Toolbar at the bottom start animation
		toolbarGame = new ToolbarGame(this);
			
		// Fenster bleibt an
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		
		// Switch volume control to sounds if user press volume buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Voice Collection
		vc = new VoiceCollection(this, new int[]{R.id.rec_play, R.id.rec_back, R.id.rec_forward}, voice.getVoiceLength());
		// Stores the picked recording id and loops the talk sequence, so playAnimation plays that
		// recording instead of the last one.
		vc.setOnPlayCalled(new VoiceCollection.OnVoicePlayCalled(){
			public void OnPlayCalled(int id) {
				voiceId = id;
				playAnimation(Animations.ANIMATION_TALK[0], FrameAnimation.LOOP, false);
			}
		});
	}
	
	// Activity laeuft. Zu sehen.
	@Override
	public void onStart() {
		super.onStart();
		ad.start(0);
		// The ad spots start with 500 where the banner gets 0; null slots are skipped.
		for(AppSpot appSpot : appSpots) { if(appSpot != null){ appSpot.start(500);}}
		if(appSpotIntern != null) appSpotIntern.start(500);
		
		// check volume
		checkVolume();
		toolbarGame.scrollBottomAndTop();	
	}
	
	// New intent are added
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);	
	
    	// get our parameter
		final int animation = intent.getIntExtra("Animation", Animations.NO_ANIMATION);
		if(animation == Animations.NO_ANIMATION){
        	playAnimation(Animations.ANIMATION_RANDOM[new Random().nextInt(Animations.ANIMATION_RANDOM.length)], 1, false);			
		}else{
        	playAnimation(animation, 1, false);
    	}
	}
	
	// Activity wurde wieder freigegeben
	@Override
	protected void onResume() {
		super.onResume();
		// The voice listener is attached here and removed in onPause, so recording and playback
		// callbacks drive animations only while the activity is in the foreground.
		voice.readPreferences();
		voice.setRandom(true);		
		voice.setOnVoiceListener(this);
		
		vibration.readPreferences();
		
		
		// The start animation plays only when FrameAnimation reports no current sequence.
		if(frameAnimation.currentAnimation() == Animations.NO_ANIMATION){
			playAnimation(Animations.ANIMATION_START, 1, false);
		}
		

		// Show ad
		ad.resume();
		

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping through the first MusicAnimation stops the shared static player whichever track
		// it holds; an empty list means there is nothing to stop.
		if(musicAnimations.size() > 0) musicAnimations.get(0).stop();
		sound.stop();
		frameAnimation.stop();
		// The listener is cleared before the voice stops, so any callback from voice.stop reaches
		// no listener.
		voice.setOnVoiceListener(null);
		voice.stop();
		vibration.stop();
		
		
		ad.pause();
	}
	
	// Activity, Ad in View layout WIRD ENTFERNT
	@Override
	public void onStop() {
		super.onStop();
		ad.stop();
		for(AppSpot appSpot : appSpots) { if(appSpot != null){ appSpot.stop();}}
		if(appSpotIntern != null) appSpotIntern.stop();
		
	}
		
	// Activity wird beended
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases, through the first entry, the static MediaPlayer shared by all music
		// animations.
		if(musicAnimations.size() > 0) musicAnimations.get(0).destroy();
		sound.destroy();
		
		voice.release();
		
		
		ad.destroy(false);
		
  	}
	
	// Back Button gedrueckt
	@Override
	public void onBackPressed() {
		// With ads, the back key opens a quit dialog: the positive button goes to checkout, the
		// neutral one hands Quit the more-apps request with the user parameters, and the negative
		// one only closes the dialog. Without ads the activity finishes normally.
		if(MyApplication.Ads){		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.all_quit_title);
			builder.setMessage(R.string.all_quit_text);
			builder.setPositiveButton(R.string.all_quit_btn_positive, 
					new DialogInterface.OnClickListener() {
	            public void onClick(final DialogInterface dialog, final int id) {
	            	checkout();	            	
	            }
	        });
			builder.setNeutralButton(R.string.all_quit_btn_neutral, 
					new DialogInterface.OnClickListener() {
	            public void onClick(final DialogInterface dialog, final int id) {
	            	new Quit(MainActivity.this, false).execute(new String[]{"https://apps.example/android/ad/quit/more_apps.pl", "pl=y&" + UserInfos.UserParams(MainActivity.this).toString()});
	                dialog.cancel();
	            }
	        });
			builder.setNegativeButton(R.string.all_quit_btn_negative, 
					new DialogInterface.OnClickListener() {
	            public void onClick(final DialogInterface dialog, final int id) {
	            	dialog.cancel();
	            }
	        });
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			super.onBackPressed();
		}
	}
	
	// check a volume of audio (hint if you have turn down the volume of your media)
	private void checkVolume(){
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// getStreamVolume returns a volume index, not a percentage, so the hint appears at index 0
		// or 1 whatever the device maximum is.
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(currentVolume < 2){
			Toast.makeText(this, R.string.toast_volume_increase, Toast.LENGTH_LONG).show();			
		}
	}
	
	
	
	/**
	 * Central entry for every sequence: it stops what runs, adjusts the request by its kind, then
	 * starts music or sound, vibration and frames. repeat is a frame repeat count or
	 * FrameAnimation.LOOP; wait sequences override it with 1 or 2 and music sequences with LOOP.
	 * firstPlaySound only reaches sound.play.
	 */
	private void playAnimation(int sequence, int repeat, boolean firstPlaySound){
				
		stopAnimation(sequence);
		
		// ueberschreibe animation wenn es eine besondere enthalten ist
		if(Animations.isWaitAnimation(sequence)){		
			// nextInt(2) gives 0 or 1, so a wait repeats 1 or 2 times at random.
			repeat = (new Random().nextInt(2) + 1);
			voice.listen(false);
		}else 
		if(Animations.isListenAnimation(sequence)){
			// beim Zuhoeren nichts weiter
		}else if(Animations.isTalkAnimation(sequence)){
			int voiceID = voice.getLastVoiceID();
			// A pending recording id from VoiceCollection wins over the last voice id and is used
			// only once.
			if(voiceId > -1){
				voiceID = voiceId;
				voiceId = -1;
			}
			voice.play(voiceID, Voice.AUDIO_FREQUENCY_OUT[0], 0);
		}else if(Animations.isGroupAnimation(sequence)){
			// A group id is swapped for the next sequence of that group's pool, and the group
			// advances. The swap comes before the checks below, so a pool entry may itself be a
			// music sequence.
			for(Sequence s : sequences){
				if(s.isId(sequence)){
					sequence = s.getValue();
					s.increase();
					break;
				}
			}	
		}
		
		// Bilder abspielen
		if(Animations.isMusicAnimation(sequence)){
			for(MusicAnimation musicAnimation : musicAnimations){
				if(musicAnimation.isId(sequence)){
					musicAnimation.play();
					break;
				}
			}
			// Music sequences loop their frames until the track ends; onMusicAnimationFinished
			// then starts the short wait.
			repeat = FrameAnimation.LOOP;
			
			// Besondere Animation Musikwand auf Sprache
			if(Animations.ANIMATION_TALK_EXTENDED == sequence){
				// The extended talk plays a music track but shows the first talk sequence; the
				// vibration and frames below also get this replacement.
				sequence = Animations.ANIMATION_TALK[0];
			}
		}else{
			sound.play(sequence, firstPlaySound);
		}
		
		// vibrieren
		vibration.vibrate(sequence);
		
		frameAnimation.play(sequence, repeat);
	}		
		
	private void stopAnimation(int sequence){
		// Listen and talk sequences keep the voice running, because they belong to a recording or
		// a playback; any other request stops it.
		if(Animations.isListenAnimation(sequence) || Animations.isTalkAnimation(sequence)){
			// Stimme laeuft weiter
		}else{
			voice.stop();
		}
		
		if(musicAnimations.size() > 0) musicAnimations.get(0).stop();
		sound.stop();
		vibration.stop();
	}
	
	// zeigt Bewertung oder andere Applikationen an und beendet die Activity
	private void checkout(){		
		
		// prueft, ob eine Bewertung anzeigt werden soll
		SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		// ShowRating defaults to true, so the first confirmed quit opens Rating and clears the
		// flag, and every later one opens Postad; both paths finish the activity.
		if(preferences.getBoolean("ShowRating", true)){
			// Zeigt die Bewertung
			startActivity(new Intent(this, Rating.class));
						
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("ShowRating", false);
			// commit writes synchronously, so the flag is stored before finish.
			editor.commit();
		}else{
			// Zeigt die andere Applikationen an
			startActivity(new Intent(this, Postad.class));			
		}		
		
		finish();
	}
	
	// Flaechenklick
	public boolean onTouch(View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	// Every touch view must carry a numeric tag, which is the sequence to play. Tags 94,
        	// 102 and 103 instead open VideoAd with a target activity, and the last two also ask
        	// for top buttons.
        	int sequence = Integer.valueOf(v.getTag().toString());
			if (sequence == 94) {
				Intent intent = new Intent(this, VideoAd.class);
				intent.putExtra("ExtraActivityTarget", BalloonsActivity.class.getName());
				startActivity(intent);
			} else if (sequence == 102) {
				Intent intent = new Intent(v.getContext(), VideoAd.class);
				intent.putExtra("ExtraTopButtons", "true");
				intent.putExtra("ExtraActivityTarget", LevelsActivity.class.getName());
				startActivity(intent);
			} else if (sequence == 103) {
				Intent intent = new Intent(v.getContext(), VideoAd.class);
				intent.putExtra("ExtraTopButtons", "true");
				intent.putExtra("ExtraActivityTarget", com.selvoro.inapp.quickmatch.LevelsActivity.class.getName());
				startActivity(intent);
			} else {
				playAnimation(Integer.valueOf(v.getTag().toString()), 1, false);
			}
        }
        // Consumes every touch event, including moves and ups, while only ACTION_DOWN starts an
        // action.
        return true;
    }	
	
	// Buttonklick
	public void onClick(View v) {
		// Each add-on button opens its target through the VideoAd interstitial.
		switch(v.getId()) {
			case R.id.addon_1to60:
				showInterstitial(com.selvoro.inapp.a1to60.StartActivity.class.getName());
				break;
			case R.id.addon_house:
				showInterstitial(GameHouseActivity.class.getName());
				break;
			case R.id.addon_ape:
				showInterstitial(LevelActivity.class.getName());
				break;
			case R.id.ImageViewMainAppList:
				Intent intent2 = new Intent(this, AppList.class);
				intent2.putExtra("CallBy", "Talking");
				startActivity(intent2);
				break;
			case R.id.ImageViewMainPreferences:
				startActivity(new Intent(this, UserPreferencesActivity.class));
				break;
		}		
	}

	/**
	 * VideoAd receives the target class name in ExtraActivityTarget, the same extra the touch
	 * shortcuts use.
	 */
	public void showInterstitial(String activityTarget) {
		Intent intent = new Intent(this, VideoAd.class);
		intent.putExtra("ExtraActivityTarget", activityTarget);
		startActivity(intent);
	}

	// music animation has finished
	@Override
	public void onMusicAnimationFinished(int animation) {
		// A finished track leads to the short wait, whose end the frame finish callback then
		// handles.
		playAnimation(Animations.ANIMATION_WAIT_SHORT, 1, false);		
	}
		
	// if we listen to user
	@Override
	public void OnRecordStart() {
		// Listening loops until the recording stops.
		playAnimation(Animations.ANIMATION_LISTEN[0], FrameAnimation.LOOP, false);
	}
	
	// if we stoped listen to user.
	@Override
	public void OnRecordStop() {
		// The new recording is added to the collection before talking starts; the talk then plays
		// voice.getLastVoiceID() unless a recording id is pending.
		vc.addNewRecording();	
		playAnimation(Animations.ANIMATION_TALK[0], FrameAnimation.LOOP, false);
	}
	
	// if we start play a sound
	@Override
	public void OnPlayStart(int sequenz) {}
	
	// if we stop play a sound
	@Override
	public void OnPlayStop(int sequence) {
		// After playback the character waits, and VoiceCollection is asked to show its
		// interstitial.
		playAnimation(Animations.ANIMATION_WAIT, 1, false);
		vc.showInterstitial();
	}

	@Override
	public void OnError() {
		// A voice error falls back to the wait sequence, so the frame cycle keeps running.
		playAnimation(Animations.ANIMATION_WAIT, 1, false);
	}
}
