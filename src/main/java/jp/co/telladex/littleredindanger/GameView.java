/*
 * Paints each game frame onto a SurfaceView canvas and starts and stops the render thread with the
 * surface. onDraw runs from the render thread with the canvas locked. It copies the activity's
 * sprite sets and lists, then either repaints pending sprites and rebuilds a cached composite
 * bitmap or just redraws the cache. After that it layers text labels, static and item sprites,
 * dimmed icons, the item selection box, tinted rectangles, the typed-out dialog text and, when
 * resetRequested is set, hotspot outlines. Popup visibility changes go to the UI handler as tasks.
 */
package jp.co.telladex.littleredindanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

final class GameView extends SurfaceView implements SurfaceHolder.Callback {
	final LittleRedinDanger game;

	private int index = 0;
	/**
	 * Counts frames while dialog text is present; drawMessage resets it to 0 when the input buffer
	 * holds no text.
	 */
	private int frameCount = 0;

	/**
	 * Registers for surface callbacks and creates, but does not start, the render thread, storing
	 * it on the activity; surfaceCreated starts it, so no drawing happens before a surface exists.
	 */
	public GameView(LittleRedinDanger activity, Context context) {
		super(context);

		game = activity;
		game.logDebug("CustomSurfaceView");

		// register our interest in hearing about changes to our surface
        getHolder().addCallback(this);

		// create thread only; it's started in surfaceCreated()
		game.renderer = new RenderThread(activity, getHolder(), this);
	}
	
	/**
	 * Draws the popup-layer text (flag popups, then register popups) at each message's stored
	 * position and color, sized by sidePadding. Both lists are copied first, so the loops run over
	 * a snapshot taken at the start of the call.
	 */
	private Canvas drawLabels(Canvas canvas) {
		ArrayList<FlagMessage> tmpFlagDrawsPopup = new ArrayList<FlagMessage>(
				game.flagDrawsPopup);
		ArrayList<FlagMessage> tmpRegisterDrawsPopup = new ArrayList<FlagMessage>(
				game.registerDrawsPopup);
		
		for (FlagMessage entry : tmpFlagDrawsPopup) {
			int r = entry.getRed();
			int g = entry.getGreen();
			int b = entry.getBlue();
			String msg = entry.getText();
			int x = entry.getX();
			int y = entry.getY();

			Paint paint = new Paint();
			paint.setARGB(255, r, g, b);
			paint.setTextSize(game.sidePadding);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			canvas.drawText(msg, x, y, paint);
		}

		for (FlagMessage entry : tmpRegisterDrawsPopup) {
			int r = entry.getRed();
			int g = entry.getGreen();
			int b = entry.getBlue();
			String msg = entry.getText();
			int x = entry.getX();
			int y = entry.getY();

			Paint paint = new Paint();
			paint.setARGB(255, r, g, b);
			paint.setTextSize(game.sidePadding);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			canvas.drawText(msg, x, y, paint);
		}
		
		return canvas;
	}


