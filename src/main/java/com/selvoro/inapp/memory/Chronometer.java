/*
 * Measures elapsed play time in milliseconds and shows it in a TextView as seconds with one
 * decimal. start schedules a 50 ms tick whose display update is posted through a Handler to the
 * thread that built the object. pause folds the elapsed time into initialTime, and a later start
 * or resume shifts startTime back by that amount so the count continues. A startTime of 0 marks
 * the clock as stopped, which isRunning, pause and the tick all check.
 */
package com.selvoro.inapp.memory;

import android.os.Handler;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class Chronometer
{
    private Handler handler = new Handler();
    private Timer   timer;
    private long    startTime   = 0;
    /**
     * Milliseconds already counted before a pause; the next start uses it once and clears it.
     */
    private long    initialTime = 0;
    private TextView textView;
    
    Chronometer (TextView textView)
    {
        this.textView = textView;
        reset ();
    }
    
    private void setText (String time)
    {
        textView.setText (String.format (textView.getContext ().getString (R.string.inapp_memory_time),
                time));
    }
    
    boolean isRunning ()
    {
        return startTime != 0;
    }
    
    void start ()
    {
        if (timer != null)
            timer.cancel ();
        
        // Example: paused with initialTime 3500 and restarted at clock time 20000, startTime
        // becomes 16500, so the first tick shows 3.5.
        startTime = (System.currentTimeMillis () - initialTime);
        initialTime = 0;
        
        timer = new Timer ();
        timer.schedule(new TimerTask ()
        {
            @Override
            public void run ()
            {
                handler.post (new Runnable ()
                {
                    @Override
                    public void run ()
                    {
                        if (startTime > 0)
                            setText (new DecimalFormat ("0.0").format ((System.currentTimeMillis () - startTime) / 1000f));
                    }
                });
            }
        }, 0, 50);
    }
    
    void pause ()
    {
        if (startTime > 0)
        {
            initialTime = System.currentTimeMillis () - startTime;
            startTime = 0;
            
            if (timer != null)
                timer.cancel ();
            
            setText (new DecimalFormat ("0.0").format (initialTime / 1000f));
        }
    }
    
    void resume ()
    {
        // Only a clock paused mid-count restarts; after stop or reset initialTime is 0 and nothing
        // happens.
        if (initialTime > 0)
            start ();
    }
    
    long stop ()
    {
        long usedTime = System.currentTimeMillis () - startTime;
        startTime = 0;
        
        if (timer != null)
            timer.cancel ();
        
        setText (new DecimalFormat ("0.0").format (usedTime / 1000f));
        return usedTime;
    }
    
    void reset ()
    {
        initialTime = 0;
        setText ("0.0");
    }
    
    void destroy ()
    {
        if (timer != null)
        {
            timer.cancel ();
            timer = null;
        }
    }
}
