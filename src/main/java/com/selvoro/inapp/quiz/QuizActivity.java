/*
 * Runs one quiz session: it loads the question set for a category, trying the requested language,
 * then "all", then the default, and shows one question at a time with answer views built on the
 * fly. A correct tap adds 10 points, updates Highscore and moves on. A wrong tap shows an overlay,
 * and tapping that overlay moves on. When the data reports it is finished, a summary with a 1–5
 * ranking replaces the question area. The lifecycle methods forward start, pause and stop to the
 * ad, sound and analytics helpers.
 */
package com.selvoro.inapp.quiz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;

import java.io.File;
import java.io.IOException;

public class QuizActivity extends Activity implements View.OnClickListener {

	
	// Standard
	final static String ASSETS_PATH = "quiz";
	/**
	 * Points per correct answer; the shown score is SCORE_10 * correct.
	 */
	final static long SCORE_10 = 10;
	
	// Intent extra
	final static String EXTRA_CATEGORY = "ExtraCategory";
	final static String EXTRA_LANGUAGE = "ExtraLanguage";
	
	// Parameters
	static int category = 0;
	private String language;
	private BitmapFactory.Options options;
	private SoundFX soundFX;
	private Data data;
	private Question question;
	private Ad ad;
	/**
	 * Shown in the header and incremented on every setQuestion call, including calls for records
	 * that are then skipped as invalid.
	 */
	private int round = 1;
	private int correct = 0;
	private Highscore highscore;
	
	// View
	private TextView[] textViewHeader = new TextView[3]; // 0:Question, 1:Score, 2:HighScore
	private TextView textViewQuestion;
	private LinearLayout linearLayoutAnswers;
	private LinearLayout linearLayoutWrong;
	private LinearLayout linearLayoutSummary;
	
	
	// Method
	
	// Activity itself
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Init view
		setContentView(R.layout.inapp_quiz_main);
		setBackground();
		
		// Set language
		language = getIntent().getStringExtra(EXTRA_LANGUAGE);
		// A missing or empty extra falls back to the shared default language.
		if (language == null || language.equals("")) {
			language = UserLanguage.getLanguageDefault();
		}
		
		// Set views
		textViewHeader[0] = (TextView) findViewById(R.id.TextViewInAppQuizQuestion);
		textViewHeader[1] = (TextView) findViewById(R.id.TextViewInAppQuizScore);
		textViewHeader[2] = (TextView) findViewById(R.id.TextViewInAppQuizHighscore);
		textViewQuestion = (TextView) findViewById(R.id.TextViewInAppQuizMainQuestion);
		linearLayoutAnswers = (LinearLayout) findViewById(R.id.LinearLayoutInAppQuizMainAnswers);
		linearLayoutWrong = (LinearLayout) findViewById(R.id.LinearLayoutInAppQuizWrong);
		// Both overlays send their clicks to onClick, which tells them apart by view id.
		linearLayoutWrong.setOnClickListener(this);
		linearLayoutSummary = (LinearLayout) findViewById(R.id.LinearLayoutInAppQuizSummary);
		linearLayoutSummary.setOnClickListener(this);
		
		// Set category and data
		category = getIntent().getIntExtra(EXTRA_CATEGORY, category);

		// Prepare possible pool of languages
		String[] languagePool = {this.language, "all", UserLanguage.getLanguageDefault()};

		// Try several languages to load data
		for (String language : languagePool) {
			// Each try replaces data; the loop keeps the first non-empty set, so if all are empty
			// data holds the default-language attempt with size 0.
			data = new Data(this, category, language);
			if (data.getSize() > 0) break;
		}
		
		// Show warning and exit if no data was loaded
		if (data.getSize() == 0) {
			Toast.makeText(this, "Data missing for cat=" + category + " and la=" + language, Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Set other parameters
			options = new BitmapFactory.Options();
			// Kept in the field for decoding the summary trophy: no density scaling, 16-bit
			// colour.
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;		
			
			soundFX = new SoundFX(getApplicationContext());
			
			// The highscore key uses the requested language, even when the questions came from a
			// fallback language.
			highscore = new Highscore(getApplicationContext(), 2, 1, "quiz-cat" + category + "-" + language);
			setScore();
			
			nextQuestion();
			
			// Menu back
			findViewById(R.id.ImageViewInAppQuizBack).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});		
			
