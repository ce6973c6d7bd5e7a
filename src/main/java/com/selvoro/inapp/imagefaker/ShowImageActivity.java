/*
 * Shows the user's photo warped into a series of picture templates and lets the user page through
 * them, then share, save or send the result to the sticker editor. onCreate builds a pool of
 * template drawables and crops a 256x256 square from the cached user image. It then calls
 * createImage, which maps that square onto the four corners that COORDINATE lists for the current
 * template and draws the template over it. When MyApplication.Ads is set, an extra end slide is
 * inserted into the pool just before the game's own image, so pool indices after it are one higher
 * than image numbers, and the touch, click and drawing code convert between the two. The button
 * handlers export whatever composite createImage last left in bitmap[2].
 */
package com.selvoro.inapp.imagefaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.inapp.sticker.StickerActivity;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.AppSpot;
import com.selvoro.marketing.ShareContent;
import com.selvoro.marketing.UserInfos;
import com.selvoro.marketing.VideoAd;
import com.selvoro.settings.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ShowImageActivity extends Activity{
	 /**
	  * Game ids are even because each game owns two consecutive template images; getGameId yields
	  * one of these numbers, and it is also the image number the viewer starts on.
	  */
	 public static final int IMAGEFAKER_ID_ALAN_ALIEN = 0;
	 public static final int IMAGEFAKER_ID_BABSY_BABY = 2;
	 public static final int IMAGEFAKER_ID_CAT_AND_BACKGROUND_DOG = 4;
	 public static final int IMAGEFAKER_ID_3_FRIENDS_CATS_AND_BUNNY = 6;
	 public static final int IMAGEFAKER_ID_DIDI_THE_DODO = 8;
	 public static final int IMAGEFAKER_ID_DONALD_DONKEY = 10;
	 public static final int IMAGEFAKER_ID_EMILY_BABY = 12;
	 public static final int IMAGEFAKER_ID_GEORGE_THE_GIRAFFE = 14;
	 public static final int IMAGEFAKER_ID_JAMES_SQUIRREL = 16;
	 public static final int IMAGEFAKER_ID_JOE_OSTRICH = 18;
	 public static final int IMAGEFAKER_ID_JOHN_DOG_AND_SOUNDBOARD = 20;
	 public static final int IMAGEFAKER_ID_MIKE_MOUSE = 22;
	 public static final int IMAGEFAKER_ID_PENGU_AND_PENGA_PENGUIN = 24;
	 public static final int IMAGEFAKER_ID_SMILING_SIMON = 26;
	 public static final int IMAGEFAKER_ID_BIRDS_ON_A_WIRE = 28;
	 public static final int IMAGEFAKER_ID_PRINCESS1 = 30;
	 public static final int IMAGEFAKER_ID_PRINCESS2 = 32;
		 
	 /**
	  * Asset folder whose file names getGameId scans for an entry beginning with id_.
	  */
	 public static final String ASSETS_PATH = "imagefaker";
	 protected MediaScannerConnection mediaScannerConnection;	
	 
	 /**
	  * Image numbers whose exported copy is turned by -90 degrees; rows 28 and 29 of COORDINATE
	  * place the user image's top edge on a vertical line, which matches this.
	  */
	 private static final int[] ROTATE = {28,29};
	 private static final String LINK_TARGET = "https://ads.example/android/ad/imagefakerredirect.pl";
	 /**
	  * Indexed by image number, with two entries per game in the same pairing as the ids, and read
	  * only by the download button to fill the market_id parameter.
	  */
	 private static final String[] LINK = {	 	 "com.selvoro.talking.baum.TalkingAlanAlien",
			 				 	 "com.selvoro.talking.baum.TalkingAlanAlien",
			 				 	 "com.selvoro.talking.baum.TalkingBabsyBaby",
			 				 	 "com.selvoro.talking.baum.TalkingBabsyBaby",
	 				 			 "com.selvoro.talking.baum.TalkingCatandBackgroundDog",
	 				 			 "com.selvoro.talking.baum.TalkingCatandBackgroundDog",
	 				 			 "com.selvoro.talking.baum.Talking3FriendsCatsandBunny",
	 				 			 "com.selvoro.talking.baum.Talking3FriendsCatsandBunny",
	 				 			 "com.selvoro.talking.baum.TalkingDiditheDodo",
	 				 			 "com.selvoro.talking.baum.TalkingDiditheDodo",
				 				 "com.selvoro.talking.baum.TalkingDonaldDonkey",
				 				 "com.selvoro.talking.baum.TalkingDonaldDonkey",
				 				 "com.selvoro.talking.baum.TalkingEmilyBaby",
				 				 "com.selvoro.talking.baum.TalkingEmilyBaby",
				 				 "com.selvoro.talking.baum.TalkingGeorgetheGiraffe",
				 				 "com.selvoro.talking.baum.TalkingGeorgetheGiraffe",
				 				 "com.selvoro.talking.baum.TalkingJamesSquirrel",
				 				 "com.selvoro.talking.baum.TalkingJamesSquirrel",
				 				 "com.selvoro.talking.baum.TalkingJoeOstrich",
				 				 "com.selvoro.talking.baum.TalkingJoeOstrich",
				 				 "com.selvoro.talking.baum.TalkingJohnDogandSoundboard",
				 				 "com.selvoro.talking.baum.TalkingJohnDogandSoundboard",
				 				 "com.selvoro.talking.baum.TalkingMikeMouse",
				 				 "com.selvoro.talking.baum.TalkingMikeMouse",				 				 
				 				 "com.selvoro.talking.baum.TalkingPenguandPengaPenguin",
				 				 "com.selvoro.talking.baum.TalkingPenguandPengaPenguin",
			 				 	 "com.selvoro.talking.baum.TalkingSmilingSimon",
			 				 	 "com.selvoro.talking.baum.TalkingSmilingSimon",
			 				 	 "com.selvoro.talking.TalkingBirdsOnAWire",
			 				 	 "com.selvoro.talking.TalkingBirdsOnAWire",
			 				 	 "com.selvoro.talking.princess",
			 				 	 "com.selvoro.talking.princess",
			 				 	 "com.selvoro.talking.talkingprincessfarmvillage",
			 				 	 "com.selvoro.talking.talkingprincessfarmvillage"
			 				 	 
	 };	
	 
	 //Target corners of the user image for each picture
	 private static final float[][] COORDINATE = {	
		 	{36,68,289,67,291,268,35,268},
			{151,109,331,157,284,340,101,292},
			{46,71,342,107,313,347,16,311},
			{73,6,347,87,281,338,5,255},
			{137,39,375,89,329,320,89,269},
			{4,107,257,140,234,322,-19,289},
			{-39,51,357,51,357,366,-39,365},
			{7,87,370,99,360,359,-7,346},
			{52,98,258,56,303,262,97,305},
			{242,467,100,454,112,312,255,324},
			{85,125,233,111,248,250,99,265},
			{187,149,309,183,325,370,125,314},
			{11,132,318,107,336,326,30,352},
			{57,30,355,93,296,365,-1,298},
			{100,71,226,76,221,204,95,198},
			{116,84,222,89,216,206,109,202},
			{100,68,316,59,326,277,109,286},			
			{72,98,259,81,277,270,90,288},
			{121,49,270,49,269,178,122,178},
			{47,44,196,44,197,185,47,183},
			{91,91,258,97,251,264,85,258},
			{-42,185,110,99,197,251,45,339},
			{107,8,320,69,259,284,45,222},
			{69,95,244,81,272,230,56,248},
			{136,104,292,104,293,261,137,261},
			{38,107,207,91,222,245,52,261},
			{-39,37,380,37,379,390,-40,390},
			{-63,38,401,35,399,392,-63,392},
			{225,157,225,318,65,317,64,158},
			{314,49,314,286,81,287,78,53},
			{110,47,289,71,267,251,87,228},
			{115,56,218,61,213,164,110,159},
			{1,122,137,68,187,197,44,251},
			{65,102,253,44,306,216,117,274}		
	 };
	 
	 //Unused image mask values
	 private final int IMAGE_MASK_INNER_TOP_LEFT_X = 32;
	 private final int IMAGE_MASK_INNER_TOP_RIGHT_X = 287;		
	 
	 /**
	  * Both are created at the end of onCreate and driven by the lifecycle callbacks below.
	  */
	 private Ad ad;
	 private AppSpot appSpot;
	 /**
	  * Raw screen X of the last ACTION_DOWN, compared on ACTION_UP to tell the swipe direction.
	  */
	 private float startX;
	 /**
	  * Holds the ROTATE numbers mapped to true; only containsKey is consulted.
	  */
	 private HashMap<Integer,Boolean> imageRotate = new HashMap<Integer,Boolean>();
	 /**
	  * Drawable ids in slide order; an index into this list is a pool index, which equals the
	  * image number except after the end slide in ad mode.
	  */
	 private ArrayList<Integer> imagePool = new ArrayList<Integer>(); 
	 private ImageView imageView;
	 /**
	  * Slot 0 holds the 256x256 user crop, slot 1 the current template and slot 2 the composite
	  * that is shown and exported.
	  */
	 private Bitmap[] bitmap = new Bitmap[3];
	 /**
	  * Current pool index, kept in range by the wrapping in createImage.
	  */
	 private int showImage = 0;
	 private int imagefakerGameId = 0;
	 /**
	  * The order matches the findViewById calls in onCreate; slot 1 is the sticker button, which
	  * may be hidden.
	  */
	 private ImageView[] imageViewButton = new ImageView[8];
	 private DisplayMetrics displayMetrics = new DisplayMetrics();
	 private ShareContent[] shareContent = new ShareContent[2];
	 /**
	  * Package names of the two share targets, paired by index with shareContent and with the
	  * ShareContent1 and ShareContent2 views.
	  */
	 private String[] shareContentPool = new String[]{"com.whatsapp","com.facebook.katana"};
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.inapp_imagefaker_showimage);
	    
	    // Without ads there is no end slide, and the download button is removed from the layout.
	    if (!MyApplication.Ads){
	    	findViewById(R.id.ImageViewImageFakerShowImageDownload).setVisibility(View.GONE);
	    }
	    
	    setBackground();
	    // showImage starts at the game id so the first slide is the game's own image; the ad
	    // adjustment is applied after the pool is built.
	    imagefakerGameId = getGameId();
	    showImage = imagefakerGameId;
	    
	    imageView = (ImageView)findViewById(R.id.ImageViewImageFakerShowImage);	    	
	    imageViewButton[0] = (ImageView)findViewById(R.id.ImageViewImageFakerShowImagePrev);
	    imageViewButton[1] = (ImageView)findViewById(R.id.ImageViewImageFakerShowImageSticker);
	    imageViewButton[2] = (ImageView)findViewById(R.id.ImageViewImageFakerShowImageShare);
	    imageViewButton[3] = (ImageView)findViewById(R.id.ImageViewImageFakerShowImageSave);
	    imageViewButton[4] = (ImageView)findViewById(R.id.ImageViewImageFakerShowImageDownload);
	    imageViewButton[5] = (ImageView)findViewById(R.id.ImageViewImageFakerShowImageNext);
	    imageViewButton[6] = (ImageView)findViewById(R.id.ImageViewImageFakerShowImageShareContent1);
	    imageViewButton[7] = (ImageView)findViewById(R.id.ImageViewImageFakerShowImageShareContent2);
	    
       
	    // The density is read here so the touch handler can turn its 20dp tap threshold into
	    // pixels.
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    
	    for(int i=0;i<shareContent.length;i++){
	    	 // The view id is looked up by name, so view ShareContent(i+1) pairs with
	    	 // shareContentPool[i].
	    	 shareContent[i] = new ShareContent(this, (ImageView)findViewById(getResources().getIdentifier("ImageViewImageFakerShowImageShareContent"+(i+1), "id", getPackageName())), shareContentPool[i]);
		     shareContent[i].setOnShareContent(new ShareContent.OnShareContent() {

				public void onShareContentClick(ShareContent shareContent, View v) {	
					
				}
			
				// A missing share target only hides its icon; INVISIBLE keeps the icon's space in
				// the layout.
				public void onAppNotInstalled(String key, ImageView imageView) {
					imageView.setVisibility(View.INVISIBLE);
				}
			});
		     shareContent[i].start();
	    }	    
	    
	    
	    for (int i: ROTATE){
	    	imageRotate.put(i, true);
	    }
	    
	    // Collects drawables named with a two-digit suffix from 00 upward and stops at the first
	    // missing number, so the numbering must have no gaps; 999 only bounds the loop.
	    for (int i=0; i<999;i++){
	    	int res = getResources().getIdentifier("inapp_imagefaker_image_"+ String.format("%02d",i), "drawable", getPackageName());
	    	if (res==0) break;
	    	// In ad mode the end slide goes in just before the image whose number equals the game
	    	// id; if the loop stops before reaching that number, no end slide is added.
	    	if (MyApplication.Ads)
	    		if (i==showImage){
	    			imagePool.add(R.drawable.inapp_imagefaker_end_facebook);
	    		}
	    	
	    	imagePool.add(res);
	    }
	    
	    // Steps past the inserted end slide: with game id 4 the pool holds images 0 to 3, then the
	    // end slide, then image 4, and showImage becomes 5.
	    if (MyApplication.Ads){
	    	showImage++;
	    }	    	    
	    	    
	    imageView.setOnTouchListener(new View.OnTouchListener() {
			
			//onTouch Event
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {  
				case MotionEvent.ACTION_DOWN:
					startX = event.getRawX();				
					break;
				case MotionEvent.ACTION_UP:
					// Positive when the finger moved left.
					float diffX = startX - event.getRawX();//getRawX
					
					// On the end slide a movement under 20dp counts as a tap and opens the
					// redirect with the user parameters instead of changing slides.
					if (MyApplication.Ads && showImage==imagefakerGameId){
						float y = diffX;
						// Makes y the absolute distance: -30 becomes -30 minus -60, which is 30;
						// with density 2 the threshold is 40 pixels.
						if (y<0)y -= y*2;						
						if (y<20*displayMetrics.density){						
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse("https://ads.example/android/ad/facebook/redirect.pl?"+UserInfos.UserParams(ShowImageActivity.this).toString()));
							startActivity(i);
							return false;
						}
					}					
					
					// A left swipe advances, and anything else, including zero movement, goes
					// back.
					if(diffX > 0) {
						createImage(1);
					}else {
						createImage(-1);
					}
					break;								
				}						
				return true;
			}
		});      
	   
	    for(ImageView iView :  imageViewButton){
		    iView.setOnClickListener(new View.OnClickListener() {
				
				//onClick Event
				public void onClick(View v) {
					if (v.getId()==R.id.ImageViewImageFakerShowImagePrev){											
						createImage(-1);							
					}
					else if (v.getId()==R.id.ImageViewImageFakerShowImageShare || v.getId()==R.id.ImageViewImageFakerShowImageSave || v.getId()==R.id.ImageViewImageFakerShowImageSticker || v.getId()==R.id.ImageViewImageFakerShowImageShareContent1 || v.getId()==R.id.ImageViewImageFakerShowImageShareContent2){
						// The end slide has no composite in bitmap[2] to export, so the export
						// buttons do nothing there.
						if (MyApplication.Ads && showImage==imagefakerGameId){
							return;
						}
						// The folder is named after the activity title with punctuation removed
						// and sits on external storage.
						File file = new File(Environment.getExternalStorageDirectory()+"/"+getName("")+"/Share");
						
						//Create share folder hidden from the media scanner
						if(!file.exists()){
							file.mkdirs();
						}					
						try {
							// The .nomedia marker keeps files in Share out of the media scanner,
							// unlike saved files in the parent folder; failure to create it is
							// ignored.
							new File(file.getAbsolutePath()+"/.nomedia").createNewFile();
						} catch (IOException e) {
						}							
		
						Bitmap bitmapTmp;
						//Rotate Bitmap (keyed by image number; with ads the pool index after the end slide is one higher)
						if (imageRotate.containsKey(MyApplication.Ads && showImage>imagefakerGameId ? showImage-1 : showImage)){
							Matrix matrix = new Matrix();
							matrix.postRotate(-90);
							// Produces a new rotated bitmap, so bitmap[2] stays unchanged for the
							// display.
							bitmapTmp = Bitmap.createBitmap(bitmap[2], 0, 0, bitmap[2].getWidth(), bitmap[2].getHeight(), matrix, true);
						}
						else{
							// Passing true asks for a mutable copy so the title can be drawn onto
							// it below.
							bitmapTmp = bitmap[2].copy(Bitmap.Config.RGB_565, true);
						}							
						
						//Draw Title
						if (v.getId()!=R.id.ImageViewImageFakerShowImageSticker){
							
							Paint paint = new Paint();
							paint.setColor(Color.WHITE);
							paint.setTextSize(15);
							paint.setTypeface(Typeface.SANS_SERIF);
							paint.setAntiAlias(true);
							
							// Same settings as paint but black and stroked; it is drawn first so
							// the white fill sits on a black outline.
							Paint paint2 = new Paint(paint);
							paint2.setColor(Color.BLACK);
							paint2.setStyle(Paint.Style.STROKE);
							paint2.setStrokeWidth(2.142857f);
							
							try {
								Canvas canvas = new Canvas(bitmapTmp);
								// The baseline is 5 pixels above the bottom edge and 5 pixels from
								// the left; any exception while drawing leaves the image without a
								// title.
								canvas.drawText(getTitle()+" "+getString(R.string.inapp_imagefaker_image_text), 5, canvas.getHeight()-5, paint2);
								canvas.drawText(getTitle()+" "+getString(R.string.inapp_imagefaker_image_text), 5, canvas.getHeight()-5, paint);
							} catch (Exception e) {
								
							}
						}
						
						// One timestamp feeds the file name: %tF gives the date and %tT the time
						// with its colons stripped, so 14:05:09 becomes 140509, and two exports in
						// the same second get the same name.
						Calendar time = Calendar.getInstance();
						
						//Do Actions
						int id = v.getId();
						if (id==R.id.ImageViewImageFakerShowImageShare) {
								// The name is the title stripped of punctuation and spaces, then
								// the date and time; the image is written as JPEG at quality 90,
								// and write errors are ignored so the share still starts.
								File fileShare = new File(Environment.getExternalStorageDirectory()+"/"+getName("")+"/Share/"+getName(" ")+"_"+String.format("%tF", time)+"_"+String.format("%tT", time).replaceAll(":","")+".jpg");
							    try {
							    	bitmapTmp.compress(Bitmap.CompressFormat.JPEG,90, new FileOutputStream(fileShare.getAbsolutePath()));
								} catch (Exception error) {	
								}
								
								Intent i = new Intent(Intent.ACTION_SEND);  
								i.setType("image/jpeg");
								// Shares through a file Uri that points into the Share folder.
								i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileShare));  
								startActivity(i);																							
						}
						else if (id==R.id.ImageViewImageFakerShowImageShareContent1) {
								File fileShare1 = new File(Environment.getExternalStorageDirectory()+"/"+getName("")+"/Share/"+getName(" ")+"_"+String.format("%tF", time)+"_"+String.format("%tT", time).replaceAll(":","")+".jpg");
							    try {
							    	bitmapTmp.compress(Bitmap.CompressFormat.JPEG,90, new FileOutputStream(fileShare1.getAbsolutePath()));
								} catch (Exception error) {	
								}
								// Passes the file to the first fixed target through its
								// ShareContent, which launches it with the given mime type.
								shareContent[0].startActivity(Uri.fromFile(fileShare1), "image/jpeg");
						}
						else if (id==R.id.ImageViewImageFakerShowImageShareContent2) {
								File fileShare2 = new File(Environment.getExternalStorageDirectory()+"/"+getName("")+"/Share/"+getName(" ")+"_"+String.format("%tF", time)+"_"+String.format("%tT", time).replaceAll(":","")+".jpg");
							    try {
							    	bitmapTmp.compress(Bitmap.CompressFormat.JPEG,90, new FileOutputStream(fileShare2.getAbsolutePath()));
								} catch (Exception error) {	
								}
								shareContent[1].startActivity(Uri.fromFile(fileShare2), "image/jpeg");
						}
						else if (id==R.id.ImageViewImageFakerShowImageSave) {
								// Saved copies go to the parent folder, which has no .nomedia, and
								// the scan below adds them to the media store.
								File fileSave = new File(Environment.getExternalStorageDirectory()+"/"+getName("")+"/"+getName(" ")+"_"+String.format("%tF", time)+"_"+String.format("%tT", time).replaceAll(":","")+".jpg");
							    try {
							    	bitmapTmp.compress(Bitmap.CompressFormat.JPEG,90, new FileOutputStream(fileSave.getAbsolutePath()));
								} catch (Exception error) {	
								}
							    
							    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
							    builder.setTitle(R.string.inapp_imagefaker_showimage_save_title);
								builder.setMessage(R.string.inapp_imagefaker_showimage_save_text);
								builder.setCancelable(true);
								builder.setNeutralButton(R.string.all_ok,
									new DialogInterface.OnClickListener() {
			
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
								AlertDialog dialog = builder.create();
								dialog.show();
								MediaScannerConnection.scanFile(ShowImageActivity.this, new String[]{fileSave.getAbsolutePath()},new String[]{"image/jpg"},null);
						}
						else if (id==R.id.ImageViewImageFakerShowImageSticker) {
								// Sticker input always overwrites the same cache file, and its
								// path is passed on as ExtraLocation.
								File fileSticker = new File(getCacheDir()+File.separator+"StickerImage");
							    try {
							    	bitmapTmp.compress(Bitmap.CompressFormat.JPEG,90, new FileOutputStream(fileSticker.getAbsolutePath()));
								}								
								catch (Exception error) {
								}
							    
							    Intent intent = new Intent (ShowImageActivity.this,StickerActivity.class);
							    intent.putExtra("ExtraLocation", fileSticker.toString());
							    startActivity(intent);
						}
						// The export copy is freed once its file is written; bitmap[2] itself is
						// kept.
						bitmapTmp.recycle();
					}
					else if (v.getId()==R.id.ImageViewImageFakerShowImageDownload){
						
							// Ignored on the end slide; otherwise the pool index becomes an image
							// number that picks the LINK entry, so pool index 16 with game id 14
							// gives LINK[15].
							if (!MyApplication.Ads || showImage!=imagefakerGameId){
								int target = showImage<imagefakerGameId ?showImage:showImage-1;
									
								// The current time is appended, so each request URL differs.
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(LINK_TARGET+"?market_id="+LINK[target]+"&"+UserInfos.UserParams(ShowImageActivity.this)+"&"+System.currentTimeMillis())));
							}
						
					}			
					else if (v.getId()==R.id.ImageViewImageFakerShowImageNext){						
						createImage(1);
					}
				}
			});
	    }				
	  
		//Create Userimage
		bitmap[0] = Bitmap.createBitmap(BitmapFactory.decodeFile(getCacheDir()+"/UserImage"));			
		int x = bitmap[0].getWidth()/2;
		int y = bitmap[0].getHeight()/2;
		// Takes a 256x256 square around the centre, so a 640x480 image gives x2 192 and y2 112; an
		// image narrower or shorter than 256 makes createBitmap throw.
		int x2 = x - 256/2;
		int y2 = y - 256/2;
		bitmap[0] = Bitmap.createBitmap(BitmapFactory.decodeFile(getCacheDir()+"/UserImage"), x2, y2, 256, 256);
		// A slide of 0 renders the starting image without moving.
		createImage(0);
		
		//Init Sticker
		try { 
			// When StickerActivity cannot be loaded, the sticker button is hidden.
			Class.forName("com.selvoro.inapp.sticker.StickerActivity");			
		}catch (ClassNotFoundException cnfe) {
			imageViewButton[1].setVisibility(View.GONE);
		}
		
		ad = new Ad(this, (LinearLayout)findViewById(R.id.LinearLayoutImageFakerShowImageAd));
		appSpot = new AppSpot(this, (ImageView)findViewById(R.id.ImageViewImageFakerShowImageAppSpot), "imagefaker");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}

	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);
		ad.start(0);
		// appSpot runs only in ad mode, but onStop stops it in both cases.
		if (MyApplication.Ads){
 			appSpot.start(500);
 		}
	}
	
	protected void onResume() {
		super.onResume();
 		ad.resume();
	}
	
	protected void onPause() {
		super.onPause();		 
 		ad.pause();
	}
	
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(this);
 		ad.stop();
 		appSpot.stop();
	}
	
	public void onDestroy() {
		super.onDestroy();
		ad.destroy(false);
	}
	
	/**
	 * Moves by slide, which is -1, 0 or 1 in this class, and redraws; going below 0 wraps to the
	 * last slide and going past the end wraps to 0, so with 10 slides, -1 from 0 gives 9.
	 */
	public void createImage(int slide){
		
		showImage += slide;
		 
		if(showImage<0){
			 showImage = imagePool.size()-1;
		}
		else if(showImage>=imagePool.size()){
			showImage=0;
		}
		 
		 BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		 // With inScaled off, the drawable keeps its stored pixel size instead of being scaled for
		 // screen density.
		 bitmapOptions.inScaled = false;
		 bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		 bitmap[1] = BitmapFactory.decodeResource(getResources(), imagePool.get(showImage), bitmapOptions);	
		 
		 // The end slide is shown as is, with no user image.
		 if (MyApplication.Ads && showImage==imagefakerGameId){
			 imageView.setImageBitmap(bitmap[1]);			 
		 } else {
			//UserImage Transform
			float[] src = {0,0,bitmap[0].getWidth(),0,bitmap[0].getWidth(),bitmap[0].getHeight(),0,bitmap[0].getHeight()};					
			int target = showImage;
			
			if (MyApplication.Ads){
				// Same pool-index-to-image-number conversion as the click handler, so the end
				// slide takes no COORDINATE row.
				target = showImage<imagefakerGameId ?showImage:showImage-1;				
			}			
			
			Matrix m = new Matrix();
			// With four point pairs (8 values shifted right by 1) setPolyToPoly builds a
			// perspective map; for image 0 the crop's (0,0) lands at (36,68) and (256,256) at
			// (291,268), and negative values in some rows push corners outside the frame.
			m.setPolyToPoly(src, 0, COORDINATE[target], 0, src.length >> 1);				 
			
			//Create combined picture
			bitmap[2] =	 Bitmap.createBitmap(bitmap[1].getWidth(), bitmap[1].getHeight() , Bitmap.Config.RGB_565);	
			
			Canvas canvas = new Canvas(bitmap[2]);
			// The user image is drawn first and the template second, so the template lies on top.
			canvas.drawBitmap(bitmap[0], m, null);
			canvas.drawBitmap(bitmap[1], null, new Rect(0,0,320,480),null);	
		
			imageView.setImageBitmap(bitmap[2]);			 
		}		
		
		// Every call, including the first one from onCreate, starts VideoAd with the *TERMINATE*
		// extra.
		Intent intent = new Intent(this, VideoAd.class);
		intent.putExtra("ExtraActivityTarget", "*TERMINATE*");
		startActivity(intent);
	}
	
	/**
	 * Removes ! ; : , . ? and any characters in replaceAdditional from the title, so "Hi, you!"
	 * gives "Hi you" with "" and "Hiyou" with " ".
	 */
	private String getName (String replaceAdditional){
		return getTitle().toString().replaceAll("[!;:,.\\?"+replaceAdditional+"]","");
	}
	
	//Identify Imagefaker Game
	private int getGameId(){
		String[] assets = null;
		
		try {
		      assets = getAssets().list(ASSETS_PATH);
		} catch (IOException e) {
		}
		
		if(assets == null || assets.length==0){
			return 0;
		}
		
		for(String asset : assets){
			if (asset.startsWith("id_")){
				return Integer.valueOf(asset.replaceAll("[\\D]", ""));
			}
		}		
		
		return 0;
	}
	
	/**
	 * Set Background
	 */
	private void setBackground(){
		ImageView imageView = (ImageView)findViewById(R.id.ImageViewImageFakerShowBackground);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Decoded unscaled and in RGB_565, the same way as the templates.
		imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.inapp_imagefaker_background,options));
	}
}
