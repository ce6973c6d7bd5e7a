/*
 * Shows or hides the piano panel when its icon is clicked, and turns key touches into sequence
 * numbers for a listener. The constructor registers every key view and the icon. onClick flips
 * isShowing, and setStatus applies it to the icon image and to the panel's slide animation and
 * visibility. Keys report only on ACTION_DOWN and only once a listener is set.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

public class Piano implements View.OnClickListener, View.OnTouchListener {
	private Activity activity;
	private LinearLayout linearLayout;
	private ImageView imageView;
	/**
	 * Starts false, so the first click shows the panel; until then its visibility comes from the
	 * layout.
	 */
	private boolean isShowing = false;
	
	private OnPianoListener onPianoListener;
	
	public Piano(Activity activity, LinearLayout linearLayout, ImageView imageView){
		this.activity = activity;
		this.linearLayout = linearLayout;
		this.imageView = imageView;
		
		// All eight row 1 keys and twelve row 2 views must exist in the activity's layout, because
		// each one gets this class as its touch listener.
		activity.findViewById(R.id.ViewMainPiano1_1).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano1_2).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano1_3).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano1_4).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano1_5).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano1_6).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano1_7).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano1_8).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_3).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_4).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_6).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_7).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_12).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_13).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_15).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_16).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_18).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_19).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_23).setOnTouchListener(this);
		activity.findViewById(R.id.ViewMainPiano2_24).setOnTouchListener(this);
		
		imageView.setOnClickListener(this);
	}
	
	public void setStatus(){
		if(isShowing){					
			// A showing panel uses icon_piano_off and slides in; a hidden one uses icon_piano_on
			// and slides out.
			imageView.setImageResource(R.drawable.icon_piano_off);
			linearLayout.setVisibility(View.VISIBLE);
			linearLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom));
	
		}else{
			imageView.setImageResource(R.drawable.icon_piano_on);
			linearLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom));
			linearLayout.setVisibility(View.GONE);
		}	
	}
	
	public boolean isShowing(){
		return isShowing;
	}
	
	public void onClick(View view) {
		// Each icon click toggles the state, so two clicks bring the panel back to where it
		// started.
		isShowing = !isShowing;
		setStatus();	
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Row 1 keys map in order to 13 through 20. Row 2 views come in pairs, each pair sending
		// one value from 21 to 26; for example 2_3 and 2_4 both send 21, and 2_23 and 2_24 both
		// send 26. MainActivity plays these values as sequences.
		if(onPianoListener != null && event.getAction() == MotionEvent.ACTION_DOWN){
			switch(view.getId()){
				case R.id.ViewMainPiano1_1: onPianoListener.onClick(13); break;
				case R.id.ViewMainPiano1_2: onPianoListener.onClick(14); break;
				case R.id.ViewMainPiano1_3: onPianoListener.onClick(15); break;
				case R.id.ViewMainPiano1_4: onPianoListener.onClick(16); break;
				case R.id.ViewMainPiano1_5: onPianoListener.onClick(17); break;
				case R.id.ViewMainPiano1_6: onPianoListener.onClick(18); break;
				case R.id.ViewMainPiano1_7: onPianoListener.onClick(19); break;
				case R.id.ViewMainPiano1_8: onPianoListener.onClick(20); break;
				case R.id.ViewMainPiano2_3: onPianoListener.onClick(21); break;
				case R.id.ViewMainPiano2_4: onPianoListener.onClick(21); break;
				case R.id.ViewMainPiano2_6: onPianoListener.onClick(22); break;
				case R.id.ViewMainPiano2_7: onPianoListener.onClick(22); break;
				case R.id.ViewMainPiano2_12: onPianoListener.onClick(23); break;
				case R.id.ViewMainPiano2_13: onPianoListener.onClick(23); break;
				case R.id.ViewMainPiano2_15: onPianoListener.onClick(24); break;
				case R.id.ViewMainPiano2_16: onPianoListener.onClick(24); break;
				case R.id.ViewMainPiano2_18: onPianoListener.onClick(25); break;
				case R.id.ViewMainPiano2_19: onPianoListener.onClick(25); break;
				case R.id.ViewMainPiano2_23: onPianoListener.onClick(26); break;
				case R.id.ViewMainPiano2_24: onPianoListener.onClick(26); break;
			}
		}
		// Returns true for every event, so the key views consume the whole gesture even when no
		// listener is set.
		return true;
	}
	
	public void setOnPianoListener(OnPianoListener onPianoListener){
		this.onPianoListener = onPianoListener;
	}
	
	/**
	 * Receives the sequence number of the pressed key.
	 */
	public interface OnPianoListener {
		public void onClick(int sequent);
	}
	
}
