/*
 * Holds the game's shared static settings and fills the per-level difficulty table. init(Context)
 * lists the shape assets into shapes, sets sounds to three raw resource ids, appends one int[] row
 * per level in play order and finally sets max_levels to the row count. All state is static, so
 * every caller reads the same values, and init must run before shapes, sounds, levelData or
 * max_levels are used. levelData is appended to and never cleared, so each further call to init
 * adds the whole table again and raises max_levels with it. QMHelper reads ASSETS_DIR,
 * REPORT_TO_SERVER and currentLevel from here.
 */
package com.selvoro.inapp.quickmatch;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Globals define the game behaviour!
 * 
 */
public class QMGlobals {
	
	/**
	 * Asset folder that init lists to fill shapes; QMHelper.getImageBitmap also joins it with
	 * File.separator and a relative name before opening, so a name taken from shapes must be
	 * passed without this prefix.
	 */
	public static String ASSETS_DIR = "quickmatch/shapes";
	
	/**
	 * Raw resource id fixed at build time; init does not change it.
	 */
	public static int MUSIC_RESOURCE = R.raw.qm_music;
	
	/**
	 * Zero-based index into levelData for the level being played, 0 until something assigns it;
	 * QMHelper.reportToServer sends it plus one as the "a" parameter, so index 0 is reported as
	 * level 1.
	 */
	public static int currentLevel;
	
	// if true, QMHelper.reportToServer() contacts the server.
	public static boolean REPORT_TO_SERVER = true; 
	
	
	// ------------------------------------------
	
	public static String[] shapes ;  // array of shape names based on assets directory.
	public static int     shapeLength;
	/**
	 * Set by init to three raw ids whose array position is the key, as the index comments there
	 * show: 0 is win, 1 is lose, 2 is correct, so reordering the entries changes which sound each
	 * position refers to.
	 */
	public static int[]   sounds;
	
	/**
	 * Stays 0 until init reaches its last step, then equals levelData.size(); one call to init
	 * gives 300, so valid level indices run from 0 to 299.
	 */
	public static int max_levels = 0;	
	// each entry: shapes, msecs, frequency, answers
	public static ArrayList<int[]> levelData = new ArrayList<int[]>();

	/**
	 * All members are static, so this constructor sets nothing and instances share the same state.
	 */
	public QMGlobals() {  }
	


