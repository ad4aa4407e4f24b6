package ir.syrelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** The host's part in tests: lets the app's background threads and posted work run. */
final class Host {

    private Host() {
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
