/*
 * Plays the numbered raw audio tracks of one music animation id in turn and tells a listener when
 * a track completes. All instances share one static MediaPlayer, so play releases whatever any
 * instance was playing, and stop or destroy on any instance acts on that shared player.
 */
package com.selvoro.talking;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class MusicAnimation implements MediaPlayer.OnCompletionListener {
	private static MediaPlayer mediaPlayer;
	private Sequence sequence;
	private Context context;
	private OnMusicAnimationListener onMusicAnimationListener;
	private int id;
	
	public MusicAnimation(Context context, int id, String name){
		this.context = context;
		this.id = id;
		
		List<Integer> poolTmp = new ArrayList<Integer>();

		// Collects raw resources name0, name1 and so on and stops at the first missing index, so
		// the pool holds consecutive tracks from 0.
		for(int i=0; i<9999; i++){
			int resource = context.getResources().getIdentifier(name+i, "raw", context.getPackageName());
			if(resource == 0) break;
			poolTmp.add(resource);
		}	
		
		int[] pool = new int[poolTmp.size()];
		for(int i=0, length=pool.length; i<length; i++){
			pool[i] = poolTmp.get(i);
		}
		sequence = new Sequence(id, pool, true);
	}
	
	boolean isId(int id){
		return (this.id == id);
	}
	
	void play(){	
		// vorherigen Player freigeben
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(context, sequence.getValue());
		mediaPlayer.setOnCompletionListener(this);	
		mediaPlayer.start();
		
		// Advances after starting, so each call plays the next track in the pool.
		sequence.increase();
	}
	
	void stop(){
		if(mediaPlayer != null){
			// Clearing the completion listener first keeps a stopped track from reporting itself
			// finished.
			mediaPlayer.setOnCompletionListener(null);
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
		}		
	}
	
	void destroy(){
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	void setOnMusicAnimationListener(OnMusicAnimationListener onMusicAnimationListener){
		this.onMusicAnimationListener = onMusicAnimationListener;
	}
	
	public void onCompletion(MediaPlayer mp) {
		if(onMusicAnimationListener != null){
			onMusicAnimationListener.onMusicAnimationFinished(id);
		}		
	}
	
	interface OnMusicAnimationListener {
		void onMusicAnimationFinished(int id);		
	}

}
