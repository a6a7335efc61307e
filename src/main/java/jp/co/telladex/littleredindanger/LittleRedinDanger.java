package jp.co.telladex.littleredindanger;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main game activity. Loads the scenario script and runs it command by command.
 */
public class LittleRedinDanger extends Activity {
	RenderThread renderer;
	GameView surfaceView;
	SurfaceHolder surfaceHolder;
	
	/**
	 * Built in onCreate around a GestureHandler; touchHandler holds it, and onTouchEvent passes
	 * every touch event to it.
	 */
	private GestureDetector gestureDetector;
	private GestureHandler touchHandler;
	/**
	 * Inflated on the first O hotspot and added to the vertical layout with id 224; later O taps
	 * only show it again, and onPause stops its polling.
	 */
	OptionView optionView;
	private AdView adView;

	/**
	 * The whole script resource as read by loadScript; rows are not split into strings up front
	 * but cut out on demand through scriptRowRanges and readScriptText.
	 */
	private byte[] scriptBytes;
	/**
	 * Static so that isAutoSaveOn and saveAutoSaveMark can open the preferences without an
	 * activity instance; onCreate sets it to the package name, and it is empty before that.
	 */
	public static String prefsName = "";
	
	// Script
	
	int scriptRow;
	/**
	 * A value of 0 means no g block is running: '@' returns only while it is above 0 and then
	 * resets it, and searchSceneRows scans past g rows only while it is set.
	 */
	int previousScriptRow; // row to return to after a 'g' label.
	/**
	 * Set by a bare WL row; an L row jumps back here unless the current scene has a loop end row
	 * recorded in loopEndRows.
	 */
	int loopStartRow;
	boolean resetRequested= false;
	private boolean debugLogEnabled = true;
	/**
	 * loadScript fills index 0 when it reaches a row's first non-tab byte and index 1 at its CRLF,
	 * so at most 8191 rows fit.
	 */
	int[][] scriptRowRanges= new int[8191][2]; // start offset and byte length of every script row.
	/**
	 * Indexed by the N number, so a row starting N012 stores its row at index 12; 0 marks an
	 * unused number, which is why lookups test for values above 0.
	 */
	int[] labelRows= new int[255]; // row of every N label.
	/**
	 * sceneOfRow reads each entry together with the one after it as a scene's first and last row;
	 * entries of 0 are skipped.
	 */
	int[] sceneStartRows= new int[255];
	int[] spareRows= new int[255];
	/**
	 * The MC command writes one channel per argument, starting at index 0.
	 */
	int[] musicChannels= new int[4];
	int pendingFlag= 0;
	boolean leftDisabled= true;
	boolean backDisabled= true;
	String leftScene= null;
	String rightScene= null;
	String backScene= null;
	/**
	 * Indexed by scene number from sceneOfRow. A nonzero entry makes L rows pass through, and
	 * makes a touched area hotspot resume at the row before that WL row instead of re-entering the
	 * scene.
	 */
	int[] loopEndRows= new int[255]; // row of the W(aitL) command of every scene.
	int pageCount= 2;
	int selectedIndex= 0;
	/**
	 * Snapshot of searchRows taken when a g jump starts; '@' copies it back so the z labels of the
	 * interrupted block work again after the g block returns.
	 */
	int[] savedRows= new int[255];
	/**
	 * Indexed by the leading digits of the g row, so g149 stores its row at index 149.
	 */
	int[] globalLabelRows= new int[255]; // row of every g label.
	/**
	 * Ascending copy of globalLabelRows made at the end of loadScript, so unused zero entries come
	 * first. groupOfRow treats consecutive nonzero entries as group boundaries, and sceneOfRow
	 * uses the first nonzero one to end the last scene.
	 */
	int[] sortedGlobalRows= new int[255];
	boolean soundFlag= false;
	/**
	 * Set by an L row that jumps back and by a WK,14 tap wait.
	 */
	boolean loopBreak= false;
	/**
	 * Set together with scriptDirty whenever executeJump or a g hotspot moves scriptRow to a
	 * label.
	 */
	boolean jumpPending= false;
	/**
	 * Set by WK,14; while it is set, handleTouch treats even a tap outside every hotspot as
	 * handled, and then clears it.
	 */
	boolean tapWaiting= false;
	int pendingRow= 0;
	/**
	 * handleTouch acts only while this is true; wait commands set it and jumps clear it.
	 */
	boolean inputWaiting= false;
	boolean timedWait= false; // touches are ignored until the timed wait ends.
	boolean scriptDirty= false;
	
	// Draw 
	
	int gameMode= 1;
	private final int typeOne = 1;
	private final int typeTwo = 2;
	private final int typeThree = 3;
	
	/**
	 * In design pixels: multiplied by ratioY it gives the screen offset of the game area, e.g. 120
	 * * 1.5 = 180 on a 720 pixel wide screen.
	 */
	public final int barHeight = 120; // padding for the top.
	public final int slotWidth= 250;
	public final int targetWidth= 200;
	public final int topBarHeight= 120;
	public final int bottomBarHeight= 76;

	/**
	 * Width of the design that the ratios are taken from: ratioX is the screen width divided by
	 * 480.
	 */
	int designWidth= 480;
	int designHeight= 360;
	/**
	 * Script coordinates for text, areas and inputs are multiplied by screen width / 240. In the
	 * image position formulas, designWidth / designBaseWidth is the integer 2.
	 */
	int designBaseWidth= 240;
	/**
	 * Set in onCreate to screen width / designWidth; ratioY gets the same value so images keep
	 * their aspect.
	 */
	public float ratioX= 2.0f;
	public float ratioY= 2.0f;
	/**
	 * Display density from onCreate; used to undo and redo the density scaling that resources are
	 * decoded with.
	 */
	public float deviceDensity= 1;
	public int defaultFontSize= 14;
	/**
	 * Screens at least this tall place the option and save buttons and the ad banner right under
	 * the game area; shorter ones place them at the bottom edge.
	 */
	public int tallScreenHeight= 800; // decides where to put the ad banner.
	
	/**
	 * Set by the SC command; while it is above 0, scaleBitmap and drawTrimmedImage scale images by
	 * exactly this factor instead of fitting them to the screen.
	 */
	private float fixedScale= 0.0F;
	private final int scaleModeOff= 0;
	private final int scaleModeOn= 1;
	/**
	 * PSC with a value above 0 switches to scaleModeOn and stores the value in positionScale; PB
	 * and PS then multiply their x and y by it. With scaleModeOff, PB draws at 0,0.
	 */
	private int scaleMode= 0;
	private float positionScale= 1;
	/**
	 * Set by ASC; while it is above 0, A rows multiply position and size by it before the screen
	 * scaling.
	 */
	private float areaScale= 0;
	 
	/**
	 * Item grid metrics in screen pixels. drawItemIcons computes each one from its dp arguments
	 * only while it is still 0, so the first PI call fixes them for all later calls.
	 */
	int itemIconWidth= 0;
	int itemIconHeight= 0;
	int itemStartX= 0;
	int itemWidth= 0;
	int itemHeight= 0;
	String itemIconPrefix= "item_icon_";
	boolean aboutItemAdded= true;
	
	/**
	 * Hotspot ids 150 to 199 belong to items: the id is 150 plus the item number, so item 3 uses
	 * 153.
	 */
	public final int itemHotspotMin= 150;
	public final int itemHotspotMax= 199;
	/**
	 * Id of the about_item button's hotspot; touching it opens the g149 popup group.
	 */
	public final int bonusHotspotId= 200;
	
	/**
	 * Option and save buttons use these ids both as the sprite level removeStaticSprite matches
	 * and as their bonus hotspot id.
	 */
	public final int optionButtonId= 49;
	public final int saveButtonId= 50;
	/**
	 * Arrow and back buttons use these ids as sprite level and hotspot id; handleTouch leaves area
	 * hotspots with these ids out of its search.
	 */
	public final int leftButtonId= 101;
	public final int rightButtonId= 102;
	public final int backButtonId= 103;
	/**
	 * Popup hotspot ids: 18 to 25 jump to the group that defined them, while 17 reacts while the
	 * popup is open but never counts as a jump.
	 */
	public final int popupHotspotMin= 17;
	public final int popupHotspotStart= 18;
	public final int popupHotspotEnd= 25;
	public final String menuGroupLabel= "g148";
	/**
	 * Group label entered when the about_item hotspot is touched and when a miss closes the open
	 * popup.
	 */
	public final String popupGroupLabel= "g149";
	public final int defaultPopupCount= 3;

	public final int popupRowCount= 3;
	
	// padding calculation
	private final int statusBarHeightLdpi= 19;
	/**
	 * Status bar heights and side margins in pixels, chosen by density bucket in onCreate;
	 * densities outside the four buckets use the mdpi pair.
	 */
	private final int statusBarHeightMdpi= 25;
	private final int statusBarHeightHdpi= 38;
	private final int statusBarHeightXhdpi= 50;
	private final int marginLdpi= 12;
	private final int marginMdpi= 16;
	private final int marginHdpi= 24;
	private final int marginXhdpi= 32;
	
	/**
	 * Replaced in onCreate by the first script locale that matches the device; it names the script
	 * resource dg_<code> and the locale suffix tried for numbered images.
	 */
	String localeCode= "en";
	/**
	 * Added to the y positions of text, flags and buttons, and subtracted from the touch y in
	 * handleTouch.
	 */
	int statusBarHeight= 0;
	int sidePadding= 0;
	
	private final int itemIdBase= 150;

	int currentPopupId= -1;
	/**
	 * Length of the buffered text already acknowledged by taps; handleTouch compares it with the
	 * buffer length, and setInputText resets it when the text is emptied.
	 */
	int inputCharCount= 0;
	
	String pendingTexts[]= new String[3];

	/**
	 * Toggled by the M hotspot; playMusic plays nothing while it is false.
	 */
	boolean soundEnabled= true;
	/**
	 * Raised whenever a scene sprite is added, or any sprite is removed by level.
	 */
	boolean spritesChanged= false;
	public Bitmap cachedBitmap= null;
	
	boolean popupShowing= false;
	boolean saveRequested= false;
	
	/**
	 * Values are decimal strings. Readers treat a missing key as 0, except the comparisons and
	 * page checks that treat a missing R1 or R4 as -1.
	 */
	public HashMap<String, String> flags= new HashMap<String, String>(); // game flags and registers, e.g. "F1", "R3", "I5".
	/**
	 * Area hotspots of the scene, keyed by id string, each a String[6] of x, width, y, height,
	 * label and the row that defined it. bonusHotspots uses the same layout and survives scene
	 * changes.
	 */
	public HashMap areaHotspots= new HashMap();
	public HashMap bonusHotspots= new HashMap();
	/**
	 * Image set number to file prefix, filled by C rows.
	 */
	public HashMap imagePrefixes= new HashMap();
	/**
	 * Image number to {prefix, zero-based index}. clearScene clears the local entries and keeps
	 * the global ones; when both exist for a number, the local one is used.
	 */
	public HashMap localImageSources= new HashMap();
	public HashMap globalImageSources= new HashMap();
	public HashMap imageRowLookup= new HashMap();
	/**
	 * Image set number to the lines of its <prefix>_index resource.
	 */
	public HashMap imageIndexLists= new HashMap();
	/**
	 * Image number to an explicit file name taken from an index list; the drawing code checks it
	 * before the prefix and index maps, and it is cleared with each scene.
	 */
	public HashMap imageFileNames= new HashMap();
	
	int globalLayer= 1;
	
	Paint paint= null;
	
	/**
	 * Created with the activity, so posted tasks run on that thread's looper after the current
	 * script row, not inside it.
	 */
	final Handler uiHandler= new Handler();
	
	/**
	 * Item number to its icon; each entry's file name names the level it was built for.
	 */
	public HashMap itemIcons= new HashMap();
	public ArrayList pendingIconIds= new ArrayList();
	
	/**
	 * Scene sprites from local images; replaced by level and cleared by clearScene.
	 */
	public TreeSet pendingSprites= new TreeSet(); 
	/**
	 * Sprites that outlive scene changes: global images, the arrow, back, option and save buttons,
	 * and about_item; cleared by clearGraphics.
	 */
	public TreeSet staticSprites= new TreeSet();
	/**
	 * Item icon copies made by loadItemIcon, found again by their item_icon_<no>_ file name
	 * prefix.
	 */
	public TreeSet itemSprites= new TreeSet();
	
	/**
	 * Text messages from DM rows, at most one per level.
	 */
	public ArrayList messageQueue= new ArrayList();
	/**
	 * Flag and register value texts. Ids 500 and up go to the Popup lists and show the value of id
	 * - 500 while the item popup is open.
	 */
	public ArrayList flagDrawsNow= new ArrayList();
	public ArrayList registerDrawsNow= new ArrayList();
	public ArrayList flagDrawsPopup= new ArrayList();
	public ArrayList registerDrawsPopup= new ArrayList();
	
	// Rects
	public ArrayList areaRects= new ArrayList();
	/**
	 * Rects of bonus hotspots as "left,right,top,bottom,id" strings, appended on every
	 * recordHotspot call; areaRects holds the same for A rows.
	 */
	public ArrayList hotspotRects= new ArrayList();
	/**
	 * Holds at most one entry, set by HM rows.
	 */
	public ArrayList itemRects= new ArrayList();
	public EditTextManager textInputs= new EditTextManager(this);
	
	/**
	 * Set while the option view is shown: touches are ignored and L, R and B labels do nothing
	 * until something clears it, as resetGame does.
	 */
	boolean hotspotsDisabled= false;
	
	private AdRequest adRequest= new AdRequest();
	/**
	 * 50 dp in pixels on screens at least tallScreenHeight tall, otherwise 0; onDestroy destroys
	 * the banner only while it is above 0.
	 */
	int adBannerHeight= 0;
	String adUnitId= "YOUR_AD_UNIT_ID";
	
	private String currentLabel= "";
	
	TextBuffer inputBuffer= new TextBuffer(this); // for text input.
	/**
	 * z label number to row, filled by searchSceneRows for the block being run.
	 */
	int[] searchRows= new int[255];
	
	public LittleRedinDanger() {
		super();
	}
	
	// utils ------------------------------------------

	private Bitmap scaleBitmap(Bitmap originalBitmap){
		// Brings a decoded image to screen size: its width times ratioX over deviceDensity, so a
		// 200x100 bitmap decoded at density 2 with ratioX 1.5 becomes 150x75. When that is wider
		// than the screen, or SC set a fixed scale, a second pass scales it by fixedScale or by
		// the largest factor that fits both screen sides; a 900 wide result on a 720 wide screen
		// is scaled by 0.8. The input bitmap is recycled unless it is the one returned.
		float scaleX = ratioX;
		float scaleY = ratioY;
		
		int rawWidth= Math.round(scaleX * originalBitmap.getWidth() / deviceDensity);
		int rawHeight= Math.round(originalBitmap.getHeight() * scaleY / deviceDensity);
		
		Display display= ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth= display.getWidth();
		int screenHeight= display.getHeight();
		
		Bitmap resizedBitmap;
		// When the result fits the screen width and no fixed scale is set, one scaled copy is
		// enough.
		if (rawWidth <= screenWidth && fixedScale == 0) {
			// At its own size createScaledBitmap hands back originalBitmap itself, which is returned;
			// originalBitmap is recycled here only when it is not.
			resizedBitmap= Bitmap.createScaledBitmap(originalBitmap, rawWidth, rawHeight, true);
			if (resizedBitmap != originalBitmap) originalBitmap.recycle();
		} else {
			// Otherwise the image is scaled in two steps, first to design size and then by the
			// matrix; each intermediate is recycled once it is no longer the result.
			Bitmap scaledBitmap= Bitmap.createScaledBitmap(originalBitmap, rawWidth, rawHeight, true);
			if (scaledBitmap != originalBitmap) originalBitmap.recycle();
			Matrix matrix= new Matrix();
			float scale;
			if (fixedScale > 0) {
				scale= fixedScale;
			} else {
				scale= Math.min(((float)screenWidth/rawWidth), ((float)screenHeight/rawHeight));  
			}
			matrix.postScale(scale, scale);  
			resizedBitmap= Bitmap.createBitmap(scaledBitmap, 0, 0, rawWidth, rawHeight, matrix, true);
			if (resizedBitmap != scaledBitmap) scaledBitmap.recycle();
		}
		return resizedBitmap;
	}

	/**
	 * Scales to exact pixel sizes without recycling the source; the about and item icons use it.
	 */
	private static Bitmap resizeBitmap(Bitmap originalBitmap, int width, int height){ 
		Bitmap resizedBitmap= Bitmap.createScaledBitmap(originalBitmap, width , height, true);
		return resizedBitmap;
	}
	
	/**
	 * Copies length bytes from start and decodes them with the platform default charset; callers
	 * pass ranges from scriptRowRanges.
	 */
	String readScriptText(int start, int length) {
		byte[] textBytes = new byte[length];
		for(int i= 0; i < length; i++){
			textBytes[i]= scriptBytes[start + i];
		}
		return new String(textBytes);
	}
    
