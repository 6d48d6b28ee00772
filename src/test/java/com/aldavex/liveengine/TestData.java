package com.aldavex.liveengine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Test helpers: each test's own Firebase data, the main looper, and a local HTTP server. */
public final class TestData {

    private TestData() {
    }

    /**
     * Points the database stand-in at a fresh file holding this JSON (single quotes allowed). Also
     * drops AndroidX's static view-model factory, which would keep an earlier test's Application.
     */
    public static void database(String json) {
        System.setProperty(FirebaseDatabase.PROPERTY, write(json));
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void remoteConfig(String json) {
        System.setProperty(FirebaseRemoteConfig.PROPERTY, write(json));
    }

    private static String write(String json) {
        try {
            File file = File.createTempFile("firebase", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            return file.getPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric's default network is mobile data; this puts the device on Wi-Fi. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock, running what becomes due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** A local HTTP server on 127.0.0.1 that records each request and answers with a fixed body. */
    public static final class Server implements AutoCloseable {
        public final List<Map<String, List<String>>> headers = new CopyOnWriteArrayList<>();
        public final List<String> paths = new CopyOnWriteArrayList<>();
        private final HttpServer server;

        public Server(int status, String body) throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                paths.add(exchange.getRequestURI().toString());
                headers.add(exchange.getRequestHeaders());
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        /** Waits (real time, bounded) until n requests have arrived, running the main looper meanwhile. */
        public void await(int n) throws InterruptedException {
            for (int i = 0; i < 200 && paths.size() < n; i++) {
                Thread.sleep(25);
                idle();
            }
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
