package jp.co.telladex.littleredindanger;

import android.graphics.Bitmap;

/**
 * Item icon of the item bar, kept in itemIcons. loadItemIcon makes the drawn sprite from it with
 * its order and type.
 */
final class Hotspot {
    final LittleRedinDanger game;

    private Bitmap bitmap;
	private int x;
	private int y;
	private String fileName;

	public Hotspot(LittleRedinDanger gameActivity, Bitmap bitmap, int x, int y, String fileName) {
        game = gameActivity;
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.fileName = fileName;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	/**
	 * Always 1 for every icon. loadItemIcon reads order and type from here, not from the file
	 * name.
	 */
	public final int getOrder() {
		return 1;
	}

	/**
	 * Also always 1.
	 */
	public final int getType() {
		return 1;
	}

	public final String getFileName() {
		return fileName;
	}
}