	/**
	 * initialize the data we need.
	 * 
	 */
	public static void init(Context context) {
		
	    // An IOException from listing is swallowed, so shapes keeps its earlier value (null on the
	    // first call) while sounds and the level table are still built.
	    try {
	    	// list returns the entry names inside the folder rather than full asset paths, which
	    	// is why getImageBitmap has to prefix ASSETS_DIR again.
	    	shapes = context.getAssets().list(ASSETS_DIR);
	    	
	    } catch (IOException e) {        	
	    }			
	    
	    /**
	     * sounds: here are the resources.
	     */
		sounds = new int[] { 
				R.raw.win, 			// 0
				R.raw.lose, 		// 1
				R.raw.correct, 		// 2
		};
		

		/**
		 * create level data, one entry per level
		 */

		levelData.add(new int[] {1, 4000, 60, 3});
		// Each add appends one level and list position is the level index: the row just above is
		// index 0, this one is index 1. Each row's four values follow the field comment's order:
		// shapes, msecs, frequency, answers.
		levelData.add(new int[] {1, 4000, 60, 3});
		levelData.add(new int[] {1, 4000, 60, 3});
			
		// Most blocks repeat one pattern in the first column: 1,1,2,2,3,3,4,4, then 6,6,5,5, then
		// 3,6,5, then four 7s. The first block is 20 rows because it starts with three 1s; later
		// blocks have 19.
		levelData.add(new int[] {2, 4000, 60, 3});
		levelData.add(new int[] {2, 4000, 60, 3});
	
		levelData.add(new int[] {3, 4000, 60, 3});
		levelData.add(new int[] {3, 4000, 60, 3});
		
		levelData.add(new int[] {4, 4000, 60, 3});
		// msecs first drops from 4000 to 3000 here, at index 8, while frequency stays 60 for the
		// whole first block.
		levelData.add(new int[] {4, 3000, 60, 3});

		levelData.add(new int[] {6, 3000, 60, 3});
		levelData.add(new int[] {6, 3000, 60, 3});		
		levelData.add(new int[] {5, 3000, 60, 3});
		levelData.add(new int[] {5, 3000, 60, 3});

		levelData.add(new int[] {3, 3000, 60, 3});
		levelData.add(new int[] {6, 3000, 60, 3});		
		levelData.add(new int[] {5, 3000, 60, 3});

		levelData.add(new int[] {7, 3000, 60, 3});
		levelData.add(new int[] {7, 3000, 60, 3});
		levelData.add(new int[] {7, 3000, 60, 3});
		levelData.add(new int[] {7, 3000, 60, 3});

		// Index 20 starts a new block: frequency falls from 60 to 45 and the first column restarts
		// at 1 with msecs back at 4000, so difficulty does not rise monotonically along every
		// column.
		levelData.add(new int[] {1, 4000, 45, 3});
		levelData.add(new int[] {1, 4000, 45, 3});
			
		levelData.add(new int[] {2, 4000, 45, 3});
		levelData.add(new int[] {2, 4000, 45, 3});
	
		levelData.add(new int[] {3, 4000, 45, 3});
		levelData.add(new int[] {3, 4000, 45, 3});
		
		levelData.add(new int[] {4, 4000, 45, 3});
		levelData.add(new int[] {4, 4000, 45, 3});

		levelData.add(new int[] {6, 4000, 45, 3});
		levelData.add(new int[] {6, 4000, 45, 3});		
		levelData.add(new int[] {5, 4000, 45, 3});
		levelData.add(new int[] {5, 4000, 45, 3});

		levelData.add(new int[] {3, 3000, 45, 3});
		levelData.add(new int[] {6, 3000, 45, 3});		
		levelData.add(new int[] {5, 3000, 45, 3});

		levelData.add(new int[] {7, 3000, 45, 3});
		levelData.add(new int[] {7, 3000, 45, 3});
		levelData.add(new int[] {7, 3000, 45, 3});
		levelData.add(new int[] {7, 3000, 45, 3});

		// Index 39: answers rises from 3 to 4, with msecs fixed at 3000 for the whole block.
		levelData.add(new int[] {1, 3000, 45, 4});
		levelData.add(new int[] {1, 3000, 45, 4});
			
		levelData.add(new int[] {2, 3000, 45, 4});
		levelData.add(new int[] {2, 3000, 45, 4});
	
		levelData.add(new int[] {3, 3000, 45, 4});
		levelData.add(new int[] {3, 3000, 45, 4});
		
		levelData.add(new int[] {4, 3000, 45, 4});
		levelData.add(new int[] {4, 3000, 45, 4});

		levelData.add(new int[] {6, 3000, 45, 4});
		levelData.add(new int[] {6, 3000, 45, 4});		
		levelData.add(new int[] {5, 3000, 45, 4});
		levelData.add(new int[] {5, 3000, 45, 4});

		levelData.add(new int[] {3, 3000, 45, 4});
		levelData.add(new int[] {6, 3000, 45, 4});		
		levelData.add(new int[] {5, 3000, 45, 4});

		levelData.add(new int[] {7, 3000, 45, 4});
		levelData.add(new int[] {7, 3000, 45, 4});
		levelData.add(new int[] {7, 3000, 45, 4});
		levelData.add(new int[] {7, 3000, 45, 4});

		// Index 58: frequency falls to 30 and answers returns to 3 with msecs back at 4000,
		// repeating the 45-frequency pair of blocks at a lower frequency.
		levelData.add(new int[] {1, 4000, 30, 3});
		levelData.add(new int[] {1, 4000, 30, 3});
			
		levelData.add(new int[] {2, 4000, 30, 3});
		levelData.add(new int[] {2, 4000, 30, 3});
	
		levelData.add(new int[] {3, 4000, 30, 3});
		levelData.add(new int[] {3, 4000, 30, 3});
		
		levelData.add(new int[] {4, 4000, 30, 3});
		levelData.add(new int[] {4, 4000, 30, 3});

		levelData.add(new int[] {6, 4000, 30, 3});
		levelData.add(new int[] {6, 4000, 30, 3});		
		levelData.add(new int[] {5, 4000, 30, 3});
		levelData.add(new int[] {5, 4000, 30, 3});

		levelData.add(new int[] {3, 3000, 30, 3});
		levelData.add(new int[] {6, 3000, 30, 3});		
		levelData.add(new int[] {5, 3000, 30, 3});

		levelData.add(new int[] {7, 3000, 30, 3});
		levelData.add(new int[] {7, 3000, 30, 3});
		levelData.add(new int[] {7, 3000, 30, 3});
		levelData.add(new int[] {7, 3000, 30, 3});

		levelData.add(new int[] {1, 3000, 30, 4});
		levelData.add(new int[] {1, 3000, 30, 4});
			
		levelData.add(new int[] {2, 3000, 30, 4});
		levelData.add(new int[] {2, 3000, 30, 4});
	
		levelData.add(new int[] {3, 3000, 30, 4});
		levelData.add(new int[] {3, 3000, 30, 4});
		
		levelData.add(new int[] {4, 3000, 30, 4});
		levelData.add(new int[] {4, 3000, 30, 4});

		levelData.add(new int[] {6, 3000, 30, 4});
		levelData.add(new int[] {6, 3000, 30, 4});		
		levelData.add(new int[] {5, 3000, 30, 4});
		levelData.add(new int[] {5, 3000, 30, 4});

		levelData.add(new int[] {3, 3000, 30, 4});
		levelData.add(new int[] {6, 3000, 30, 4});		
		levelData.add(new int[] {5, 3000, 30, 4});

		levelData.add(new int[] {7, 3000, 30, 4});
		levelData.add(new int[] {7, 3000, 30, 4});
		levelData.add(new int[] {7, 3000, 30, 4});
		levelData.add(new int[] {7, 3000, 30, 4});
		
		
		// Index 96: the same pair of blocks repeats with frequency 25.
		levelData.add(new int[] {1, 4000, 25, 3});
		levelData.add(new int[] {1, 4000, 25, 3});
			
		levelData.add(new int[] {2, 4000, 25, 3});
		levelData.add(new int[] {2, 4000, 25, 3});
	
		levelData.add(new int[] {3, 4000, 25, 3});
		levelData.add(new int[] {3, 4000, 25, 3});
		
		levelData.add(new int[] {4, 4000, 25, 3});
		levelData.add(new int[] {4, 4000, 25, 3});

		levelData.add(new int[] {6, 4000, 25, 3});
		levelData.add(new int[] {6, 4000, 25, 3});		
		levelData.add(new int[] {5, 4000, 25, 3});
		levelData.add(new int[] {5, 4000, 25, 3});

		levelData.add(new int[] {3, 3000, 25, 3});
		levelData.add(new int[] {6, 3000, 25, 3});		
		levelData.add(new int[] {5, 3000, 25, 3});

		levelData.add(new int[] {7, 3000, 25, 3});
		levelData.add(new int[] {7, 3000, 25, 3});
		levelData.add(new int[] {7, 3000, 25, 3});
		levelData.add(new int[] {7, 3000, 25, 3});

		levelData.add(new int[] {1, 3000, 25, 4});
		levelData.add(new int[] {1, 3000, 25, 4});
			
		levelData.add(new int[] {2, 3000, 25, 4});
		levelData.add(new int[] {2, 3000, 25, 4});
	
		levelData.add(new int[] {3, 3000, 25, 4});
		levelData.add(new int[] {3, 3000, 25, 4});
		
		levelData.add(new int[] {4, 3000, 25, 4});
		levelData.add(new int[] {4, 3000, 25, 4});

		levelData.add(new int[] {6, 3000, 25, 4});
		levelData.add(new int[] {6, 3000, 25, 4});		
		levelData.add(new int[] {5, 3000, 25, 4});
		levelData.add(new int[] {5, 3000, 25, 4});

		levelData.add(new int[] {3, 3000, 25, 4});
		levelData.add(new int[] {6, 3000, 25, 4});		
		levelData.add(new int[] {5, 3000, 25, 4});

		levelData.add(new int[] {7, 3000, 25, 4});
		levelData.add(new int[] {7, 3000, 25, 4});
		levelData.add(new int[] {7, 3000, 25, 4});
		levelData.add(new int[] {7, 3000, 25, 4});
					
		

		// Index 134: msecs falls to 2000 for the first 12 rows of this block and to 1800 from
		// index 146 on.
		levelData.add(new int[] {1, 2000, 25, 3});
		levelData.add(new int[] {1, 2000, 25, 3});
			
		levelData.add(new int[] {2, 2000, 25, 3});
		levelData.add(new int[] {2, 2000, 25, 3});
	
		levelData.add(new int[] {3, 2000, 25, 3});
		levelData.add(new int[] {3, 2000, 25, 3});
		
		levelData.add(new int[] {4, 2000, 25, 3});
		levelData.add(new int[] {4, 2000, 25, 3});

		levelData.add(new int[] {6, 2000, 25, 3});
		levelData.add(new int[] {6, 2000, 25, 3});		
		levelData.add(new int[] {5, 2000, 25, 3});
		levelData.add(new int[] {5, 2000, 25, 3});

		levelData.add(new int[] {3, 1800, 25, 3});
		levelData.add(new int[] {6, 1800, 25, 3});		
		levelData.add(new int[] {5, 1800, 25, 3});

		levelData.add(new int[] {7, 1800, 25, 3});
		levelData.add(new int[] {7, 1800, 25, 3});
		levelData.add(new int[] {7, 1800, 25, 3});
		levelData.add(new int[] {7, 1800, 25, 3});

		levelData.add(new int[] {1, 1800, 25, 4});
		levelData.add(new int[] {1, 1800, 25, 4});
			
		levelData.add(new int[] {2, 1800, 25, 4});
		levelData.add(new int[] {2, 1800, 25, 4});
	
		levelData.add(new int[] {3, 1800, 25, 4});
		levelData.add(new int[] {3, 1800, 25, 4});
		
		levelData.add(new int[] {4, 1800, 25, 4});
		levelData.add(new int[] {4, 1800, 25, 4});

		levelData.add(new int[] {6, 1800, 25, 4});
		levelData.add(new int[] {6, 1800, 25, 4});		
		levelData.add(new int[] {5, 1800, 25, 4});
		levelData.add(new int[] {5, 1800, 25, 4});

		levelData.add(new int[] {3, 1800, 25, 4});
		levelData.add(new int[] {6, 1800, 25, 4});		
		levelData.add(new int[] {5, 1800, 25, 4});

		levelData.add(new int[] {7, 1800, 25, 4});
		levelData.add(new int[] {7, 1800, 25, 4});
		levelData.add(new int[] {7, 1800, 25, 4});
		levelData.add(new int[] {7, 1800, 25, 4});
			
		
		// Index 172: frequency falls to 20; this block and the next repeat the 2000/1800 msecs
		// pattern of the previous pair.
		levelData.add(new int[] {1, 2000, 20, 3});
		levelData.add(new int[] {1, 2000, 20, 3});
			
		levelData.add(new int[] {2, 2000, 20, 3});
		levelData.add(new int[] {2, 2000, 20, 3});
	
		levelData.add(new int[] {3, 2000, 20, 3});
		levelData.add(new int[] {3, 2000, 20, 3});
		
		levelData.add(new int[] {4, 2000, 20, 3});
		levelData.add(new int[] {4, 2000, 20, 3});

		levelData.add(new int[] {6, 2000, 20, 3});
		levelData.add(new int[] {6, 2000, 20, 3});		
		levelData.add(new int[] {5, 2000, 20, 3});
		levelData.add(new int[] {5, 2000, 20, 3});

		levelData.add(new int[] {3, 1800, 20, 3});
		levelData.add(new int[] {6, 1800, 20, 3});		
		levelData.add(new int[] {5, 1800, 20, 3});

		levelData.add(new int[] {7, 1800, 20, 3});
		levelData.add(new int[] {7, 1800, 20, 3});
		levelData.add(new int[] {7, 1800, 20, 3});
		levelData.add(new int[] {7, 1800, 20, 3});

		levelData.add(new int[] {1, 1800, 20, 4});
		levelData.add(new int[] {1, 1800, 20, 4});
			
		levelData.add(new int[] {2, 1800, 20, 4});
		levelData.add(new int[] {2, 1800, 20, 4});
	
		levelData.add(new int[] {3, 1800, 20, 4});
		levelData.add(new int[] {3, 1800, 20, 4});
		
		levelData.add(new int[] {4, 1800, 20, 4});
		levelData.add(new int[] {4, 1800, 20, 4});

		levelData.add(new int[] {6, 1800, 20, 4});
		levelData.add(new int[] {6, 1800, 20, 4});		
		levelData.add(new int[] {5, 1800, 20, 4});
		levelData.add(new int[] {5, 1800, 20, 4});

		levelData.add(new int[] {3, 1800, 20, 4});
		levelData.add(new int[] {6, 1800, 20, 4});		
		levelData.add(new int[] {5, 1800, 20, 4});

		levelData.add(new int[] {7, 1800, 20, 4});
		levelData.add(new int[] {7, 1800, 20, 4});
		levelData.add(new int[] {7, 1800, 20, 4});
		levelData.add(new int[] {7, 1800, 20, 4});
			
		// Index 210: this block keeps 4 answers throughout, using 2000 msecs for its first 12 rows
		// and 1800 for the last 7.
		levelData.add(new int[] {1, 2000, 20, 4});			
		levelData.add(new int[] {1, 2000, 20, 4});			
		levelData.add(new int[] {2, 2000, 20, 4});			
		levelData.add(new int[] {2, 2000, 20, 4});			
		levelData.add(new int[] {3, 2000, 20, 4});			
		levelData.add(new int[] {3, 2000, 20, 4});			
		levelData.add(new int[] {4, 2000, 20, 4});			
		levelData.add(new int[] {4, 2000, 20, 4});			
		levelData.add(new int[] {6, 2000, 20, 4});			
		levelData.add(new int[] {6, 2000, 20, 4});			
		levelData.add(new int[] {5, 2000, 20, 4});
		levelData.add(new int[] {5, 2000, 20, 4});

		levelData.add(new int[] {3, 1800, 20, 4});
		levelData.add(new int[] {6, 1800, 20, 4});		
		levelData.add(new int[] {5, 1800, 20, 4});

		levelData.add(new int[] {7, 1800, 20, 4});
		levelData.add(new int[] {7, 1800, 20, 4});
		levelData.add(new int[] {7, 1800, 20, 4});
		levelData.add(new int[] {7, 1800, 20, 4});

		// Index 229: answers reaches 5 for the first time.
		levelData.add(new int[] {1, 1800, 20, 5});
		levelData.add(new int[] {1, 1800, 20, 5});
			
		levelData.add(new int[] {2, 1800, 20, 5});
		levelData.add(new int[] {2, 1800, 20, 5});
	
		levelData.add(new int[] {3, 1800, 20, 5});
		levelData.add(new int[] {3, 1800, 20, 5});
		
		levelData.add(new int[] {4, 1800, 20, 5});
		levelData.add(new int[] {4, 1800, 20, 5});

		levelData.add(new int[] {6, 1800, 20, 5});
		levelData.add(new int[] {6, 1800, 20, 5});		
		levelData.add(new int[] {5, 1800, 20, 5});
		levelData.add(new int[] {5, 1800, 20, 5});

		levelData.add(new int[] {3, 1800, 20, 5});
		levelData.add(new int[] {6, 1800, 20, 5});		
		levelData.add(new int[] {5, 1800, 20, 5});

		levelData.add(new int[] {7, 1800, 20, 5});
		levelData.add(new int[] {7, 1800, 20, 5});
		levelData.add(new int[] {7, 1800, 20, 5});
		levelData.add(new int[] {7, 1800, 20, 5});
	
		// Index 248: frequency falls to 15 and answers drops back to 4 for this block only.
		levelData.add(new int[] {1, 2000, 15, 4});			
		levelData.add(new int[] {1, 2000, 15, 4});			
		levelData.add(new int[] {2, 2000, 15, 4});			
		levelData.add(new int[] {2, 2000, 15, 4});			
		levelData.add(new int[] {3, 2000, 15, 4});			
		levelData.add(new int[] {3, 2000, 15, 4});			
		levelData.add(new int[] {4, 2000, 15, 4});			
		levelData.add(new int[] {4, 2000, 15, 4});			
		levelData.add(new int[] {6, 2000, 15, 4});			
		levelData.add(new int[] {6, 2000, 15, 4});			
		levelData.add(new int[] {5, 2000, 15, 4});
		levelData.add(new int[] {5, 2000, 15, 4});

		levelData.add(new int[] {3, 1800, 15, 4});
		levelData.add(new int[] {6, 1800, 15, 4});		
		levelData.add(new int[] {5, 1800, 15, 4});

		levelData.add(new int[] {7, 1800, 15, 4});
		levelData.add(new int[] {7, 1800, 15, 4});
		levelData.add(new int[] {7, 1800, 15, 4});
		levelData.add(new int[] {7, 1800, 15, 4});
		
			
		levelData.add(new int[] {1, 1800, 15, 5});			
		levelData.add(new int[] {1, 1800, 15, 5});			
		levelData.add(new int[] {2, 1800, 15, 5});			
		levelData.add(new int[] {2, 1800, 15, 5});			
		levelData.add(new int[] {3, 1800, 15, 5});			
		levelData.add(new int[] {3, 1800, 15, 5});			
		levelData.add(new int[] {4, 1800, 15, 5});			
		levelData.add(new int[] {4, 1800, 15, 5});			
		levelData.add(new int[] {6, 1800, 15, 5});			
		levelData.add(new int[] {6, 1800, 15, 5});			
		levelData.add(new int[] {5, 1800, 15, 5});
		levelData.add(new int[] {5, 1800, 15, 5});

		levelData.add(new int[] {3, 1800, 15, 5});
		levelData.add(new int[] {6, 1800, 15, 5});		
		levelData.add(new int[] {5, 1800, 15, 5});

		levelData.add(new int[] {7, 1800, 15, 5});
		levelData.add(new int[] {7, 1800, 15, 5});
		levelData.add(new int[] {7, 1800, 15, 5});
		levelData.add(new int[] {7, 1800, 15, 5});

		// Index 286: msecs falls to 1500, and from here to the end only the first-column value 7
		// appears.
		levelData.add(new int[] {7, 1500, 15, 5});	
		levelData.add(new int[] {7, 1500, 15, 5});
		levelData.add(new int[] {7, 1500, 15, 5});
		levelData.add(new int[] {7, 1500, 15, 5});


		// Indices 290 to 293 are the only rows with 6 answers; the rows after return to 5.
		levelData.add(new int[] {7, 1500, 15, 6});	
		levelData.add(new int[] {7, 1500, 15, 6});
		levelData.add(new int[] {7, 1500, 15, 6});
		levelData.add(new int[] {7, 1500, 15, 6});

		// Index 294: msecs falls to 1200, the lowest value in the table.
		levelData.add(new int[] {7, 1200, 15, 5});	
		levelData.add(new int[] {7, 1200, 15, 5});
		levelData.add(new int[] {7, 1200, 15, 5});
		levelData.add(new int[] {7, 1200, 15, 5});

		// Index 298: frequency 12, the only row with that value.
		levelData.add(new int[] {7, 1200, 12, 5});	
		
		// Index 299, the last row and the lowest frequency in the table; any level index past this
		// has no row.
		levelData.add(new int[] {7, 1200, 10, 5});	


		// Taken after every add so it counts all rows: 300 on the first call, 600 after a second
		// call because the list is not cleared between calls.
		max_levels = levelData.size();		
		
	}
}