    /**
     * Rejoins array[startIndex..] with commas, so {"a","b","c"} from index 1 gives "b,c". It
     * returns null when the array is null or has no element at startIndex, which is how
     * analyzeScript's default nextIndex of 255 ends a row.
     */
    private static String joinFrom(String[] array, int startIndex) {
    	if(array == null || array.length <= startIndex) return null;
    	String result = "";
    	int index = 0;
    	for (String str : array) {
    		if (index >= startIndex) result += ("," + str);
    		index++;
    	}
    	return (result.equals("") ? null : result.substring(1));
    }
	
	/**
	 * Joins every element with delimiter and cuts the trailing delimiter, so {"a","b"} with ","
	 * gives "a,b"; an empty array gives "".
	 */
	private static String joinWith(String[] array, String delimiter) {
		StringBuilder sb = new StringBuilder();
		for(String str : array){
			sb.append(str);
			sb.append(delimiter);
		}
		int len= sb.length();
		if(len > 0) sb.setLength(len - delimiter.length());
		return sb.toString();
	}
		
	/**
	 * Registers an image of a loaded image set as a global image.
	 * Only prepares the image, it is not drawn here.
	 * @param series
	 *   image set number.
	 * @param index
	 *   1-based index of the image in the set.
	 * @param number
	 *   image number the image is registered under.
	 */
	private void prepareGlobalImage(int series, int index, int number) {
		// Stores the zero-based index, so index 1 refers to image _0 of the set. When the set's
		// index list has that line, its file name is also recorded and takes precedence when
		// drawing. clearScene does not clear global entries.
		logDebug("ImageLoadGlobal: " + series + ", " + index + ", " + number);
		String prefix= "";
		if (imagePrefixes.get(series) != null) prefix= (String) imagePrefixes.get(series);
		logDebug("depth, prefix, imageNo: " + number + ", " + prefix + ", " + Integer.toString(index - 1));
		globalImageSources.put(number, new String[] { prefix, Integer.toString(index - 1)} );
		if (imageIndexLists.get(series) != null) {
			String[] imageCollection= (String[]) imageIndexLists.get(series);
			int target= index - 1;
			if (imageCollection.length > target) {
				String obj= imageCollection[target];
				if (obj != null) imageFileNames.put(number, obj);
			}
		}
	}

	/**
	 * Resolves image number no the same way PB does: explicit file name first, then the local
	 * source, then the global source, else prefix "" and index 0. A global image is added to
	 * staticSprites beside any sprite on that level, while a local one first removes the scene
	 * sprite on that level.
	 */
	private void addImageSprite(int level, int no, int x, int y) {
		float posX= x;
		float posY= y;
		
		Bitmap bmp;
		String fileName;
		boolean hasGlobalImage;
		if (imageFileNames.get(no) != null) {
			fileName = (String) imageFileNames.get(no);
			bmp= loadBitmapByName(fileName);
			hasGlobalImage= false;
		} else {
			String series;
			int index;
			if (localImageSources.get(no) != null) {
				logDebug("IN PL");
				String[] imageInfo= (String[]) localImageSources.get(no);
				series = imageInfo[0];
				index = Integer.parseInt(imageInfo[1]);
				hasGlobalImage= false;
			} else if (globalImageSources.get(no) != null) {
				logDebug("IN PG");
				String[] imageInfo= (String[]) globalImageSources.get(no);
				series = imageInfo[0];
				index = Integer.parseInt(imageInfo[1]);
				hasGlobalImage= true;
			} else {
				hasGlobalImage= false;
				index= 0;
				series= "";
			}
			fileName= series + "_" + index;
			bmp= loadNumberedBitmap(series + "_", index);
		}
		Bitmap resizedBmp= scaleBitmap(bmp);
		DrawItem item = new DrawItem(this, resizedBmp, posX, posY, 1, level, fileName);
		if (hasGlobalImage) {
			staticSprites.add(item);
		} else {
			removeImageSprite(level);
			pendingSprites.add(item);
			spritesChanged = true;
		}
	}

	/**
	 * Stores a bonus hotspot as strings tagged with the current scriptRow and appends its rect;
	 * location 49 at 0,900 sized 120x60 gives "0,120,900,960,49". The map entry for a location is
	 * replaced, but each call adds another rect string.
	 */
	private void recordHotspot(int location,
			int pos_x, int pos_y, int width, int height, String param) {
		String hotspotId= Integer.toString(location);
		bonusHotspots.put(
				hotspotId, new String[] {
				Integer.toString(pos_x),
				Integer.toString(width),
				Integer.toString(pos_y),
				Integer.toString(height),
				param,
				Integer.toString(scriptRow)
				});
		// The values are read back from the stored strings, so the rect uses the same integers as
		// the map entry.
		String[] area= (String[]) bonusHotspots.get(hotspotId);
		float baseX= Float.parseFloat(area[0]);
		float baseY= Float.parseFloat(area[2]);
		float edgeX= Float.parseFloat(area[1]);
		float edgeY= Float.parseFloat(area[3]);
		String rect= Integer.toString((int)baseX) + "," + // pos_x
		Integer.toString((int)(edgeX + baseX)) + "," + // pos_x + width
		Integer.toString((int)baseY) + "," + // pos_y
		Integer.toString((int)(edgeY + baseY)) + "," + // pos_y + height
		Integer.toString(location);
		hotspotRects.add(rect);
	}

	/**
	 * Prepares drawing the value of a flag. Ids from 500 are drawn only while the item popup is shown.
	 */
	private void drawFlagSprite(int flag, int x, int y, int color, int size, int align) {
		// Replaces any earlier draw of the same id, converts the design position to screen pixels
		// and captures the flag's value now, so later flag changes show only after the next DF
		// row. On a 720 wide hdpi screen (scaleW 3, top pad 180, status bar 38, padding 24), y 10
		// becomes 30 + 180 + 38 - 12 = 236.
		logDebug("DrawFlag");

		boolean isPopupDraw;
		if (flag >= 500) {
			isPopupDraw = true;
		} else {
			isPopupDraw = false;
		}
		if (isPopupDraw) {
			Iterator it = flagDrawsPopup.iterator();
			while(it.hasNext()) {
				FlagMessage item = (FlagMessage)it.next();
				if (flag == item.getFlagId()) it.remove();
			}
		} else {
			Iterator it = flagDrawsNow.iterator();
			while(it.hasNext()) {
				FlagMessage item = (FlagMessage)it.next();
				if (flag == item.getFlagId()) it.remove();
			}
		}
		
		logDebug("DrawFlag b4: " + flag + ", " + x + ", " + y + ", " + color + ", " + size + ", " + align);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth= display.getWidth();
		float scaleW= (float) screenWidth / designBaseWidth;
		int topPad= Math.round(barHeight * ratioY);

		x= Math.round(x * scaleW);
		y= Math.round(scaleW * y + (topPad + statusBarHeight) - sidePadding / 2);

		String str;
		if (isPopupDraw) {
			// Ids of 500 and up show flag id - 500, so 503 displays F3.
			if (flags.get("F" + (flag - 500)) == null) {
				str= "";
			} else {
				str= flags.get("F" + (flag - 500));
			}
		} else {
			if (flags.get("F" + flag) == null) {
				str= "";
			} else {
				str= flags.get("F" + flag);
			}
		}
		
		FlagMessage message= new FlagMessage(this, flag, x, y, color, size, align, str);
		
		if (flag >= 500) {
			logDebug("DrawFlag only draw it when item popup is shown.");
			flagDrawsPopup.add(message);
		} else {
			logDebug("DrawFlag draw it instantly.");
			flagDrawsNow.add(message);
		}
	}
	
	private void drawItemIcons(int no, int xCount, int y, int width, int height, int imgW, int imgH) {
		float density= getResources().getDisplayMetrics().density;
		
		itemIconWidth= itemIconWidth > 0 ? itemIconWidth : Math.round(imgW * density);
		itemIconHeight= itemIconHeight > 0 ? itemIconHeight : Math.round(imgH * density); 

		// Horizontal inset that centres the icon in its cell; a 30 dp cell at density 2 with a 40
		// pixel icon gives (60 - 40) / 2 = 10.
		itemStartX= itemStartX > 0 ? itemStartX : Math.round((width * density - itemIconWidth) / 2.0F);
		itemWidth= itemWidth > 0 ? itemWidth : Math.round(width * density);
		itemHeight= itemHeight > 0 ? itemHeight : Math.round(height * density);
		
		// the about_item button is added once.
		boolean isDuplicate= false;
		Iterator iterator = staticSprites.iterator();
		while(iterator.hasNext()){
			DrawItem item = (DrawItem)iterator.next();
			if (item.getFileName().compareTo("about_item") == 0) {
				isDuplicate= true;
				break;
			}
		}
		if (!isDuplicate && aboutItemAdded) {
			int aboutBtnIcon= getResources().getIdentifier("about_item", "drawable", getPackageName());
			BitmapFactory.Options options= new BitmapFactory.Options();
			Bitmap resizedBmp= resizeBitmap(BitmapFactory.decodeResource(getResources(), aboutBtnIcon, options), itemIconWidth, itemIconHeight);
			// Placed in the last column, 7, of the second row.
			int x1= itemWidth * 7;
			int y1= itemHeight;
			DrawItem item= new DrawItem(this, resizedBmp, x1, y1, 1, 1, "about_item");
			staticSprites.add(item);
			recordHotspot(bonusHotspotId, x1, y1, itemWidth, itemHeight, null);
		}
		
		// first x coordinate.
		int column= no % 8;
		// Only the first icon uses the column of no; later icons are placed at itemStartX plus i
		// cells.
		int xCoordinate;
		if (column == 0) {
			xCoordinate= 0;
		} else {
			xCoordinate= Math.round(column * itemWidth);
		}
		
		// first y coordinate.
		int yCoordinate= y > 0 ? Math.round(y * density) : 0;
		
		int itemLevel;
		for (int i= 0; i < xCount; i++) {
			if (i == 0) {
				xCoordinate= xCoordinate + itemStartX;
				// The first icon is also inset vertically by the horizontal inset, and later icons
				// keep that y.
				yCoordinate= yCoordinate + itemStartX;
			} else {
				xCoordinate= itemStartX + itemWidth * i;
			}
			
			String key= "I" + no;
			itemLevel= Integer.parseInt(flags.get(key) == null ? "0" : flags.get(key));
			
			if(itemLevel <= 6){
				itemLevel= 1;
			} else if(itemLevel >= 7 && itemLevel <= 9) {
				itemLevel= itemLevel - 5;
			} else if(itemLevel >= 10) {
				itemLevel= itemLevel - 9;
			}
				
			String fileName= itemIconPrefix + no + "_" + itemLevel;
			int iconId= getResources().getIdentifier(fileName, "drawable", getPackageName());
			Bitmap bmp;
			if (iconId == 0) {
				bmp= null;
			} else {
				BitmapFactory.Options options= new BitmapFactory.Options();
				bmp= BitmapFactory.decodeResource(getResources(), iconId, options);
			}
			// no advances in both branches, so an item without a drawable leaves its slot empty
			// instead of shifting later items into it.
			if (bmp == null) {
				no++;
			} else {
				Bitmap resizedBmp= resizeBitmap(bmp, itemIconWidth, itemIconHeight);

				Hotspot item= new Hotspot(this, resizedBmp, xCoordinate, yCoordinate, fileName);
				logDebug("item_file_name2:" + item.getFileName());
				
				if (itemIcons.containsKey(no)) {
					itemIcons.remove(Integer.valueOf(no));
				}
				itemIcons.put(no, item);
				int itemColumn= no % 8;
				// The hotspot is placed from the item number alone: column no % 8, in the second
				// row for numbers 8 and up.
				recordHotspot(
						(itemHotspotMin + no),
						itemColumn == 0 ? 0 : Math.round(itemColumn * itemWidth),
						no >= 8 ? itemHeight : 0, 
						itemWidth, itemHeight, null);
				no++;
			}
		}
	}

	/**
	 * Trims an image of the given image number and draws it at the given position.
	 * @param level
	 *   z-index on the screen.
	 * @param no
	 *   image number to load.
	 * @param x
	 *   draw position x.
	 * @param y
	 *   draw position y.
	 * @param u
	 *   x of the trimmed area.
	 * @param v
	 *   y of the trimmed area.
	 * @param width
	 *   trimmed width.
	 * @param height
	 *   trimmed height.
	 * @param options
	 *   draw type.
	 * @param isItem
	 *   1 leaves out the top bar offset.
	 */
	private void drawTrimmedImage(int level, int no, int x, int y, int u, int v, int width, int height, int options, int isItem) {
		// Crops a region out of the image and places it. Design positions become pixels through 2
		// * x * ratioX, so x 10 with ratioX 1.5 gives 30, and y also gets the top bar offset
		// unless isItem is 1. Global images replace the static sprite on that level, and local
		// ones the scene sprite.
		logDebug("#26 ImageTrimmingDraw: " + level + ", " + no + ", x:" + x + ", y:" + y + ", u:" + u + ", v:" + v + ", width:" + width + ", height:" + height + ", type:" + options + ", isItem:" + isItem);
	
		if(scaleMode != scaleModeOff){
			x= (int)(x * positionScale);
			y= (int)(y * positionScale);
		}
		String fileName;
		float offsetX= designWidth / designBaseWidth * x * ratioX;
		float offsetY;
		offsetY= designWidth / designBaseWidth * y * ratioY + (barHeight * ratioY);
		if(isItem == 1){
			offsetY= designWidth / designBaseWidth * y * ratioY;
		}
		logDebug("x:" + x + ",y:" + y + "pos_x:" + offsetX + ", pos_y:" + offsetY);
		Bitmap bmp;
		
		String prefix= "";
		boolean hasGlobalImage;
		if (imageFileNames.get(no) != null) {
			fileName= (String) imageFileNames.get(no);
			bmp= loadBitmapByName(fileName);
			hasGlobalImage= false;
		} else {
			int imageNo;
			if (localImageSources.get(no) != null) {
				logDebug("PL, NOT GLOBAL");
				String[] imageInfo= (String[]) localImageSources.get(no);
				prefix = imageInfo[0];
				imageNo = Integer.parseInt(imageInfo[1]);
				hasGlobalImage= false;
			} else if (globalImageSources.get(no) != null) {
				String[] imageInfo= (String[]) globalImageSources.get(no);
				prefix = imageInfo[0];
				imageNo = Integer.parseInt(imageInfo[1]);
				hasGlobalImage= true;
				logDebug("GLOBAL");
			} else {
				imageNo= 0;
				hasGlobalImage= false;
			}
			fileName= prefix + "_" + imageNo;
			logDebug("111 file_name: " + fileName);
			bmp= loadNumberedBitmap(prefix + "_", imageNo);
		}

		// The crop rectangle is given in unscaled image pixels, while decodeResource scales
		// drawables by density, so the rectangle is scaled by the same density.
		u = Math.round(u * deviceDensity);
		v = Math.round(v * deviceDensity);
		width = Math.round(width * deviceDensity);
		height = Math.round(height * deviceDensity);
		
		int rawWidth= bmp.getWidth();
		int rawHeight= bmp.getHeight();
		 
		// At its own size createScaledBitmap hands back bmp itself, so bmp is not recycled here.
		Bitmap resizedBitmap= Bitmap.createScaledBitmap(bmp, rawWidth, rawHeight, true);
		
		Matrix matrix= new Matrix();
		Display display= ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth= display.getWidth();
		
		// A matrix scale is applied only to images wider than designWidth, or when SC set a fixed
		// scale; the fit factor is the screen width over the larger of the image's sides.
		if(rawWidth > designWidth || fixedScale > 0){
			float scale;
			if (fixedScale > 0) {
				scale= fixedScale;
			} else {
				scale= Math.min(((float)screenWidth/rawWidth), ((float)screenWidth/rawHeight));  
			}
			matrix.postScale(scale, scale);
		}
		// x, y is the draw position, u, v the trimming position.
		Bitmap trimmedBitmap= Bitmap.createBitmap(resizedBitmap, u, v, width, height, matrix, true);
		// An untrimmed, unscaled image comes back as the same bitmap, which is still drawn.
		if (trimmedBitmap != resizedBitmap) resizedBitmap.recycle();
		
		DrawItem item = new DrawItem(this, trimmedBitmap, offsetX, offsetY, options, level, fileName);
		if (hasGlobalImage) {
			removeStaticSprite(level);
			staticSprites.add(item);
		} else {
			removeImageSprite(level);
			pendingSprites.add(item);
			spritesChanged= true;
		}
	}
	
