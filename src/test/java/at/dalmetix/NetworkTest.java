/*
 * Sends HTTP requests from the main page through the CFNetwork_ bridge to a LoopbackServer and
 * checks both sides: what the server recorded and what the page's callback received. Each request
 * is given as JSON with url and method, plus optional headers and body, or binaryFile for an
 * upload. Answers arrive asynchronously, so each test waits until the last script mentions
 * resultForCallback with its own id before reading the result.
 */
package at.dalmetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class NetworkTest extends AppTestBase {

    @Test
    public void httpRequestSendsTheBodyAndAnswersWithCodeAndBody() throws Exception {
        try (LoopbackServer server = new LoopbackServer().serve("/orders", "accepted".getBytes(StandardCharsets.UTF_8))) {
            Fragment main = htmlPage(openPage("main"));
            JSONObject request = new JSONObject().put("url", server.url("/orders")).put("method", "POST")
                    .put("headers", new JSONObject().put("Content-Type", "application/json")).put("body", "{\"id\":1}");
            js(main, "CFNetwork_", "sendHttpRequest", request.toString(), 4);
            await(() -> lastScript(main).contains("resultForCallback(4"));

            // The result object carries the HTTP status as resultCode and the response text as
            // resultBody.
            JSONObject result = callbackResult(lastScript(main), 4).getJSONObject(0);
            assertEquals(200, result.getInt("resultCode"));
            assertEquals("accepted", result.getString("resultBody"));
            // The server keeps requests in arrival order, and this test sends only one, so it is
            // at index 0.
            assertEquals("POST", server.requests.get(0).method);
            assertEquals("application/json", server.requests.get(0).contentType);
            assertEquals("{\"id\":1}", new String(server.requests.get(0).body, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void deleteWithoutABodyIsSent() throws Exception {
        try (LoopbackServer server = new LoopbackServer().serve("/orders/1", "deleted".getBytes(StandardCharsets.UTF_8))) {
            Fragment main = htmlPage(openPage("main"));
            // This DELETE has no body key, yet its Content-Type header must still reach the
            // server.
            JSONObject request = new JSONObject().put("url", server.url("/orders/1")).put("method", "DELETE")
                    .put("headers", new JSONObject().put("Content-Type", "application/json"));
            js(main, "CFNetwork_", "sendHttpRequest", request.toString(), 6);
            await(() -> lastScript(main).contains("resultForCallback(6"));

            JSONObject result = callbackResult(lastScript(main), 6).getJSONObject(0);
            assertEquals(200, result.getInt("resultCode"));
            assertEquals("deleted", result.getString("resultBody"));
            assertEquals("DELETE", server.requests.get(0).method);
            assertEquals("application/json", server.requests.get(0).contentType);
        }
    }

    @Test
    public void binaryRequestUploadsTheFileWithItsImageType() throws Exception {
        File picture = new File(context.getFilesDir(), "photo.png");
        // The file is written to the app's files directory and passed as a file URI. The request
        // names no content type, yet the server must receive image/png.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        try (LoopbackServer server = new LoopbackServer().serve("/upload", new byte[0])) {
            Fragment main = htmlPage(openPage("main"));
            JSONObject request = new JSONObject().put("url", server.url("/upload")).put("method", "PUT")
                    .put("binaryFile", Uri.fromFile(picture).toString());
            js(main, "CFNetwork_", "sendHttpRequestBinary", request.toString(), 5);
            await(() -> lastScript(main).contains("resultForCallback(5"));

            assertEquals(200, callbackResult(lastScript(main), 5).getJSONObject(0).getInt("resultCode"));
            assertEquals("PUT", server.requests.get(0).method);
            assertEquals("image/png", server.requests.get(0).contentType);
            // The uploaded body must match the file byte for byte.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), server.requests.get(0).body);
        }
    }

    @Test
    public void answerWithoutABodyCarriesItsCode() throws Exception {
        // Every request to /orders answers 204 with no body.
        try (LoopbackServer server = new LoopbackServer().serve("/orders", new byte[0]).answer("/orders", 204)) {
            Fragment main = htmlPage(openPage("main"));
            String[] methods = {"POST", "GET"};
            // The loop index doubles as the callback id, so ids 0 and 1 keep the two answers
            // apart; both POST and GET are sent with a body.
            for (int callbackId = 0; callbackId < methods.length; callbackId++) {
                JSONObject request = new JSONObject().put("url", server.url("/orders")).put("method", methods[callbackId]).put("body", "{}");
                js(main, "CFNetwork_", "sendHttpRequest", request.toString(), callbackId);
                String answered = "resultForCallback(" + callbackId;
                // answered is a separate, effectively final local so that the lambda can capture
                // it.
                await(() -> lastScript(main).contains(answered));

                JSONObject result = callbackResult(lastScript(main), callbackId).getJSONObject(0);
                assertEquals(204, result.getInt("resultCode"));
                // An answer without a body reaches the page as an empty string rather than a
                // missing key.
                assertEquals("", result.getString("resultBody"));
            }
        }
    }
}
