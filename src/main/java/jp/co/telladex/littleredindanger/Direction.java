/*
 * Page-turn direction passed to HowToPlay.onDirection by the Next and Previous listeners.
 */
package jp.co.telladex.littleredindanger;

enum Direction {
    NEXT,
    PREVIOUS
}
