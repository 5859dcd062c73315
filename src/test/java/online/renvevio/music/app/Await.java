package online.renvevio.music.app;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.util.function.Supplier;

import org.robolectric.Shadows;

/** Runs the main looper until a value that the network threads bring is there. */
class Await {

    static <T> T until(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        fail("timed out");
        return null;
    }
}
