/*
 * Stand-in for Facebook's Graph API, a sign-in service that can't be had here: it answers the
 * profile ("me") request that the app sends after Facebook's login, from the backend data's
 * ExternalProfiles, the same profiles the backend stand-in resolves external logins with. The SDK
 * asks https://graph.<domain>/<version>/me with HttpURLConnection, so the JVM hands the https hosts
 * "graph.*" to a connection that answers here, and every other https host to the JDK's own handler.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class GraphApi {

    private GraphApi() {
    }

    /** Routes the JVM's Graph requests to answers from the data; once per JVM. */
    static void start(JsonObject data) throws MalformedURLException {
        // Made before the factory is set, so it keeps the JDK's https handler for the other hosts.
        URL defaultHttps = new URL("https://localhost/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return url.getHost().startsWith("graph.") ? new Connection(url, data)
                            : new URL(defaultHttps, url.toString()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // A stand-in started earlier in this JVM answers from the same profiles.
        }
    }

    /** A Graph request, answered from the data once it connects; only GET requests are served. */
    private static final class Connection extends HttpURLConnection {

        private final JsonObject data;
        private byte[] body;

        Connection(URL url, JsonObject data) {
            super(url);
            this.data = data;
        }

        @Override
        public void connect() {
            if (connected) {
                return;
            }
            Map<String, String> query = BackendServer.parseQuery(url.getQuery());
            JsonObject answer;
            synchronized (data) {
                answer = url.getPath().matches("/v[0-9.]+/me")
                        ? me(data, query.get("access_token"), String.valueOf(query.get("fields")))
                        : error("Unsupported request", "GraphMethodException", 100);
            }
            responseCode = answer.has("error") ? HTTP_BAD_REQUEST : HTTP_OK;
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
            connected = true;
        }

        @Override
        public int getResponseCode() {
            connect();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (getResponseCode() != HTTP_OK) {
                throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url);
            }
            return new ByteArrayInputStream(body);
        }

        @Override
        public InputStream getErrorStream() {
            return connected && responseCode != HTTP_OK ? new ByteArrayInputStream(body) : null;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }

    /** The asked fields of the Facebook profile the token belongs to; an email only where it has one. */
    private static JsonObject me(JsonObject data, String token, String fields) {
        for (JsonElement element : BackendServer.list(data, "ExternalProfiles")) {
            JsonObject profile = element.getAsJsonObject();
            if ("Facebook".equals(Orders.str(profile, "Provider")) && Orders.str(profile, "Token").equals(token)) {
                String name = Orders.str(profile, "Name");
                int space = name.lastIndexOf(' ');
                Map<String, JsonElement> values = new HashMap<>();
                values.put("id", profile.get("Id"));
                values.put("name", profile.get("Name"));
                values.put("first_name", new JsonPrimitive(space < 0 ? name : name.substring(0, space)));
                values.put("last_name", new JsonPrimitive(name.substring(space + 1)));
                values.put("email", profile.get("Email"));
                JsonObject answer = new JsonObject();
                // With no fields parameter the split gives only "null", so the answer is an empty
                // object, whereas the Graph API then gives id and name.
                for (String field : fields.split(",")) {
                    if (values.get(field) != null) {
                        answer.add(field, values.get(field));
                    }
                }
                return answer;
            }
        }
        return error("Invalid OAuth access token.", "OAuthException", 190);
    }

    private static JsonObject error(String message, String type, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }
}