	/**
	 * Typewriter effect: each call advances inputCharCount by one, clamps it to the text length
	 * and draws only that prefix, so a 20-character text is fully shown after 20 frames. Lines
	 * wrap at newlines and at the canvas width. Any exception is only logged, so the frame carries
	 * on.
	 */
	private void drawMessage(Canvas canvas) {
		boolean flag = false;
		int padding = 0;
		int rowHeight = 0;
		int strCurrent = 0;
		String tempStr = "";
		String dispStr = "";

		try {
			Paint paint = new Paint();
			tempStr = game.inputBuffer.getText();

			if (tempStr != null) {
				game.inputCharCount++;
				frameCount++;
				strCurrent = tempStr.length();
				// Clamping holds the count at the text length once all of it is shown, e.g. length
				// 5 and count 6 becomes 5, so the substring below never runs past the end.
				game.inputCharCount = ((game.inputCharCount < strCurrent) ? game.inputCharCount
						: strCurrent);
				// More characters are still to be shown.
				flag = game.inputCharCount < strCurrent;
				dispStr = ((game.inputCharCount < strCurrent) ? tempStr
						.substring(0, game.inputCharCount) : tempStr);

				// Padding is 5 design pixels scaled by ratioX. The first baseline sits below the
				// status bar, the scaled bar and the scaled design area, and each further row
				// moves down by sidePadding pixels.
				padding = Math.round(5 * game.ratioX);
				rowHeight = game.statusBarHeight
						+ Math.round(game.barHeight * game.ratioY)
						+ Math.round(game.designHeight * game.ratioY);
				

				paint.setARGB(255, 255, 255, 255);
				paint.setTextSize(game.sidePadding);
				paint.setTypeface(Typeface.DEFAULT);
				

				// Enables font anti-alias
				paint.setAntiAlias(true);

				int point = 0;
				// break the text into lines at newlines and at the canvas width
				int lineLength = Integer.MAX_VALUE;
				// Each pass consumes either the text up to the next newline plus the newline
				// itself, or as many characters as breakText fits in the canvas width less padding
				// on both sides. The loop ends once breakText fits no characters, as it does when
				// no text remains.
				while (lineLength != 0) {
					String tempString = dispStr.substring(point);
					if (tempString.indexOf("\n") != -1) {
						String line = tempString.substring(0,
								tempString.indexOf("\n"));
						canvas.drawText(line, padding,
								rowHeight, paint);

						rowHeight += game.sidePadding;
						point += line.length() + 1;
					} else {
						lineLength = paint.breakText(tempString, true, canvas
								.getWidth() - padding * 2, null);
						if (lineLength != 0) {
							canvas.drawText(tempString
									.substring(0, lineLength), padding, rowHeight,
									paint);
							rowHeight += game.sidePadding;
							point += lineLength;
						}
					}
				}
				// The sound plays on every frame that reveals another character and stops once the
				// whole text is shown.
				if ((strCurrent != game.inputCharCount) && flag) {
					if (game.soundEnabled) {
						SoundManager.playSound();
					}
				}
				
			} else {
				// With no text the frame counter restarts, so the next message counts from zero.
				frameCount = 0;
			}
		} catch (Exception ex) {
			game.logDebug("ERROR: unable to display text.");
		}
	}

