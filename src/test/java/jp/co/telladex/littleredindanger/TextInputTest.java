/*
 * Checks the text field that scene 61 opens: its type, colour, size and focus. It checks that only
 * a listed answer sets F2 to 2 and removes the field, and that leaving by a button removes it too.
 * It also checks that fields follow the side of the popup they were defined on, and how
 * EditTextManager reads an answer list. Fields are looked up by view id, where the river field is
 * 1, so a removed field comes back as null.
 */
package jp.co.telladex.littleredindanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J6: text input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextInputTest {
    /**
     * Taps the left button at 20,225, asserts that scene 61 was reached, and returns the same host
     * so that calls can chain.
     */
    private static Host atTheRiver(Host host) {
        host.tap(20, 225);
        host.untilWaiting();
        assertEquals(61, host.scene());
        return host;
    }

    @Test
    public void onlyTheRightAnswerClosesTheFieldAndGoesOn() {
        Host host = atTheRiver(Host.start().newGame());
        EditText field = (EditText) host.game.findViewById(1);
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());
        assertEquals(0xffffffff, field.getCurrentTextColor());
        assertEquals(15f, field.getTextSize(), 0f);
        assertTrue(field.isFocused());

        host.type("pear");
        // After the tap at 260,310 the wrong answer "pear" stays in the field and F2 is not 2.
        host.tap(260, 310);
        host.untilWaiting();
        assertEquals("pear", field.getText().toString());
        assertNotEquals("2", host.game.flags.get("F2"));

        // the field is cleared each time it gains the focus
        field.clearFocus();
        field.requestFocus();
        assertEquals("", field.getText().toString());
        host.type("apple");
        host.tap(260, 310);
        host.untilWaiting();
        // The right answer removes field 1, sets F2 to 2 and puts the ferryman's reply in the
        // buffer.
        assertNull(host.game.findViewById(1));
        assertEquals("2", host.game.flags.get("F2"));
        assertEquals("Right! He takes a cake\nand rows you across.", host.game.inputBuffer.getText());
    }

    @Test
    public void leavingWithAButtonClosesTheField() {
        Host host = atTheRiver(Host.start().newGame());
        // The right button at 300,225 goes back to scene 60, and the manager must be left holding
        // no view ids.
        host.tap(300, 225);
        host.untilWaiting();
        assertEquals(60, host.scene());
        assertNull(host.game.findViewById(1));
        assertTrue(host.game.textInputs.getViewIds().isEmpty());
    }

    @Test
    public void fieldsShowOnlyWithTheirSideOfThePopup() {
        Host host = Host.start().newGame().takeBasket();
        atTheRiver(host);
        // a field that PWD defined while the popup was open (mark 1)
        host.game.textInputs.add(2, "note", 1);
        EditText popupField = new EditText(host.game);
        // The field is given the view id that the manager maps to slot 2, so it can be found and
        // shown or hidden with the popup.
        popupField.setId(host.game.textInputs.getViewId(2));
        ((ViewGroup) host.game.findViewById(222)).addView(popupField, 10, 10);

        // The double tap at 60,25 opens the popup, which hides the river field and shows the
        // mark-1 field. The tap at 160,420 closes it and swaps them back.
        host.doubleTap(60, 25);
        host.untilWaiting();
        assertEquals(View.GONE, host.game.findViewById(1).getVisibility());
        assertEquals(View.VISIBLE, popupField.getVisibility());
        host.tap(160, 420);
        host.untilWaiting();
        assertEquals(View.VISIBLE, host.game.findViewById(1).getVisibility());
        assertEquals(View.GONE, popupField.getVisibility());
    }

    @Test
    public void answersAreTheCommaListBeforeTheSlash() {
        EditTextManager answers = new EditTextManager(Host.start().game);
        // The text after the slash is not an answer, and the empty item before the first comma
        // does not accept an empty answer. "redapple" matching "red apple" shows that spaces are
        // ignored when answers are compared.
        answers.add(1, ",apple, red apple/a fruit", 0);
        assertTrue(answers.contains(1, "apple"));
        assertTrue(answers.contains(1, "redapple"));
        assertFalse(answers.contains(1, "a fruit"));
        assertFalse(answers.contains(1, ""));
    }
}