	/**
	 * Uses the same design-to-screen conversion as drawFlagSprite. The text is fixed, and a
	 * message on the same level replaces the earlier one, so level acts as the message's slot.
	 */
	private void drawMessage(int level, int pos_x, int pos_y, int align, int font_size, int color, String message) {
		logDebug("DrawMessage b4: " + level + ", " + pos_x + ", " + pos_y + ", " + align + ", " + font_size + ", " + color + ", " + message);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth= display.getWidth();
		float scaleW= (float) screenWidth / designBaseWidth;
		int topPad= Math.round(barHeight * ratioY);

		pos_x = Math.round(pos_x * scaleW);
		pos_y = Math.round(scaleW * pos_y + (topPad + statusBarHeight) - sidePadding / 2);
		
		logDebug("DrawMessage after: " + level + ", " + pos_x + ", " + pos_y + ", " + align + ", " + font_size + ", " + color + ", " + message);

		FlagMessage drawMessage= new FlagMessage(this, level, pos_x, pos_y, color, font_size, align, message); 

		// a new message replaces the one with the same level.
		Iterator iterator = messageQueue.iterator();
		while(iterator.hasNext()){
			FlagMessage fMessage= (FlagMessage)iterator.next();
			if(fMessage.getFlagId() == level){
				logDebug("DrawMessage messageStrings = " + fMessage.getText());
				iterator.remove();
			}
		}
		messageQueue.add(drawMessage);
	}

	/**
	 * Loads the list of image file names of an image set from its index resource.
	 * @param series
	 *   image set number.
	 * @param registeredImageNames
	 *   prefix of the image set.
	 */
	private void loadImageSet(int series, String registeredImageNames) {
		// The prefix is recorded even when the index resource is missing; the list is then absent,
		// and images of the set resolve by prefix and index. The text is trimmed before it is
		// split on the platform line separator, so a final newline adds no empty name.
		imagePrefixes.put(series, registeredImageNames);
		Context context= getApplicationContext();
		String fileName= registeredImageNames + "_index";
		String rawData= null;
		byte[] byteData= ResourceLoader.loadRawBytes(context, fileName, "drawable");
		if(byteData != null) rawData= new String(byteData).trim();

		String[] fileNames= null;
		if(rawData != null) fileNames= rawData.split(System.getProperty("line.separator"));
		if (fileNames != null) {
			for (int i= 0; i < fileNames.length; i++) {
				logDebug("#9 fileName = " + fileNames[i]);
			}
			imageIndexLists.put(series, fileNames);
		}
	}

	/**
	 * Writes R88 straight to the preferences; isAutoSaveOn reads any value above 1 as auto save
	 * off, and the next saveGame rewrites R88 from that result.
	 */
	public static void saveAutoSaveMark(Context context, int mark) {
		String markStr= Integer.toString(mark);
		SharedPreferences.Editor editor= context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("R88", markStr);
		editor.commit();
	}

	/**
	 * Carries out a hotspot label by its first letter. B, L and R jump to the scenes the last wait
	 * row offered, only while those are enabled and the option view is closed; for B, a tap while
	 * text inputs are shown only removes them. M swaps the sound icon, O opens the option view, S
	 * saves, and g and z move scriptRow. The flag is true when a button, item, bonus or popup
	 * hotspot was tapped; current_row then becomes the row '@' returns to.
	 */
	void handleHotspotLabel(String label, int current_row, boolean hp_pop_jump_click) {
		logDebug("HotspotJumpLabel label: " + label + ", script_row: " + current_row + ", is_global: " + hp_pop_jump_click);
		switch(label.charAt(0)) {
		case 'B':
			if (!backDisabled && backScene != null && !hotspotsDisabled && !hideInputs()) {
				executeJump(backScene);
				inputWaiting= false;
			}
			break;
		case 'L':
			if (!leftDisabled && leftScene != null && !hotspotsDisabled) {
				hideInputs();
				executeJump(leftScene);
				inputWaiting= false;
			}
			break;
		case 'M': {
			boolean toggleSoundState= !soundEnabled;
			Display display= ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int sw= display.getWidth();
			int sh= display.getHeight();
			
			// The sound toggle icon sits 99 by 39 design pixels in from the bottom right corner,
			// lifted by the status bar height.
			int x= sw - Math.round(99.0F * ratioX);
			int y= sh - Math.round(39.0F * ratioY) - statusBarHeight;
			// While sound is on, image 104 is drawn on level 37 and the level 36 sprite removed;
			// while it is off, image 103 goes on level 36 and level 37 is removed.
			if (soundEnabled) {
				logDebug("sound is enable, need to disable it now.");
				addImageSprite(37, 104, x, y);
				removeStaticSprite(36);
			} else {
				logDebug("sound is disable, need to enable it now.");
				addImageSprite(36, 103, x, y);
				removeStaticSprite(37);
			}

			soundEnabled= toggleSoundState; 
			logDebug("click on music toggle btn.");
			break;
		}
		case 'N':
			sceneOfRow(current_row);
			executeJump(label);
			break;
		case 'O': {
			logDebug("click on option btn.");

			LinearLayout layout= (LinearLayout)findViewById(224);
			// The view is created once; hotspotsDisabled then blocks every touch until it is
			// cleared.
			if (optionView == null) {
				optionView= (OptionView) getLayoutInflater().inflate(R.layout.option_view, null);
				optionView.setOptionListener(new GameCallbacks(this));
				layout.addView(optionView);
			}
			hotspotsDisabled= true;
			optionView.setVisibility(View.VISIBLE);
			break;
		}
		case 'P':
			logDebug("click on pop up bg, do nothing.");
			break;
		case 'R':
			if (!leftDisabled && rightScene != null && !hotspotsDisabled) {
				hideInputs();
				executeJump(rightScene);
				inputWaiting= false;
			}
			break;
		case 'S':
			logDebug("click on save game btn.");
			saveGame();
			playMusic(7);
			saveRequested= true;
			break;
		// Unlike executeJump, a g label from a hotspot also ends the touch wait.
		case 'g':
			currentLabel= label;
			previousScriptRow= hp_pop_jump_click ? current_row : scriptRow;
			savedRows= searchRows.clone();
			scriptRow= globalLabelRows[Integer.parseInt(label.substring(1))];
			jumpPending= true;
			scriptDirty= true;
			inputWaiting= false;
			break;
		case 'z':
			scriptRow= searchRows[Integer.parseInt(label.substring(1))];
			inputWaiting= false;
			break;
		default:
			break;
		}
	}

	/**
	 * Sets a flag.
	 * 0: assign the value.
	 * 1: add the value.
	 * 2: subtract the value.
	 * 3: multiply by the value.
	 */
	void setFlag(String key, String value, int type) {
		int flagValue= Integer.parseInt(value);
		int result= 0;
		if (flags.get(key) != null) result= Integer.parseInt(flags.get(key));
		switch (type) {
		case 0:
			flags.put(key, Integer.toString(flagValue));
			logDebug("setFlag =: " + key + "=" + Integer.toString(flagValue) + ", on_draw_is_pop_up:" + popupShowing);
			
			if(key.charAt(0) == 'I'){
				loadItemIcon(Integer.parseInt(key.substring(1)), flagValue);
				if (flagValue == 1 && !popupShowing) {
					logDebug("dont display icon first, need to come out together with popup item.");
				} else if (flagValue >= 10) {
					logDebug("disable icon");
					int oldFlag= Integer.parseInt((flags.get("R3") == null ? "0" : flags.get("R3")));
					if(Integer.parseInt(key.substring(1)) == oldFlag - 1){
						setFlag("R3", "0", 0);
					}
					removeDisabledIcon(Integer.parseInt(key.substring(1)));
					pendingIconIds.add(Integer.valueOf(Integer.parseInt(key.substring(1))));
				}
				if (flagValue < 10) removeDisabledIcon(Integer.parseInt(key.substring(1)));
			}
			break;
		case 1:
			flags.put(key, Integer.toString(result + flagValue));
			logDebug("setFlag +: " + key + "=" + Integer.toString(result + flagValue));
			break;
		case 2:
			flags.put(key, Integer.toString(result - flagValue));
			logDebug("setFlag -: " + key + "=" + Integer.toString(result - flagValue));
			break;
		case 3:
			flags.put(key, Integer.toString(result * flagValue));
			logDebug("setFlag *: " + key + "=" + Integer.toString(result * flagValue));
			break;
		default:
			break;
		}
	}

	/**
	 * Places a text field for the input number in R19 at design x, y below the top bar, replacing
	 * an earlier field with the same view id, then focuses it and opens the keyboard. A width or
	 * height of 0 falls back to limit * 15 and 21 design pixels, so limit 8 with scaleW 3 gives a
	 * 360 by 63 pixel field. inputType 1 is text, 2 is digits, and other values keep the default.
	 */
	void drawEditText(int no, int type, int x, int y, int limit, int red, int green, int blue,
			boolean resetOnFocus, int width, int height, int inputType) {
		logDebug("drawEditText no:" + no + ", type:" + type + ", x:" + x + ", y:" + y + ", limit:" + limit + ", r:" + red
				+ ", g:" + green + ", b:" + blue + ", reset:" + resetOnFocus + ", width: " + width + ", height: " + height);
		float scaleW= (float) ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / designBaseWidth;
		FrameLayout guiLayout= (FrameLayout) findViewById(222);
		int inputNo= Integer.parseInt(flags.get("R19") == null ? "0" : flags.get("R19"));
		int viewId= textInputs.getViewId(inputNo);
		EditText oldText= (EditText) findViewById(viewId);
		if (oldText != null) {
			guiLayout.removeView(oldText);
		}
		EditText editText= new EditText(getApplicationContext());
		editText.setId(viewId);
		editText.setSingleLine();
		if (inputType == 1) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (inputType == 2) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
		int posX= Math.round(x * scaleW);
		// Unlike drawn text, the field gets no status bar height or side padding added.
		int posY= Math.round(barHeight * ratioY) + Math.round(y * scaleW);
		int fieldHeight= height == 0 ? 21 : height;
		int viewWidth= Math.round((width == 0 ? limit * 15 : width) * scaleW);
		int viewHeight= Math.round(scaleW * fieldHeight);
		FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(viewWidth, viewHeight);
		params.gravity= Gravity.TOP;
		params.setMargins(posX, posY, 0, 0);
		editText.setBackgroundColor(android.R.color.transparent);
		editText.setTextColor(Color.rgb(red, green, blue));
		editText.setPadding(1, 1, 1, 1);
		editText.setLayoutParams(params);
		guiLayout.addView(editText);
		if (resetOnFocus) {
			editText.setOnFocusChangeListener(new FocusLogListener(this));
		}
		editText.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
		logDebug("drawEditText x:" + posX + ", y:" + posY + ", width:" + viewWidth + ", height" + viewHeight);
	}

	/**
	 * Removes the given ids from areaHotspots; ids not present are skipped, and areaRects keeps
	 * its strings.
	 */
	private void clearAreas(int[] areaIds) {
		for (int n= 0; n < areaIds.length; n++) {
			String key= Integer.toString(areaIds[n]);
			if (areaHotspots.get(key) != null) {
				String[] area= (String[]) areaHotspots.get(key);
				int left= Integer.parseInt(area[0]);
				// The top is shifted up by barHeight and divided by the design scale, for the log
				// only. Only the removal matters here.
				int top= Integer.parseInt(area[2]) - barHeight;
				int width= Integer.parseInt(area[1]);
				int height= Integer.parseInt(area[3]);
				float scale= (float) designWidth / designBaseWidth;
				int x= Math.round(left / scale);
				int y= Math.round(top / scale);
				int w= Math.round(width / scale);
				int h= Math.round(height / scale);
				logDebug("clear A" + areaIds[n] + "," + x + "," + y + "," + w + "," + h);
				areaHotspots.remove(key);
			}
		}
	}

	/**
	 * Starts a touch wait that offers scene jumps. Each argument's first character picks the slot
	 * (1 left, 2 right, 3 back) and the rest is the scene label, so {"1N010","3N002"} offers N010
	 * on the left and N002 as back. While R4 is 0 or more, or with no arguments, all three slots
	 * stay empty.
	 */
	private void startWaitGame(String[] args) {
		logDebug("waitGame");
		inputWaiting= true;
		leftScene= null;
		rightScene= null;
		backScene= null;
		boolean isOpenedMenuPage= (Integer.parseInt((flags.get("R4") == null ? "-1" : flags.get("R4"))) >= 0);
		if (!isOpenedMenuPage && args != null && args.length != 0) {
			for (int i = 0; i < args.length; i++) {
				String str= args[i];
				String scene= str.substring(1);
				switch (str.charAt(0)) {
				case '1':
					leftScene= scene;
					break;
				case '2':
					rightScene= scene;
					break;
				case '3':
					backScene= scene;
					break;
				default:
					break;
				}
				logDebug("waitGame scene: " + scene);
				logDebug("waitGame scene_left: " + leftScene + ", scene_right: " + leftScene + ", scene_back: " + backScene);
			}
		}
	}
	
