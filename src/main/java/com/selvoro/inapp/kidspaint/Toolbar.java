/*
 * Shows the drawing screen's tool buttons and keeps the current tool in one static field, so other
 * code can read it through getTool() without holding a Toolbar. Clicks reach it in three ways:
 * directly through onClick, through the Pen, Eraser and Undo helpers via onNavigationClick, and
 * from the colour panel via onColorChanged. Each of these paths tells the outside listener first
 * where the path has one, closes an open colour panel and then redraws the icons. Redrawing puts a
 * filled circle behind the icon of the active tool, in the current colour.
 */
package com.selvoro.inapp.kidspaint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.VideoAd;

public class Toolbar implements View.OnClickListener, OnNavigationListener, ColorRespository.OnColorListener {
	
	final static int TOOL_PEN = 0;
	final static int TOOL_FILL = 1;
	final static int TOOL_ERASER = 2;
	final static int TOOL_UNKNOWN = -1;
	
	/**
	 * Static, so it is shared by every Toolbar instance and read through getTool(); building a new
	 * Toolbar sets it back to the pen.
	 */
	private static int tool;
	
	private Activity activity;
	private ColorRespository colorRespository;
	private Undo undo;
	private OnToolbarListener onToolbarListener;
	
	Toolbar(Activity activity) {
		this.activity = activity;
		Toolbar.tool = TOOL_PEN;
				
		this.activity.findViewById(R.id.ImageViewKidsPaintToolbarOpen).setOnClickListener(this);
		this.activity.findViewById(R.id.ImageViewKidsPaintToolbarFill).setOnClickListener(this);
		this.activity.findViewById(R.id.ImageViewKidsPaintToolbarEraser).setOnClickListener(this);
		this.activity.findViewById(R.id.ImageViewKidsPaintToolbarReset).setOnClickListener(this);
		
		new Pen((ImageView)this.activity.findViewById(R.id.ImageViewKidsPaintToolbarPen)).setOnNavigationListener(this);
		new Eraser((ImageView)this.activity.findViewById(R.id.ImageViewKidsPaintToolbarEraser)).setOnNavigationListener(this);
		
		this.undo = new Undo((ImageView)this.activity.findViewById(R.id.ImageViewKidsPaintToolbarUndo));
		this.undo.setOnNavigationListener(this);
		
		this.colorRespository = new ColorRespository(
			this.activity,
			(LinearLayout)this.activity.findViewById(R.id.LinearLayoutToolbarContentColor),
			(ImageView)this.activity.findViewById(R.id.ImageViewKidsPaintToolbarColor)
		);
		this.colorRespository.setOnColorListener(this);
		
		// Starts with the pen highlighted, matching the tool set just above.
		this.updateIconsState((ImageView)this.activity.findViewById(R.id.ImageViewKidsPaintToolbarPen));
	}
	
	static int getTool() {
	    return Toolbar.tool;
	}
	
	Undo getUndoTool() {
	    return this.undo;
	}
	
	/**
	 * Redraws the pen, fill and eraser icons, highlighting only the one whose view id matches
	 * imageViewFocus; any other view passed in leaves all three plain.
	 */
	private void updateIconsState(ImageView imageViewFocus) {
		
		int[] iconIds = new int[] {
			R.id.ImageViewKidsPaintToolbarPen,
			R.id.ImageViewKidsPaintToolbarFill,
			R.id.ImageViewKidsPaintToolbarEraser
		};
		
		for (int iconId : iconIds) {
			int imageId = 0;
			if (iconId == R.id.ImageViewKidsPaintToolbarPen) {
				// The pen icon is taken from Pen's image pool at its current position, so it
				// follows whatever the pen currently shows.
				imageId = Pen.imagePool[Pen.getPosition()];
		    } else if (iconId == R.id.ImageViewKidsPaintToolbarFill) {
		    	imageId = R.drawable.inapp_kidspaint_toolbar_fill;
		    } else if (iconId == R.id.ImageViewKidsPaintToolbarEraser) {
		    	imageId = R.drawable.inapp_kidspaint_toolbar_eraser;
		    }
			
			boolean state = false;
			if (imageViewFocus.getId() == iconId) {
				state = true;
		    }
			
			this.setIconState(
				(ImageView)this.activity.findViewById(iconId),
				imageId,
				state
			);
		}
	}
	
