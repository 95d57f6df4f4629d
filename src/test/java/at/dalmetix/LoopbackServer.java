/*
 * Runs a test server on the loopback address that answers from canned bodies and status codes per
 * path and records every request. Tests chain serve and answer to set up paths, build addresses
 * with url, and read the requests list afterwards. A single handler on "/" serves every path: it
 * records the request, waits on hold, then writes the answer. The TLS constructor only changes the
 * server type and the scheme that url reports.
 */
package at.dalmetix;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * An HTTP server on this machine's loopback for the tests: serves given bodies by path, records each request.
 * Given a TLS context, it answers HTTPS.
 */
class LoopbackServer implements AutoCloseable {

    /**
     * Immutable record of one request; contentType is null when the request had no Content-Type
     * header.
     */
    static class Request {
        final String method;
        final String path;
        final String contentType;
        final byte[] body;

        Request(String method, String path, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /**
     * Copy-on-write because the server's handler thread appends while the test thread reads.
     */
    final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Each answer waits until this is counted down, or 10 s; heldTooLong tells that one waited the 10 s. */
    volatile CountDownLatch hold = new CountDownLatch(0);
    /**
     * Once heldTooLong is set, it is never cleared by this class.
     */
    volatile boolean heldTooLong;
    private final Map<String, byte[]> mBodies = new HashMap<>();
    private final Map<String, Integer> mCodes = new HashMap<>();
    private final HttpServer mServer;

    LoopbackServer() throws IOException {
        this(null);
    }

    LoopbackServer(SSLContext tls) throws IOException {
        // Port 0 lets the system pick a free port, and url reads back the port actually bound.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (tls == null) {
            mServer = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            mServer = https;
        }
        mServer.createContext("/", exchange -> {
            // The request is recorded before waiting on hold, so a test can see it while its
            // answer is still held back.
            byte[] received = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            requests.add(new Request(exchange.getRequestMethod(), path,
                    exchange.getRequestHeaders().getFirst("Content-Type"), received));
            try {
                // The |= keeps heldTooLong true once any answer has timed out, even if later
                // answers are released in time.
                heldTooLong |= !hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = mBodies.get(path);
            // A code set by answer wins; otherwise an unserved path gets 404 and a served one 200.
            // A length of -1 tells HttpExchange that no body follows. For example,
            // serve("/orders", new byte[0]).answer("/orders", 204) answers 204 and writes nothing.
            exchange.sendResponseHeaders(mCodes.getOrDefault(path, body == null ? 404 : 200),
                    body == null || body.length == 0 ? -1 : body.length);
            if (body != null && body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // The exchange is closed in every case, including when no body was written.
            exchange.close();
        });
        mServer.start();
    }

    LoopbackServer serve(String path, byte[] body) {
        mBodies.put(path, body);
        return this;
    }

    /** Answers the path with the code instead of 200 or 404. */
    LoopbackServer answer(String path, int code) {
        mCodes.put(path, code);
        return this;
    }

    String url(String path) {
        return (mServer instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        mServer.stop(0);
    }
}
