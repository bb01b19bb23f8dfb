package com.lannonor.kandian;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.net.URI;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server stand-in on loopback, with the app's setting pointed at it
 * before the app starts.
 */
public abstract class AppTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(URI.create(System.getProperty("kandian.server", "http://127.0.0.1:0")).getPort());
        System.setProperty("kandian.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Lets the app's request threads answer and the main looper run, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }
}
