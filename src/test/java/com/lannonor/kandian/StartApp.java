/*
 * Starts the app in Robolectric against a stub server, for a person to look at rather than to
 * assert on. The static server starts once, and its base URL goes into the kandian.server property
 * before the test method builds the app. start() picks the activity and opens it through open(),
 * which lets real time pass and the main looper run so network answers arrive. It then lays the
 * window out at 720×1280, draws it to a PNG and walks the view tree to print its texts.
 */
package com.lannonor.kandian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test; surefire's patterns leave it out): mvn test -Dtest=StartApp [-Dstart.activity=Name].
 * Runs the server stand-in on loopback, points the app's setting at it, starts the app from its manifest,
 * opens the launcher activity (or the one named), waits for its requests, saves target/start.png and prints
 * the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port comes from any kandian.server value already set, and the default URL's port 0
        // asks for a free one. The property is then replaced with the server's actual base URL.
        server = StubServer.start(URI.create(System.getProperty("kandian.server", "http://127.0.0.1:0")).getPort());
        System.setProperty("kandian.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        boolean article = name.equals("ArticleDetailActivity"); // reached as a person does: a tap on the feed
        // An empty name, or ArticleDetailActivity, opens the launcher activity. Any other name is
        // taken as a class in the activity package, e.g. "HomeActivity" becomes
        // com.lannonor.kandian.activity.HomeActivity.
        Intent intent = name.isEmpty() || article ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, "com.lannonor.kandian.activity." + name);
        Activity activity = open(intent);
        if (article) {
            RecyclerView feed = activity.findViewById(R.id.rv_articles);
            // Taps the feed's rows in order until one starts an activity whose class name ends
            // with the requested name. getNextStartedActivity takes each started intent off the
            // queue, so every tap is judged by its own intent, and a finishing activity stops the
            // search. If no row matches, the launcher activity is the one drawn.
            for (int i = 0; i < feed.getChildCount() && !activity.isFinishing(); i++) {
                feed.getChildAt(i).performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent().getClassName().endsWith(name)) {
                    activity = open(next);
                    break;
                }
            }
        }
        Class<?> type = activity.getClass();
        View root = activity.getWindow().getDecorView();
        // Exact measure specs plus an explicit layout fix the window at 720×1280, the same size as
        // the bitmap, so the PNG holds the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + type.getSimpleName() + " against " + server.baseUrl() + "; screenshot target/start.png");
        printTexts(root);
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Thirty rounds of 100 ms sleep give about three seconds of real time for request threads
        // to answer, and the main looper idles after each round so their callbacks run. At the
        // eleventh round, about 1.1 s in, the WebViews present at that moment are told once that
        // their pages finished.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 10) {
                finishPages(activity.getWindow().getDecorView());
            }
        }
        return activity;
    }

    /** Robolectric's WebView loads nothing: tell the app's clients that each page finished, as a real one would. */
    private static void finishPages(View view) {
        if (view instanceof WebView && shadowOf((WebView) view).getWebViewClient() != null) {
            WebView web = (WebView) view;
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            if (shadowOf(web).getWebChromeClient() != null) {
                shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printTexts(View view) {
        // Prints only texts that are shown and non-empty, depth-first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
