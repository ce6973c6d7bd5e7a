/*
 * Volume dialog preference whose slider spans the music stream's range and changes the live volume
 * as it moves; the dialog's result decides whether to keep that level. On opening, the starting
 * level comes from the stored "Volume" string or, if there is none, from the current stream
 * volume, and is kept in volumeLevel. OK persists the slider value as a string, while cancel
 * restores volumeLevel.
 */
package com.selvoro.talking;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    
    private AudioManager audioManager;
    private Integer volumeLevel;
    private SeekBar seekBar;
    private Context context;
    
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 20dp to pixels, rounding to the nearest pixel; at density 1.5 this is (int)
        // 30.5 = 30.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        layout.setPadding(padding, padding, padding, padding);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);        
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // A missing value defaults to "-1", which means no level was saved yet, so the current
        // stream volume is used instead.
        String volumeStr = prefs.getString("Volume", "-1");
        volumeLevel = Integer.valueOf(volumeStr);
        if (volumeLevel == -1)  
            volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  // first running
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar.setProgress(volumeLevel);
        layout.addView(seekBar);        
        return layout;
    }
        
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Every slider move has already changed the system volume, so cancelling must write back
        // the level captured when the dialog opened.
        if (positiveResult)
            persistString(seekBar.getProgress() + "");
        else
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}
    public void onStopTrackingTouch(SeekBar seekBar) {}

}
