/*
 * Paces a loop at 30 frames per second. Each tick measures the time since the previous tick,
 * sleeps off any lead, and reports whether the frame should run.
 */
package jp.co.telladex.littleredindanger;

final class FrameLimiter
{
    private double frameDuration;
    private int    fps   = 30;
    private long   lastTime;
    private double accumulated;

    public FrameLimiter()
    {
        reset();
    }

    private void reset()
    {
        this.frameDuration = (1.0D / fps);
        this.lastTime = System.currentTimeMillis();
        this.accumulated = 0.0D;
    }

    public final boolean tick()
    {
        long thisTime = System.currentTimeMillis();
        long elapsedTime = thisTime - lastTime;
        lastTime = thisTime;
        // Adds the elapsed seconds and subtracts one frame's budget of about 33 ms. For example,
        // 20 ms elapsed leaves about -0.0133, so the method sleeps about 13 ms.
        accumulated += (double) elapsedTime / 1000.0D;
        accumulated -= frameDuration;

        boolean tick = true; // false when slightly behind schedule
        if (accumulated > 0.0D)
        {
            // When more than a whole frame behind, reset drops the debt and the frame still runs.
            // When less than a frame behind, tick returns false to skip it.
            if (accumulated > frameDuration)
            {
                reset();
            }
            else
            {
                tick = false;
            }
        }
        else
        {
            try
            {
                Thread.sleep((long) (-accumulated * 1000.0D));
            }
            catch (InterruptedException ignore)
            {

            }
        }

        return tick;
    }
}
