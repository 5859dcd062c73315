package online.renvevio.music.app;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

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

    /** Makes every HTTPS request fail, as on a network error, until it is closed. */
    static AutoCloseable networkError() throws Exception {
        SSLSocketFactory trusting = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext untrusting = SSLContext.getInstance("TLS");
        untrusting.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(untrusting.getSocketFactory());
        return () -> HttpsURLConnection.setDefaultSSLSocketFactory(trusting);
    }
}