	/**
	 * Auto save is on unless R88 is stored above 1. Every stored value must parse as an
	 * int, or this throws.
	 */
	public static boolean isAutoSaveOn(Context context) {
		SharedPreferences preferences= context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Set set= preferences.getAll().keySet();
		Iterator iterator= set.iterator();
		while (iterator.hasNext()) {
			String key= (String)iterator.next();
			int value= Integer.parseInt(preferences.getString(key, null));
			if (key.compareTo("R88") == 0 && value > 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares as strings, so a stored "05" does not equal "5". A missing key is stored before the
	 * comparison: -1 for R1 and R4, 0 for the others. So F9=0 on a new game is true and leaves F9
	 * in the map.
	 */
	private boolean compareFlag(String key, String value) {
		logDebug("Compare: " + key + ", " + value);

		if (key.equals("R1") && flags.get(key) == null) {
			flags.put(key, Integer.toString(-1));
		}
		if (key.equals("R4") && flags.get(key) == null) {
			flags.put(key, Integer.toString(-1));
		}
		if (flags.get(key) == null) {
			logDebug("--hm_flag is null, set to 0.");
			flags.put(key, Integer.toString(0));
		}

		String temp= flags.get(key);
		
		if (temp.equals(value)) { 
			logDebug("--hm_flag compare is true: " + temp);
			return true;
		} else {
			logDebug("--hm_flag compare return false: " + temp);
			return false;
		}
	}

	/**
	 * The task runs later on uiHandler's thread, so the current script row finishes before the
	 * keyboard for that input is hidden.
	 */
	private void postHideKeyboard(int key) {
		uiHandler.post(new HideKeyboardTask(this, key));
	}

	/**
	 * Refreshes the drawn icon for item no; a status of 0 or less does nothing. Old item sprites
	 * of that number are dropped. The cached icon is used only if it matches the item's current
	 * level; otherwise drawItemIcons builds it for this single item. The icon is then copied into
	 * itemSprites, and a status of 10 or more also removes hotspot 150 + no.
	 */
	void loadItemIcon(int no, int status) {
		logDebug("itemIconLoad: no:" + no + ", value:" + status + ", type:1");
		if (status > 0){
			removeItemSprites(no);
			Hotspot oldIcon= getItemIconById(no);
			if (oldIcon == null) {
				logDebug("itemIconLoad: item icon resource is not loaded yet.");
				logDebug("ItemImageLoadSingle: startNo: " + no);
				String key= "I" + no;
				Integer.parseInt((flags.get(key) == null ? "0" : flags.get(key)));
				int startY;
				// drawItemIcons multiplies y by density, so the second row's pixel height is
				// divided by density first to land at itemHeight.
				if (no >= 8) {
					startY= Math.round(itemHeight / deviceDensity);
				} else {
					startY= 0;
				}
				logDebug("ItemImageLoadSingle: viewX:0, viewY:" + startY + ", itemWidth:" + itemWidth + ", itemHeight:" + itemHeight + ", itemIconWidth: " + itemIconWidth + ", itemIconHeight: " + itemIconHeight);
				// When the metrics are already set, drawItemIcons keeps them and ignores these
				// size arguments.
				drawItemIcons(no, 1, startY, itemWidth, itemHeight, itemIconWidth, itemIconHeight);
				oldIcon= getItemIconById(no);
			}
			if (oldIcon != null) {
				Bitmap bmp= oldIcon.getBitmap();
				int pos_x= oldIcon.getX();
				int pos_y= oldIcon.getY();
				int sprite_depth= oldIcon.getOrder();
				int series_index= oldIcon.getType();
				String file_name= oldIcon.getFileName();
				logDebug("itemIconLoad: update item icon. no: " + no + ", file_name: " + file_name + ", pos_x: " + pos_x + " , pos_y: " + pos_y);
				DrawItem dpic= new DrawItem(this, bmp, pos_x, pos_y, sprite_depth, series_index, file_name);
				itemSprites.add(dpic);
			}
			if(status >= 10){
				bonusHotspots.remove(Integer.toString(no + itemHotspotMin));
			}
			logDebug("itemIconLoad: end");
		}
	}

	/**
	 * Registers an image of a loaded image set as a local image of the current scene.
	 * @param series
	 *   image set number.
	 * @param no
	 *   1-based index of the image in the set.
	 * @param game_image_no
	 *   image number the image is registered under.
	 */
	private void loadImage(int series, int no, int game_image_no) {
		// clearScene clears local sources at every N jump, so a PL row must run in each scene that
		// draws the image. The zero-based index and the optional file name follow the same rules
		// as prepareGlobalImage.
		logDebug("ImageLoad: " + series + ", " + no + ", " + game_image_no + ", c_scene: " + sceneOfRow(scriptRow));
		String prefix1= "";
		if (imagePrefixes.get(series) != null) prefix1= (String) imagePrefixes.get(series);
		logDebug("image prefix: " + prefix1);
		localImageSources.put(game_image_no, new String[] { prefix1, Integer.toString(no - 1) });
		if (imageIndexLists.get(series) != null) {
			String[] imageCollection= (String[]) imageIndexLists.get(series);
			int target= no - 1;
			if (imageCollection.length > target) {
				String obj= imageCollection[target];
				if (obj != null) imageFileNames.put(game_image_no, obj);
			}
		}
	}
	
	/**
	 * Mirror of drawFlagSprite for R registers: ids 500 and up show R(id - 500) while the popup is
	 * open, lower ids show R(id) at once, and the value is captured now.
	 */
	private void drawRegisterSprite(int register, int x, int y, int color, int size, int align) {
		logDebug("DrawRegist");

		boolean isPopupDraw;
		if (register >= 500) {
			isPopupDraw = true;
		} else {
			isPopupDraw = false;
		}
		if (isPopupDraw) {
			Iterator it = registerDrawsPopup.iterator();
			while(it.hasNext()) {
				FlagMessage item = (FlagMessage)it.next();
				if (register == item.getFlagId()) it.remove();
			}
		} else {
			Iterator it = registerDrawsNow.iterator();
			while(it.hasNext()) {
				FlagMessage item = (FlagMessage)it.next();
				if (register == item.getFlagId()) it.remove();
			}
		}
		
		logDebug("DrawRegist b4: " + register + ", " + x + ", " + y + ", " + color + ", " + size + ", " + align);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth= display.getWidth();
		float scaleW= (float) screenWidth / designBaseWidth;
		int topPad= Math.round(barHeight * ratioY);

		x= Math.round(x * scaleW);
		y= Math.round(scaleW * y + (topPad + statusBarHeight) - sidePadding / 2);

		String str;
		if (isPopupDraw) {
			if (flags.get("R" + (register - 500)) == null) {
				str= "";
			} else {
				str= flags.get("R" + (register - 500));
			}
		} else {
			if (flags.get("R" + register) == null) {
				str= "";
			} else {
				str= flags.get("R" + register);
			}
		}
		
		FlagMessage message= new FlagMessage(this, register, x, y, color, size, align, str);
		
		if (register >= 500) {
			logDebug("DrawRegist only draw it when item popup is shown.");
			registerDrawsPopup.add(message);
		} else {
			logDebug("DrawRegist draw it instantly.");
			registerDrawsNow.add(message);
		}
	}
	
	private void loadContinueGame(Context context) {
		logDebug("loadContinueGame");
		SharedPreferences pref= context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		Map map= pref.getAll();
		Set set= map.keySet();
		Iterator iterator= set.iterator();
		while(iterator.hasNext()){
			String key= (String)iterator.next();
			String value= pref.getString(key, null);
			if (key.compareTo("R38") != 0 && key.compareTo("R22") != 0 && key.compareTo("R39") != 0) {
				if (key.substring(0, 1).equals("I")) loadItemIcon(Integer.parseInt(key.substring(1)), Integer.parseInt(value));
				setFlag(key, value, 0);
				logDebug("loadContinueGame assign " + key + ": " + value);
			}
		}
		logDebug("loadContinueGame: loop hm_flag:");
		Set set2= flags.keySet();
		Iterator iterator2= set2.iterator();
		logDebug("hm_flag size: " + set2.size());
		while(iterator2.hasNext()){
			String key= (String)iterator2.next();
			logDebug("loadContinueGame value: " + key + ": " + flags.get(key));
		}
		logDebug("loadContinueGame: end");
	}
	
	/**
	 * Writes the comma-split pieces of str over the last elements of array and returns the same
	 * array, so {"a","b","c"} with "x,y" becomes {"a","x","y"}. Without a comma from index 2 on,
	 * str replaces just the last element. Callers pass the raw text after ",T", so those elements
	 * carry the row's raw text instead of the cleaned pieces from splitArgs.
	 */
	private static String[] appendParts(String[] array, String str) {
		String[] temp= null;
		int count= 0;
		int index= 1;

		// Counts commas found at index 2 or later; indexOf returns -1 after the last one, which
		// ends the loop.
		while(index >= 0){
			index++;
			index= str.indexOf(",", index);
			if (index > 0) {
				count++;
			}
		}

		if (count > 0) {
			temp= str.split(",");
			int position= array.length - temp.length;
			for (int i= 0; i < temp.length; i++) {
				array[position]= temp[i];
				position++;
			}
		} else {
			array[(array.length - 1)]= str;
		}
		return array;
	}
	
	/**
	 * Looks the name up as a drawable of this package; trimming drops spaces and carriage returns
	 * left over from index files.
	 */
	private Bitmap loadBitmapByName(String fileName) {
		String fileName2= fileName.trim();
		int drawable= getResources().getIdentifier(fileName2, "drawable", getPackageName());
		BitmapFactory.Options options= new BitmapFactory.Options();
		return BitmapFactory.decodeResource(getResources(), drawable, options);
	}
	
	/**
	 * Clears the prepared flag draws.
	 * @param no
	 *   2 clears only the popup draws, anything else clears all.
	 */
	private void clearFlagDraws(int no) {
		logDebug("DrawFlagClear type:" + no);

		if (no == 2) {
			logDebug("DrawFlagClear item regis only");
			flagDrawsPopup.clear();
		} else {
			logDebug("DrawFlagClear clear all");
			flagDrawsPopup.clear();
			flagDrawsNow.clear();
		}
	}

	/**
	 * Returns the text from the T after the first ",T" to the end of the row, so "F1=1,N2,Tab c"
	 * gives "Tab c", or "" when the row has none.
	 */
	private static String extractTag(String row) {
		return (row.contains(",T")) ? row.substring(row.indexOf(",T") + 1, row.length()) : "";
	}
	
	/**
	 * Same split as clearFlagDraws: 2 clears only the popup register draws, and anything else
	 * clears both lists.
	 */
	private void clearRegisterDraws(int no) {
		logDebug("DrawRegistClear");

		if (no == 2) {
			logDebug("DrawRegistClear item regis only");
			registerDrawsPopup.clear();
		} else {
			logDebug("DrawRegistClear clear all");
			registerDrawsPopup.clear();
			registerDrawsNow.clear();
		}
	}

	/**
	 * Maps a row to the N number of its scene. Each nonzero sceneStartRows entry and the next one
	 * bound a scene, both rows included. When the next entry equals it, the scene ends one row
	 * before the first nonzero sorted g row. The scene's start row is then looked up in labelRows,
	 * so starts 10 and 40 with labelRows[3] = 10 give 3 for row 25. Rows outside every scene give
	 * 0.
	 */
	int sceneOfRow(int row) {
		int sceneStart= 0;
		int sceneEnd;
		int i;
		for (i= 0; i < sceneStartRows.length; i++) {
			sceneStart= sceneStartRows[i];
			if (i + 1 < labelRows.length) {
				sceneEnd= sceneStartRows[i + 1];
			} else {
				sceneEnd= sceneStartRows[i];
			}
			if(sceneStart > 0){
				if(sceneStart == sceneEnd){
					// the last scene ends right before the first global label.
					sceneEnd= 0;
					for (int j= 0; j < sortedGlobalRows.length; j++) {
						int globalRow= sortedGlobalRows[j];
						if (globalRow > 0) {
							sceneEnd= globalRow - 1;
							break;
						}
					}
				}
				if(row >= sceneStart && row <= sceneEnd) break;
			}
		}
		// Running past the end means no scene matched.
		if (i >= sceneStartRows.length) {
			sceneStart= 0;
		}
		
		if(sceneStart > 0){
			int label= 0;
			// If several N numbers share the row, the highest index wins.
			for (i= 0; i < labelRows.length; i++) {
				if (labelRows[i] > 0 && sceneStart == labelRows[i]) {
					label= i;
				}
			}
			return label;
		} else {
			return 0;
		}
	}

	/**
	 * Sets R24 to 1, which executeJump reads back from the preferences on entering scene 0, and
	 * sets R88. It then replaces the whole preference file with the flags, leaving out R38, R22
	 * and R39; commit writes synchronously.
	 */
	private void saveGame() {
		logDebug("saveGame");
		setFlag("R24", "1", 0);
		Context context= getApplicationContext();
		// R88 keeps the auto save setting: 1 while it is on, 2 while it is off.
		if (!isAutoSaveOn(context)) {
			setFlag("R88", "2", 0);
		} else {
			setFlag("R88", "1", 0);
		}
		SharedPreferences pref= getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2= pref.edit();
		// clear() drops keys that are no longer in flags, so after this save the file holds
		// exactly the saved flags.
		editor2.clear();
		Set set= flags.keySet();
		Iterator iterator= set.iterator();
		while (iterator.hasNext()) {
			String key= (String)iterator.next();
			if (key.compareTo("R38") != 0 && key.compareTo("R22") != 0 && key.compareTo("R39") != 0) {
				String value= flags.get(key);
				editor2.putString(key, value);
			}
		}
		editor2.commit();
		logDebug("saveGame end");
	}

	/**
	 * Splits a command's argument text on commas. One leading comma is dropped, and nothing after
	 * it gives null. Whitespace is removed unless a letter, '.', ':' or '"' follows, so "1, 2,
	 * 30/memo" gives {"1","2","30"} while "Hello World" keeps its space.
	 */
	static String[] splitArgs(String row) {
		String[] args= null;
		int len= row.split(",").length;
		boolean flag= (len >= 7);
		if (row != null && !row.equals("")) {
			if (row.substring(0, 1).equals(",")) {
				row= row.substring(1);
				if (row.length() == 0) {
					return args;
				}
			}
			String temp= row;
			if (!flag) {
				// with fewer than seven arguments, text after '/' is dropped.
				temp= temp.split("/")[0];
			}
			temp= temp.replaceAll("\\s(?![a-zA-Z.:\"]+)", "").replaceAll("\t", "");
			args= temp.split(",");
		}
		return args;
	}

	/**
	 * Maps a row to the g number of its group. Consecutive nonzero sortedGlobalRows entries bound
	 * a group, the start included and the next start excluded; the last start, or a repeated one,
	 * is open-ended. With g rows 500 and 620 and globalLabelRows[149] = 500, row 550 gives 149. A
	 * row before every group gives 0.
	 */
	int groupOfRow(int row) {
		int groupStart= 0, groupEnd;
		int i;
		for (i= 0; i < sortedGlobalRows.length; i++) {
			groupStart= sortedGlobalRows[i];
			if (i + 1 < globalLabelRows.length) {
				groupEnd= sortedGlobalRows[i + 1];
			} else {
				groupEnd= sortedGlobalRows[i];
			}
			if (groupStart > 0 && (row >= groupStart && row < groupEnd || groupStart == groupEnd && row >= groupStart)) {
				break;
			}
		}
		if (i >= sortedGlobalRows.length) {
			groupStart= 0;
		}
		if (groupStart > 0) {
			int label= 0;
			for (i= 0; i < globalLabelRows.length; i++) {
				if (globalLabelRows[i] > 0 && groupStart == globalLabelRows[i]) {
					label = i;
				}
			}
			return label;
		} else {
			return 0;
		}
	}

	/**
	 * Collects locale codes from the RawResources fields named dg_<code>, so dg_en gives "en";
	 * names of three characters or fewer, such as dg, are skipped.
	 */
	private static ArrayList getSupportedLocales() {
		ArrayList localeNames= new ArrayList();
		Field[] fields= RawResources.class.getFields();
		for (Field field : fields) {
			try {
				if (field.getName().length() > 3
						&& (field.getName().substring(0, 3)).compareTo("dg_") == 0) {
					localeNames.add(field.getName().substring(3));
				}
			} catch (IllegalArgumentException e) {
			}
		}
		return localeNames;
	}

	/**
	 * Jumps to a label. For N labels it handles the scene-specific side effects first, then sets
	 * scriptRow to the label's row, ends the touch wait and calls clearScene, which keeps every
	 * flag except R1. g saves the return row and z labels as handleHotspotLabel does, but leaves
	 * the touch wait as it is.
	 */
	void executeJump(String label) {
		logDebug("JumpLabel");
		switch (label.charAt(0)) {
		case 'N': {
			int currentScene= sceneOfRow(scriptRow);
			int targetScene= Integer.parseInt(label.substring(1));
			logDebug("p_scene_back: (jump label) jump scene from - to: " + currentScene + ", " + targetScene + ", scriptAnalysisRow: " + scriptRow);
			int r38flag= Integer.parseInt(flags.get("R38") == null ? "0" : flags.get("R38"));
			// Entering scene 0 copies a stored R24 of 1 into flags, so an earlier save is visible
			// to the script.
			if (targetScene == 0) {
				Context context= getApplicationContext();
				logDebug("allowContinueGame");
				SharedPreferences pref= context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				String str_r24_value= pref.getString("R24", null);
				int r24_value= str_r24_value == null ? 0 : Integer.parseInt(str_r24_value);
				logDebug("allowContinueGame str_r24_value: " + str_r24_value + ", R24: " + r24_value);
				logDebug("allowContinueGame end ");
				if (r24_value == 1) {
					setFlag("R24", "1", 0);
				}
			}

			// Leaving scene 50 loads the saved game when R38 is 5, and adds the option and save
			// buttons with their hotspots to the static sprites.
			if (currentScene != targetScene && currentScene == 50) {
				if (r38flag == 5){ 
					loadContinueGame(getApplicationContext());
				}
				// add option button 
				Display display1= ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				int screenHeight1= display1.getHeight();
				int optionBtnIcon= getResources().getIdentifier("btn_option_01", "drawable", getPackageName());
				BitmapFactory.Options options1= new BitmapFactory.Options();
				Bitmap optionBtnLabel= BitmapFactory.decodeResource(getResources(), optionBtnIcon, options1);
				// On short screens the buttons sit at the bottom edge, above the status bar and
				// banner height. On tall ones they sit right under the game area: 720x1280 hdpi
				// gives 38 + 180 + 540 + 72 = 830.
				int y= screenHeight1 - optionBtnLabel.getHeight() - statusBarHeight - adBannerHeight;
				if (screenHeight1 >= tallScreenHeight) {
					y= statusBarHeight + Math.round(barHeight * ratioY) + Math.round(designHeight * ratioY) + sidePadding * 3;
				}
				DrawItem optionButton= new DrawItem(this, optionBtnLabel, 0.0F, y, 1, optionButtonId, "btn_option_01");
				staticSprites.add(optionButton); 
				recordHotspot(optionButtonId, 0, y, optionBtnLabel.getWidth(), optionBtnLabel.getHeight(), "O");
				
				// add save button 
				Display display2= ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				int screenWidth2= display2.getWidth();
				int screenHeight2= display2.getHeight();
				int saveBtnIcon= getResources().getIdentifier("btn_save_01", "drawable", getPackageName());
				BitmapFactory.Options options2= new BitmapFactory.Options();
				Bitmap saveBtnLabel= BitmapFactory.decodeResource(getResources(), saveBtnIcon, options2);
				
				int x2= screenWidth2 - saveBtnLabel.getWidth();
				int y2= screenHeight2 - saveBtnLabel.getHeight() - statusBarHeight - adBannerHeight;
				if (screenHeight2 >= tallScreenHeight) {
					y2= statusBarHeight + Math.round(barHeight * ratioY) + Math.round(designHeight * ratioY) + sidePadding * 3;
				}
				
				DrawItem saveButton= new DrawItem(this, saveBtnLabel, x2, y2, 1, saveButtonId, "btn_save_01");
				staticSprites.add(saveButton); 
				recordHotspot(saveButtonId, x2, y2, saveBtnLabel.getWidth(), saveBtnLabel.getHeight(), "S");
			}
			
			// Entering scene 70 clears the buttons and autosaves, but only while auto save is on.
			if (currentScene != targetScene && targetScene == 70) {
				leftScene= null;
				rightScene= null;
				backScene= null;
				if (isAutoSaveOn(getApplicationContext())) {
					saveGame();
				}
				removeStaticSprite(optionButtonId);
				bonusHotspots.remove(Integer.toString(optionButtonId));
				
				removeStaticSprite(saveButtonId);
				bonusHotspots.remove(Integer.toString(saveButtonId));
			}
			// The whole digit string after N is parsed, so N012 goes to labelRows[12].
			scriptRow= labelRows[Integer.parseInt(label.substring(1))];
			jumpPending= true;
			scriptDirty= true;
			inputWaiting= false;
			clearScene();
			break;
		}
		case 'g':
			currentLabel= label;
			previousScriptRow= scriptRow;
			savedRows= searchRows.clone();
			scriptRow= globalLabelRows[Integer.parseInt(label.substring(1))];
			jumpPending= true;
			scriptDirty= true;
			break;
		case 'z':
			scriptRow= searchRows[Integer.parseInt(label.substring(1))];
			break;
		default:
			break;
		}
		logDebug("JumpLabel: " + label + ", scriptAnalysisRow: " + scriptRow + ", prevScriptAnalysisRow: " + previousScriptRow);
	}

	/**
	 * Both tasks are queued on the UI thread in this order.
	 */
	final void showHowToPlay() {
		runOnUiThread(new ShowHowToPlayTask(this));
		runOnUiThread(new SlideInHowToPlayTask(this));
	}

	/**
	 * Plays sound effects only, and nothing while sound is toggled off.
	 */
	private void playMusic(int soundId) {
		logDebug("MusicPlay: " + soundId + ", enable_sound: " + soundEnabled);
		if (soundEnabled) {
			SoundEffectPlayer.playSoundEffect(getApplicationContext(), soundId);
		}
	}

	/**
	 * Checks the static sprites only, by exact file name; updateButtons uses it to add each arrow
	 * or back button once.
	 */
	private boolean hasSprite(String name) {
		Iterator iterator= staticSprites.iterator();
		while (iterator.hasNext()) {
			DrawItem item= (DrawItem)iterator.next();
			if (item.getFileName().compareTo(name) == 0) {
				return true;
			}
		}
		return false;
	}

	private Hotspot getItemIconById(int no){
		Hotspot item= null;
		String key= "I" + no;
		int flag= Integer.parseInt((flags.get(key) == null ? "0" : flags.get(key)));

		if(flag <= 6){
			flag= 1;
		} else if(flag >= 7 && flag <= 9){
			flag= flag - 5;
		} else if(flag >= 10){
			flag= flag - 9;
		}
		
		String fileName= itemIconPrefix + no + "_" + flag;
		logDebug("getItemIconById: item: I" + key + ", value: " + flag + ", file_name: " + fileName);
		if(itemIcons.containsKey(no) && fileName.equals(((Hotspot)itemIcons.get(no)).getFileName())){
			logDebug("getItemIconById: item: " + ((Hotspot)itemIcons.get(Integer.valueOf(no))).getFileName());
			item= (Hotspot)itemIcons.get(no); 
		}
		return item;
	}

	/**
	 * Blank or whitespace-only text empties the buffer and resets the acknowledged length; any
	 * other text is stored trimmed.
	 */
	private void setInputText(String text) {
		String trimmedText= text.trim();
		if (trimmedText.length() <= 0) {
			inputBuffer.clear();
			inputCharCount= 0;
		} else {
			inputBuffer.setText(trimmedText);
		}
	}

	/**
	 * Shows the description of an item in the dialog, from the string resource
	 * item_<no>_<level>. Without such a resource the dialog is left as it is.
	 */
	void printPopup(int no, int level) {
		int textId= getResources().getIdentifier("item_" + no + "_" + level, "string", getPackageName());
		if (textId != 0) {
			setInputText(getString(textId));
		}
	}

	/**
	 * Removes the shown text inputs and hides the on screen keyboard.
	 * @return
	 *   true if any text input was removed.
	 */
	final boolean hideInputs() {
		// Iterates over a copy of the id map because textInputs.remove changes the original during
		// the loop.
		int i= 0;
		Map map= new HashMap(textInputs.getViewIds());
		Set set= map.entrySet();
		Iterator iterator= set.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry= (Map.Entry)iterator.next();
			int key= Integer.parseInt((String) entry.getKey());
			EditText editText= (EditText)findViewById(textInputs.getViewId(key));
			if (editText != null) {
				textInputs.remove(key);
				InputMethodManager mgr= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				i = i + 1;
			}
		}
		return i > 0;
	}
	
	/**
	 * Removes every scene sprite whose getType() equals no; callers pass the level the new sprite
	 * will occupy.
	 */
	private void removeImageSprite(int no) {
		Iterator iterator= pendingSprites.iterator();
		while(iterator.hasNext()){
			DrawItem item= (DrawItem)iterator.next();
			if (item.getType() == no) {
				spritesChanged= true;
				iterator.remove();
			}
		}
	}

	/**
	 * Logs at verbose level under the tag "debug" while debugLogEnabled is set.
	 */
	void logDebug(String logMessage) {
		if (debugLogEnabled) {
			Log.v("debug", "debug: " + logMessage);
		}
	}

	void drawMainView() {
		logDebug("drawMainView");
	}

	/**
	 * Compares each shown input with its expected answer. Returns true when any differs or no
	 * input exists; when all match, it posts a keyboard hide for each and returns false. PWN uses
	 * the result to pick which argument runs next.
	 */
	private boolean checkInputs() {
		boolean isValid= false;
		int i= 0;
		Map map= new HashMap(textInputs.getViewIds());
		Set set= map.entrySet();
		Iterator iterator= set.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry= (Map.Entry)iterator.next();
			int no= Integer.parseInt((String) entry.getKey());
			EditText editText= (EditText)findViewById(textInputs.getViewId(no));
			String value= "";
			if (editText != null) {
				value= editText.getText().toString();
			} 
			// Counts inputs whose text does not match. Only when all match (and at least one
			// exists) is each posted to hide its keyboard and false returned.
			if (!textInputs.contains(no, value)) {
				i= i + 1;
			}
		}
		if (i <= 0 && map.size() > 0) {
			Iterator iterator1= set.iterator();
			while (iterator1.hasNext()) {
				Map.Entry entry= (Map.Entry)iterator1.next();
				int no= Integer.parseInt((String) entry.getKey());
				postHideKeyboard(no);
			}
		} else {
			isValid= true;
		}
		return isValid;
	}
	
	private void clearDynamicInsert() {
		logDebug("DynamicInsertClear");
	}
	
	/**
	 * Removes every static sprite whose getType() equals type, such as the option button under
	 * optionButtonId.
	 */
	private void removeStaticSprite(int type) {
		Iterator iterator= staticSprites.iterator();
		while(iterator.hasNext()){
			DrawItem item= (DrawItem)iterator.next();
			if (item.getType() == type) {
				spritesChanged= true;
				iterator.remove();
			}
		}
	}
	
	/**
	 * Drops everything tied to the current scene: area hotspots, local images, scene sprites,
	 * messages, flag and register draws and the text buffer, and sets R1 to -1. Global images,
	 * static sprites, bonus hotspots and the other flags remain.
	 */
	private void clearScene() {
		logDebug("clearScene");
		areaHotspots.clear();
		localImageSources.clear();
		imageFileNames.clear();
		pendingSprites.clear();
		areaRects.clear();
		messageQueue.clear();
		clearFlagDraws(0);
		clearRegisterDraws(0);
		setInputText("");
		setFlag("R1", "-1", 0);
	}
	
	/**
	 * The trailing underscore keeps item 1 from matching item_icon_12_ names.
	 */
	private void removeItemSprites(int no) {
		Iterator iterator= itemSprites.iterator();
		while (iterator.hasNext()) {
			DrawItem om= (DrawItem)iterator.next();
			if (om.getFileName().startsWith(itemIconPrefix + no + "_")) {
				logDebug("remove item_icon_obj:" + om.getFileName());
				iterator.remove();
			}
		}
	}

	/**
	 * Clears what survives scene changes: bonus hotspots, static sprites, item sprites, item rects
	 * and the disabled item list.
	 */
	private void clearGraphics() {
		bonusHotspots.clear();
		staticSprites.clear();
		itemSprites.clear();
		itemRects.clear();
		pendingIconIds.clear();
	}

	/**
	 * Removes the first entry equal to no; the loop breaks right after the removal, so the
	 * iterator is not used on the changed list.
	 */
	private void removeDisabledIcon(int no) {
		int i= 0;
		Iterator iterator= pendingIconIds.iterator();
		while (iterator.hasNext()) {
			Integer id= (Integer)iterator.next();
			if (no == id.intValue()) {
				pendingIconIds.remove(i);
				break;
			}
			i= i + 1;
		}
	}

	/**
	 * Wipes every flag, the persistent graphics and the text inputs; scene-level state stays until
	 * the next clearScene.
	 */
	private void resetFlags() {
		logDebug("resetFlag");
		flags.clear();
		clearGraphics();
		textInputs.clear();
	}

	/**
	 * time counts in twentieths of a second but is cut to whole seconds, so 30 gives 1000 ms and
	 * 19 gives 0. Touches are ignored meanwhile through timedWait and inputWaiting.
	 */
	private void waitForTime(int time) {
		int delay= time / 20 * 1000;
		timedWait = true;
		inputWaiting= true;
		uiHandler.postDelayed(new ResetFlagsTask(this), delay);
	}

	/**
	 * WK,20 waits for a touch without setting tapWaiting, so a miss does nothing.
	 */
	private void waitForTitle() {
		logDebug("waitTitle");
		inputWaiting= true;
	}

	/**
	 * Records the row of a bare WL as the target for later L rows.
	 */
	private void markLoopStart() {
		loopStartRow= scriptRow;
		logDebug("loopStart: " + loopStartRow);
	}

	/**
	 * Tries <prefix><no>_<localeCode> and falls back to <prefix><no> when no drawable has that
	 * name; bg_ and 3 with en try bg_3_en, then bg_3.
	 */
	public final Bitmap loadNumberedBitmap(String prefix, int no) {
		String fileName= prefix + no;
		if(localeCode != "ja"){
			fileName= fileName + "_" + localeCode;
		}

		int drawableId= getResources().getIdentifier(fileName, "drawable", getPackageName());

		if (drawableId == 0) {
			// fall back to the resource without the locale suffix.
			drawableId= getResources().getIdentifier(prefix + no, "drawable", getPackageName());
		}		
 
		BitmapFactory.Options options= new BitmapFactory.Options();
		return BitmapFactory.decodeResource(getResources(), drawableId, options);
	}

	/**
	 * Shows the left and right arrows together while a left scene is offered, and the back button
	 * while a back scene is offered; each is scaled by the ratios and added once with its hotspot.
	 * With ratio 1.5, a 40x60 arrow becomes 60x90 at y = 180 + 270 - 45 = 405, centred on the game
	 * area. Hidden buttons lose their sprites but keep their hotspot entries, which handleTouch
	 * skips while the button is disabled.
	 */
	public final void updateButtons() {
		leftDisabled = leftScene == null;
		backDisabled = backScene == null;
		if (!leftDisabled) {
			if (!hasSprite("btn_left_01")) {
				int imageId= getResources().getIdentifier("btn_left_01", "drawable", getPackageName());
				BitmapFactory.Options options= new BitmapFactory.Options();
				Bitmap bmp= BitmapFactory.decodeResource(getResources(), imageId, options);
				logDebug("beforeOnDraw show left btn width: " + bmp.getWidth() + ", height: " + bmp.getHeight());
				int newWidth= Math.round(bmp.getWidth() * ratioX);
				int newHeight= Math.round(bmp.getHeight() * ratioY);
				Bitmap resizedBmp= Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
				bmp.recycle();
				int posY= Math.round(barHeight* ratioY + (designHeight * ratioY/2) - (newHeight / 2));
				logDebug("beforeOnDraw btn_left_pos_y: " + posY + ", BAR_HEIGHT: " + barHeight * ratioY + ", device_density: " + deviceDensity);
				DrawItem item= new DrawItem(this, resizedBmp, 0.0F, posY, 1, leftButtonId, "btn_left_01");
				staticSprites.add(item);
				recordHotspot(leftButtonId, 0, posY, newWidth, newHeight, "L");
			}
			if (!hasSprite("btn_right_01")) {
				int imageId= getResources().getIdentifier("btn_right_01", "drawable", getPackageName());
				BitmapFactory.Options options= new BitmapFactory.Options();
				Bitmap bmp= BitmapFactory.decodeResource(getResources(), imageId, options);
				logDebug("beforeOnDraw show right btn width: " + bmp.getWidth() + ", height: " + bmp.getHeight());
				int newWidth= Math.round(bmp.getWidth() * ratioX);
				int newHeight= Math.round(bmp.getHeight() * ratioY);
				Bitmap resizedBmp= Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
				bmp.recycle();
				// The right arrow is flush with the right edge of the design width; the back
				// button below is centred at the bottom of the game area.
				int posX= Math.round(designWidth * ratioX - newWidth);
				int posY= Math.round(barHeight* ratioY + (designHeight * ratioY/2) - (newHeight / 2));
				logDebug("beforeOnDraw btn_right_pos_y: " + posY + ", BAR_HEIGHT: " + barHeight * ratioY + ", device_density: " + deviceDensity);
				DrawItem item= new DrawItem(this, resizedBmp, posX, posY, 1, rightButtonId, "btn_right_01");
				staticSprites.add(item);
				recordHotspot(rightButtonId, posX, posY, newWidth, newHeight, "R");
			}
		} else {
			removeStaticSprite(leftButtonId);
			removeStaticSprite(rightButtonId);
		}

		if (!backDisabled) {
			if (!hasSprite("btn_back_01")) {
				int imageId= getResources().getIdentifier("btn_back_01", "drawable", getPackageName());
				BitmapFactory.Options options= new BitmapFactory.Options();
				Bitmap bmp= BitmapFactory.decodeResource(getResources(), imageId, options);
				logDebug("beforeOnDraw show back btn width: " + bmp.getWidth() + ", height: " + bmp.getHeight());
				int newWidth= Math.round(bmp.getWidth() * ratioX);
				int newHeight= Math.round(bmp.getHeight() * ratioY);
				Bitmap resizedBmp= Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
				bmp.recycle();
				int posX= Math.round(designWidth * ratioX / 2 - (newWidth / 2));
				int posY= Math.round(barHeight* ratioY + (designHeight * ratioY - newHeight));
				logDebug("beforeOnDraw btn_back_pos_y: " + posY + ", BAR_HEIGHT: " + barHeight * ratioY + ", device_density: " + deviceDensity + ", btn_back_level: 103");
				DrawItem item= new DrawItem(this, resizedBmp, posX, posY, 1, backButtonId, "btn_back_01");
				staticSprites.add(item);
				recordHotspot(backButtonId, posX, posY, newWidth, newHeight, "B");
			}
		} else {
			removeStaticSprite(backButtonId);
		}
	}

	// analysis // ---------------------------------------------------------------------------------------------------------

	/**
	 * Records the rows of the z labels that follow the given row, up to the end of the block.
	 */
	public final void searchSceneRows(int scriptRow) {
		// Scans forward from the next row and records each z label's row under its number, so z3
		// on row 57 sets searchRows[3] = 57. The scan stops at '@', E or N rows, and at g rows
		// unless a g block is active; empty rows are skipped.
		logDebug("searchSeenz: " + scriptRow + ", prevScriptAnalysisRow:" + previousScriptRow);
		String str;
		boolean isWhileTrue= true;
		int i= scriptRow + 1;
		do {
			str= readScriptText(scriptRowRanges[i][0], scriptRowRanges[i][1]);
			str= str.trim();
			if (!(str.equals(""))) {
				switch (str.charAt(0)) {
				case '@':
				case 'E':
				case 'N':
					isWhileTrue= false;
					break;
				case 'g':
					isWhileTrue= previousScriptRow > 0;
					break;
				case 'z': {
					String[] args= splitArgs(str.substring(1));
					logDebug("searchSeenz: value[0]:" + args[0]);
					searchRows[Integer.parseInt(args[0])]= i;
					break;
				}
				default:
					break;
				}
			}
			i= i + 1;
		} while (isWhileTrue);
	}

	/**
	 * Runs one script row. A row may hold several commands; the arguments left over
	 * after a command are run as the next command.
	 */
	public final void analyzeScript(String scriptAnalysisStr) {
		String str= scriptAnalysisStr.trim();
		logDebug("###Analysis str = " + str);
		if (!(str.equals(""))) {
			String[] ff= null;
			int compareActive= 0;
			do {
				// index of the first argument that is run as the next command.
				int nextIndex= 255;
				switch (str.charAt(0)) {
				case '@':
					logDebug("@@@@@@@@@@: " + previousScriptRow);
					scriptDirty= true;
					// Returns from a g block to the saved row; when that row is a "W," wait row,
					// scriptRow goes one row earlier. previousScriptRow is reset so a second '@'
					// does nothing, and the z label rows of the interrupted block come back.
					if (previousScriptRow > 0) {
						scriptRow= previousScriptRow;
						String line= readScriptText(scriptRowRanges[scriptRow][0], scriptRowRanges[scriptRow][1]);
						if (line.charAt(0) == 'W' && line.charAt(1) == ',') {
							scriptRow--;
						}
						previousScriptRow= 0;
						searchRows= savedRows.clone();
						logDebug("after g, back to parent row. scriptAnalysisRow: " + scriptRow);
					}
					break;
				case 'A': {
					// AC with numeric ids clears those areas and runs whatever follows the last id
					// as the next command, so "AC1,2,JN003" clears areas 1 and 2 and then jumps;
					// AC alone clears every area.
					if (str.substring(1, 2).equals("C")) {
						ff= splitArgs(str.substring(2));
						if (ff == null) {
							logDebug("AreaClear no param");
							areaHotspots.clear();
							break;
						}
						nextIndex= 0;
						// count the leading numeric arguments.
						for (int n= 0; n < ff.length; n++) {
							try {
								Integer.parseInt(ff[n]);
							} catch (Exception e) {
								break;
							}
							nextIndex++;
						}
						int[] number= new int[nextIndex];
						for (int n= 0; n < nextIndex; n++) {
							number[n]= Integer.parseInt(ff[n]);
						}
						clearAreas(number);
						break;
					}
					// AG registers a bonus hotspot from x, y, width, height and label exactly as
					// given, without screen scaling, and ends the row.
					if (str.substring(1, 2).equals("G")) {
						ff= splitArgs(str.substring(2));
						recordHotspot(
								Integer.parseInt(ff[0]),
								Integer.parseInt(ff[1]),
								Integer.parseInt(ff[2]),
								Integer.parseInt(ff[3]),
								Integer.parseInt(ff[4]),
								ff[5]);
						break;
					}
					if (str.substring(1, 3).equals("SC")) {
						ff= splitArgs(str.substring(3));
						areaScale= Float.parseFloat(ff[0]);
						break;
					}
					// Plain A defines an area hotspot in design units, scaled by screen width /
					// 240 and pushed below the top bar. On a 720 wide screen, A3,10,20,40,30
					// stores x 30, width 120, y 240 and height 90, with rect "30,150,240,330,3". A
					// sixth argument is the label; with five arguments the label is "0", and a
					// touch falls back to the id-based handling in handleTouch.
					ff= splitArgs(str.substring(1));
					
					int areaId= Integer.parseInt(ff[0]);
					int pos_x= Integer.parseInt(ff[1]);
					int pos_y= Integer.parseInt(ff[2]);
					int width= Integer.parseInt(ff[3]);
					int height= Integer.parseInt(ff[4]);
					if(areaScale > 0){
						pos_x= (int)(pos_x * areaScale);
						pos_y= (int)(pos_y * areaScale);
						width= (int)(width * areaScale);
						height= (int)(height * areaScale);
					}
					if (ff.length == 5) {
						logDebug("AreaSet no scene. scriptAnalysisRow: " + scriptRow);
						float scaleW= (float) ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / designBaseWidth;
						int x= Math.round(pos_x * scaleW);
						int y= Math.round(pos_y * scaleW);
						int w= Math.round(width * scaleW);
						int h= Math.round(scaleW * height);
						int topPad= Math.round(barHeight * ratioY);

						String areaHotspot1= Integer.toString(areaId);
						areaHotspots.put(
							areaHotspot1,
							new String[] {
								Integer.toString(x),
								Integer.toString(w),
								Integer.toString(topPad + y),
								Integer.toString(h),
								Integer.toString(0), 
								Integer.toString(scriptRow)
							}
						);
						String[] area= (String[]) areaHotspots.get(areaHotspot1);
						float baseX= Float.parseFloat(area[0]);
						float baseY= Float.parseFloat(area[2]);
						float edgeX= Float.parseFloat(area[1]);
						float edgeY= Float.parseFloat(area[3]);
						int left= Math.round(baseX);
						int right= Math.round(edgeX + left);
						int top= Math.round(baseY);
						int bottom= Math.round(edgeY + top);
						areaRects.add(left + "," + right + "," + top + "," + bottom + "," + areaId);
						break;
					}
					String spaceId= ff[5];
					float scaleW= (float) ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / designBaseWidth;
					int x= Math.round(pos_x * scaleW);
					int y= Math.round(pos_y * scaleW);
					int w= Math.round(width * scaleW);
					int h= Math.round(scaleW * height);
					int topPad= Math.round(barHeight * ratioY);

					String areaHotspot1= Integer.toString(areaId); 
					areaHotspots.put(
						areaHotspot1,
						new String[] {
							Integer.toString(x),
							Integer.toString(w),
							Integer.toString(topPad + y),
							Integer.toString(h),
							spaceId,
							Integer.toString(scriptRow)
						}
					);
					String[] area= (String[]) areaHotspots.get(areaHotspot1);
					float baseX= Float.parseFloat(area[0]);
					float baseY= Float.parseFloat(area[2]);
					float edgeX= Float.parseFloat(area[1]);
					float edgeY= Float.parseFloat(area[3]);
					int left= Math.round(baseX);
					int right= Math.round(edgeX + left);
					int top= Math.round(baseY);
					int bottom= Math.round(edgeY + top);
					areaRects.add(left + "," + right + "," + top + "," + bottom + "," + areaId);
					break;
				}
				case 'C':
					ff= splitArgs(str.substring(1));
					loadImageSet(
							Integer.parseInt(ff[0]), // image set number
							ff[1] // image prefix
					);
					// C takes two arguments, and the rest of the row runs as the next command.
					nextIndex= 2;
					break;
				case 'D':
					if (str.substring(1, 2).equals("F")) {
						if (str.substring(2, 3).equals("C")) { // clear
							ff= splitArgs(str.substring(3));
							int no = 0;
							if (ff != null) no = Integer.parseInt(ff[0]);
							clearFlagDraws(no);
							nextIndex= 1;
							break;
						}
						ff= splitArgs(str.substring(2));
						drawFlagSprite(
								Integer.parseInt(ff[0]), // flag
								Integer.parseInt(ff[1]), // pos_x
								Integer.parseInt(ff[2]), // pos_y
								Integer.parseInt(ff[3]),
								Integer.parseInt(ff[4]),
								Integer.parseInt(ff[5])
								);
						nextIndex= 6;
						break;
					}
					if (str.substring(1, 2).equals("R")) {
						if (str.substring(2, 3).equals("C")) { // clear
							ff= splitArgs(str.substring(3));
							int no= 0;
							if (ff != null) no= Integer.parseInt(ff[0]);
							clearRegisterDraws(no);
							nextIndex= 1;
							break;
						}
						ff= splitArgs(str.substring(2));
						drawRegisterSprite(
								Integer.parseInt(ff[0]), // register
								Integer.parseInt(ff[1]), // pos_x
								Integer.parseInt(ff[2]), // pos_y
								Integer.parseInt(ff[3]),
								Integer.parseInt(ff[4]),
								Integer.parseInt(ff[5])
								);
						nextIndex= 6;
						break;
					}
					// The DI variants share one layout: eight integers, a flag that is true only
					// for "1", and two optional integers. They are posted to uiHandler and run
					// after this row.
					if (str.substring(1, 2).equals("I")) { // dynamic insert
						if (str.substring(2, 3).equals("A")) {
							ff= splitArgs(str.substring(3));
							int s0= Integer.parseInt(ff[0]);
							int s1= Integer.parseInt(ff[1]);
							int s2= Integer.parseInt(ff[2]);
							int s3= Integer.parseInt(ff[3]);
							int s4= Integer.parseInt(ff[4]);
							int s5= Integer.parseInt(ff[5]);
							int s6= Integer.parseInt(ff[6]);
							int s7= Integer.parseInt(ff[7]);
							boolean s8= ff[8].equals("1");
							int s9= 0;
							int s10= 0;
							if (ff.length > 9) {
								s9= Integer.parseInt(ff[9]);
								s10= Integer.parseInt(ff[10]);
								nextIndex= 9;
							} else {
								nextIndex= 11;
							}
							logDebug("DynamicInsertAlpha");
							uiHandler.post(new DynamicInsertAlphaRunnable(this, s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10));
							break;
						}
						if (str.substring(2, 3).equals("C")) { // clear
							ff= splitArgs(str.substring(3));
							clearDynamicInsert();
							nextIndex= 0;
							break;
						}
						if (str.substring(2, 3).equals("N")) {
							ff= splitArgs(str.substring(3));
							int s0= Integer.parseInt(ff[0]);
							int s1= Integer.parseInt(ff[1]);
							int s2= Integer.parseInt(ff[2]);
							int s3= Integer.parseInt(ff[3]);
							int s4= Integer.parseInt(ff[4]);
							int s5= Integer.parseInt(ff[5]);
							int s6= Integer.parseInt(ff[6]);
							int s7= Integer.parseInt(ff[7]);
							boolean s8= ff[8].equals("1");
							int s9= 0;
							int s10= 0;
							if (ff.length > 9) {
								s9= Integer.parseInt(ff[9]);
								s10= Integer.parseInt(ff[10]);
								nextIndex= 9;
							} else {
								nextIndex= 11;
							}
							logDebug("DynamicInsertNumber: " + s0 + "," + s1 + "," + s2 + "," + s3 + "," + s4 + "," + s5 + "," + s6 + "," + s7 + "," + s8 + "," + s9 + "," + s10);
							uiHandler.post(new DynamicInsertNumberRunnable(this, s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10));
							break;
						}
						if (str.substring(2, 3).equals("J")) {
							ff= splitArgs(str.substring(3));
							int s0= Integer.parseInt(ff[0]);
							int s1= Integer.parseInt(ff[1]);
							int s2= Integer.parseInt(ff[2]);
							int s3= Integer.parseInt(ff[3]);
							int s4= Integer.parseInt(ff[4]);
							int s5= Integer.parseInt(ff[5]);
							int s6= Integer.parseInt(ff[6]);
							int s7= Integer.parseInt(ff[7]);
							boolean s8= ff[8].equals("1");
							int s9= 0;
							int s10= 0;
							if (ff.length > 9) {
								s9= Integer.parseInt(ff[9]);
								s10= Integer.parseInt(ff[10]);
								nextIndex= 9;
							} else {
								nextIndex= 11;
							}
							logDebug("DynamicInsertJapanese: " + s0 + "," + s1 + "," + s2 + "," + s3 + "," + s4 + "," + s5 + "," + s6 + "," + s7 + "," + s8 + "," + s9 + "," + s10);
							uiHandler.post(new DynamicInsertJapaneseRunnable(this, s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10));
							break;
						}
						ff= splitArgs(str.substring(2));
						int s0= Integer.parseInt(ff[0]);
						int s1= Integer.parseInt(ff[1]);
						int s2= Integer.parseInt(ff[2]);
						int s3= Integer.parseInt(ff[3]);
						int s4= Integer.parseInt(ff[4]);
						int s5= Integer.parseInt(ff[5]);
						int s6= Integer.parseInt(ff[6]);
						int s7= Integer.parseInt(ff[7]);
						boolean s8= ff[8].equals("1");
						int s9= 0;
						int s10= 0;
						if (ff.length > 9) {
							s9= Integer.parseInt(ff[9]);
							s10= Integer.parseInt(ff[10]);
							nextIndex= 9;
						} else {
							nextIndex= 11;
						}
						logDebug("DynamicInsert: " + s0 + "," + s1 + "," + s2 + "," + s3 + "," + s4 + "," + s5 + "," + s6 + "," + s7 + "," + s8 + "," + s9 + "," + s10);
						uiHandler.post(new DynamicInsertRunnable(this, s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10));
						break;
					}
					if (str.substring(1, 2).equals("M")) {
						if (str.substring(2, 3).equals("C")) {
							logDebug("DrawMessageClear");
							messageQueue.clear();
							try {
								ff= splitArgs(str.substring(3));
								nextIndex= 0;
							} catch (Exception e) {}
							break;
						}
						logDebug("DM str: " + str);
						// str.split drops trailing empty strings, so a message ending in a comma
						// would lose that comma; this flag puts it back.
						boolean endsWithComma= (str.charAt(str.length() - 1) == ',');
						ff= splitArgs(str.substring(2));
						int s0= Integer.parseInt(ff[0]);
						int s1= Integer.parseInt(ff[1]);
						int s2= Integer.parseInt(ff[2]);
						int s3= Integer.parseInt(ff[3]);
						int s4= Integer.parseInt(ff[4]);
						int s5= Integer.parseInt(ff[5]);
						// the message text is taken from the raw row so it keeps its spaces.
						String[] ff2= new String[ff.length - 6];
						// Raw field 0 is "DM" plus the first argument, so raw positions line up
						// with ff; "DM1,10,20,0,14,0,Hello, world" yields the text "Hello, world".
						System.arraycopy(str.split(","), 6, ff2, 0, ff.length - 6);
						String message= joinWith(ff2, ",") + (endsWithComma ? ",": "");
						logDebug("DrawMessage raw: " + message + " length: " + ff.length);
						drawMessage(s0, s1, s2, s3, s4, s5, message);
						nextIndex= 7;
						break;
					}
					if (str.substring(1, 2).equals("N")) {
						if (str.substring(2, 3).equals("C")) { // clear
							ff= splitArgs(str.substring(3));
							if (ff[0].equals("0")) {
								clearDynamicInsert();
							}
							nextIndex= 1;
							break;
						}
						ff= splitArgs(str.substring(2));
						Integer.parseInt(ff[0]);
						Integer.parseInt(ff[1]);
						Integer.parseInt(ff[2]);
						Integer.parseInt(ff[3]);
						Integer.parseInt(ff[4]);
						Integer.parseInt(ff[5]);
						logDebug("DrawMessageChange");
						nextIndex= 6;
					}
					break;
				case 'E':
					break;
				case 'F':
				case 'I':
				case 'R':
					if (compareActive != 0) {
						String flagName= extractTag(str);
						ff= splitArgs(str);
						String[] fn= ff[0].split("=");
						String key= fn[0];
						String value= fn[1];
						logDebug("### if_flag " + fn[0] + ":" + fn[1]);
						if (compareFlag(key, value)) {
							nextIndex= 1;
							if(flagName != ""){
								ff= appendParts(ff, flagName);
							}
						}
					}
					break;
				case 'G':
					if (str.substring(1, 2).equals("C")) {
						logDebug("GraphicClear");
						// GC clears the persistent graphics and runs its arguments, from the first
						// one on, as the next command.
						clearGraphics();
						try {
							ff= splitArgs(str.substring(2));
							nextIndex= 0;
						} catch (Exception e) {}
					}
					break;
				case 'H':
					if (str.substring(1, 2).equals("M")) {
						ff= splitArgs(str.substring(2));
						int s0 = Integer.parseInt(ff[0]);
						int s1 = Integer.parseInt(ff[1]);
						int s2 = Integer.parseInt(ff[2]);
						int s3 = Integer.parseInt(ff[3]);
						int s4 = Integer.parseInt(ff[4]);
						int s5 = Integer.parseInt(ff[5]);
						int s6 = Integer.parseInt(ff[6]);
						int s7 = Integer.parseInt(ff[7]);
						// Only one item rect is kept. x, y, width and height are scaled like areas
						// and stored ahead of s7, s4, s5 and s6, in that order.
						itemRects.clear();
						
						float scaleW= (float) ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / designBaseWidth;
						int topPad= Math.round(barHeight * ratioY);

						s2 = Math.round(s2 * scaleW);
						s3 = Math.round(s3 * scaleW);
						s0 = Math.round(s0 * scaleW);
						s1 = Math.round(scaleW * s1 + topPad);

						String itemRect= Integer.toString(s0) + "," + // pos_x
							Integer.toString(s1) + "," + // pos_y
							Integer.toString(s2) + "," + // width
							Integer.toString(s3) + "," + // height
							Integer.toString(s7) + "," +
							Integer.toString(s4) + "," +
							Integer.toString(s5) + "," +
							Integer.toString(s6);
						itemRects.add(itemRect);
						nextIndex= 8;
						break;
					}
					if (str.substring(1, 2).equals("T") && str.substring(2, 3).equals("P")) {
						logDebug("IN HTP!!!");
						showHowToPlay();
					}
					break;
				case 'J': {
					ff= splitArgs(str.substring(1));
					String label= ff[0];
					// Keeps the first letter and the digits after it, so "N012abc" becomes "N012".
					Matcher m2= Pattern.compile("[N|z|g](\\d+).*").matcher(label);
					if(m2.find()) label= label.substring(0, 1) + m2.group(1);
					executeJump(label);
					break;
				}
				case 'L': {
					// L ends a loop: it jumps back to loopStartRow only while the scene has no
					// loop end row recorded, and otherwise passes through.
					int loopEndSceneOfRow= sceneOfRow(scriptRow);
					if (loopEndRows[loopEndSceneOfRow] == 0) {
						logDebug("loopEnd. scriptAnalysisRow: " + scriptRow + ", loopStartRow: " + loopStartRow);
						scriptRow= loopStartRow;
						loopBreak= true;
						break;
					}
					logDebug("bypass loopEnd.");
					break;
				}
				case 'M':
					if (str.substring(1, 2).equals("C")) { // music channel
						ff= splitArgs(str.substring(2));
						// One channel per argument; the character before each number is skipped.
						for (int e= 0; e < ff.length; e++) {
							int channel = Integer.parseInt(ff[e].substring(1));
							musicChannels[e] = channel;
						}
						break;
					}
					// ML and MS only check their arguments and pass the rest of the row on; a
					// plain M plays sound effect ff[0].
					if (str.substring(1, 2).equals("L")) { // music load
						ff = splitArgs(str.substring(2));
						ff[0].equals("0");
						Integer.parseInt(ff[1]);
						Integer.parseInt(ff[2]);
						logDebug("MusicLoad");
						nextIndex= 3;
						break;
					}
					if (str.substring(1, 2).equals("S")) { // music stop
						ff = splitArgs(str.substring(2));
						Integer.parseInt(ff[0]);
						logDebug("MusicStop");
						nextIndex= 1;
						break;
					}
					ff= splitArgs(str.substring(1));
					playMusic(Integer.parseInt(ff[0]));
					nextIndex= 1;
					break;
				case 'N':
					scriptDirty= true;
					break;
				case 'P':
					if (str.substring(1, 2).equals("B")) { // draw
						ff= splitArgs(str.substring(2));
						int level= Integer.parseInt(ff[0]);
						int depth= Integer.parseInt(ff[1]);
						int x= Integer.parseInt(ff[2]);
						int y= Integer.parseInt(ff[3]);
						int type= Integer.parseInt(ff[4]);
						logDebug("#26 ImageDraw: level=" + level + ", depth=" + depth + ", x=" + x + ", y=" + y + ", type=" + type);
						int drawX;
						int drawY;
						// With scaling off, the image is drawn at the top left of the game area
						// and x and y are not used.
						if (scaleMode == scaleModeOff) {
							drawX= 0;
							drawY= 0;
						} else {
							drawX= (int)(x * positionScale);
							drawY= (int)(y * positionScale);
						}
						// With scaling off and ratio 1.5, the image lands at 0, 180.
						float pos_x= Math.round(drawX * ratioX);
						// The y value adds the top bar's design pixels before scaling.
						float pos_y= Math.round((drawY + barHeight) * ratioY);
						logDebug("#26 ImageDraw: x=" + pos_x + ", y=" + pos_y);
						Bitmap bmp;
						String fileName;
						String prefix;
						boolean hasGlobalImage;
						int imageNo;
						if (imageFileNames.get(depth) != null) {
							fileName= (String) imageFileNames.get(depth);
							bmp= loadBitmapByName(fileName);
							prefix= "";
							hasGlobalImage= false;
							imageNo= 0;
						} else {
							if (localImageSources.get(depth) != null) {
								String[] imageInfo= (String[]) localImageSources.get(depth);
								prefix= imageInfo[0];
								imageNo= Integer.parseInt(imageInfo[1]);
								hasGlobalImage= false;
							} else if (globalImageSources.get(depth) != null) {
								String[] imageInfo= (String[]) globalImageSources.get(depth);
								prefix= imageInfo[0];
								imageNo= Integer.parseInt(imageInfo[1]);
								hasGlobalImage= true; 
							} else {
								imageNo= 0;
								prefix= "";
								hasGlobalImage= false;
							}
							fileName= prefix + "_" + imageNo;
							bmp= loadNumberedBitmap(prefix + "_", imageNo);
						}
						Bitmap resizedBmp= scaleBitmap(bmp);
						DrawItem item= new DrawItem(this, resizedBmp, pos_x, pos_y, type, level, fileName);
						// Global images join the static sprites beside any sprite on that level;
						// local ones replace the scene sprite on it.
						if (hasGlobalImage) {
							staticSprites.add(item);
						} else {
							removeImageSprite(level);
							pendingSprites.add(item);
							spritesChanged= true;
						}
						logDebug("-- pb resource file: " + prefix + "_" + imageNo);
						nextIndex= 5;
						break;
					}
					if (str.substring(1, 2).equals("C")) { // clear
						ff= splitArgs(str.substring(2));
						removeImageSprite(Integer.parseInt(ff[0]));
						nextIndex= 1;
						break;
					}
					if (str.substring(1, 2).equals("D")) {
						ff= splitArgs(str.substring(2));
						Integer.parseInt(ff[0]);
						Integer.parseInt(ff[1]);
						logDebug("DrawCursor");
						nextIndex= 2;
						break;
					}
					if (str.substring(1, 2).equals("I")) { // item icons
						// PI arguments are the start item, count, y, cell width, cell height, icon
						// width and icon height, in dp, at indexes 0, 2 and 4 to 8; the others are
						// only checked to be numbers.
						ff= splitArgs(str.substring(2));
						int s0 = Integer.parseInt(ff[0]);
						Integer.parseInt(ff[1]);
						int s2 = Integer.parseInt(ff[2]);
						Integer.parseInt(ff[3]);
						int s4 = Integer.parseInt(ff[4]);
						int s5 = Integer.parseInt(ff[5]);
						int s6 = Integer.parseInt(ff[6]);
						int s7 = Integer.parseInt(ff[7]);
						int s8 = Integer.parseInt(ff[8]);
						Integer.parseInt(ff[9]);
						Integer.parseInt(ff[10]);
						Integer.parseInt(ff[11]);
						drawItemIcons(s0, s2, s4, s5, s6, s7, s8);
						nextIndex= 12;
						break;
					}
					if (str.substring(1, 2).equals("L")) {
						ff= splitArgs(str.substring(2));
						loadImage(
								Integer.parseInt(ff[0]), // image set number
								Integer.parseInt(ff[1]), // index in the set
								Integer.parseInt(ff[2]) // image number
								);
						nextIndex= 3;
						break;
					}
					if (str.substring(1, 2).equals("G")) {
						ff= splitArgs(str.substring(2));
						prepareGlobalImage(Integer.parseInt(ff[0]), Integer.parseInt(ff[1]), Integer.parseInt(ff[2]));
						nextIndex= 3;
						break;
					}
					if (str.substring(1, 2).equals("S")) {
						if (str.substring(2, 3).equals("C")) {
							ff= splitArgs(str.substring(3));
							// PSC with a value above 0 turns position scaling on, and 0 or less
							// turns it off.
							positionScale= Float.parseFloat(ff[0]);
							if (positionScale > 0) {
								scaleMode= scaleModeOn;
							} else {
								scaleMode= scaleModeOff;
							}
							logDebug("drawPositionScale " + positionScale);
							break;
						}
						ff= splitArgs(str.substring(2));
						int level = Integer.parseInt(ff[0]);
						int imageNo = Integer.parseInt(ff[1]);
						int x = Integer.parseInt(ff[2]);
						int y= Integer.parseInt(ff[3]);
						int u= Integer.parseInt(ff[4]);
						int v= Integer.parseInt(ff[5]);
						int width= Integer.parseInt(ff[6]);
						int height = Integer.parseInt(ff[7]);
						int type = Integer.parseInt(ff[8]);
						int isItem = 0;
						try {
							// The tenth argument is optional; without it isItem stays 0 and the
							// top bar offset is applied.
							isItem= Integer.parseInt(ff[9]);
						} catch(Exception e){}
						drawTrimmedImage(
								level,
								imageNo,
								x,
								y,
								u,
								v,
								width,
								height,
								type,
								isItem
								);
						nextIndex= 9;
						break;
					}
					if (str.substring(1, 2).equals("W")) {
						if (str.substring(2, 3).equals("D")) {
							// PWD skips four characters, the command and its separator. The first
							// argument is the input id and the rest, joined with commas, is its
							// expected answer; while R4 is 0 or more, the answer is marked as the
							// popup's. nextIndex of ff.length ends the row.
							ff= splitArgs(str.substring(4));
							logDebug("PWD str: " + str + ". 4:" + str.substring(4) + ", length:" + ff.length);
							int questId= Integer.parseInt(ff[0]);
							String pass= joinFrom(ff, 1);
							int isPopup;
							if (Integer.parseInt((flags.get("R4") == null ? "-1" : flags.get("R4"))) >= 0) {
								logDebug("currentGroup:g149");
								isPopup= 1;
							} else {
								isPopup= 0;
							}
							logDebug("SetPasswordAnswer: id:" + questId + ". answer:" + pass);
							textInputs.add(questId, pass, isPopup);
							nextIndex= ff.length;
							break;
						}
						if (str.substring(2, 3).equals("C")) {
							ff= splitArgs(str.substring(4));
							postHideKeyboard(Integer.parseInt(ff[0]));
							nextIndex= 1;
							break;
						}
						if (str.substring(2, 3).equals("N")) {
							ff= splitArgs(str.substring(4));
							// PWN: when an input differs from its answer or no input exists, every
							// argument from the first on runs as the next command; when all match,
							// the first argument is skipped.
							if (checkInputs()) {
								nextIndex= 0;
								break;
							}
							nextIndex= 1;
						}
					}
					break;
				case 'Q': {
					ff= splitArgs(str.substring(1));
					int registerNo= Integer.parseInt(ff[0]);
					int randomMax= Integer.parseInt(ff[1]);
					logDebug("setRandomRegister: R" + registerNo + ", max: " + randomMax);
					// Draws a number from 0 to max - 1 into R<no>; max must be positive, or
					// nextInt throws.
					int random= new Random().nextInt(randomMax);
					setFlag("R" + registerNo, Integer.toString(random), 0);
					nextIndex= 2;
					break;
				}
				case 'S': {
					String flagName= extractTag(str);
					if (str.substring(1, 2).equals("C")) {
						ff= splitArgs(str.substring(2));
						// SC stores a fixed image scale, and the row ends there.
						fixedScale= Float.parseFloat(ff[0]);
						break;
					}
					if (str.substring(1, 2).equals("S")) {
						// SS wipes all flags and persistent graphics, then runs its arguments as
						// the next command.
						resetFlags();
						try {
							ff= splitArgs(str.substring(2));
							nextIndex= 0;
							if(flagName != ""){
								ff= appendParts(ff, flagName);
							}
						} catch(Exception e) {}
						break;
					}
					ff= splitArgs(str.substring(1));
					if(flagName != ""){
						ff= appendParts(ff, flagName);
					}
					// The value's first character picks the operation: "F3=*2" doubles F3, "+"
					// adds, "-" subtracts, and anything else assigns.
					String[] fn= ff[0].split("=");
					String flag= fn[0];
					int flagOption;
					switch (fn[1].charAt(0)) {
					case '*':
						flagOption= 3;
						break;
					case '+':
						flagOption= 1;
						break;
					case '-':
						flagOption= 2;
						break;
					default:
						flagOption= 0;
						break;
					}
					setFlag(flag, flagOption > 0 ? fn[1].substring(1) : fn[1], flagOption);
					nextIndex= 1;
					break;
				}
				case 'T':
					setInputText(str.substring(1));
					break;
				case 'W':
					// WK,14 waits for any tap and WK,20 for a hotspot touch; other codes do
					// nothing.
					if (str.length() >= 2 && str.substring(1, 2).equals("K")) {
						ff= splitArgs(str.substring(2));
						if (ff[0].equals("14")) {
							logDebug("waitTap");
							inputWaiting= true;
							loopBreak= true;
							tapWaiting = true;
							break;
						}
						if (ff[0].equals("20")) {
							waitForTitle();
						}
						break;
					}
					if (str.length() >= 2 && str.substring(1, 2).equals("L")) { // loop start.
						String str2= str.substring(2).trim();
						// WL with arguments records this row as the scene's loop end and sets the
						// scene jumps, but leaves the touch wait off; a bare WL marks the loop
						// start.
						if (str2.length() > 0) {
							int loopEndSceneStart= sceneOfRow(scriptRow);
							if (loopEndSceneStart > 0){
								loopEndRows[loopEndSceneStart]= scriptRow;
							}
							// substring(1) skips the separator after WL.
							startWaitGame(splitArgs(str2.substring(1)));
							logDebug("bypass loopStart");
							inputWaiting= false;
							break;
						}
						markLoopStart();
						break;
					}
					if (str.length() >= 2 && str.substring(1, 2).equals("T")) { // timed wait
						ff= splitArgs(str.substring(2));
						waitForTime(Integer.parseInt(ff[0]));
						nextIndex= 1;
						break;
					}
					// A plain W waits for a touch and offers the scene jumps given in its
					// arguments.
					ff= splitArgs(str.substring(1));
					startWaitGame(ff);
					break;
				case 'g':
					scriptDirty= true;
					break;
				case 'i': {
					String flagName= extractTag(str);
					// ifn succeeds when the value differs, using the same defaults for missing
					// keys as compareFlag.
					if (str.substring(1, 2).equals("f")) {
						if (str.substring(2, 3).equals("n")) {
							ff= splitArgs(str.substring(3));
							String[] fn = ff[0].split("=");
							String key = fn[0];
							String value = fn[1];
							logDebug("CompareNot: " + key + ", " + value);
							if (key.equals("R1") && flags.get(key) == null) {
								flags.put(key, Integer.toString(-1));
							}
							if (key.equals("R4") && flags.get(key) == null) {
								flags.put(key, Integer.toString(-1));
							}
							if (flags.get(key) == null) {
								logDebug("--hm_flag is null, set to 0.");
								flags.put(key, Integer.toString(0));
							}
							String temp= flags.get(key);
							boolean isNotEqual;
							if (!temp.equals(value)) {
								logDebug("--hm_flag compare is true: " + temp);
								isNotEqual= true;
							} else {
								logDebug("--hm_flag compare return false: " + temp);
								isNotEqual= false;
							}
							if (isNotEqual) {
								logDebug("CompareNot True");
								nextIndex= 1;
								if(flagName != ""){
									ff= appendParts(ff, flagName);
								}
							}
							compareActive= 1;
							break;
						}
						ff= splitArgs(str.substring(2));
						String[] fn= ff[0].split("=");
						if(compareFlag(fn[0], fn[1])){
							logDebug("Compare True. length:" + ff.length);
							nextIndex= 1;
							if(flagName != ""){
								ff= appendParts(ff, flagName);
							}
						}
						compareActive= 1;
					}
					break;
				}
				case 'z':
					break;
				default:
					break;
				}
				// joinFrom gives null for a null ff or an index past its end, which stops the
				// loop.
				str= joinFrom(ff, nextIndex);
			} while (str != null);
			logDebug("###End of Analysis exitloop: " + scriptDirty);
		}
	}

	/**
	 * Finds the hotspot under a released touch and runs its action.
	 */
	public final boolean handleTouch(MotionEvent event) {
		// Only a release is handled, and only while a wait is active, hotspots are enabled and no
		// timed wait runs. Bonus hotspots are tried before area hotspots, each in ascending id
		// order, and the first box that holds the point wins; arrow and back buttons are skipped
		// while disabled or while R39 is 1. A touch that leads to an action returns false;
		// otherwise the miss handling runs and the method returns true.
		boolean isHotSpotClicked;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			logDebug("----in customSurfaceViewTouch------");
			float touchX= event.getX();
			float touchY= event.getY() - statusBarHeight;

			HashMap hotspotsTemp= new HashMap();
			if (inputWaiting && !hotspotsDisabled && !timedWait) {
				int currentScreen= Integer.parseInt(flags.get("R39") == null ? "0" : flags.get("R39"));
				String popupPage= (flags.get("R23") == null ? "0" : flags.get("R23"));
				// While R4 is 0 or more, only popup, item and bonus hotspots can be hit, and R23
				// above 0 blocks popup jumps.
				boolean isMainPage= Integer.parseInt((flags.get("R4") == null ? "-1" : flags.get("R4"))) >= 0;

				ArrayList areaMainIds= new ArrayList();
				ArrayList mainIdList= new ArrayList();
				ArrayList popupIds= new ArrayList();
				ArrayList areaSubIds= new ArrayList();
				hotspotsTemp.putAll(areaHotspots);
				hotspotsTemp.putAll(bonusHotspots);
				
				for (String key : (Set<String>) areaHotspots.keySet()) {
					if (Integer.parseInt(key) == popupHotspotMin && Integer.parseInt(key) >= popupHotspotStart && Integer.parseInt(key) <= popupHotspotEnd) {
						popupIds.add(Integer.valueOf(Integer.parseInt(key)));
						continue;
					}
					if (Integer.parseInt(key) != leftButtonId && Integer.parseInt(key) != rightButtonId && Integer.parseInt(key) != backButtonId) {
						areaSubIds.add(Integer.valueOf(Integer.parseInt(key)));
					}
				}
				Collections.sort(popupIds);
				Collections.sort(areaSubIds);
				for (String key : (Set<String>) bonusHotspots.keySet()) {
					// Arrow and back buttons keep their bonus entries while hidden, so they are
					// filtered out here.
					if (Integer.parseInt(key) == backButtonId && (backDisabled || currentScreen == 1)
							|| (Integer.parseInt(key) == leftButtonId || Integer.parseInt(key) == rightButtonId) && (leftDisabled || currentScreen == 1)) {
						continue;
					}
					mainIdList.add(Integer.valueOf(Integer.parseInt(key)));
				}
				Collections.sort(mainIdList);
				areaMainIds.addAll(mainIdList);
				areaMainIds.addAll(popupIds);
				areaMainIds.addAll(areaSubIds);

				Iterator iteratorKey= areaMainIds.iterator();
				int hotspotRow= 0;
				int returnRow= 0;
				String label= "0";
				int result;
				boolean afterJump;
				while (true) {
					if (!iteratorKey.hasNext()) {
						afterJump= false;
						result= 0;
						// A miss belongs to no hotspot's row, so a tap wait goes on.
						hotspotRow= 0;
						break;
					}
					String key= ((Integer) iteratorKey.next()).toString();
					String[] opts= (String[])hotspotsTemp.get(key);
					float p_sx= Float.parseFloat(opts[0]);
					float p_sy= Float.parseFloat(opts[2]);
					float p_width= Float.parseFloat(opts[1]);
					float p_height= Float.parseFloat(opts[3]);
					if (opts[4] == null) {
						label = "0";
					} else {
						label = opts[4];
					}
					hotspotRow= Integer.parseInt(opts[5]);
					int id= Integer.parseInt(key);
					// Plain area hotspots use the row that defined them as the return row;
					// buttons, items, the bonus and popup ids return to the row before scriptRow.
					if (id != leftButtonId && id != rightButtonId && id != backButtonId
							&& (id < itemHotspotMin || id > itemHotspotMax)
							&& id != bonusHotspotId
							&& (id < popupHotspotStart || id > popupHotspotEnd)) {
						returnRow= Integer.parseInt(opts[5]);
					} else {
						returnRow= scriptRow - 1;
					}
					float p_ex= p_sx + p_width;
					float p_ey= p_sy + p_height;
					if (isMainPage) {
						// while the popup is open only popup, item and bonus hotspots react.
						if (touchX >= p_sx && touchX <= p_ex && touchY >= p_sy && touchY <= p_ey
								&& (id >= popupHotspotStart && id <= popupHotspotEnd || id == popupHotspotMin
								|| id >= itemHotspotMin && id < itemHotspotMax || id == bonusHotspotId)) {
							// Buffered text must be acknowledged first. When the acknowledged
							// length differs from the text length, the tap only updates the count,
							// or clears the text, and returns false; only a tap with equal lengths
							// clears the text and goes on.
							if (inputBuffer.getText() != null) {
								int textLength= inputBuffer.getText().length();
								if (inputCharCount != textLength) {
									if (inputCharCount > textLength) {
										setInputText("");
										return false;
									}
									inputCharCount= textLength;
									return false;
								}
								setInputText("");
							}
							result= id;
							boolean isEnabled= result != popupHotspotMin;
							// A popup hit counts only when R23 is 0 or less and the id is not 17;
							// other popup hits go on to the miss handling below.
							afterJump= Integer.parseInt(popupPage) > 0 ? false : isEnabled;
							break;
						}
					} else if (touchX >= p_sx && touchX <= p_ex && touchY >= p_sy && touchY <= p_ey) {
						result= id;
						afterJump= true;
						break;
					}
				}
				logDebug("AREA HIT click on hotspot? " + afterJump);
				// During a WK,14 tap wait, a miss still ends the wait, without a label.
				if (!afterJump && tapWaiting) {
					afterJump= true;
					label = "0";
				}
				if (afterJump) {
					if (inputBuffer.getText() != null && !label.equals("0") && label.charAt(0) != 'L' && label.charAt(0) != 'R'
							&& label.charAt(0) != 'B') {
						int textLength= inputBuffer.getText().length();
						if (inputCharCount != textLength) {
							if (inputCharCount > textLength) {
								setInputText("");
								return false;
							}
							inputCharCount= textLength;
							return false;
						}
						setInputText("");
					}
					tapWaiting = false;
					// The about_item hotspot opens the popup group for the selected item: R4
					// becomes R3 - 1 when an item is selected, and '@' later returns to returnRow.
					if (result == bonusHotspotId) {
						setFlag("R23", "0", 0);
						String selected= (flags.get("R3") == null ? "0" : flags.get("R3"));
						if (Integer.parseInt(selected) > 0) {
							setFlag("R4", Integer.toString(Integer.parseInt(selected) - 1), 0);
						}
						handleHotspotLabel(popupGroupLabel, returnRow, true);
						return false;
					}
					if (!label.equals("0")) {
						logDebug("manual jump: " + label);
						switch (label.charAt(0)) {
						case 'J':
							label= label.substring(1);
							break;
						default:
							break;
						}
						// True for buttons, items and the bonus, so a g label returns to
						// returnRow, the row before scriptRow.
						handleHotspotLabel(label, returnRow,
								result >= itemHotspotMin && result <= itemHotspotMax
										|| result == bonusHotspotId
										|| result == leftButtonId
										|| result == rightButtonId
										|| result == backButtonId
										|| result == optionButtonId
										|| result == saveButtonId);
					} else if (result >= itemHotspotMin && result <= itemHotspotMax) {
						// Items without a label are selected by touch: R3 becomes the item number
						// + 1 for values 1 to 9, and the touch wait goes on.
						int itemNo= result - itemHotspotMin;
						String itemValue;
						if (flags.get("I" + itemNo) == null) {
							itemValue= "0";
						} else {
							itemValue= flags.get("I" + itemNo);
						}
						if (Integer.parseInt(itemValue) > 0 && Integer.parseInt(itemValue) < 10) {
							setFlag("R3", Integer.toString(itemNo + 1), 0);
						}
					} else {
						if (result >= popupHotspotStart && result <= popupHotspotEnd) {
							// Popup ids 18 to 25 jump to the g group that defined them, with R1
							// set to the id; when the defining row is outside any group, the wait
							// continues.
							int groupNumber= groupOfRow(hotspotRow);
							logDebug("item popup hotspot: " + hotspotRow + ", group: " + groupNumber + ", current_row: " + returnRow);
							if (groupNumber <= 0) {
								inputWaiting= true;
								return false;
							}
							setFlag("R1", Integer.toString(result), 0);
							handleHotspotLabel("g" + groupNumber, returnRow, true);
						} else if ((result >= 0 && result < popupHotspotStart || result > popupHotspotEnd && result < itemHotspotMin) && result != popupHotspotMin) {
							int currentScene= sceneOfRow(hotspotRow);
							if (loopEndRows[currentScene] > 0) {
								int loopRow= loopEndRows[currentScene];
								setFlag("R1", Integer.toString(result), 0);
								logDebug("jump to WL");
								scriptRow= loopRow - 1;
							} else {
								if (currentScene <= 0) {
									inputWaiting= false;
									return false;
								}
								setFlag("R1", Integer.toString(result), 0);
								handleHotspotLabel("N" + currentScene, returnRow, false);
							}
						}
						inputWaiting= false;
					}
					return false;
				}
				// A miss while the popup is open closes it: R4, R1 and R23 are reset, the text is
				// emptied and g149 is entered with the row before scriptRow as the return row.
				if (isMainPage && popupShowing) {
					logDebug("close popup window now true");
					setFlag("R4", "-1", 0);
					setFlag("R1", "0", 0);
					setFlag("R23", "0", 0);
					setInputText("");
					handleHotspotLabel(popupGroupLabel, scriptRow - 1, true);
				} else if (inputBuffer.getText() != null) {
					int textLength= inputBuffer.getText().length();
					if (inputCharCount >= textLength) {
						setInputText("");
					} else {
						inputCharCount= textLength;
					}
				}
				return true;
			}
			logDebug("keyWait:" + inputWaiting + ", disabledHotSpot:" + hotspotsDisabled + ", waitTime: " + timedWait);
			isHotSpotClicked= false;
		} else {
			isHotSpotClicked= false;
		}
		return isHotSpotClicked;
	}

