/*
 * Shows one card of the grid as an image that switches between a covered face, its own picture and
 * a finish picture, all loaded from the current category's asset folder. A press on a covered card
 * starts a flip animation, and the picture changes only when the animation ends. Only after that
 * does a flip to face up report onFieldClickCovered, so the listener already sees the card as
 * UNCOVERED. A press on a face-up card reports onFieldClickUncovered, and each flip start reports
 * onFlip with the new status. Moving to FINISH plays no animation and swaps the picture two
 * seconds later.
 */
package com.selvoro.inapp.memory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Field extends ImageView implements View.OnTouchListener
{
    static final String                 IMAGE_COVERED   = "covered.png";
    static final String                 IMAGE_FINISH    = "finish.png";
    /**
     * Asset name of this card's picture; until setImageField is called, the uncovered face shows
     * the covered picture.
     */
    private String                      imageUncovered  = IMAGE_COVERED;
    private Status                      status;
    private Handler                     handler         = new Handler ();
    private Timer                       timer;
    private BitmapFactory.Options       bitmapFactoryOptions = new BitmapFactory.Options ();
    private Animation                   animation;
    private OnFieldListener             onFieldListener;
    
    enum Status
    {
        COVERED,
        UNCOVERED,
        FINISH
    }
    
    public Field (Context context)
    {
        super (context);
        
        // Assets are decoded at their pixel size in 16-bit colour, without density scaling.
        bitmapFactoryOptions.inScaled = false;
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        animation = AnimationUtils.loadAnimation (context,R.anim.inapp_memory_flip);
        animation.setAnimationListener (new Animation.AnimationListener ()
        {
            @Override
            public void onAnimationStart (Animation param)
            {
                // status already holds the new value here, because setStatus assigns it before
                // starting the animation.
                if (onFieldListener != null)
                    onFieldListener.onFlip (status);
            }
            
            @Override
            public void onAnimationRepeat (Animation param) { }
            
            @Override
            public void onAnimationEnd (Animation param)
            {
                // Changing the picture at the end keeps the old face visible while the card turns.
                setImage ();
                
                switch (status)
                {
                case UNCOVERED:
                    if (onFieldListener != null)
                        onFieldListener.onFieldClickCovered (Field.this);
                    break;
                    
                default:
                    break;
                }
            }
        });
        
        setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        
        setStatus (Status.COVERED);
        setOnTouchListener (this);
    }
    
    void reset ()
    {
        setStatus (Status.COVERED);
    }
    
    Status getStatus ()
    {
        return status;
    }
    
    void setStatus (Status status)
    {
        if (this.status != status)
        {
            // The first assignment, made by the constructor, shows the picture directly without a
            // flip or listener calls.
            if (this.status == null)
            {
                this.status = status;
                setImage ();
            }
            else
            {
                this.status = status;
                
                switch (status)
                {
                case COVERED:
                    startAnimation (animation);
                    break;
                    
                case UNCOVERED:
                    startAnimation (animation);
                    break;
                    
                case FINISH:
                    // Only the latest finish timer is kept for destroy to cancel; the delayed
                    // image change is posted back to the handler's thread.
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
                                    setImage ();
                                }
                            });
                        }
                    }, 2000);
                    break;
                }
            }
        }
    }
    
    private void setImage ()
    {
        String file = "";
        
        switch (status)
        {
        case COVERED:
            file = IMAGE_COVERED;
            break;
            
        case UNCOVERED:
            file = imageUncovered;
            break;
            
        case FINISH:
            file = IMAGE_FINISH;
            break;
        }
        
        // The path is ASSETS_PATH, then the activity's static category, then the file name. A
        // missing asset or read error leaves the current picture unchanged.
        try (InputStream in = getContext ().getAssets ().open (MemoryActivity.ASSETS_PATH +
                File.separator + MemoryActivity.category + File.separator + file))
        {
            setImageBitmap (BitmapFactory.decodeStream (in, null, bitmapFactoryOptions));
        }
        catch (IOException e) { }
    }
    
    public void setImageField (String file)
    {
        imageUncovered = file;
    }
    
    public void destroy ()
    {
        if (timer != null)
        {
            timer.cancel ();
            timer = null;
        }
    }

    @Override
    public boolean onTouch (View view, MotionEvent event)
    {
        // Only the initial press acts, and FINISH cards ignore it. Returning false leaves the
        // event unconsumed.
        if ((event.getAction () == MotionEvent.ACTION_DOWN))
        {
            switch (status)
            {
            case COVERED:
                setStatus (Status.UNCOVERED);
                break;
                
            case UNCOVERED:
                if (onFieldListener != null)
                    onFieldListener.onFieldClickUncovered (view);
                break;
                
            default:
                break;
            }
        }
        
        return false;
    }
    
    void setOnFieldListener (OnFieldListener onFieldListener)
    {
        this.onFieldListener = onFieldListener;
    }
    
    /**
     * Callbacks to the owner: a flip to face up has ended, a face-up card was pressed, or a flip
     * has started.
     */
    interface OnFieldListener
    {
        public void onFieldClickCovered (View view);
        public void onFieldClickUncovered (View view);
        public void onFlip (Status status);
    }
}
