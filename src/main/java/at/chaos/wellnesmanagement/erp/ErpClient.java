/*
 * Talks to the accounting programme over HTTP. ping checks reachability with a GET, and send posts
 * one batch of invoice objects wrapped as {"invoices": [...]}. Both go through request, which adds
 * the bearer key, writes any body and turns every outcome into a Response, so callers never see
 * network exceptions. For a POST answered with 200, parse reads one status and one error per
 * invoice, and send then checks that the count matches the batch before passing the answer on. Any
 * unusable answer ends up as STATUS_NO_ANSWER with null arrays.
 */
package at.chaos.wellnesmanagement.erp;

import at.chaos.wellnesmanagement.utility.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client for the ERP sync API of the accounting programme. Every request carries the API key
 * as bearer token.
 */
public final class ErpClient {
    public static final String TAG = "ErpClient";

    /** So many invoices may be sent in one request. */
    public static final int BATCH_SIZE = 500;

    /** So long an unsent reply may keep the request open. */
    private static final int READ_TIMEOUT = 60000;

    /** The programme did not answer at all. */
    public static final int STATUS_NO_ANSWER = -1;

    /** The answer of the ERP to one upload. */
    public static final class Response {
        /** Status code or STATUS_NO_ANSWER, if the programme was not reachable. */
        public final int status;
        /** One entry per submitted invoice: "created", "duplicate" or another status. */
        public final String[] results;
        /** One error message per rejected invoice, otherwise null. */
        public final String[] errors;

        Response(int status, String[] results, String[] errors) {
            this.status = status;
            this.results = results;
            this.errors = errors;
        }

        /** Whether the programme answered with status 200 and results. */
        public boolean isOk() {
            // A ping answer has empty arrays and so counts as ok. A 200 whose body could not be
            // parsed has null results and does not.
            return status == 200 && results != null;
        }
    }

    private final String baseUrl;
    private final String apiKey;

    public ErpClient(String baseUrl, String apiKey) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
    }

    public static ErpClient of(ErpSettings settings) {
        return new ErpClient(settings.getUrl(), settings.getApiKey());
    }

    public boolean isConfigured() {
        // Both values must be non-null; of always supplies them from ErpSettings, whose text
        // helper never returns null.
        return !baseUrl.isEmpty() && !apiKey.isEmpty();
    }

    /** The status code of the ping, or STATUS_NO_ANSWER. */
    public int ping() {
        return request("GET", "/ping", null).status;
    }

    /** Sends at most 500 invoices and reports how the ERP judged them. */
    public Response send(List<JSONObject> invoices) {
        // Callers must split larger lists themselves; ErpSync fills its batches up to exactly
        // BATCH_SIZE.
        if (invoices.size() > BATCH_SIZE) {
            throw new IllegalArgumentException("At most " + BATCH_SIZE + " invoices per request");
        }
        String body;
        try {
            // A JSON error here means an invoice object could not be written, so it is thrown to
            // the caller rather than reported as an answer.
            body = new JSONObject().put("invoices", new JSONArray(invoices)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Response response = request("POST", "/invoices", body);
        // Non-200 answers pass through unchanged, so a status such as 401 reaches the caller. A
        // 200 passes only with one result per invoice: 3 invoices with 3 results pass, while 3
        // invoices with 2 results, or unreadable results, become STATUS_NO_ANSWER. Callers can
        // therefore index results by batch position.
        if (response.status != 200 || response.results != null
                && response.results.length == invoices.size()) {
            return response;
        }
        Logger.logWarning("send: unexpected answer of the ERP", TAG);
        return new Response(STATUS_NO_ANSWER, null, null);
    }

    private Response request(String method, String path, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            // Connecting gives up after 4 seconds, while waiting for the answer may take
            // READ_TIMEOUT.
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Bearer " + apiKey);
            connection.setRequestProperty("Accept", "application/json");
            // Only POST carries a body, so content type and output mode are set just then. The
            // stream is closed before the status is read, so the whole body is written first.
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Any status other than 200, other 2xx codes included, counts as failure: the error
            // body is logged and the results stay null.
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.logWarning(method + " " + path + ": " + status + " "
                        + read(connection.getErrorStream()), TAG);
                return new Response(status, null, null);
            }
            String answer = read(connection.getInputStream());
            // Without a body this is a ping, whose answer text is ignored; empty arrays mark it as
            // answered.
            return body == null
                    ? new Response(status, new String[0], new String[0])
                    : parse(answer);
        } catch (IOException | IllegalArgumentException e) {
            // Timeouts, refused connections and malformed addresses all land here and become
            // STATUS_NO_ANSWER after logging.
            Logger.logException(e, "request: " + method + " " + baseUrl + path, TAG);
            return new Response(STATUS_NO_ANSWER, null, null);
        } finally {
            if (connection != null) {
                // The connection is released on every path, including the returns inside the try.
                connection.disconnect();
            }
        }
    }

    /**
     * Each result object gives a status, "error" when it is missing, and an error text, null when
     * it is absent or JSON null. For
     * {"results":[{"status":"created"},{"status":"rejected","error":"bad tax"}]} this yields
     * statuses ["created","rejected"] and errors [null,"bad tax"].
     */
    static Response parse(String answer) {
        try {
            JSONArray results = new JSONObject(answer).getJSONArray("results");
            String[] statuses = new String[results.length()];
            String[] errors = new String[results.length()];
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                statuses[i] = result.optString("status", "error");
                errors[i] = result.isNull("error") ? null : result.optString("error", null);
            }
            return new Response(HttpURLConnection.HTTP_OK, statuses, errors);
        } catch (JSONException e) {
            Logger.logException(e, "send: invalid answer", TAG);
            // Status 200 with null results tells send that the programme answered, but unreadably.
            return new Response(HttpURLConnection.HTTP_OK, null, null);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. A missing stream, which getErrorStream may
     * give, reads as an empty string.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream source = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = source.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toString(StandardCharsets.UTF_8.name());
        }
    }
}
