/*
 * Runs a Timer that every 200 ms posts a Runnable to the Handler given to start. That Runnable
 * ticks each registered RepeatCounter. For every counter that reaches its period it sends an
 * MSG_ONTICK message to an internal handler, which calls onTick. Finished one-shot counters are
 * then removed. Call start before addEntry or findByKey, because start creates the entry list.
 */
package app.log;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class MessageScheduler {
    public static final int INTERVAL = 200;
    private static final int MSG_ONTICK = 1;
    private final String tag;

    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    private ArrayList<RepeatCounter> entries;
    /**
     * Runnables that have been posted but have not yet run, tracked so stop can remove them from
     * the handler.
     */
    ArrayList<Runnable> pending;
    private Handler messageHandler;

    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * builds the MessageScheduler, so onTick runs on that thread.
     */
    private static class MessageHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ONTICK:
                    ((RepeatCounter) msg.obj).onTick();
                    break;
            }
            super.handleMessage(msg);
            return;
        }
    }

    public MessageScheduler() {
        tag = getClass().getSimpleName();
        pending = new ArrayList<>();
        messageHandler = new MessageHandler();
    }

    public void addEntry(RepeatCounter counter) {
        synchronized (entries) {
            entries.add(counter);
        }
    }

    public void start(Handler aHandler) {
        handler = aHandler;
        // A fresh list is made on each start, so counters added before a restart are dropped.
        entries = new ArrayList<>();
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<RepeatCounter> done;

                        synchronized (pending) {
                            // The Runnable removes itself from pending first, so stop never tries
                            // to cancel a run that has already started.
                            pending.remove(this);
                        }

                        if (entries == null)
                            return;

                        synchronized (entries) {
                            done = new ArrayList<>();
                            for (RepeatCounter entry : entries) {

                                boolean isTimeout = entry.tick();
                                if (isTimeout)
                                    messageHandler.obtainMessage(MSG_ONTICK, entry.getKey(), 0, entry).sendToTarget();

                                if (entry.isFinished())
                                    done.add(entry);
                            }
                            if (!done.isEmpty())
                                entries.removeAll(done);
                        }

                    }
                };

                synchronized (pending) {
                    // stop nulls handler under this same lock, so once stop has cleared pending no
                    // further Runnable can be posted.
                    if (handler == null)
                        return;
                    pending.add(runnable);
                    handler.post(runnable);
                }
            }
        };

        timer.schedule(timerTask, 0, INTERVAL);
    }

    /**
     * Cancels the timer, then clears queued tick runs and undelivered onTick messages, so no
     * counter fires after this returns.
     */
    public void stop() {

        if (timerTask != null) {
            timerTask.cancel();
            timer.purge();
            timer.cancel();
            timerTask = null;
        }

        synchronized (pending) {
            for (Runnable runnable : pending)
                handler.removeCallbacks(runnable, null);

            pending.clear();
            handler = null;
        }

        messageHandler.removeMessages(MSG_ONTICK);
    }

    /**
     * Returns the first counter whose key matches, or null when none does.
     */
    public RepeatCounter findByKey(int key) {
        synchronized (entries) {
            for (RepeatCounter counter : entries)
                if (key == counter.getKey())
                    return counter;
            return null;
        }
    }
}
