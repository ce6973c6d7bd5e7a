package com.selvoro.game.house;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.marketing.Ad;
import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Whack-a-mole game: one random field at a time shows this game's animal (score) or another animal
 * (penalty); every INTERSTITIAL_RUN scores an interstitial animation plays.
 */
public class GameHouseActivity extends Activity implements View.OnTouchListener, GameField.OnTimeExpired {
	public static final int GAME_INTERSTITIAL = 0;
	public static final int GAME_ID_LUIS_LION = 1;
	public static final int GAME_ID_JOHN_DOG_AND_SOUNDBOARD = 2;
	public static final int GAME_ID_SMILING_SIMON = 3;
	public static final int GAME_ID_PENGU_AND_PENGA_PENGUIN = 4;
	public static final int GAME_ID_ALAN_ALIEN = 5;
	public static final int GAME_ID_DONALD_DONKEY = 6;
	public static final int GAME_ID_BIRDS_ON_A_WIRE = 7;
	public static final int GAME_ID_3_FRIENDS_CATS_AND_BUNNY = 8;
	public static final int GAME_ID_BABSY_BABY = 9;
	public static final int GAME_ID_CAT_AND_BACKGROUND_DOG = 10;
	public static final int GAME_ID_DIDI_THE_DODO = 11;
	public static final int GAME_ID_EMILY_BABY = 12;
	public static final int GAME_ID_GEORGE_THE_GIRAFFE = 13;
	public static final int GAME_ID_JAMES_SQUIRREL = 14;
	public static final int GAME_ID_JOE_OSTRICH = 15;
	public static final int GAME_ID_MIKE_MOUSE = 16;
	public static final int GAME_ID_ORK = 17;
	
    /** Interstitial run */
    private static final int INTERSTITIAL_RUN = 5;
    
    // RANDOM_BLACK
    private static final int RANDOM_BLACK = 2;
    
