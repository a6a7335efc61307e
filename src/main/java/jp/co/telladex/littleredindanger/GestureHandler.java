/*
 * Turns touch input into game actions: onTouch feeds events to a GestureDetector, which calls back
 * into this class. A double tap in the top bar area while input is awaited hit-tests the bonus
 * hotspots in numeric key order. For an item hotspot whose item flag is 1 to 9, it sets R23, R3
 * and R4 and runs the popup group label. Lower double taps are replayed as single taps, which go
 * to handleTouch. Flings left, right or down jump to a stored scene unless hotspots are disabled,
 * flag R39 is 1 or a timed wait is running.
 */
package jp.co.telladex.littleredindanger;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

final class GestureHandler extends
        GestureDetector.SimpleOnGestureListener implements
        View.OnTouchListener
{
    final LittleRedinDanger game;
    GestureDetector         detector;
    Context                 context;

    public GestureHandler(LittleRedinDanger game, Context context,
            GestureDetector detector)
    {
        // A detector bound to this listener is built when none is passed, so this constructor
        // never stores a null detector.
        if (null == detector)
        {
            detector = new GestureDetector(context, this);
        }

        this.game = game;
        this.context = context;
        this.detector = detector;
    }

    /**
     * Sets only the game; detector and context stay null here.
     */
    public GestureHandler(LittleRedinDanger game)
    {
        this.game = game;
    }

    public final GestureDetector getDetector()
    {
        return this.detector;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent event)
    {
        int action = event.getAction();

        // Only the down action of the second tap is handled; other events of the double-tap
        // gesture are reported as consumed.
        if (action != MotionEvent.ACTION_DOWN)
        {
            return true;
        }
        else
        {
            // Double tap on a hotspot area
            boolean hit = false;

            // Outside input waiting, or during a timed wait, returns false so the event is left
            // unconsumed.
            if (game.inputWaiting && ! game.timedWait)
            {
                String jump = "0";
                float gx = event.getX();
                // The status bar height is taken off the raw y before it is compared with the bar
                // height and the hotspot rectangles.
                float gy = event.getY() - game.statusBarHeight;

                // taps below the upper area are handled as a single tap
                int highestY = Math.round(game.barHeight * game.ratioY);
                game.logDebug("onDoubleTapEvent touch position: " + gx
                        + ", " + gy);

                // With barHeight 40 and ratioY 1.5, highestY is 60, so a tap at adjusted y 80 is
                // replayed as a single tap and no hotspot is tested.
                if (gy > highestY)
                {
                    // execute single tap event
                    game.logDebug("onDoubleTapEvent, force to single tap event");
                    // The event is copied with its action set to up and passed to onSingleTapUp;
                    // the original event is left unchanged.
                    MotionEvent up = MotionEvent.obtain(event);
                    up.setAction(MotionEvent.ACTION_UP);
                    onSingleTapUp(up);
                    return true;
                }
                else
                {
                    // Captured before the loop and passed to handleHotspotLabel if an area is hit.
                    int scriptAnalysisRow = game.scriptRow - 1;

                    // Keys are decimal strings; they are parsed and sorted as integers so areas
                    // are tested in numeric order ("9" before "10"), and the first qualifying item
                    // area wins.
                    HashMap areas = new HashMap();
                    ArrayList list = new ArrayList();
                    areas.putAll(game.bonusHotspots);
                    for (Object key : game.bonusHotspots
                            .keySet())
                    {
                        list.add(Integer.valueOf(Integer
                                .parseInt((String) key)));
                    }
                    Collections.sort(list);

                    int aNumber = 0;

                    // loop over the areas in key order to find the one hit
                    for (Object key : list)
                    {
                        String areaKey = ((Integer) key).toString();

                        // Index 0 is left, 1 width, 2 top and 3 height. Index 5 is only parsed, so
                        // a non-numeric entry there throws NumberFormatException.
                        String values[] = (String[]) areas
                                .get(areaKey);
                        float left = Float.parseFloat(values[0]);
                        float top = Float.parseFloat(values[2]);
                        float width = Float.parseFloat(values[1]);
                        float height = Float.parseFloat(values[3]);
                        // Every area uses the same popup group label as its jump target.
                        jump = game.popupGroupLabel;
                        Integer.parseInt(values[5]);

                        // Points on an edge count as inside; only points strictly outside the
                        // rectangle are skipped.
                        if (gx < left
                                || gx > left + width
                                || gy < top
                                || gy > top + height)
                        {
                            continue;
                        }

                        game.logDebug("onDoubleTapEvent " + "AREA HIT: A"
                                + areaKey + ", "
                                + "scriptAnalysisRow: " + game.scriptRow
                                + ", " + "jump: " + jump);
                        hit = true;
                        aNumber = Integer.parseInt(areaKey);
                        // The item index is the area number relative to itemHotspotMin. With
                        // itemHotspotMin 20, area 23 reads flag I3, and a missing flag counts as
                        // 0.
                        int id = aNumber - game.itemHotspotMin;

                        // Determine if the item flag of the area is set
                        int iflag = Integer
                                .parseInt(game.flags.get("I" + id) == null
                                        ? "0"
                                        : game.flags.get("I" + id));

                        // An area outside the item range, or whose item flag is 0 or 10 and above,
                        // clears hit, and the loop goes on to later areas.
                        if (aNumber >= game.itemHotspotMin && aNumber <= game.itemHotspotMax
                                && iflag > 0 && iflag < 10)
                        {
                            break;
                        }
                        else
                        {
                            hit = false;
                        }
                    }

                    {
                        if (hit)
                        {
                            game.logDebug("onDoubleTapEvent found, click on A"
                                    + aNumber);

                            // R3 gets the one-based item number and R4 the zero-based one. Area 23
                            // with itemHotspotMin 20 sets R3 to 4 and R4 to 3.
                            game.setFlag("R23", "0", 0);
                            game.setFlag("R3",
                                    Integer.toString(aNumber - game.itemHotspotMin + 1), 0);
                            game.setFlag("R4",
                                    Integer.toString(aNumber - game.itemHotspotMin), 0);

                            game.handleHotspotLabel(jump, scriptAnalysisRow, true);
                        }
                        else
                        {
                            game.logDebug("onDoubleTapEvent not found");
                        }
                    }
                }
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1,
            MotionEvent e2,
            float velocityX,
            float velocityY)
    {

        // Any exception, such as a non-numeric R39 flag, is caught below and the fling is ignored.
        try
        {
        // A missing R39 counts as 0; fling navigation is off only when it equals 1.
        int fl = Integer.parseInt(game.flags.get("R39") == null ? "0" : game.flags.get("R39"));
        
        if ( !game.hotspotsDisabled & fl != 1  && !game.timedWait )
        {
            // A fling needs more than 120 pixels of travel and more than 200 pixels per second.
            // Horizontal cases are tested first, so a fling that qualifies both ways is treated as
            // sideways.
            if (e1.getX() - e2.getX() > 120
                    && Math.abs(velocityX) > 200)
            {
                game.logDebug("FLING R > L");

                // A finger moving right to left opens rightScene.
                if (!game.leftDisabled && game.rightScene != null)
                {
                    // Inputs are hidden before the jump, and input waiting is cleared after it.
                    game.hideInputs();
                    game.executeJump(game.rightScene);
                    game.inputWaiting = false;
                }
            }
            else if (e2.getX() - e1.getX() > 120
                    && Math.abs(velocityX) > 200)
            {
                game.logDebug("FLING L > R");

                if (!game.leftDisabled && game.leftScene != null)
                {
                    game.hideInputs();
                    game.executeJump(game.leftScene);
                    game.inputWaiting = false;
                }
            }
            else if (e2.getY() - e1.getY() > 120
                    && Math.abs(velocityY) > 200)
            {
                game.logDebug("FLING T > B");

                // A downward fling goes to backScene whenever back is not disabled.
                if (!game.backDisabled)
                {
                    game.hideInputs();
                    game.executeJump(game.backScene);
                    game.inputWaiting = false;
                }
            }
        }
    } catch( java.lang.Exception ex) { 
       // Do nothing but prevent crashes  
    }
        // Always returns false, so a fling is never reported as consumed.
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event)
    {
        game.logDebug("-----onSingleTapUp-----");
        return game.handleTouch(event);
    }

    @Override
    public final boolean onTouch(View view,
            MotionEvent motionEvent)
    {
        // Returns the detector's verdict, so an event counts as handled only when a gesture
        // callback consumes it.
        return detector.onTouchEvent(motionEvent);
    }
}
