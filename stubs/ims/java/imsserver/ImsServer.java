/*
 * STAND-IN for the IMS messaging server that the app talks to (JsonRPCClient, ImageDownloadService),
 * which cannot be had here. Written from what the app sends and reads; it answers only the calls the
 * app makes, keeps its state in memory and listens on this machine at the URL that the app's
 * rpc.properties names. Its companies, seeded accounts and outgoing messages come from a data file
 * (stubs/ims/ims-data.json); the messages are read again on every pull, so messages can be added
 * while it runs. Start: see README.md.
 */
package imsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImsServer {

    private static final String SERVICE = "/IMSMobileClientService.svc/";

    private final Path dataFile;
    private final Map<String, JSONObject> companies = new HashMap<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<Long, Long> firstSeen = new HashMap<>();
    /** per client: message id to the time it was last served */
    private final Map<Long, Map<Long, Long>> served = new HashMap<>();
    private final Map<Long, Set<Long>> acknowledged = new HashMap<>();
    private final List<JSONObject> answers = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextClientId = 1;
    private HttpServer http;

    public ImsServer(Path dataFile) throws IOException, JSONException {
        this.dataFile = dataFile;
        JSONObject data = readData();
        JSONArray list = data.getJSONArray("Companies");
        for (int i = 0; i < list.length(); i++) {
            JSONObject company = list.getJSONObject(i);
            companies.put(company.getString("CompanyCode"), company);
        }
        list = data.getJSONArray("Accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject account = list.getJSONObject(i);
            nextClientId = Math.max(nextClientId, account.getLong("MobileclientID") + 1);
            accounts.put(key(account.getString("Email")), account);
        }
    }

    public static void main(String[] args) throws Exception {
        ImsServer server = new ImsServer(Paths.get(args.length > 0 ? args[0] : "stubs/ims/ims-data.json"));
        server.start();
        System.out.println("IMS server stand-in listening at " + configuredUrl());
    }

    /** The URL of the app's rpc.properties, which is on the class path beside this class. */
    public static URI configuredUrl() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = ImsServer.class.getClassLoader()
                .getResourceAsStream("com/fenvoza/mta/service/rpc/rpc.properties")) {
            properties.load(in);
        }
        return URI.create(properties.getProperty("json.rpc.url"));
    }

    public synchronized void start() throws IOException {
        URI url = configuredUrl();
        http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        http.stop(0);
    }

    /** The answers received so far, in order. */
    public synchronized List<JSONObject> answers() {
        return new ArrayList<>(answers);
    }

    /** The stored state of an account, or null. */
    public synchronized JSONObject account(String email) {
        return accounts.get(key(email));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                Path image = banner(path);
                status = image == null ? 404 : 200;
                body = image == null ? new byte[0] : Files.readAllBytes(image);
                type = "image/png";
            } else if (path.startsWith(SERVICE)) {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject reply = call(path.substring(SERVICE.length()), request);
                status = reply == null ? 404 : 200;
                body = (reply == null ? "" : reply.toString()).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject call(String method, JSONObject request) throws IOException, JSONException {
        switch (method) {
            case "RegisterMobileClientV2":
                return register(request);
            case "LoginMobileClientV2":
                return login(request);
            case "ForgotMobileClientPassword":
                return forgotPassword(request);
            case "ChangeMobileClientPassword":
                return changePassword(request);
            case "UpdateMobileClientDataV2":
                return update(request);
            case "PullOutboundMessages":
                return pull(request);
            case "PulledOutboundMessages":
                return pulled(request);
            case "InsertInboundMessage":
                return answer(request);
            default:
                return null;
        }
    }

    private JSONObject register(JSONObject request) throws JSONException {
        String email = request.getString("Email");
        if (accounts.containsKey(key(email))) {
            return reply(false, -1, "The e-mail address is already registered");
        }
        if (!companies.containsKey(request.optString("CompanyCode"))) {
            return reply(false, -2, "Unknown company code");
        }
        JSONObject account = new JSONObject();
        account.put("Email", email);
        account.put("Password", request.getString("Password"));
        account.put("Activated", true);
        account.put("CompanyCode", request.getString("CompanyCode"));
        account.put("MobileclientID", nextClientId++);
        storeDeviceData(account, request);
        accounts.put(key(email), account);
        return reply(true, 0, "Registered").put("MobileclientID", account.getLong("MobileclientID"));
    }

    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject account = accounts.get(key(request.getString("Email")));
        if (account == null) {
            return reply(false, 0, "Not registered").put("MobileclientID", -1);
        }
        if (!account.getString("Password").equals(request.getString("Password"))) {
            return reply(false, 0, "Wrong password").put("MobileclientID", 0);
        }
        JSONObject company = companies.get(account.getString("CompanyCode"));
        JSONArray profiles = new JSONArray();
        JSONObject values = company.getJSONObject("Profiles");
        for (String name : names(values)) {
            profiles.put(new JSONObject().put("Propertyname", name).put("Propertyvalue", values.getString(name)));
        }
        return reply(account.getBoolean("Activated"), 0, "Signed in")
                .put("MobileclientID", account.getLong("MobileclientID"))
                .put("Activated", account.getBoolean("Activated"))
                .put("Phonenumber", account.optString("Phonenumber"))
                .put("HelpdeskPhone", company.getString("HelpdeskPhone"))
                .put("SpeedDials", company.getJSONArray("SpeedDials"))
                .put("Company", new JSONObject()
                        .put("CompanyId", company.getLong("CompanyId"))
                        .put("Companyname", company.getString("Companyname"))
                        .put("ExternalId", company.getString("ExternalId"))
                        .put("Edited", date(company.getLong("Edited")))
                        .put("CompanyProfileList", profiles));
    }

    private JSONObject forgotPassword(JSONObject request) throws JSONException {
        JSONObject account = accounts.get(key(request.getString("Email")));
        if (account == null) {
            return reply(false, -1, "Not registered");
        }
        if (!account.getBoolean("Activated")) {
            return reply(false, 1, "Not activated");
        }
        String password = "Ims" + (100000 + random.nextInt(900000));
        account.put("Password", password);
        System.out.println("[IMS mail] to " + account.getString("Email") + ": your new password is " + password);
        return reply(true, 0, "Sent");
    }

    private JSONObject changePassword(JSONObject request) throws JSONException {
        JSONObject account = byClientId(request.getLong("MobileclientID"));
        if (account == null) {
            return reply(false, -1, "Unknown client");
        }
        if (!account.getBoolean("Activated")) {
            return reply(false, 1, "Not activated");
        }
        if (!account.getString("Password").equals(request.getString("OldPassword"))) {
            return reply(false, 2, "Wrong password");
        }
        account.put("Password", request.getString("NewPassword"));
        return reply(true, 0, "Changed");
    }

    private JSONObject update(JSONObject request) throws JSONException {
        JSONObject account = byClientId(request.optLong("MobileclientID", -1));
        if (account == null) {
            account = accounts.get(key(request.optString("Email")));
        }
        if (account == null) {
            return reply(false, -1, "Unknown client");
        }
        storeDeviceData(account, request);
        JSONObject company = companies.get(account.getString("CompanyCode"));
        return reply(true, 0, "Updated")
                .put("HelpdeskPhone", company.getString("HelpdeskPhone"))
                .put("SpeedDials", company.getJSONArray("SpeedDials"));
    }

    private JSONObject pull(JSONObject request) throws IOException, JSONException {
        long clientId = request.getLong("MobileclientID");
        JSONObject account = byClientId(clientId);
        if (account == null) {
            return reply(false, -1, "Unknown client");
        }
        long now = System.currentTimeMillis();
        Set<Long> done = acknowledged.computeIfAbsent(clientId, id -> new HashSet<>());
        Map<Long, Long> servedNow = served.computeIfAbsent(clientId, id -> new HashMap<>());
        JSONArray messages = readData().getJSONArray("Messages");
        JSONArray list = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            long id = message.getLong("MessageID");
            if (key(message.getString("To")).equals(key(account.getString("Email"))) && !done.contains(id)) {
                list.put(outbound(message, account));
                servedNow.put(id, now);
            }
        }
        return reply(true, 0, "Pulled").put("Timestamp", date(now)).put("MessageList", list);
    }

    private JSONObject pulled(JSONObject request) throws JSONException {
        long clientId = request.getLong("MobileclientID");
        if (byClientId(clientId) == null) {
            return reply(false, -1, "Unknown client");
        }
        long until = millis(request.getString("Timestamp"));
        Map<Long, Long> servedNow = served.getOrDefault(clientId, new HashMap<>());
        for (Map.Entry<Long, Long> entry : servedNow.entrySet()) {
            if (entry.getValue() <= until) {
                acknowledged.computeIfAbsent(clientId, id -> new HashSet<>()).add(entry.getKey());
            }
        }
        return reply(true, 0, "Acknowledged");
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        if (byClientId(request.getLong("MobileclientID")) == null) {
            return reply(false, -1, "Unknown client");
        }
        answers.add(request);
        System.out.println("[IMS answer] client " + request.getLong("MobileclientID") + ", message "
                + request.getLong("MessageID") + " (type " + request.getInt("Messagetype") + "): " + request);
        return reply(true, 0, "Received");
    }

    private JSONObject outbound(JSONObject message, JSONObject account) throws JSONException {
        long id = message.getLong("MessageID");
        int type = message.getInt("Messagetype");
        long received = message.has("Received") ? message.getLong("Received")
                : firstSeen.computeIfAbsent(id, key -> System.currentTimeMillis());
        JSONObject result = new JSONObject()
                .put("MessageID", id)
                .put("MessagesequenceID", id)
                .put("ExternalID", message.optString("ExternalID", "IMS-"))
                .put("ChannelID", 1)
                .put("MobileclientID", account.getLong("MobileclientID"))
                .put("Messagecategory", type == 5 ? 1 : type == 6 ? 2 : type == 7 ? 3 : 0)
                .put("Messagetype", type)
                .put("Sender", message.getString("Sender"))
                .put("Servicename", message.getString("Servicename"))
                .put("Serviceref", message.optString("Serviceref"))
                .put("Phonenumber", account.optString("Phonenumber"))
                .put("Receiveddatetime", date(received))
                .put("Pusheddatetime", date(received))
                .put("Pulled", false);
        JSONArray data = message.optJSONArray("Data");
        JSONArray status = message.optJSONArray("Updstatus");
        for (int i = 0; i < 5; i++) {
            result.put("Data" + (i + 1), data != null ? data.optString(i, "") : "");
            result.put("Updstatus" + (i + 1), status != null ? status.optInt(i, 0) : 0);
        }
        return result;
    }

    private void storeDeviceData(JSONObject account, JSONObject request) throws JSONException {
        for (String name : new String[] {"Devicetoken", "Phonenumber", "Devicemodel", "Devicetype", "Systemname",
                "Systemversion", "Clientversion", "FirstName", "LastName", "AppID"}) {
            if (request.has(name)) {
                account.put(name, request.get(name));
            }
        }
    }

    private JSONObject byClientId(long clientId) throws JSONException {
        for (JSONObject account : accounts.values()) {
            if (account.getLong("MobileclientID") == clientId) {
                return account;
            }
        }
        return null;
    }

    private Path banner(String path) throws JSONException {
        for (JSONObject company : companies.values()) {
            if (path.equals(company.getJSONObject("Profiles").optString("banner"))) {
                return dataFile.resolveSibling(company.getString("BannerFile"));
            }
        }
        return null;
    }

    private JSONObject readData() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    }

    private static JSONObject reply(boolean success, int code, String message) throws JSONException {
        return new JSONObject().put("Success", success).put("ResponseCode", code).put("Message", message);
    }

    private static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<>();
        object.keys().forEachRemaining(names::add);
        return names;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String date(long millis) {
        return "/Date(" + millis + "+0000)/";
    }

    private static long millis(String date) {
        String content = date.substring(date.indexOf('(') + 1, date.lastIndexOf(')'));
        int sign = Math.max(content.indexOf('+'), content.indexOf('-', 1));
        return Long.parseLong(sign > 0 ? content.substring(0, sign) : content);
    }
}
