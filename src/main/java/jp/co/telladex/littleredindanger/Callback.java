/*
 * Single-method callback that SlideOutCallback implements to receive onComplete.
 */
package jp.co.telladex.littleredindanger;

public interface Callback {
    public void onComplete();
}
