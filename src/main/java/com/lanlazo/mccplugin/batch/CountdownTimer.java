package com.lanlazo.mccplugin.batch;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 * Call Start to begin, onTick() method will be called on
 * intervals, onFinish called on completion.
 */
public abstract class CountdownTimer {

    // Future the timer stops
    long deadline;

    // Time in the future for next tick
    long nextTick;

    // Total duration of the countdown
    private final long durationMillis;

    // Interval between ticks
    final long intervalMillis = 1000;

    /**
     * Ticks every 1000 ms. tickHandler binds to the Looper of the constructing thread, so the
     * timer must be constructed on a thread that has one.
     */
    public CountdownTimer(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    /**
     * Start the timer
     *
     * @return instance (for chaining)
     */
    public synchronized final CountdownTimer start() {
        // If we have no countdown we must call onFinish before starting timer.
        if (durationMillis <= 0)
            this.onFinish();
        else {
            nextTick = SystemClock.uptimeMillis();
            // Measured on uptimeMillis. Example: start at 10000 with a 3500 duration gives
            // deadline 13500 and a first tick at 11000.
            deadline = nextTick + durationMillis;
            nextTick += intervalMillis;
            tickHandler.sendMessageAtTime(
                    tickHandler.obtainMessage(1), nextTick
            );
        }
        return this;
    }

    // Called on every tick of the timer
    public abstract void onTick();

    // Called once complete
    public abstract void onFinish();

    /**
     * Notifies us with every tick, until it
     * reaches the deadline.
     */
    public Handler tickHandler = new Handler() {

        /**
         * on every tick reschedule the next one. The trickiness
         * is that we have to handle overshooting (when the previous tick
         * takes so long to process that we have now gone past one or more ticks).
         */
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                final long millisLeft = deadline - SystemClock.uptimeMillis();
                if (millisLeft <= 0) { // millisInFuture has been reached
                    // No further message is scheduled, so onFinish runs once.
                    onFinish();
                } else {
                    onTick();

                    long currentTick = SystemClock.uptimeMillis();
                    // Skips ticks missed while onTick ran. Example: nextTick 12000 and now 13200
                    // advance to 14000, which is past deadline 13500, so the final message is sent
                    // at 13500.
                    do {
                        nextTick += intervalMillis;

                        if (currentTick <= nextTick)
                            break;
                    } while (true);

                    // Schedule next message
                    if (nextTick < deadline) {
                        sendMessageAtTime(obtainMessage(1), nextTick);
                    } else {
                        // The last message lands exactly on the deadline, so onFinish fires then
                        // and not at a later whole tick.
                        sendMessageAtTime(obtainMessage(1), deadline);
                    }
                }
            }
        }
    };
}
