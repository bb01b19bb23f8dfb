package braneNex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches a resource such as a video once into the cache folder and hands back its local file.
 */
public final class ResourceLoader {

    public interface LoadListener {
        void onLoaded(String url, String path);

        void onFailed(String url);
    }

    /**
     * Fetches on a FetchThread; the listener is called on that thread.
     */
    public static void load(String url, LoadListener listener) {
        new FetchThread(url, listener).start();
    }

    /**
     * Blocks until the resource is on disk; a file fetched before is reused and a failed download
     * leaves nothing behind.
     */
    static void fetch(String url, LoadListener listener) {
        // The name depends only on url.hashCode(), so the same url always maps to the same cache
        // file.
        File file = new File(System.getProperty("java.io.tmpdir"), "braneNex-" + Integer.toHexString(url.hashCode()));
        if (!file.exists()) {
            // Data goes to a .part file first, so the final file exists only once the download is
            // complete and the exists() check never reuses a half-written download.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                part.delete();
                listener.onFailed(url);
                return;
            }
            // A failed rename is reported as a failure; the listener hears exactly one outcome.
            if (!part.renameTo(file)) {
                listener.onFailed(url);
                return;
            }
        }
        listener.onLoaded(url, file.getPath());
    }
}