	/**
	 * Offers no scenes, autosaves while auto save is on, wipes flags and graphics, re-enables
	 * hotspots and jumps to scene 0.
	 */
	public final void resetGame() {
		leftScene= null;
		rightScene= null;
		backScene= null;
		if (isAutoSaveOn(getApplicationContext())) {
			saveGame();
		}
		resetFlags();
		hotspotsDisabled= false;
		executeJump("N000");
	}

	/**
	 * Loads the script of the current locale and records where every row, N label and g label starts.
	 */
	public final void loadScript() {
		// Rows end with CRLF. Blank rows and leading tabs are skipped, so row indexes count only
		// rows with content, and an E at the start of a row ends the script. The local scriptRow
		// shadows the field, so loading leaves the execution position alone.
		String scriptfileName= "dg" + (localeCode.length() > 0 ? "_" + localeCode : "");
		scriptBytes= ResourceLoader.loadRawBytes(getApplicationContext(), scriptfileName);
		int leng= scriptBytes.length;
		// skip the UTF-8 BOM.
		int i= (scriptBytes[0] & 0xff) == 239 && (scriptBytes[1] & 0xff) == 187 && (scriptBytes[2] & 0xff) == 191 ? 3 : 0;
		boolean labelNumberFlag= false;
		boolean isStart= true;
		int scriptRow= 0;
		boolean globalLabelFlag= false;
		while (i < leng) {
			if (isStart) {
				if (scriptBytes[i] == '\r' && scriptBytes[i + 1] == '\n') {
					// empty row.
					i += 2;
					continue;
				}
				if (scriptBytes[i] != '\t') {
					if (scriptBytes[i] != 'E') {
						scriptRowRanges[scriptRow][0]= i;
						if (scriptBytes[i] == 'N') {
							labelNumberFlag= true;
						} else if (scriptBytes[i] == 'g') {
							globalLabelFlag= true;
						}
						isStart= false;
						continue;
					}
					// an 'E' at the start of a row ends the script.
					break;
				}
			} else if (scriptBytes[i] == '\r' && scriptBytes[i + 1] == '\n') {
				scriptRowRanges[scriptRow][1]= i - scriptRowRanges[scriptRow][0];
				if (labelNumberFlag) {
					String temp= readScriptText(scriptRowRanges[scriptRow][0] + 1, scriptRowRanges[scriptRow][1] - 1);
					// At most three characters after N are parsed, so a row starting N012, gives
					// 12.
					int labelNo= Integer.parseInt(temp.substring(0, temp.length() < 3 ? temp.length() : 3));
					labelRows[labelNo]= scriptRow;
					labelNumberFlag= false;
				} else if (globalLabelFlag) {
					String temp= readScriptText(scriptRowRanges[scriptRow][0] + 1, scriptRowRanges[scriptRow][1] - 1);
					// g numbers take the leading digits of up to three characters, so "g5,..."
					// gives 5 and g149 gives 149.
					String digits= temp.substring(0, temp.length() < 3 ? temp.length() : 3);
					Matcher m2= Pattern.compile("^(\\d+).*").matcher(digits);
					if (m2.find()) digits= m2.group(1);
					int labelNo= Integer.parseInt(digits);
					globalLabelRows[labelNo]= scriptRow;
					globalLabelFlag= false;
				}
				scriptRow++;
				i += 2;
				isStart= true;
				continue;
			}
			i++;
		}
		if (!isStart) {
			// the last row has no line end.
			scriptRowRanges[scriptRow][1]= i - scriptRowRanges[scriptRow][0];
		}
		// groupOfRow and sceneOfRow scan this sorted copy.
		sortedGlobalRows= globalLabelRows.clone();
		Arrays.sort(sortedGlobalRows);
		logDebug("loadScriptEnd");
	}