    private int gameID;
    private Highscore highscore;
    private int startInterstitialCounter;
    private int randomField;
    private Ad ad;
    private SoundFX soundFX;
    private FrameAnimation frameAnimation;
    private ArrayList<ImageView> imageViewGameFields = new ArrayList<ImageView>();
    private TextView[] textViewHighscore = new TextView[2];
    private Handler handler = new Handler();
    private Timer[] timer = new Timer[2];
    private Vibrator vibrator;
    private ArrayList<GameField> gameField = new ArrayList<GameField>();
    private long timePause; 
    private long timePlay;
    private ArrayList<Integer> animationsBlack = new ArrayList<Integer>();
    private ImageView imageViewInterstitial;
    private Level level = new Level();

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.game_house_main);
        
    	// gameID picks this app's own animal; it indexes both the FrameAnimation and SoundFX
    	// pools, so those resources must exist for it.
    	this.gameID = GAME_ID_3_FRIENDS_CATS_AND_BUNNY;
        
        this.textViewHighscore[0] = (TextView)findViewById(R.id.TextViewGameHouseHighscore);
        this.textViewHighscore[1] = (TextView)findViewById(R.id.TextViewGameHouseYourscore);
        
        this.imageViewInterstitial = (ImageView)findViewById(R.id.ImageViewGameHouseInterstitial);

        this.highscore = new Highscore(this);
        this.soundFX = new SoundFX(this);
        this.frameAnimation = new FrameAnimation(this);
        
        // Fill ArrayList animationsBlack with all animals except the interstitial (0) and the own game animal
        for (int i = 1; i < this.frameAnimation.length(); i++)
        	if (i != this.gameID)
        		this.animationsBlack.add(i);

        // Find GameFields
        for (int i = 0; i < 999; i++) {
        	// Fields are found as ImageViewGameHouseTouch0 upwards; onTouch reads each view's tag
        	// as a String index into gameField, so tags must match this order.
        	int gameFieldID = this.getResources().getIdentifier("ImageViewGameHouseTouch" + i, "id", this.getPackageName());
        	if (gameFieldID > 0) {
            	this.imageViewGameFields.add((ImageView)this.findViewById(gameFieldID));
        	} else
        		break;
        }
        
        // One GameField per view at the same index; both lists are used with the same index.
        for (ImageView imageViewGameField: this.imageViewGameFields) {
        	imageViewGameField.setOnTouchListener(this);
        	GameField gameField = new GameField();
        	gameField.setOnTimeExpired(this);
        	this.gameField.add(gameField);
        }
        
    	// Init Ad
    	this.ad = new Ad(this, (LinearLayout)findViewById(R.id.LinearLayoutGameHouseAd));

    	// Set back image
        ImageView imageViewBack = ((ImageView)findViewById(R.id.ImageViewGameHouseBack));
        // Back button image is looked up by game id, e.g. game_house_back_8.
        imageViewBack.setImageResource(this.getResources().getIdentifier("game_house_back_"+this.gameID , "drawable", this.getPackageName()));
        imageViewBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
        });

        // Anim Listener
        this.frameAnimation.setOnFinished(new FrameAnimation.OnFinished() {
			public void onFinish() {
				stopInterstitial();
			}
        });
        // Set OnClickListener
    	this.imageViewInterstitial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopInterstitial();
			}
        });
    	
		// The game ends neither on focus loss nor on timeout, so the screen stays on while it
		// runs.
		this.vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
    /**
     * onStart - activity visible
     */
    @Override
    protected void onStart() {
        super.onStart();
        
    	this.ad.start(500);
    	
    	// Each onStart restarts from score 0, so returning to the activity begins a new game.
    	startGame();
    }
    
    /**
     * onStop - activity not visible
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.frameAnimation.stop();
        this.soundFX.stop();
        // Timers and field timers are cancelled so no posted callback starts a field while
        // stopped.
        for (GameField gField: this.gameField)
        	gField.stop();
        for (Timer t: this.timer)
        	if (t != null)
        		t.cancel();
    	this.ad.stop();
    	// Highscore is saved on every stop.
    	this.highscore.save();
    }
    
    /**
     * onDestroy - activity destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.soundFX.release();
    	this.ad.destroy(false);
    }
    
    /**
     * @param none
     * @return none
     */
    private void setHighscore(){
    	this.textViewHighscore[0].setText("Highscore: " + this.highscore.getHighscore());
    	this.textViewHighscore[1].setText("Your score: " + this.highscore.getYourscore());
    }
    
    /**
     * @param none
     * @return none
     */
    private void startGame() {
    	this.highscore.setYourscore(0);
    	this.setHighscore();
    	
    	this.level.reset();
    	this.setLevel();
    	
    	this.startInterstitialCounter = 0;
		
		for (int i = 0; i < this.gameField.size(); i++) {
			this.gameField.get(i).reset();
			this.imageViewGameFields.get(i).setImageBitmap(null);
		}
    	
    	// Start Interstitial
		this.startInterstitial(500, true);
    }
    
    /**
     * @param none
     * @return none
     */
    private void startGameField(){
    	// A white field scores on touch, a black one penalises; roughly half of each.
    	this.randomField = new Random().nextInt(this.gameField.size());
    	int statusField = GameField.STATUS_WHITE;
		// First get status (random color BLACK/WHITE)
		if (new Random().nextInt(RANDOM_BLACK) == 0)
			statusField = GameField.STATUS_BLACK;
		// Set status of field (which will be clicked)
		this.gameField.get(this.randomField).setStatus(statusField);
		// Get animation for imageView
		int animation = this.gameID;
		// If field will be black, set random animal
		if (statusField == GameField.STATUS_BLACK)
			animation = this.animationsBlack.get(new Random().nextInt(this.animationsBlack.size()));
		// Play animation (with animation number)
		this.frameAnimation.play(animation, new Random().nextInt(this.frameAnimation.getAnimalLength(animation)), this.imageViewGameFields.get(this.randomField));
		// Play sound (with animation number)
		this.soundFX.play(SoundFX.LAUNCH, animation, new Random().nextInt(this.soundFX.getAnimalLength(animation)));
		
		// Start gameField.start(timePlay) to detect field, that was not clicked
		this.gameField.get(this.randomField).start(this.timePlay);
    }

    /**
     * @param none
     * @return none
     */
    private void startGameFieldTimer(final long time) {
		// Cancel old Timer
		if (this.timer[0] != null)
			this.timer[0].cancel();
		
		// Start new Timer
		this.timer[0] = new Timer();
		// Fires once after time ms; posting to handler keeps startGameField on the UI thread.
		this.timer[0].schedule(new TimerTask () {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
				    	// Start Field
				    	startGameField();
					}
				});
			}
		}, time);
    }
    
    /**
     * @param none
     * @return none
     */
    private void resetGameField() {
		// Stop SoundFX
		this.soundFX.stop();
		
		// Stop animation
		this.frameAnimation.stop();
		
		// Reset gameField
		this.gameField.get(this.randomField).reset();
		for (ImageView view: this.imageViewGameFields) {
			view.setImageBitmap(null);
		}
    }
    
    /**
     * @param none
     * @return new Level (if neccasary)
     */
    private boolean setLevel() {
		int tmpLevel = this.level.getCurrentLevel();
    	// Level is recomputed from the current score; the switch sets the new timings, shorter at
    	// higher levels, e.g. level 4 waits 1500 ms and shows a field 1500 ms.
    	int newLevel = this.level.setLevelByScore(this.highscore.getYourscore());
    	switch (this.level.getCurrentLevel()) {
    		case 1:
    			this.timePause = 2500;
    			this.timePlay = 3000;
    			break;
    		case 2:
    			this.timePause = 2000;
    			this.timePlay = 2500;
    			break;
    		case 3:
    			this.timePause = 2000;
    			this.timePlay = 2000;
    			break;
    		case 4:
    			this.timePause = 1500;
    			this.timePlay = 1500;
    			break;
    		case 5:
    			this.timePause = 1500;
    			this.timePlay = 1000;
    			break;
    		case 6:
    			this.timePause = 1000;
    			this.timePlay = 1000;
    			break;
    		case 7:
    			this.timePause = 1000;
    			this.timePlay = 500;
    			break;
    	}
    	// True when the score moved the level; callers may ignore it.
    	return tmpLevel != newLevel;
    }
    
    /**
     * @param time
     * @return none
     */
    private void startInterstitial(final long time, final boolean firstTime) {
		// Cancel old Timer
		if (this.timer[1] != null)
			this.timer[1].cancel();
		
		// Start new Timer
		this.timer[1] = new Timer();
		this.timer[1].schedule(new TimerTask () {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
				    	// Start Interstitial image
				    	if (firstTime)
				    		// First start, always the same (Title)
				    		frameAnimation.play(GAME_INTERSTITIAL, 0, imageViewInterstitial);
				    	else
				    		frameAnimation.play(GAME_INTERSTITIAL, new Random().nextInt(frameAnimation.getAnimalLength(GAME_INTERSTITIAL)), imageViewInterstitial);
				    	imageViewInterstitial.setVisibility(View.VISIBLE);
						// Play sound
				    	if (firstTime)
				    		// First start, always the same (Welcome)
						    soundFX.play(SoundFX.START, GAME_INTERSTITIAL, 0);
				    	else
						    soundFX.play(SoundFX.LAUNCH, GAME_INTERSTITIAL, new Random().nextInt(soundFX.getAnimalLength(GAME_INTERSTITIAL)));
					}
				});
			}
		}, time);
    }
    
    /**
     * Stop interstitial
     */
    private void stopInterstitial() {
    	// Stop Sound, hide imageView, start new gameField
    	this.frameAnimation.stop();
    	this.soundFX.stop();
		this.imageViewInterstitial.setVisibility(View.GONE);
    	// Called when the interstitial animation finishes or is tapped; the first field follows
    	// 500 ms later.
    	this.startGameFieldTimer(500);
    }
    
	/**
	 * onTouch - on GameField
     */
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			// A free field is not active, so touches on empty fields are ignored.
			int status = this.gameField.get(Integer.valueOf(((String)view.getTag()))).getStatus();
			// If status not set, do nothing!
			if (status != GameField.STATUS_FREE) { 
				// Reset gameField
				this.resetGameField();
				
				switch (status) {
					// on BLACK (touched on a black animal)
					case GameField.STATUS_BLACK:
				    	this.soundFX.play(SoundFX.BLACK, 0, 0);
				    	// Vibrator
				    	this.vibrator.vibrate(300);
				    	
						// Player touched the field, restart startGameField-Timer
				    	this.startGameFieldTimer(this.timePause);
						break;
					// on WHITE (touched on a white animal)
					case GameField.STATUS_WHITE:
				    	this.soundFX.play(SoundFX.WHITE, 0, 0);
				    	this.highscore.increase(Highscore.HIGHSCORE_PLUS_100);
				    	this.setHighscore();
				    	
				    	// Set Level
				    	this.setLevel();
				    	
				    	// Start Interstitial after INTERSTITIAL_RUN
				    	this.startInterstitialCounter++;						
				    	// Every fifth score shows an interstitial instead of the next field; its
				    	// end schedules the next field.
				    	if (this.startInterstitialCounter == INTERSTITIAL_RUN) {
				    		this.startInterstitialCounter = 0;
				    		this.startInterstitial(500, false);
				    	} else {
							// Player touched the field, restart startGameField-Timer
					    	this.startGameFieldTimer(this.timePause);
				    	}
				    	break;
				}
			}
		}
		return true;
	}
	
	/**
	 * onTime expired
	 */
	public void onTimeExpired() {
		// Reset gameField
		this.resetGameField();
		// Set new GameField
    	this.startGameFieldTimer(this.timePause);
	}
}