	private void setIconState(ImageView imageView, int imageId, boolean state) {
		
		Bitmap bitmapResource = BitmapFactory.decodeResource(imageView.getContext().getResources(), imageId);
		
		if (state) {
			Bitmap bitmapMerged = Bitmap.createBitmap(
					bitmapResource.getWidth(),
					bitmapResource.getHeight(),
					Bitmap.Config.ARGB_8888
			);
			
			Paint paintForeground = new Paint();
			paintForeground.setAntiAlias(true);
			// The eraser always gets a white circle; the pen and fill circles use the colour
			// currently picked in the colour panel.
			int color = imageView.getId() == R.id.ImageViewKidsPaintToolbarEraser ? Color.WHITE : ColorRespository.getColor();
			paintForeground.setColor(color);
			paintForeground.setStyle(Paint.Style.FILL);
	        
	        Paint paintBackground = new Paint(paintForeground);
	        // The outline is light grey when the fill is white, so a white circle still shows
	        // against the background, and white otherwise.
	        color = color == Color.WHITE ? Color.parseColor("#c4c4c4") : Color.WHITE;
	        paintBackground.setColor(color);
	        paintBackground.setStyle(Paint.Style.STROKE);
	        paintBackground.setStrokeCap(Paint.Cap.ROUND);
	        paintBackground.setStrokeJoin(Paint.Join.ROUND);
	        paintBackground.setStrokeWidth(3 * this.activity.getResources().getDisplayMetrics().density);
	        
	    	Canvas canvasMerged = new Canvas(bitmapMerged);
	        // Integer division comes first: for a 50 px icon, 50/4 = 12, times 3 gives 36, then
	        // halved gives a radius of 18, so the circle spans about three quarters of the icon.
	        float radius = (bitmapResource.getWidth() / 4) * 3;
	        radius = (int) radius / 2;
	        canvasMerged.drawCircle(bitmapResource.getWidth()/2f, bitmapResource.getHeight()/2f, radius, paintForeground);
	        canvasMerged.drawCircle(bitmapResource.getWidth()/2f, bitmapResource.getHeight()/2f, radius, paintBackground);
	        // The icon is drawn last so it sits on top of the circle and its outline.
	        canvasMerged.drawBitmap(bitmapResource, 0, 0, null);
			
			imageView.setImageBitmap(bitmapMerged);
			// The decoded resource is only recycled here, after it has been copied into the merged
			// bitmap; in the plain branch the view keeps using it.
			bitmapResource.recycle();
		} else {
			imageView.setImageBitmap(bitmapResource);
		}
	}
	
	void setOnToolbarListener(OnToolbarListener onToolbarListener) {
		this.onToolbarListener = onToolbarListener;
	}
	
	@Override
	public void onClick(View view) {
		// The outside listener is told before the tool changes, so it still sees the old tool
		// through getTool().
		if (this.onToolbarListener != null) {
			this.onToolbarListener.onToolbarClick(view);
		}
		
		boolean loadNextActivity = false;
		
		switch (view.getId()) {
			case R.id.ImageViewKidsPaintToolbarOpen:
				Intent intent = new Intent(
					this.activity,
					RespositoryActivity.class
				);
				// NO_HISTORY keeps RespositoryActivity off the back stack; the result comes back
				// to this activity with request code ACTIVITY_RESPOSITORY.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				this.activity.startActivityForResult(
					intent,
					KidsPaintActivity.ACTIVITY_RESPOSITORY
				);
				break;
			case R.id.ImageViewKidsPaintToolbarFill:
				loadNextActivity = true;
				Toolbar.tool = TOOL_FILL;
				this.updateIconsState((ImageView)view);
				break;
			case R.id.ImageViewKidsPaintToolbarEraser:
				loadNextActivity = true;
				Toolbar.tool = TOOL_ERASER;
				this.updateIconsState((ImageView)view);
				break;
			// Reset leaves the tool unchanged; like fill and eraser, it only leads to the VideoAd
			// launch below.
			case R.id.ImageViewKidsPaintToolbarReset:
				loadNextActivity = true;
				break;
			default:
				break;
		}
		
		// Any toolbar click closes the colour panel, including clicks on the open button.
		if (this.colorRespository.isShowing()) {
			this.colorRespository.close();
		}
		
		// Only fill, eraser and reset start VideoAd; its target extra is the fixed marker
		// "*TERMINATE*" instead of an activity class name.
		if (loadNextActivity) {
			Intent intent = new Intent(
				this.activity,
				VideoAd.class
			);
			intent.putExtra(
				"ExtraActivityTarget",
				"*TERMINATE*"
			);
			this.activity.startActivity(intent);
		}
	}
	
	@Override
	public void onNavigationClick(View sender, int tool) {
		if (this.onToolbarListener != null) {
			this.onToolbarListener.onToolbarClick(sender);
		}
		
		if (this.colorRespository.isShowing()) {
			this.colorRespository.close();
		}
		
		// Undo reports TOOL_UNKNOWN, so an undo click leaves the tool and icon highlights as they
		// were.
		if (tool != TOOL_UNKNOWN) {
			Toolbar.tool = tool;
			this.updateIconsState((ImageView)sender);
		}
	}
	
	@Override
	public void onColorChanged(int color) {
		
		ImageView imageView;
		// Picking a colour while the eraser is active, or while any other tool besides fill is
		// active, falls to the default case and switches back to the pen.
		switch (Toolbar.tool) {
			case TOOL_PEN:
			default:
				imageView = (ImageView)this.activity.findViewById(R.id.ImageViewKidsPaintToolbarPen);
				Toolbar.tool = TOOL_PEN;
				break;
			case TOOL_FILL:
				imageView = (ImageView)this.activity.findViewById(R.id.ImageViewKidsPaintToolbarFill);
		    	break;
		}
		
		// Redrawing makes the highlight circle take on the new colour straight away.
		this.updateIconsState(imageView);
	}
	
	interface OnToolbarListener {
		public void onToolbarClick(View sender);
	}
}
