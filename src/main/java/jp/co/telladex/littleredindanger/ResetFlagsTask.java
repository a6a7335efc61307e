/*
 * Runnable that sets the activity's timedWait and inputWaiting flags back to false when run.
 */
package jp.co.telladex.littleredindanger;

final class ResetFlagsTask implements Runnable {

    final LittleRedinDanger activity;

    ResetFlagsTask(final LittleRedinDanger a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        this.activity.timedWait = false;
        this.activity.inputWaiting = false;
    }
}
