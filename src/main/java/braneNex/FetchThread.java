/*
 * Runs ResourceLoader.fetch for one URL on its own thread; call start(), not run(), to keep the
 * fetch off the caller's thread.
 */
package braneNex;

final class FetchThread extends Thread {
    final String url;
    final ResourceLoader.LoadListener listener;

    FetchThread(String url, ResourceLoader.LoadListener listener){
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        ResourceLoader.fetch(url,listener);
    }
}
