package com.lannonor.kandian;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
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
        // With the property unset, port 0 lets the system pick a free port. A port set on the
        // command line fixes it.
        server = StubServer.start(URI.create(System.getProperty("kandian.server", "http://127.0.0.1:0")).getPort());
        // Points the app at the real address. Later test classes read this value and start their
        // server on the same port.
        System.setProperty("kandian.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Lets the app's request threads answer and the main looper run, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of 50 ms, about 5 seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check after the loop, so a timeout fails with a message.
        assertTrue("timed out", condition.call());
    }

    /** A server that sends one download with no length and drops the connection after 100 bytes. */
    protected static String cutShortDownload() throws IOException {
        // Backlog of 1: a single download connection is expected.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (ServerSocket s = socket; Socket c = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                // Reads and discards the request headers, up to the blank line that ends them.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                OutputStream out = c.getOutputStream();
                // The chunk header announces 64 hex, which is 100 bytes. The closing chunk never
                // comes, and the socket closes when the try ends.
                out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n".getBytes());
                out.write(new byte[100]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/cut-short.apk";
    }

    /** What a download cut short at 600 of 1000 bytes leaves beside its apk: the part and its record. */
    protected static void earlierPart(File apk) throws IOException {
        apk.getParentFile().mkdirs();
        Files.write(new File(apk + ".tmp").toPath(), new byte[600]);
        // Two little-endian longs: 1000 as the total, then 600 as the count done, matching the
        // 600-byte .tmp part.
        Files.write(new File(apk + ".cfg").toPath(), ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putLong(1000).putLong(600).array());
    }
}