	/**
	 * Draws the non-popup text layers (message queue, flag messages, register messages), each from
	 * a snapshot copy, so later lists paint over earlier ones where they overlap. Also applied to
	 * the composite bitmap under sprites of order 99.
	 */
	private Canvas drawOverlayLabels(Canvas canvas) {
		ArrayList<FlagMessage> tmpMessageQueue = new ArrayList<FlagMessage>(
				game.messageQueue);
		ArrayList<FlagMessage> tmpFlagDrawsNow = new ArrayList<FlagMessage>(
				game.flagDrawsNow);
		ArrayList<FlagMessage> tmpRegisterDrawsNow = new ArrayList<FlagMessage>(
				game.registerDrawsNow);

		for (FlagMessage entry : tmpMessageQueue) {
			int r = entry.getRed();
			int g = entry.getGreen();
			int b = entry.getBlue();
			String msg = entry.getText();
			int x = entry.getX();
			int y = entry.getY();

			Paint paint = new Paint();
			paint.setARGB(255, r, g, b);
			paint.setTextSize(game.sidePadding);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			canvas.drawText(msg, x, y, paint);
		}

		for (FlagMessage entry : tmpFlagDrawsNow) {
			int r = entry.getRed();
			int g = entry.getGreen();
			int b = entry.getBlue();
			String msg = entry.getText();
			int x = entry.getX();
			int y = entry.getY();

			Paint paint = new Paint();
			paint.setARGB(255, r, g, b);
			paint.setTextSize(game.sidePadding);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			canvas.drawText(msg, x, y, paint);
		}

		for (FlagMessage entry : tmpRegisterDrawsNow) {
			int r = entry.getRed();
			int g = entry.getGreen();
			int b = entry.getBlue();
			String msg = entry.getText();
			int x = entry.getX();
			int y = entry.getY();

			Paint paint = new Paint();
			paint.setARGB(255, r, g, b);
			paint.setTextSize(game.sidePadding);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			canvas.drawText(msg, x, y, paint);
		}

		return canvas;
	}
	/**
	 * Called once per render-loop pass with the surface locked. Clearing to black first keeps
	 * nothing from the previous frame showing through.
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		TreeSet <DrawItem> tmpPendingSprites;
		TreeSet <DrawItem> tmpStaticSprites;
		TreeSet <DrawItem> tmpItemSprites;
		Bitmap composite = null;
		String file_name;
		Bitmap spr;
		float x;
		float y;
		Bitmap bg = null;
		
		canvas.drawColor(Color.BLACK);
	
		try {
			// The TreeSet copies put sprites in DrawItem order, so lower order values paint first
			// and end up underneath.
			tmpPendingSprites = new TreeSet<DrawItem>(game.pendingSprites);
			tmpStaticSprites = new TreeSet<DrawItem>(game.staticSprites);
			tmpItemSprites = new TreeSet <DrawItem>(game.itemSprites);
			
			int sceneIndex = game.sceneOfRow(game.scriptRow);
			int groupIndex = game.groupOfRow(game.scriptRow);
			boolean repaintMode;
			String tempRF22;
			
			// Repaint when input is awaited and sprites changed since the last repaint. The checks
			// below also force it on the first group of the first scene and while flag R22 is 1,
			// both only while input is not awaited.
			if (game.inputWaiting && game.spritesChanged) {
				 repaintMode = true;
			}else{
				 repaintMode = false;
			}
			// Pop-up rules.
			if(sceneIndex == 0 && groupIndex == 0 && !game.inputWaiting){
				repaintMode = true;
			}
			
			// A missing R22 counts as 0. A non-numeric value throws, and the catch below logs it
			// and skips the rest of the sprite drawing for this frame.
			tempRF22 = (game.flags.get("R22")==null ? "0" : game.flags.get("R22"));
			if(Integer.parseInt(tempRF22) == 1 && !game.inputWaiting){
				repaintMode = true;
			}

			// A pending save request uses up this frame: the flag is cleared, and neither a
			// repaint nor the cached bitmap is drawn, leaving black under the labels and static
			// sprites.
			if(game.saveRequested){
				game.saveRequested = false;
			}else if (repaintMode) {
				// countPopup tallies pending popup sprites; zero afterwards means the popup is
				// hidden.
				int countPopup = 0;
				for (DrawItem entry : tmpPendingSprites) {
					// types 6-9 are popup sprites
					if (entry.getType() == 6 ||
							entry.getType() == 7 ||
							entry.getType() == 8 ||
							entry.getType() == 9) {
						countPopup++;
					}
					file_name = entry.getFileName();
					spr = entry.getBitmap();
					x = entry.getX();
					y = entry.getY();
					game.logDebug("PB " + entry.getType() + "," + entry.getOrder() + ", file_name: " + file_name);
					canvas.drawBitmap(spr, x, y, null);

					// also compose the sprites into a cached bitmap
					composite = Bitmap.createBitmap(Math.round(game.designWidth*game.ratioX), Math.round(game.designHeight*game.ratioY)+ Math.round(game.barHeight*game.ratioY), Bitmap.Config.ARGB_8888);
					// Each pass draws the previous composite (bg) into a fresh bitmap and adds
					// this sprite, so after the loop bg holds all pending sprites layered in sort
					// order. With three sprites, three bitmaps are made and only the last is kept.
					Canvas compositeCanvas = new Canvas(composite);
					if (bg != null) {
						compositeCanvas.drawBitmap(bg, new Matrix(), null);
					}
					// For order 99 the overlay labels are baked into the composite beneath that
					// sprite, so frames drawn from the cache show them too.
					if(entry.getOrder() == 99) {
						compositeCanvas = drawOverlayLabels(compositeCanvas);
					}
					compositeCanvas.drawBitmap(spr, x, y, null);
					
					bg = composite;
				}
				game.logDebug("PB end count: " + tmpPendingSprites.size() + "---");

				if (0 >= countPopup) {
					// popup is hidden
					game.popupShowing = false;
					// Visibility of each registered text input is changed by a task posted to the
					// UI handler, because Android views may only be changed on the UI thread, not
					// on this render thread.
					Iterator data = game.textInputs.getViewIds().entrySet()
							.iterator();
					while (data.hasNext()) {
						Map.Entry row = (Map.Entry) data.next();
						int key = Integer
								.parseInt((row.getKey()).toString());
						int viewId = game.textInputs.getViewId(key);
						int popupFlag = game.textInputs.getPopupFlag(key);
						// The arguments are the view id and its popup flag, in the order
						// HidePopupTask takes them.
						game.uiHandler
								.post(new HidePopupTask(this, viewId, popupFlag));
					}
				} else {
					game.popupShowing = true;
					int popupPage = Integer.parseInt((game.flags.get("R23")==null ? "0" : game.flags.get("R23")));

					String selectedItem=(game.flags.get("R4")==null ? "-1" : game.flags.get("R4"));

					String itemLevel=(game.flags.get("I"+selectedItem)==null ? "-1" : game.flags.get("I"+selectedItem));

					if(popupPage>0){
						game.printPopup(Integer.parseInt(selectedItem), Integer.parseInt(itemLevel));
					}


					Iterator data = game.textInputs.getViewIds().entrySet()
							.iterator();
					while (data.hasNext()) {
						Map.Entry row = (Map.Entry) data.next();
						int key = Integer
								.parseInt((row.getKey()).toString());
						int viewId = game.textInputs.getViewId(key);
						int popupFlag = game.textInputs.getPopupFlag(key);
						game.uiHandler
								.post(new ShowPopupTask(this, viewId, popupFlag));
					}

				}
				
				// Stays null when no sprite was pending; later frames then draw no cached bitmap.
				game.cachedBitmap = bg;
				game.spritesChanged = false;
			} else if (game.cachedBitmap != null) {
				// Without a repaint, the composite from the last repaint stands in for the pending
				// sprites.
				canvas.drawBitmap(game.cachedBitmap, 0, 0, null);
			}
			
			// Text goes above the sprite layer: overlay labels when no popup shows, popup labels
			// otherwise. popupShowing keeps its last value on frames that did not repaint.
			if (!game.popupShowing) {
				canvas = drawOverlayLabels(canvas);

			} else {
				canvas = drawLabels(canvas);
			}
			
			// Static sprites are drawn after the labels, so they sit on top of any text they
			// overlap.
			for (DrawItem entry : tmpStaticSprites) {
				file_name = entry.getFileName();
				spr = entry.getBitmap();
				x = entry.getX();
				y = entry.getY();
				int t = entry.getType();
				// Arrow sprites (types 101-103) are hidden while disabled.
				if (t == game.leftButtonId || t == game.rightButtonId) {
					if (game.leftDisabled) {
						continue;
					}
				} else if (t == game.backButtonId) {
					if (game.backDisabled) {
						continue;
					}
				}
				canvas.drawBitmap(spr, x, y, null);
			}
			
			// Item sprites come last among the sprites and cover everything drawn before them.
			for (DrawItem entry : tmpItemSprites) {
				spr = entry.getBitmap();
				x = entry.getX();
				y = entry.getY();
				canvas.drawBitmap(spr, x, y, null);
			}
		} catch (Exception ex) {
			game.logDebug("ERROR: unable to draw graphic. " + ex.toString());
		}

		HashMap<Integer, Hotspot> tmpItemIcons = new HashMap<Integer, Hotspot>(game.itemIcons);

		ArrayList<String> currentQueue = new ArrayList<String>(
				game.itemRects);

		ArrayList<Integer> tmPendingIconIDs = new ArrayList<Integer>(game.pendingIconIds);

		// dim item icons in the selection lineup
		for (Integer iconId : tmPendingIconIDs) {
			// Icons whose I+ItemID flag is 10 or more get a dark overlay.
			String flgItemID = "I" + iconId;
			// A missing level flag counts as 0, which leaves the icon undimmed.
			int levelItemID = Integer.parseInt((game.flags.get(flgItemID)==null ? "0" : game.flags.get(flgItemID)));

			if (levelItemID >= 10) {
				Hotspot tmpHotspot = null;
				if(tmpItemIcons.containsKey(iconId))
					tmpHotspot = tmpItemIcons.get(iconId);
				if (tmpHotspot != null) {
					// The dimmed area is itemIconWidth by itemIconHeight from the hotspot's
					// top-left corner, filled black at alpha 128, i.e. half transparent.
					int x1 = tmpHotspot.getX();
					int x2 = x1 + game.itemIconWidth;
					int y1 = tmpHotspot.getY();
					int y2 = y1 + game.itemIconHeight;

					Paint rectPaint = new Paint();
					rectPaint.setColor(Color.BLACK);
					rectPaint.setAlpha(128);

					canvas.drawRect(new Rect(x1, y1, x2, y2), rectPaint);
				}
			}
		}

		// ---Item box line.
		// Get current line position
		int lineState = Integer.parseInt(game.flags.get("R3")==null ? "0" : game.flags.get("R3"));
		// Draw the selection box.
		if (lineState > 0) {
			Paint linePaint = new Paint();
			// The stroke width reuses itemStartX.
			linePaint.setStrokeWidth(game.itemStartX);
			linePaint.setColor(Color.RED);

			// first row of 8 items, otherwise second row
			if (lineState <= 8) {
				// Example: itemWidth 60 and lineState 3 give x1 120 and x2 180; slot 1 starts at
				// 0.
				int x1 = (lineState == 1 ? 0 : Math
						.round(game.itemWidth * (lineState - 1)));
				int x2 = Math.round(game.itemWidth * lineState);
				y = 0;
				// Top line.
				canvas
						.drawLine(x1, y, x2, y, linePaint);
				// Bottom line.
				canvas
						.drawLine(x1, game.itemHeight, x2, game.itemHeight,
								linePaint);
				// Left line.
				canvas
						.drawLine((lineState == 1 ? 0 : Math
								.round(game.itemWidth * (lineState - 1))), y,
								(lineState == 1 ? 0 : Math.round(game.itemWidth
										* (lineState - 1))), game.itemHeight,
								linePaint);
				// Right line.
				canvas.drawLine(Math.round(game.itemWidth * lineState), y, Math
						.round(game.itemWidth * lineState), game.itemHeight,
						linePaint);
			} else {
				// 9 to 16 become columns 1 to 8.
				lineState = (lineState - 1) % 8 + 1;
				// Example: lineState 11 becomes column 3, and its box runs from itemHeight down to
				// twice itemHeight.
				int x1 = (lineState == 1 ? 0 : Math
						.round(game.itemWidth * (lineState - 1)));
				int x2 = Math.round(game.itemWidth * lineState);
				y = game.itemHeight;

				// Top line.
				canvas
						.drawLine(x1, y, x2, y, linePaint);
				// Bottom line.
				canvas
						.drawLine(x1, game.itemHeight * 2, x2, game.itemHeight
								* 2, linePaint);
				// Left line.
				canvas
						.drawLine((lineState == 1 ? 0 : Math
								.round(game.itemWidth * (lineState - 1))), y,
								(lineState == 1 ? 0 : Math.round(game.itemWidth
										* (lineState - 1))),
								game.itemHeight * 2, linePaint);

				// Right line.
				canvas
						.drawLine(
								(lineState == 1 ? game.itemWidth : Math
										.round(game.itemWidth * lineState)),
								game.itemHeight, (lineState == 1 ? game.itemWidth
										: Math.round(game.itemWidth
												* lineState)),
								game.itemHeight * 2, linePaint);

			}

		}
		// ---Item box line.
		
		for (String msg : currentQueue) {
			// format: x1,y1,x2,height,alpha,r,g,b
			String[] tmp = game.splitArgs(msg);
			// Unlike the hotspot entries below, the fourth field is a height added to y1. Example:
			// "10,20,110,30,128,255,0,0" fills (10,20)-(110,50) in half-transparent red.
			int x1_p = Integer.parseInt(tmp[0]);
			int y1_p = Integer.parseInt(tmp[1]);
			int x2_p = Integer.parseInt(tmp[2]);
			int height_p = Integer.parseInt(tmp[3]);
			int alpha = Integer.parseInt(tmp[4]);
			int r = Integer.parseInt(tmp[5]);
			int g = Integer.parseInt(tmp[6]);
			int b = Integer.parseInt(tmp[7]);
			Paint rectPaint = new Paint();
			Rect rect = new Rect(x1_p, y1_p, x2_p, height_p + y1_p);
			rectPaint.setARGB(alpha, r, g, b);
			canvas.drawRect(rect, rectPaint);
		}

		// ------Dialog:------
		drawMessage(canvas);

		// ------ACTIVATE AREAS------
		if (game.resetRequested) {
			// Debug outlines, drawn only while resetRequested is set: each area entry whose id is
			// in areaHotspots gets a faint red fill, a 4-pixel red outline and an N-prefixed id
			// label at its top-left corner.
			currentQueue = new ArrayList<String>(game.areaRects);
			for (String outer : currentQueue) {
				// -- Format: x1,x2,y1,y2,id
				String[] tmp = game.splitArgs(outer);

				int x1 = Integer.parseInt(tmp[0]);
				int x2 = Integer.parseInt(tmp[1]);
				int y1 = Integer.parseInt(tmp[2]);
				int y2 = Integer.parseInt(tmp[3]);
				int id = Integer.parseInt(tmp[4]);
				if(game.areaHotspots.get(Integer.toString(id)) != null){
					Paint rectPaint = new Paint();
					rectPaint.setColor(Color.argb(25, 255, 0, 0));
					
					canvas.drawRect(new Rect(x1, y1, x2, y2), rectPaint);
					rectPaint.setColor(Color.argb(255, 255, 0, 0));
					rectPaint.setStrokeWidth(4);
					// Four segments, in order: top, right, bottom and left edges.
					canvas.drawLines(new float[] {x1,y1,x2,y1,x2,y1,x2,y2,x1,y2,x2,y2,x1,y1,x1,y2}, rectPaint);
					rectPaint.setColor(Color.argb(255, 255, 255, 255));
					canvas.drawText("N"+id, x1, y1, rectPaint);
				}
			}
		}

		// ------ACTIVATE HOTSPOT AREAS------
		if (game.resetRequested) {
			currentQueue = new ArrayList<String>(game.hotspotRects);
			for (String outer : currentQueue) {
				// -- Format: x1,x2,y1,y2,id

				String[] tmp = game.splitArgs(outer);

				int x1 = Integer.parseInt(tmp[0]);
				int x2 = Integer.parseInt(tmp[1]);
				int y1 = Integer.parseInt(tmp[2]);
				int y2 = Integer.parseInt(tmp[3]);
				
				int id = Integer.parseInt(tmp[4]);
				
				// Bonus hotspots are outlined the same way in green, but only for ids below
				// itemHotspotMin.
				if(game.bonusHotspots.get(Integer.toString(id)) != null && id < game.itemHotspotMin){
					Paint rectPaint = new Paint();
					rectPaint.setColor(Color.argb(25, 255, 0, 0));
					
					canvas.drawRect(new Rect(x1, y1, x2, y2), rectPaint);
					rectPaint.setColor(Color.argb(255, 0, 255, 0));
					rectPaint.setStrokeWidth(4);
					canvas.drawLines(new float[] {x1,y1,x2,y1,x2,y1,x2,y2,x1,y2,x2,y2,x1,y1,x1,y2}, rectPaint);
					rectPaint.setColor(Color.argb(255, 255, 255, 255));
					canvas.drawText("N"+id, x1, y1, rectPaint);
				}
			}
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		game.logDebug("surfaceChanged");
	}@Override
	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		// A Thread can be started only once, so a renderer that has ended, for example after an
		// earlier surfaceDestroyed, is replaced with a fresh one before start.
		game.logDebug("surfaceCreated");

		// start the render thread now that the surface exists
		if (game.renderer.getState() == Thread.State.TERMINATED) {
			game.renderer = new RenderThread(game, getHolder(), this);
		}
		game.renderer.setRunning(true);
		game.renderer.start();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// tell the thread to shut down and wait for it to finish
		boolean retry = true;
		// Clearing running lets the loop exit after its current pass. join is retried after
		// interruption, so this callback returns only once the thread has ended and will not lock
		// the surface again.
		game.renderer.setRunning(false);
		while (retry) {
			try {
				game.renderer.join();
				retry = false;
			} catch (InterruptedException e) {
				// try again
			}
		}
	}
	
}
