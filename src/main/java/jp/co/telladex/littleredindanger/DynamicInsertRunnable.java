/*
 * Captures everything one text field needs when the runnable is built: position, size, length
 * limit, RGB color, reset-on-focus choice and input type. When run, it hands all of these
 * unchanged to the activity's drawEditText. Because every field is final, the values are fixed
 * before the runnable is queued, and later changes by the caller cannot reach the field. Both
 * constructors end in the same assignments.
 */
package jp.co.telladex.littleredindanger;

/**
 * Shows a text input field for a DI row, posted to the UI thread. The subclasses pass the input
 * type of DIA (1, text) and DIN (2, number); DI and DIJ keep the field's default (0).
 */
class DynamicInsertRunnable implements Runnable {

    final LittleRedinDanger activity;
    private final int no;
    private final int type;
    private final int x;
    private final int y;
    private final int limit;
    private final int red;
    private final int green;
    private final int blue;
    private final boolean resetOnFocus;
    private final int width;
    private final int height;
    /**
     * Holds 0, 1 or 2 as the subclasses pass it, and it goes to drawEditText as its last argument.
     */
    private final int inputType;

    DynamicInsertRunnable(final LittleRedinDanger a, final int no, final int type, final int x, final int y,
            final int limit, final int red, final int green, final int blue, final boolean resetOnFocus,
            final int width, final int height) {
        // Delegates with input type 0, so a plain DynamicInsertRunnable and the Japanese subclass
        // make the same drawEditText call.
        this(a, no, type, x, y, limit, red, green, blue, resetOnFocus, width, height, 0);
    }

    DynamicInsertRunnable(final LittleRedinDanger a, final int no, final int type, final int x, final int y,
            final int limit, final int red, final int green, final int blue, final boolean resetOnFocus,
            final int width, final int height, final int inputType) {
        this.activity = a;
        this.no = no;
        this.type = type;
        this.x = x;
        this.y = y;
        this.limit = limit;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.resetOnFocus = resetOnFocus;
        this.width = width;
        this.height = height;
        this.inputType = inputType;
    }

    /**
     * The method is final, so subclasses can change only the input type their constructor passes.
     * Running the same instance twice repeats the identical call.
     */
    @Override
    public final void run() {
        this.activity.drawEditText(no, type, x, y, limit, red, green, blue, resetOnFocus, width, height, inputType);
    }
}
