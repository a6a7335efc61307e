/*
 * Builds a DynamicInsertRunnable whose text field gets input type 0 and passes every other
 * argument through unchanged.
 */
package jp.co.telladex.littleredindanger;

/**
 * DynamicInsertRunnable with the input type 0 (default).
 */
final class DynamicInsertJapaneseRunnable extends DynamicInsertRunnable {

    DynamicInsertJapaneseRunnable(final LittleRedinDanger a, final int no, final int type, final int x, final int y,
            final int limit, final int red, final int green, final int blue, final boolean resetOnFocus,
            final int width, final int height) {
        // Passing 0 here gives the same call as the short DynamicInsertRunnable constructor.
        super(a, no, type, x, y, limit, red, green, blue, resetOnFocus, width, height, 0);
    }
}