			// Ad
			ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutInAppQuizAd));
			
			// Settings
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Volume keys then adjust the music stream, the same stream SoundFX plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);
		// ad stays null when onCreate finished early because no data loaded.
		if (ad != null) ad.start(0L);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (ad != null) ad.resume();
	}
	
	@Override
	protected void onPause() {
        super.onPause();
        
        if (soundFX != null) {
        	soundFX.stopAll();
        }
        
        highscore.save();
        
        if (ad != null) ad.pause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(this);
		if (ad != null) ad.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundFX != null) {
			soundFX.destroy();
		}
		if (ad != null) ad.destroy(false);
	}
	
	// Set Background Image
	private void setBackground() {
		// A local copy is needed because setBackground runs before the options field is set.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// A missing or unreadable background leaves the image view as the layout defined it.
		try {
			((ImageView) findViewById(R.id.ImageViewInAppQuizBackground)).setImageBitmap(BitmapFactory.decodeStream(getAssets().open(ASSETS_PATH + File.separator + "background.jpg"), null, options));
		} catch (IOException e) {
		}
	}
	
	// Next question
	private void nextQuestion() {
		// Set answers visible
		if (linearLayoutWrong.getVisibility() == View.VISIBLE) {
			// Hides the wrong-answer overlay left from the previous question.
			linearLayoutWrong.setVisibility(View.INVISIBLE);
		}
		
		// Output summary or next question
		if (data.isFinished()) {
			showSummary();
		} else {
			setQuestion();
		}
	}
	
	// Show question
	private void setQuestion() {
		// Header
		textViewHeader[0].setText(String.format(getString(R.string.inapp_quiz_main_question), round++, data.getSize()));
		
		// Question
		question = new Question(data.getItem());
		// Skips an invalid record by calling nextQuestion again, which shows either another
		// question or the summary; round has already advanced.
		if (!question.isValid()) {
			// Ignore question, show next instead
			nextQuestion();
		} else {
			// Set text
			textViewQuestion.setTextAppearance(this, android.R.style.TextAppearance_Large);
			// The appearance is reset first, so the 1.5× boost for short questions (under 20
			// chars) does not compound from one question to the next.
			if (question.getQuestion().length() < 20) {
				// getTextSize() is in pixels
				textViewQuestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f * textViewQuestion.getTextSize());
			}
			textViewQuestion.setText(question.getQuestion());
			
			// Set answers
			int sizeAnswers = question.getAnswerSize();
			// Clears the previous question's answer views before adding the new ones.
			linearLayoutAnswers.removeAllViews();
			for (int i=0; i<sizeAnswers; i++) {
				TextView textView = new TextView(this);
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setBackgroundResource(R.drawable.inapp_quiz_background);
				textView.setGravity(Gravity.CENTER);
				textView.setTextAppearance(this, android.R.style.TextAppearance_Large);
				textView.setText(question.getAnswer(i));
				// The tag is 1-based so it matches getCorrectAnswerId; onClick parses it back to
				// an int.
				textView.setTag(i + 1);
				textView.setTextColor(Color.WHITE);
				textView.setOnClickListener(this);
				linearLayoutAnswers.addView(textView);
			}
		}
	}
	
	// Update score
	private void setScore() {
		// For example, 3 correct answers display as 30.
		textViewHeader[1].setText(String.format(getString(R.string.inapp_quiz_main_score), SCORE_10 * correct));
		textViewHeader[2].setText(String.format(getString(R.string.inapp_quiz_main_highscore), (int) highscore.getValue()));
	}
	
	// Correct answer
	private void setCorrect() {
		soundFX.play(SoundFX.CORRECT);
		correct ++;
		// Passes the current total after every correct answer; Highscore decides what to keep.
		highscore.setValue(SCORE_10 * correct);
		setScore();
		// A correct answer advances at once; a wrong one waits for a tap on the overlay.
		nextQuestion();
	}
	
	// Wrong answer
	private void setWrong() {
		soundFX.play(SoundFX.WRONG);
		linearLayoutWrong.setVisibility(View.VISIBLE);
	}
	
	// Show summary
	private void showSummary() {
		// Hides the question and answers so the summary stands alone.
		findViewById(R.id.ScrollViewInAppQuizData).setVisibility(View.INVISIBLE);
		linearLayoutSummary.setVisibility(View.VISIBLE);
		
		// Set ranking
		float rankingPercent = 100f * correct / data.getSize();
		int ranking = 5;
		// For example, 7 of 10 correct gives 70%, which falls through to ranking 3; below 40%
		// stays at 5.
		if (rankingPercent >= 90) {
			ranking = 1;
		} else if (rankingPercent >= 80) {
			ranking = 2;
		} else if (rankingPercent >= 60) {
			ranking = 3;
		} else if (rankingPercent >= 40) {
			ranking = 4;
		}
		// Drawables inapp_quiz_trophy_ranking1..5 are looked up by name, so all five must exist.
		int drawableTrophy = getResources().getIdentifier("inapp_quiz_trophy_ranking" + ranking, "drawable", getPackageName());
		((ImageView) findViewById(R.id.ImageViewInAppQuizSummary)).setImageBitmap(BitmapFactory.decodeResource(getResources(), drawableTrophy, options));
		
		// Set text
		StringBuilder text = new StringBuilder();
		// The ranking text comes from strings named by the same pattern, ranking1..5.
		int stringId = getResources().getIdentifier("inapp_quiz_main_summary_ranking" + ranking, "string", getPackageName());
		text.append(getString(stringId) + "\n\n");
		text.append(String.format(getString(R.string.inapp_quiz_main_summary), correct, data.getSize()));
		((TextView) findViewById(R.id.TextViewInAppQuizSummary)).setText(text);		
	}

	// On Click Listener
	@Override
	public void onClick(View v) {
		// Answer views are created without ids, so any click that is not on an overlay is treated
		// as an answer.
		if (v.getId() == linearLayoutWrong.getId()) {
			nextQuestion();
		} else if (v.getId() == linearLayoutSummary.getId()) {
			finish();
		} else {
			// Correct answer?
			int answer = Integer.valueOf(v.getTag().toString());
			// The tag's number is compared with the 1-based correct id; if no question is set, the
			// tap counts as wrong.
			if (question != null && answer == question.getCorrectAnswerId()) {
				setCorrect();
			} else {
				setWrong();
			}
		}
	}
}
