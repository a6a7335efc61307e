package jp.co.telladex.littleredindanger;

/**
 * Text drawn on the game screen: a message, or the value of a flag or register. The color is a
 * packed 0xRRGGBB value, as the script writes it in decimal. Size and alignment are not kept: the
 * view draws every text at the side padding size.
 */
final class FlagMessage {
    final LittleRedinDanger game;

	private int flagId;
	private int x;
	private int y;
	private int color;
	private String text;

	/**
	 * size and align are taken but dropped. Only the flag id, position, color and text are kept.
	 */
	public FlagMessage(LittleRedinDanger gameActivity, int flagId, int x, int y, int color, int size, int align, String text) {
        game = gameActivity;
		this.flagId = flagId;
		this.x = x;
		this.y = y;
		this.color = color;
		this.text = text;
	}

	public final int getFlagId() {
		return flagId;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final String getText() {
		return text;
	}

	/**
	 * Example: color 16776960 (0xFFFF00) gives red 255, green 255 and blue 0. The mask keeps each
	 * part in 0 to 255.
	 */
	public final int getRed() {
		return (color >> 16) & 0xff;
	}

	public final int getGreen() {
		return (color >> 8) & 0xff;
	}

	public final int getBlue() {
		return color & 0xff;
	}
}
