/*
 * Stand-in for the bank's server, which is not part of this app: a small working replacement on the
 * JDK's HTTP server, with its data in bank-data.json beside it. It signs users in with their MPIN,
 * answers only the calls that the app makes, keeps balances and records every transaction in memory.
 * A call with an unknown token gets 401 and an OAuth error body; a refused rule gets 400 and
 * {"message": ...}. Tests and the start run it in-process on a free loopback port.
 */
package bankserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BankServer {

    /** Handles one call; the user is null only for the sign-in. */
    interface Route {
        Object handle(Request request) throws Refused;
    }

    /** A request that one of the bank's rules refuses. */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    static class Request {
        final JsonObject user;
        final Map<String, String> params;
        final JsonObject body;

        Request(JsonObject user, Map<String, String> params, JsonObject body) {
            this.user = user;
            this.params = params;
            this.body = body;
        }

        String param(String name) throws Refused {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Refused("Missing " + name + ".");
            }
            return value;
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final JsonArray transactions = new JsonArray();
    private final Map<String, String> dataPackHashes = new HashMap<>();
    private final Gson gson = new Gson();
    private final String secret = UUID.randomUUID().toString();
    private int nextTransaction = 1;

    public static BankServer start() throws IOException {
        return new BankServer(0);
    }

    private BankServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/bank-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        routes.put("POST /oauth/token", this::signIn);
        routes.put("GET /mbank/services", request -> data.get("services"));
        routes.put("GET /mbank/accounts", this::accounts);
        transactions.addAll(data.getAsJsonArray("transactions"));
        routes.put("POST /mbank/statement/mini", this::miniStatement);
        routes.put("GET /mbank/statement/full", request -> statement(ownAccount(request, request.param("accountNumber"))));
        routes.put("GET /mbank/traffic/fiscalYears", request -> {
            trafficService(request);
            JsonObject response = new JsonObject();
            response.add("fiscalYearList", data.get("fiscalYears"));
            return response;
        });
        routes.put("GET /mbank/traffic/provinces", request -> details(data.get("provinces")));
        routes.put("GET /mbank/traffic/districts", request -> {
            JsonElement districts = data.getAsJsonObject("districts").get(request.param("province"));
            if (districts == null) {
                throw new Refused("No districts for this province.");
            }
            return details(districts);
        });
        routes.put("GET /mbank/traffic/chit", this::lookUpChit);
        routes.put("POST /mbank/traffic/chit/pay", this::payChit);
        routes.put("GET /mbank/datapack/packages", this::dataPackPackages);
        routes.put("POST /mbank/datapack/purchase", this::buyDataPack);
        routes.put("POST /mbank/favourites", this::favourite);
        routes.put("GET /mbank/brokers", request -> data.get("brokers"));
        routes.put("GET /mbank/broker/charge", request -> {
            JsonObject response = new JsonObject();
            response.addProperty("charge", brokerCharge(broker(request.param("brokerCode")), request.param("amount")));
            return response;
        });
        routes.put("POST /mbank/broker/payment", this::brokerPayment);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's state of one user's account, for checking what a call did. */
    public JsonObject account(String accountNumber) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            for (JsonElement account : user.getAsJsonObject().getAsJsonArray("accounts")) {
                if (account.getAsJsonObject().get("accountNumber").getAsString().equals(accountNumber)) {
                    return account.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A traffic chit by its number; it has "ebpNumber" and "transactionId" once paid. */
    public JsonObject chit(String chitNumber) {
        for (JsonElement chit : data.getAsJsonArray("chits")) {
            if (chit.getAsJsonObject().get("chitNumber").getAsString().equals(chitNumber)) {
                return chit.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String body = read(exchange.getRequestBody());
        JsonObject json = null;
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/json")) {
            json = JsonParser.parseString(body).getAsJsonObject();
        } else {
            parse(body, params);
        }
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(exchange.getRequestMethod() + " " + path);
        if (route == null) {
            reply(exchange, 404, error("Not found: " + path));
            return;
        }
        JsonObject user = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"))
                .replaceFirst("(?i)^bearer ", ""));
        if (user == null && !path.equals("/oauth/token")) {
            JsonObject oauthError = new JsonObject();
            oauthError.addProperty("error", "invalid_token");
            oauthError.addProperty("error_description", "Invalid access token");
            reply(exchange, 401, oauthError);
            return;
        }
        try {
            reply(exchange, 200, gson.toJsonTree(route.handle(new Request(user, params, json))));
        } catch (Refused refused) {
            reply(exchange, 400, error(refused.getMessage()));
        }
    }

    /** The services that the user marked as favourites (their ids). */
    public JsonArray favourites(String mobile) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                JsonArray favourites = user.getAsJsonObject().getAsJsonArray("favourites");
                return favourites == null ? new JsonArray() : favourites;
            }
        }
        return null;
    }

    private Object signIn(Request request) throws Refused {
        if (!"password".equals(request.params.get("grant_type"))
                || !data.get("clientId").getAsString().equals(request.params.get("client_id"))) {
            throw new Refused("Unsupported sign-in.");
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject candidate = user.getAsJsonObject();
            if (candidate.get("mobile").getAsString().equals(request.params.get("username"))
                    && candidate.get("mpin").getAsString().equals(request.params.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, candidate);
                JsonObject tokenResponse = new JsonObject();
                tokenResponse.addProperty("access_token", token);
                tokenResponse.addProperty("token_type", "bearer");
                tokenResponse.addProperty("expires_in", 3600);
                return tokenResponse;
            }
        }
        throw new Refused("Invalid mobile number or MPIN.");
    }

    private Object accounts(Request request) throws Refused {
        if (!data.get("clientId").getAsString().equals(request.param("client_id"))) {
            throw new Refused("Unknown client.");
        }
        JsonObject response = new JsonObject();
        response.add("details", request.user.get("accounts"));
        return response;
    }

    /** The last five transactions of the account with its balance, or nothing when it has none. */
    private Object miniStatement(Request request) throws Refused {
        checkMpin(request, request.param("mPin"));
        JsonObject account = ownAccount(request, request.param("accountNumber"));
        JsonArray rows = statement(account);
        if (rows.size() == 0) {
            return null;
        }
        JsonArray last = new JsonArray();
        for (int i = Math.max(0, rows.size() - 5); i < rows.size(); i++) {
            last.add(rows.get(i));
        }
        JsonObject mini = new JsonObject();
        mini.add("accountNumber", account.get("accountNumber"));
        mini.add("balance", account.get("balance"));
        mini.add("statements", last);
        return mini;
    }

    /** Every recorded transaction from or to the account, oldest first. */
    private JsonArray statement(JsonObject account) {
        JsonArray rows = new JsonArray();
        for (JsonElement transaction : transactions) {
            JsonObject record = transaction.getAsJsonObject();
            if (record.get("fromAccount").equals(account.get("accountNumber"))
                    || record.get("toAccount").equals(account.get("accountNumber"))) {
                rows.add(record);
            }
        }
        return rows;
    }

    private static JsonObject details(JsonElement details) {
        JsonObject response = new JsonObject();
        response.add("details", details);
        return response;
    }

    private static void trafficService(Request request) throws Refused {
        if (!"traffic_chit".equals(request.params.get("service"))) {
            throw new Refused("Unknown service.");
        }
    }

    /**
     * The unpaid chit of that number, fiscal year (value), province and district (none where the
     * chit has none).
     */
    private JsonObject unpaidChit(JsonObject query) throws Refused {
        JsonObject chit = chit(text(query, "chitNumber"));
        if (chit == null || !chit.get("fiscalYear").getAsString().equals(text(query, "fiscalYearValue"))
                || !chit.get("province").getAsString().equals(text(query, "province"))
                || !Objects.equals(text(chit, "district"), text(query, "district"))) {
            throw new Refused("Chit not found.");
        }
        if (chit.has("ebpNumber")) {
            throw new Refused("Chit already paid.");
        }
        return chit;
    }

    /** The bank's charge for paying a chit: 1% of the amount, at least 10. */
    private static long charge(JsonObject chit) {
        return Math.max(10, chit.get("amount").getAsLong() / 100);
    }

    /** Seals a looked-up chit's amount and charge; the payment must bring it back. */
    private String hashCharge(JsonObject chit) {
        return UUID.nameUUIDFromBytes((secret + chit.get("chitNumber").getAsString() + "|"
                + chit.get("amount").getAsLong() + "|" + charge(chit)).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private Object lookUpChit(Request request) throws Refused {
        trafficService(request);
        JsonObject chit = unpaidChit(gson.toJsonTree(request.params).getAsJsonObject());
        JsonObject hashResponse = new JsonObject();
        hashResponse.addProperty("amount", String.valueOf(chit.get("amount").getAsLong()));
        hashResponse.addProperty("charge", String.valueOf(charge(chit)));
        hashResponse.addProperty("hashCharge", hashCharge(chit));
        for (String key : new String[]{"customerName", "billerCode", "remarks"}) {
            hashResponse.add(key, chit.get(key));
        }
        JsonObject details = new JsonObject();
        details.add("hashResponse", hashResponse);
        JsonObject response = details(details);
        response.addProperty("status", "success");
        return response;
    }

    /** Pays a looked-up chit from the user's account: amount plus charge go to the chit's biller. */
    private Object payChit(Request request) throws Refused {
        trafficService(request);
        JsonObject account = ownAccount(request, request.param("accountNumber"));
        checkMpin(request, text(request.body, "mPin"));
        JsonObject chit = unpaidChit(request.body);
        if (!hashCharge(chit).equals(text(request.body, "hashCharge"))) {
            throw new Refused("Invalid charge.");
        }
        JsonObject transaction = debit(account, chit.get("amount").getAsLong() + charge(chit),
                chit.get("billerCode").getAsString(), "Traffic chit " + chit.get("chitNumber").getAsString());
        String transactionId = transaction.get("transactionId").getAsString();
        chit.addProperty("ebpNumber", "EPB" + transactionId.substring(3));
        chit.addProperty("transactionId", transactionId);
        JsonObject details = new JsonObject();
        details.addProperty("transactionIdentifier", transactionId);
        JsonObject response = details(details);
        response.addProperty("status", "success");
        response.addProperty("message", "Traffic chit paid.");
        response.add("ebpnumber", chit.get("ebpNumber"));
        return response;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * An operator's data packs, with a hash value that the purchase must bring back: it binds the
     * purchase to packs this server listed for that service.
     */
    private Object dataPackPackages(Request request) throws Refused {
        String service = request.param("service");
        JsonArray packages = data.getAsJsonObject("dataPacks").getAsJsonArray(service);
        if (packages == null) {
            throw new Refused("No data packs for this service.");
        }
        String hash = UUID.randomUUID().toString();
        dataPackHashes.put(hash, service);
        JsonObject hashResponse = new JsonObject();
        hashResponse.addProperty("hash", hash);
        JsonObject response = new JsonObject();
        response.add("packages", packages);
        response.add("hashResponse", hashResponse);
        return response;
    }

    /**
     * Buys the pack "code" of "service" for "mobileNumber", a number of that operator (the
     * service's labelPrefix), at the pack's price, from the user's account, with the MPIN.
     */
    private Object buyDataPack(Request request) throws Refused {
        String service = field(request, "service");
        if (!service.equals(dataPackHashes.get(field(request, "hash")))) {
            throw new Refused("Unknown data pack listing. Please open the data packs again.");
        }
        checkMpin(request, field(request, "mPin"));
        JsonObject account = ownAccount(request, field(request, "accountNumber"));
        JsonObject pack = null;
        for (JsonElement candidate : data.getAsJsonObject("dataPacks").getAsJsonArray(service)) {
            if (candidate.getAsJsonObject().get("code").getAsString().equals(field(request, "code"))) {
                pack = candidate.getAsJsonObject();
            }
        }
        if (pack == null) {
            throw new Refused("Unknown data pack.");
        }
        String mobileNumber = field(request, "mobileNumber");
        if (!mobileNumber.matches("(" + service("uniqueIdentifier", service).get("labelPrefix").getAsString()
                .replace(',', '|') + ")\\d{7}")) {
            throw new Refused("This number does not belong to the operator.");
        }
        double amount = Double.parseDouble(field(request, "amount"));
        if (amount != pack.get("amount").getAsDouble()) {
            throw new Refused("The amount is not the price of the data pack.");
        }
        JsonObject transaction = debit(account, amount, mobileNumber, pack.get("name").getAsString());
        JsonObject response = new JsonObject();
        response.addProperty("status", "Success");
        response.addProperty("message", pack.get("name").getAsString() + " bought for " + mobileNumber + ".");
        response.addProperty("transactionIdentifier", transaction.get("transactionId").getAsString());
        return response;
    }

    /** Adds the service "serviceId" to the user's favourites, or, with favourite=false, takes it out. */
    private Object favourite(Request request) throws Refused {
        JsonElement serviceId = service("id", request.param("serviceId")).get("id");
        if (!request.user.has("favourites")) {
            request.user.add("favourites", new JsonArray());
        }
        JsonArray favourites = request.user.getAsJsonArray("favourites");
        favourites.remove(serviceId);
        if (Boolean.parseBoolean(request.param("favourite"))) {
            favourites.add(serviceId);
        }
        return new JsonObject();
    }

    private JsonObject service(String key, String value) throws Refused {
        for (JsonElement service : data.getAsJsonArray("services")) {
            if (service.getAsJsonObject().get(key).getAsString().equals(value)) {
                return service.getAsJsonObject();
            }
        }
        throw new Refused("Unknown service.");
    }

    /** A value of a JSON body, refused when missing. */
    private static String field(Request request, String name) throws Refused {
        if (request.body == null || !request.body.has(name)) {
            throw new Refused("Missing " + name + ".");
        }
        return request.body.get(name).getAsString();
    }

    /** The signed-in user's own account with that number. */
    private JsonObject ownAccount(Request request, String accountNumber) throws Refused {
        for (JsonElement account : request.user.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("accountNumber").getAsString().equals(accountNumber)) {
                return account.getAsJsonObject();
            }
        }
        throw new Refused("Unknown account.");
    }

    private void checkMpin(Request request, String mPin) throws Refused {
        if (!request.user.get("mpin").getAsString().equals(mPin)) {
            throw new Refused("Invalid MPIN.");
        }
    }

    /**
     * Takes the amount off the account and records the transaction; returns its record, whose
     * "transactionId" identifies it.
     */
    private JsonObject debit(JsonObject account, double amount, String toAccount, String remarks) throws Refused {
        if (amount <= 0) {
            throw new Refused("Invalid amount.");
        }
        double balance = account.get("balance").getAsDouble();
        if (balance < amount) {
            throw new Refused("Insufficient balance.");
        }
        account.addProperty("balance", balance - amount);
        JsonObject transaction = new JsonObject();
        transaction.addProperty("transactionId", String.format("TXN%06d", nextTransaction++));
        transaction.addProperty("fromAccount", account.get("accountNumber").getAsString());
        transaction.addProperty("toAccount", toAccount);
        transaction.addProperty("amount", amount);
        transaction.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        transaction.addProperty("transactionStatus", "Complete");
        transaction.addProperty("remarks", remarks);
        transactions.add(transaction);
        return transaction;
    }

    private JsonObject broker(String code) throws Refused {
        for (JsonElement broker : data.getAsJsonArray("brokers")) {
            if (broker.getAsJsonObject().get("code").getAsString().equals(code)) {
                return broker.getAsJsonObject();
            }
        }
        throw new Refused("Unknown broker.");
    }

    /** The broker's charge: its percentage of the amount, at least its minimum, to the paisa. */
    private static double brokerCharge(JsonObject broker, String amount) throws Refused {
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (RuntimeException e) {
            throw new Refused("Invalid amount.");
        }
        if (!(value > 0)) {
            throw new Refused("Invalid amount.");
        }
        return Math.max(broker.get("minimumCharge").getAsDouble(),
                Math.round(value * broker.get("chargePercent").getAsDouble()) / 100.0);
    }

    /** Pays a broker for a client from the user's account: amount plus charge, MPIN checked. */
    private Object brokerPayment(Request request) throws Refused {
        checkMpin(request, text(request.body, "mPin"));
        JsonObject broker = broker(text(request.body, "brokerCode"));
        String amount = text(request.body, "amount");
        double charge = brokerCharge(broker, amount);
        JsonObject transaction = debit(ownAccount(request, text(request.body, "accountNumber")),
                Double.parseDouble(amount) + charge, broker.get("code").getAsString(), text(request.body, "remarks"));
        JsonObject detail = new JsonObject();
        detail.addProperty("transactionStatus", transaction.get("transactionStatus").getAsString());
        detail.addProperty("transactionIdentifier", transaction.get("transactionId").getAsString());
        JsonObject response = new JsonObject();
        response.addProperty("message", "Payment successful.");
        response.addProperty("details", String.format("NPR %s (charge %.2f) paid to %s for client %s.",
                amount, charge, broker.get("name").getAsString(), text(request.body, "clientId")));
        response.add("detail", detail);
        return response;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            into.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