	/**
	 * Picks the script locale, names the preferences, loads sounds, resets state, derives the
	 * screen ratios and density paddings, builds the view tree and places the ad banner. The frame
	 * holds the GameView, a transparent overlay with id 222 for text fields, and the vertical
	 * layouts 224 and 223 on top.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logDebug("onCreate");
		
		logDebug("getSupportLocale");
		ArrayList localeList= getSupportedLocales();
		String lang= Locale.getDefault().toString();
		logDebug("getSupportLocale device Locale: " + lang);
		for(int t= 0; t < localeList.size(); t++){
			String locale= (String)localeList.get(t);
			// The first three characters of the device locale are compared with each script locale
			// plus '_'. "en_US" and "en" match "en".
			int compare= (lang + "_").substring(0, 3).compareTo(locale + "_");
			if(compare == 0){
				localeCode= locale;
				break;
			}
		}
		logDebug("defaultLocale: " + localeCode);

		// Static and shared by every preference read and write in this class.
		prefsName= getPackageName();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		SoundManager.getInstance();
		SoundManager.init(getApplicationContext());
		SoundManager.loadSounds();

		clearGraphics();
		clearScene();

		deviceDensity= getResources().getDisplayMetrics().density;
		Display display= ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth= display.getWidth();
		int screenHeight= display.getHeight();
		// A 720 pixel wide screen gives 1.5 for both ratios.
		ratioX= (float) screenWidth / designWidth;
		ratioY= ratioX;

		logDebug("sw: " + screenWidth + ", sh:" + screenHeight + ", device_density: " + deviceDensity + ", ratio_w: " + ratioX + ", ratio_h: " + ratioY + ", name: " + getPackageName());

	 	DisplayMetrics displayMetrics= new DisplayMetrics();
	 	((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

		// Each density bucket maps to a fixed status bar height and margin in pixels.
		switch(displayMetrics.densityDpi) { 
		case DisplayMetrics.DENSITY_LOW:
			statusBarHeight= statusBarHeightLdpi;
			sidePadding= marginLdpi;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			statusBarHeight= statusBarHeightMdpi;
			sidePadding= marginMdpi;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			statusBarHeight= statusBarHeightHdpi;
			sidePadding= marginHdpi;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			statusBarHeight= statusBarHeightXhdpi;
			sidePadding= marginXhdpi;
			break;
		default:
			statusBarHeight= statusBarHeightMdpi;
			sidePadding= marginMdpi;
		    break;
		} 

		FrameLayout frameLayout = new FrameLayout(getApplicationContext());
		frameLayout.setId(111);
		surfaceView = new GameView(this, getApplicationContext());
		FrameLayout guiLayout = new FrameLayout(getApplicationContext());
		guiLayout.setId(222);
		guiLayout.setBackgroundColor(Color.argb(0, 0xff, 0, 0));
		frameLayout.addView(surfaceView);
		frameLayout.addView(guiLayout);
		
		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setId(224);
		frameLayout.addView(linearLayout);

		setContentView(frameLayout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		LinearLayout linearLayout2 = new LinearLayout(getApplicationContext());
		linearLayout2.setOrientation(LinearLayout.VERTICAL);
		linearLayout2.setId(223);
		frameLayout.addView(linearLayout2);

		adView = new AdView(this, AdSize.BANNER, adUnitId);
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");

		// on tall screens the banner is placed right below the game buttons.
		if(screenHeight >= tallScreenHeight){
			int optionBtnIcon= getResources().getIdentifier("btn_option_01", "drawable", getPackageName());
			BitmapFactory.Options options1= new BitmapFactory.Options();
			Bitmap optionBtnLabel= BitmapFactory.decodeResource(getResources(), optionBtnIcon, options1);
			// Same y as the option and save buttons on tall screens, so the banner starts one
			// option button height below that y.
			int y= statusBarHeight + Math.round(barHeight * ratioY) + Math.round(designHeight * ratioY) + sidePadding * 3;
			int top= optionBtnLabel.getHeight() + y;
			FrameLayout.LayoutParams params1= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity= Gravity.TOP;
			params1.setMargins(0, top, 0, 0);
			adView.setLayoutParams(params1);
			adView.loadAd(adRequest);
		} else {
			// Only the tall branch requests an ad; on shorter screens the banner is placed at the
			// bottom without a request.
			FrameLayout.LayoutParams params2= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params2.gravity= Gravity.BOTTOM;
			adView.setLayoutParams(params2);
		}
		frameLayout.addView(adView);
		
		if(screenHeight >= tallScreenHeight){
			adBannerHeight= Math.round(50.0F * deviceDensity);
		}
		
		gestureDetector= new GestureDetector(getApplicationContext(), new GestureHandler(this));
		touchHandler= new GestureHandler(this, getApplicationContext(), gestureDetector);
	}

	/**
	 * The banner is destroyed only when adBannerHeight is set, which happens on the tall screens
	 * where an ad was requested. Thread.interrupted clears the calling thread's interrupt status.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		logDebug("onDestroy");
		if (adBannerHeight > 0) adView.destroy();
		Thread.interrupted();
	}

	/**
	 * Saves on leaving unless the rule below applies, then stops the option view's polling.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		logDebug("onPause scriptAnalysisRow: " + scriptRow);
		int currentScene = sceneOfRow(scriptRow);
		int currentGlobalLabel = groupOfRow(scriptRow);
		boolean is_auto = isAutoSaveOn(getApplicationContext());
		// Scene 0 and scene 50 outside any group are never saved. Saving also requires auto save
		// to be on.
		if (currentGlobalLabel == 0
				&& (currentScene == 0 || currentScene == 50) || !is_auto) {
			logDebug("do not save game when exit at N000, N050 or is_auto=false. is_auto: " + is_auto);
		} else {
			saveGame();
		}
		if (optionView != null) {
			optionView.stopPolling();
		}
	}

	@Override
	protected void onResume() {
		logDebug("onResume");
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		logDebug("onStop");
	}

	/**
	 * Every touch goes to the detector held by touchHandler, and its result is returned to the
	 * system.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchHandler.getDetector().onTouchEvent(event);
	}
}
