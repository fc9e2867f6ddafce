/*
 * Calls a callback about every 800 ms while running. start runs the first tick at once on the
 * calling thread, each tick posts the next message 0, and stop clears the flag and any pending
 * message.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public class TickHandler extends Handler {
    private boolean running = false;
    private Tick callback;

    public TickHandler(Tick tick) {
        this.callback = tick;
    }

    public void start() {
        try {
            running = true;
            handleMessage(new Message());
        } catch (Throwable ex) {
        }
    }

    public void stop() {
        try {
            running = false;
            removeMessages(0);
        } catch (Throwable ex) {
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Dropping queued ticks first keeps a single chain alive even if start is called
            // twice.
            removeMessages(0);
            if (running) {
                sendMessageDelayed(obtainMessage(0), 800);
                callback.onTick();
            }
        } catch (Throwable ex) {
        }
    }

    public interface Tick {
        void onTick();
    }
}
