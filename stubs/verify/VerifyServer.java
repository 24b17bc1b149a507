package verify;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's purchase-verification server, which is not rebuilt. It listens on
 * 127.0.0.1 and answers a posted form SUCCESS only when its token, productId and googleOrderId
 * match a purchase that the Play store stand-in holds, else FAIL.
 */
public class VerifyServer {
    private static final String TAG = "VerifyServer";

    /** Starts a server on a free port and returns its address. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                Purchase owned = BillingClient.ownedPurchase(form.get("token"));
                boolean valid = owned != null && owned.getSku().equals(form.get("productId"))
                        && owned.getOrderId().equals(form.get("googleOrderId"));
                String answer = valid ? "SUCCESS" : "FAIL";
                Log.i(TAG, "verify " + form + " -> " + answer);
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
    }
}
