/*
 * Holds the game's current message text. setText builds it from a script string in which '*'
 * separates lines, and clear resets it to null.
 */
package jp.co.telladex.littleredindanger;

import android.util.Log;

final class TextBuffer
{
    final LittleRedinDanger owner;
    private String          text;
    private int             cursor;

    TextBuffer(LittleRedinDanger owner)
    {
        this.owner = owner;
        this.text = null;
        this.cursor = 0;
    }

    private static void logDebug(String msg)
    {
        Log.d("debug", "debug: " + msg);
    }

    public final void clear()
    {
        this.text = null;
        this.cursor = 0;
    }

    public final void setText(String string)
    {
        // The trim applies to the whole string only, so spaces around each '*' segment are kept.
        String rawString = string.trim();
        String temp = "";

        // Split on '*' into at most three lines
        boolean done = false;
        int previousi = 0;
        // Keeps at most three segments joined by newlines. For example, "a*b*c*d" gives "a\nb\nc"
        // and drops "d", while "a*b" gives "a\nb".
        for (int line = 0; !done && line < 3; line++)
        {
            int i = rawString.indexOf("*", previousi);
            if (i == -1)
            {
                i = rawString.length();
            }

            temp += rawString.substring(previousi, i);
            logDebug("" + rawString);
            logDebug("" + temp);
            previousi = i + 1;
            // A trailing '*' ends the text without an extra newline, so "a*" becomes "a".
            if (previousi >= rawString.length())
            {
                done = true;
            }
            else if (line < 2)
            {
                temp += "\n";
            }
        }
        this.text = temp;
    }

    public final String getText()
    {
        return this.text;
    }
}
