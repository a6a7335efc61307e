/*
 * Drives the game. Each pass locks the surface canvas, updates buttons, draws the frame through
 * GameView.onDraw and advances the startup mode. It then runs script rows until the script waits
 * for input or breaks, and posts the canvas. Clearing running through setRunning ends the loop,
 * and FrameLimiter.tick decides whether the next pass draws. Script state lives on the activity
 * and is changed here while the surface holder's lock is held.
 */
package jp.co.telladex.littleredindanger;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Arrays;

final class RenderThread extends Thread {
	final LittleRedinDanger game;

	/**
	 * volatile, so a stop set from the UI thread's surface callback is seen by this loop.
	 */
	private volatile boolean running = false;
	private GameView view;

	/**
	 * Stores the holder on the activity, which every later lockCanvas call uses.
	 */
	public RenderThread(LittleRedinDanger activity, SurfaceHolder surfaceHolder, GameView panel) {
		super();
		game = activity;
		game.surfaceHolder = surfaceHolder;
		view = panel;
	}
	
	public final void setRunning(boolean run) {
		running = run;
	}

	@Override
	public final void run() {
		Canvas c;
		boolean canDraw = true;
		FrameLimiter fl;
		
		fl = new FrameLimiter();
		while (running) {
			// Reset on each pass, so a set scriptDirty stops the inner script loop only for the
			// pass in which it was set.
			game.scriptDirty = false;
			
			if (canDraw) {
				c = null;
				try {
					c = game.surfaceHolder.lockCanvas(null);
					synchronized (game.surfaceHolder) {
						// ----------MASTER SCRIPT ------------
						game.updateButtons();
						view.onDraw(c);
						
						// Mode 1 loads the script, keeps a sorted copy of the label rows and sets
						// scriptRow to -1, so the first pre-increment reads row 0.
						switch (game.gameMode) {
						case 1:
				            game.logDebug("MODE_APP_START");
				            game.loadScript();
				            game.sceneStartRows = game.labelRows.clone();
				            Arrays.sort(game.sceneStartRows);
				            game.scriptRow = -1;
							game.gameMode++;
							break;

						case 2:
				            game.logDebug("MODE_GAME_START");

							game.jumpPending = true;
							game.scriptRow = game.labelRows[0];
							
							game.logDebug("SCENE = " + game.scriptRow);
							game.gameMode++;
						// Mode 2 has no break and falls through into this case in the same pass,
						// so the jump to the first label row is searched at once.
						case 3:
							if (game.jumpPending) {
								game.logDebug("#####seenChange looo");
								game.jumpPending = false;
								game.searchSceneRows(game.scriptRow);
							}
							break;
						}
						
						// ---- MAIN SCRIPT SEGMENT ----

						// Run script rows until input is awaited or the loop is broken.
						if (!game.inputWaiting) {
							game.soundFlag = true;
							
							game.logDebug("keyWait: " + game.inputWaiting + " drawImageFlag: " + game.loopBreak + " exitloop: " + game.scriptDirty);
							// The pre-increment runs each following row in turn, e.g. scriptRow -1
							// runs row 0 first; scriptRowRanges gives each row's start and end for
							// readScriptText.
							while (!game.inputWaiting && !game.loopBreak && !game.scriptDirty) {
								game.scriptRow++;

								game.analyzeScript(
										game.readScriptText(game.scriptRowRanges[game.scriptRow][0],
												game.scriptRowRanges[game.scriptRow][1]));
							}

							 // A break draws the main view and moves to the next global layer; the
							 // script resumes on a later pass.
							 if (game.loopBreak) {
								 game.loopBreak = false;
								 game.drawMainView();
								 game.globalLayer++;
							 }
							
						}
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						game.surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}

			// tick runs on every pass, drawn or not, so its result gates the next pass.
			canDraw = fl.tick();
		}
	}
}
