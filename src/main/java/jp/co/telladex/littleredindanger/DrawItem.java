/*
 * Holds one sprite to paint: its bitmap, top-left position, source file name and two sort keys.
 * Sprites sort by order ascending, and among equal orders by type descending, so a TreeSet of them
 * gives the paint sequence.
 */
package jp.co.telladex.littleredindanger;

import android.graphics.Bitmap;

final class DrawItem implements Comparable {
    final LittleRedinDanger game;

    private Bitmap bitmap;
	private float x;
	private float y;
	private int order;
	private int type;
	private String fileName;
	
	public DrawItem(LittleRedinDanger gameActivity, Bitmap bitmap, float x, float y, int order, int type, String fileName) {
        game = gameActivity;
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.order = order;
		this.type = type;
		this.fileName = fileName;
	}
	
	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}
	
	@Override
	public final int compareTo(Object object) {
		DrawItem data = (DrawItem) object;
		int ret = Integer.compare(order, data.order);
		// equal order: higher type sorts first, never reported as equal
		if (ret == 0){
			// Example: order 5 type 7 against order 5 type 6 gives -1, so type 7 comes first;
			// equal types give 1, so a TreeSet keeps both items.
			ret = Integer.compare(type, data.type) > 0 ? -1 : 1;
		}
		return ret;
	}

	public final int getOrder() {
		return order;
	}

	public final int getType() {
		return type;
	}

	public final String getFileName() {
		return fileName;
	}
}
