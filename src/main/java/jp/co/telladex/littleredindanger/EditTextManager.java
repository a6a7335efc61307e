package jp.co.telladex.littleredindanger;

import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * Tracks the text, the view id and the popup flag for each key. All three maps are keyed by the
 * key's decimal string.
 */
final class EditTextManager
{
    final LittleRedinDanger owner;
    private HashMap         texts;
    private HashMap         viewIds;
    private HashMap         popupFlags;

    public EditTextManager(LittleRedinDanger owner)
    {
        this.owner = owner;
        this.texts = new HashMap();
        this.viewIds = new HashMap();
        this.popupFlags = new HashMap();
    }

    public final void clear()
    {
        this.texts.clear();
        this.viewIds.clear();
        this.popupFlags.clear();
    }

    public final void remove(int key)
    {
        this.texts.remove(Integer.toString(key));
        this.popupFlags.remove(Integer.toString(key));
        int viewId = getViewId(key);
        // 222 is the id of the container that holds the EditText views.
        FrameLayout swapPanel = (FrameLayout) owner.findViewById(222);

        EditText referenceText = (EditText) owner.findViewById(viewId);
        boolean wasFound = false;

        if (referenceText != null)
        {
            referenceText.setFocusable(false);
            referenceText.setClickable(false);
            swapPanel.removeView(referenceText);
            wasFound = true;
        }

        // When no view was found, the view id stays mapped, so a later add reuses it.
        if (wasFound)
        {
            this.viewIds.remove(Integer.toString(key));
        }
    }

    /**
     * A view id is picked only once: the first id from the key upward with no EditText found. The
     * popup flag (1 for an input set while the item popup is open, else 0) is stored only on
     * the first add; later calls keep it.
     */
    public final void add(int key, String answer, int popupFlag)
    {
        this.texts.put(Integer.toString(key), answer);

        // Determine if we have already assigned a viewId

        if (getViewId(key) == 0)
        {
            // Search for an unused view id, starting at the key
            int id = key;
            boolean lastFound = true;
            while (lastFound)
            {
                EditText et = (EditText) owner.findViewById(id);
                if (et == null)
                {
                    lastFound = false;
                }
                else
                {
                    id++;
                }
            }
            this.viewIds.put(Integer.toString(key),
                    Integer.valueOf(id));
        }

        if (getPopupFlag(key) == -1)
        {
            this.popupFlags.put(Integer.toString(key),
                    Integer.valueOf(popupFlag));
        }
    }

    /**
     * Checks the text before its first '/', with whitespace removed and split on commas, for an
     * exact match. One leading comma is dropped. For example, ",a, b/c" gives [a, b]. An empty
     * text or variable gives false.
     */
    public final boolean contains(int key, String value)
    {
        boolean exists = false;
        String text = this.texts.get(Integer.toString(key)) == null ? ""
                : (String) this.texts.get(Integer.toString(key));

        if (text.compareTo("") != 0 && value.compareTo("") != 0)
        {
            String[] parts = null;

            if (null != text && !text.equals(""))
            {
                if (text.substring(0, 1).equals(","))
                {
                    text = text.substring(1);
                    if (text.length() != 0)
                    {
                        parts = text.split("/")[0].replaceAll("\\s", "").replaceAll("\t", "").split(",");
                    }
                } else {
                    parts = text.split("/")[0].replaceAll("\\s", "").replaceAll("\t", "").split(",");
                }
            }
            
            if (null != parts)
            {
                for (int i = 0; i < parts.length; i++)
                {
                    if (parts[i].compareTo(value) == 0)
                    {
                        exists = true;
                        break;
                    }
                }
            }
        }

        return exists;
    }

    public final int getViewId(int var)
    {
        return this.viewIds.get(Integer.toString(var)) == null ? 0
                : ((Integer) this.viewIds.get(Integer.toString(var)))
                        .intValue();
    }

    public final HashMap getViewIds()
    {
        return this.viewIds;
    }

    /**
     * -1 means no popup flag has been stored.
     */
    public final int getPopupFlag(int key)
    {
        return this.popupFlags.get(Integer.toString(key)) == null ? -1
                : ((Integer) this.popupFlags.get(Integer.toString(key)))
                        .intValue();
    }
}
