/*
 * Stand-in for the SDK's servers (accounts and tokens, sdkconfig, incidents, cameras, parking, dangerous
 * slowdowns, geocoding, saved locations, uploads and traffic tiles), which can't be had here. A small HTTP
 * server on 127.0.0.1 built on the JDK's own com.sun.net.httpserver; it answers from the data file beside it
 * (sdk-server-data.json). DefaultEndpointConfig.setOverride(server.endpoints()) points the SDK at it.
 * Run it alone with: java ... com.jalteren.sdk.server.SdkServer [port] [data file]
 */
package com.jalteren.sdk.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jalteren.sdk.transport.ServerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class SdkServer {

    /** The data file, relative to the project root. */
    public static final String DATA_FILE = "stubs/com/jalteren/sdk/server/sdk-server-data.json";

    /** statusId of a token the server did not issue, and of an expired one. */
    static final int INVALID_TOKEN = 42;
    static final int EXPIRED_TOKEN = 43;

    /** XD incident categories (the incidenttype parameter) and the type codes they cover. */
    private static final Map<String, Integer> XD_TYPES = new HashMap<>();
    /** Legacy incident type names and their type codes. */
    private static final Map<String, Integer> LEGACY_TYPES = new HashMap<>();

    static {
        XD_TYPES.put("construction", 1);
        XD_TYPES.put("events", 2);
        XD_TYPES.put("flow", 3);
        XD_TYPES.put("incidents", 4);
        XD_TYPES.put("weather", 5);
        XD_TYPES.put("police", 6);
        XD_TYPES.put("hazard", 8);
        LEGACY_TYPES.put("construction", 1);
        LEGACY_TYPES.put("events", 2);
        LEGACY_TYPES.put("congestion", 3);
        LEGACY_TYPES.put("incident", 4);
        LEGACY_TYPES.put("police", 6);
        LEGACY_TYPES.put("roadclosure", 7);
        LEGACY_TYPES.put("hazard", 8);
    }

    /** Who a token was issued to, and until when an access token is good. */
    private static final class Grant {
        final String userId;
        final String deviceId;
        final String refreshToken;
        long expiresAt;

        Grant(final String userId, final String deviceId, final String refreshToken, final long expiresAt) {
            this.userId = userId;
            this.deviceId = deviceId;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    /** An answer with an error envelope. */
    private static final class ApiError extends Exception {
        final int statusId;

        ApiError(final int statusId, final String message) {
            super(message);
            this.statusId = statusId;
        }
    }

    private final HttpServer http;
    private final JsonObject data;
    private final long tokenLifetimeMs;
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();
    /** Accounts by their hash token, so a device that signs up again gets its account back. */
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, List<JsonElement>> uploads = new HashMap<>();
    private final List<String> tileRequests = new ArrayList<>();

    private SdkServer(final int port, final String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        tokenLifetimeMs = data.get("accessTokenLifetimeSeconds").getAsLong() * 1000;
        for (final JsonElement block : data.getAsJsonArray("parkingBlocks")) {
            // Blocks are served with their points as the encoded geometry the SDK decodes.
            final JsonObject b = block.getAsJsonObject();
            b.getAsJsonObject("staticContent").addProperty("geometry", encodePolyline(b.getAsJsonArray("points")));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static SdkServer start(final int port) throws IOException {
        return new SdkServer(port, DATA_FILE);
    }

    public static SdkServer start(final int port, final String dataFile) throws IOException {
        return new SdkServer(port, dataFile);
    }

    public void stop() {
        http.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Every SDK endpoint on this server. */
    public ServerConfig endpoints() {
        return endpoints(getBaseUrl());
    }

    /** Every SDK endpoint on a server of this kind at baseUrl; the paths are those of the built-in hosts. */
    public static ServerConfig endpoints(final String baseUrl) {
        return new ServerConfig() {
            public String getTripsApiUrl() { return baseUrl + "/v1"; }
            public String getTripsApiAltUrl() { return baseUrl + "/v1"; }
            public String getAppsvcIngestUrl() { return baseUrl + "/v1"; }
            public String getTileApiUrl() { return baseUrl + "/v1/tiles"; }
            public String getMosiV3Url() { return baseUrl + "/v3"; }
            public String getMosiV2Url() { return baseUrl + "/v2"; }
            public String getMosiV2FallbackUrl() { return baseUrl + "/v2"; }
            public String getMosiV2BaseUrl() { return baseUrl + "/v2"; }
            public String getUasApiUrl() { return baseUrl + "/v1"; }
            public String getMosiV2ServiceUrl() { return baseUrl + "/v2"; }
            public String getCalApiUrl() { return baseUrl + "/v1"; }
            public String getCslGatewayUrl() { return baseUrl + "/MobileGateway/Mobile.ashx"; }
            public String getUserLocationUrl() { return baseUrl + "/v1"; }
            public String getXfcdUrl() { return baseUrl + "/xfcd"; }
            public String getDangerousSlowdownsUrl() { return baseUrl + "/v1/DangerousSlowdowns"; }
            public String getSdkConfigUrl() { return baseUrl + "/v1"; }
        };
    }

    /** Lets every access token issued so far run out, as time would. */
    public synchronized void expireAccessTokens() {
        for (final Grant grant : accessTokens.values()) {
            grant.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    /** The bodies received by an upload API (rawtrips, rawterminals, datastream, UserLocation, PHSWrongTrafficColorMode). */
    public synchronized List<JsonElement> getUploads(final String api) {
        final List<JsonElement> list = uploads.get(api);
        return list == null ? new ArrayList<JsonElement>() : new ArrayList<>(list);
    }

    /** The quad keys of the traffic tiles served, in order. */
    public synchronized List<String> getTileRequests() {
        return new ArrayList<>(tileRequests);
    }

    /** How often an incident was confirmed (confirmed true) or reported cleared (false). */
    public synchronized int getReviewCount(final long incidentId, final boolean confirmed) {
        final JsonObject incident = findIncident(incidentId);
        final JsonObject reviews = incident == null ? null : incident.getAsJsonObject("reviews");
        return reviews == null ? 0 : reviews.get(confirmed ? "confirmed" : "cleared").getAsInt();
    }

    public static void main(final String[] args) throws IOException {
        final SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("SDK server listening on " + server.getBaseUrl());
    }

    private synchronized void handle(final HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            final byte[] body = readAll(exchange);
            try {
                if (path.startsWith("/v1/tiles/")) {
                    tileRequests.add(path.substring("/v1/tiles/".length()));
                    sendTile(exchange, query);
                } else if (path.equals("/v2/camerasimage")) {
                    sendCameraImage(exchange, query);
                } else {
                    final JsonObject envelope = new JsonObject();
                    envelope.add("result", answer(exchange, path, query, body));
                    send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
                }
            } catch (final ApiError error) {
                final JsonObject status = new JsonObject();
                status.addProperty("statusId", error.statusId);
                status.addProperty("userMessage", error.getMessage());
                final JsonObject envelope = new JsonObject();
                envelope.add("error", status);
                send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (final RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(final HttpExchange exchange, final String path, final Map<String, String> query,
                               final byte[] body) throws ApiError {
        switch (path) {
            case "/v1/Users":
                return createAccount(query, body);
            case "/v1/renewToken":
                return renewToken(query);
            case "/v1/signout":
                return signOut(authorize(exchange, query, false));
            case "/v1/sdkconfig":
                return sdkConfig(exchange, query);
            case "/MobileGateway/Mobile.ashx":
                authorize(exchange, query, false);
                if (!"Mobile.XDIncidents.Box".equals(query.get("action"))) {
                    throw new ApiError(400, "Unknown action.");
                }
                return xdIncidents(query);
            case "/v2/IncidentsInBox":
                authorize(exchange, query, false);
                return legacyIncidents(query);
            case "/v2/ConfirmIncident":
            case "/v2/ConfirmIncidentCleared":
                authorize(exchange, query, false);
                return review(query, path.equals("/v2/ConfirmIncident"));
            case "/v2/CamerasInBox":
                authorize(exchange, query, false);
                return cameras(query);
            case "/v3/ParkingLotsInBox":
                authorize(exchange, query, false);
                return parking(query);
            case "/v1/DangerousSlowdowns":
                authorize(exchange, query, false);
                return slowdowns(query);
            case "/v2/reversegeocode":
                authorize(exchange, query, false);
                return reverseGeocode(query);
            case "/v2/forwardgeocode":
                authorize(exchange, query, false);
                return forwardGeocode(query);
            case "/v1/locations":
                authorize(exchange, query, false);
                return data.getAsJsonArray("savedLocations");
            case "/v1/rawtrips":
            case "/v1/rawterminals":
            case "/v2/PHSWrongTrafficColorMode":
                authorize(exchange, query, false);
                return keep(path.substring(path.lastIndexOf('/') + 1), body);
            case "/v1/datastream":
                // The data stream is uploaded with whatever token is held, an expired one too.
                authorize(exchange, query, true);
                return keep("datastream", body);
            default:
                final String[] parts = path.split("/");
                if (parts.length == 5 && parts[2].equals("Users") && parts[4].equals("UserLocation")) {
                    if (!authorize(exchange, query, false).userId.equals(parts[3])) {
                        throw new ApiError(403, "The location belongs to another user.");
                    }
                    return keep("UserLocation", body);
                }
                throw new ApiError(404, "No such API: " + path);
        }
    }

    // --- accounts and tokens

    private JsonElement createAccount(final Map<String, String> query, final byte[] body) throws ApiError {
        final JsonObject account = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        final String appId = query.get("appId");
        final JsonElement appKey = data.getAsJsonObject("apps").get(appId == null ? "" : appId);
        if (appKey == null) {
            throw new ApiError(401, "Unknown application.");
        }
        final JsonArray devices = account.getAsJsonArray("devices");
        final JsonObject device = devices == null || devices.size() == 0 ? null : devices.get(0).getAsJsonObject();
        if (device == null || !device.has("uniqueDeviceId")) {
            throw new ApiError(400, "The account names no device.");
        }
        final String hashToken = sha1Hex((appId + "|" + device.get("uniqueDeviceId").getAsString() + "|"
                + appKey.getAsString()).toLowerCase(Locale.US));
        if (!hashToken.equals(query.get("hashToken"))) {
            throw new ApiError(401, "Invalid hash token.");
        }
        JsonObject user = accounts.get(hashToken);
        if (user == null) {
            user = account;
            user.addProperty("id", UUID.randomUUID().toString());
            accounts.put(hashToken, user);
        }
        final String deviceId = "dev-" + device.get("uniqueDeviceId").getAsString();
        final JsonObject result = new JsonObject();
        result.add("user", user);
        result.add("token", issue(new Grant(user.get("id").getAsString(), deviceId, UUID.randomUUID().toString(), 0)));
        return result;
    }

    private JsonElement renewToken(final Map<String, String> query) throws ApiError {
        final Grant grant = refreshTokens.get(String.valueOf(query.get("refreshToken")));
        if (grant == null) {
            throw new ApiError(INVALID_TOKEN, "Unknown refresh token.");
        }
        return issue(grant);
    }

    private JsonElement signOut(final Grant grant) {
        refreshTokens.remove(grant.refreshToken);
        accessTokens.values().removeIf(g -> g.refreshToken.equals(grant.refreshToken));
        return new JsonPrimitive(true);
    }

    /** Issues a new access token under the grant's refresh token, and returns the credentials. */
    private JsonObject issue(final Grant grant) {
        final String token = UUID.randomUUID().toString();
        final long expiresAt = System.currentTimeMillis() + tokenLifetimeMs;
        refreshTokens.put(grant.refreshToken, grant);
        accessTokens.put(token, new Grant(grant.userId, grant.deviceId, grant.refreshToken, expiresAt));
        final JsonObject accessToken = new JsonObject();
        accessToken.addProperty("token", token);
        accessToken.addProperty("expiry", Instant.ofEpochMilli(expiresAt).truncatedTo(ChronoUnit.SECONDS).toString());
        final JsonObject credentials = new JsonObject();
        credentials.addProperty("refreshToken", grant.refreshToken);
        credentials.add("accessToken", accessToken);
        credentials.addProperty("userId", grant.userId);
        credentials.addProperty("deviceId", grant.deviceId);
        return credentials;
    }

    /** The token of the request, from its accessToken parameter or its Bearer header. */
    private static String token(final HttpExchange exchange, final Map<String, String> query) {
        final String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (query.containsKey("accessToken")) {
            return query.get("accessToken");
        }
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    /** The grant of a token this server issued and that has not expired (or, with acceptExpired, has). */
    private Grant authorize(final HttpExchange exchange, final Map<String, String> query, final boolean acceptExpired)
            throws ApiError {
        final Grant grant = accessTokens.get(String.valueOf(token(exchange, query)));
        if (grant == null) {
            throw new ApiError(INVALID_TOKEN, "Invalid access token.");
        }
        if (!acceptExpired && grant.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(EXPIRED_TOKEN, "Access token expired.");
        }
        return grant;
    }

    private JsonElement sdkConfig(final HttpExchange exchange, final Map<String, String> query) throws ApiError {
        if (!data.getAsJsonObject("apps").has(String.valueOf(query.get("appId")))) {
            throw new ApiError(401, "Unknown application.");
        }
        // The configuration is served to any caller; its token's state is reported beside it.
        final Grant grant = accessTokens.get(String.valueOf(token(exchange, query)));
        final JsonObject tokenStatus = new JsonObject();
        if (grant == null) {
            tokenStatus.addProperty("statusId", 401);
            tokenStatus.addProperty("status", "Invalid access token.");
        } else if (grant.expiresAt < System.currentTimeMillis()) {
            tokenStatus.addProperty("statusId", 4011);
            tokenStatus.addProperty("status", "Access token expired.");
        } else {
            tokenStatus.addProperty("statusId", 200);
            tokenStatus.addProperty("status", "OK");
        }
        final JsonObject result = new JsonObject();
        result.add("sdkConfig", data.getAsJsonObject("sdkConfig"));
        result.add("accessTokenStatus", tokenStatus);
        return result;
    }

    // --- incidents

    private JsonElement xdIncidents(final Map<String, String> query) throws ApiError {
        final double[] box = box(point(query.get("corner1"), "\\|"), point(query.get("corner2"), "\\|"));
        final Set<Integer> types = codes(query.get("incidenttype"), XD_TYPES);
        final Set<String> severities = words(query.get("severity"));
        final String status = query.get("status");
        final JsonArray found = new JsonArray();
        for (final JsonElement element : data.getAsJsonArray("incidents")) {
            final JsonObject incident = element.getAsJsonObject();
            final JsonArray at = incident.getAsJsonObject("geometry").getAsJsonArray("coordinates");
            if (inside(box, at.get(0).getAsDouble(), at.get(1).getAsDouble())
                    && (types == null || types.contains(incident.get("type").getAsInt()))
                    && (severities == null || severities.contains(incident.get("severity").getAsString()))
                    && (status == null || status.equalsIgnoreCase("All") || status.equalsIgnoreCase(incident.get("status").getAsString()))
                    && sourceMatches(query.get("incidentsource"), incident)) {
                found.add(incident);
            }
        }
        final JsonObject result = new JsonObject();
        result.add("XDIncidents", found);
        return result;
    }

    /** The same incidents in the legacy form: GeoJSON geometry (longitude first), descriptions by length. */
    private JsonElement legacyIncidents(final Map<String, String> query) throws ApiError {
        final double[] box = box(point(query.get("corner1"), ","), point(query.get("corner2"), ","));
        final String typeList = query.get("incidenttype");
        final Set<Integer> types = typeList == null || typeList.equalsIgnoreCase("all") ? null : codes(typeList, LEGACY_TYPES);
        final Set<String> severities = words(query.get("severity"));
        final JsonArray found = new JsonArray();
        for (final JsonElement element : data.getAsJsonArray("incidents")) {
            final JsonObject xd = element.getAsJsonObject();
            final JsonArray at = xd.getAsJsonObject("geometry").getAsJsonArray("coordinates");
            if (!inside(box, at.get(0).getAsDouble(), at.get(1).getAsDouble())
                    || (types != null && !types.contains(xd.get("type").getAsInt()))
                    || (severities != null && !severities.contains(xd.get("severity").getAsString()))
                    || !sourceMatches(query.get("incidentsource"), xd)) {
                continue;
            }
            final JsonObject incident = new JsonObject();
            for (final String key : Arrays.asList("id", "version", "type", "severity", "source", "parameterizedDescription",
                    "delayImpact", "community")) {
                if (xd.has(key)) {
                    incident.add(key, xd.get(key));
                }
            }
            incident.addProperty("impacting", "Y".equalsIgnoreCase(xd.get("impacting").getAsString()));
            final JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "Point");
            final JsonArray lonLat = new JsonArray();
            lonLat.add(at.get(1));
            lonLat.add(at.get(0));
            geometry.add("coordinates", lonLat);
            incident.add("geometry", geometry);
            final JsonObject schedule = xd.getAsJsonObject("schedule");
            incident.add("startTime", schedule.has("startTime") ? schedule.get("startTime") : schedule.get("occurrenceStartTime"));
            incident.add("endTime", schedule.has("endTime") ? schedule.get("endTime") : schedule.get("occurrenceEndTime"));
            final JsonObject descriptions = new JsonObject();
            descriptions.add("long", new JsonArray());
            descriptions.add("short", new JsonArray());
            for (final JsonElement d : xd.getAsJsonArray("descriptions")) {
                final JsonObject description = new JsonObject();
                description.add("value", d.getAsJsonObject().get("desc"));
                description.add("lang", d.getAsJsonObject().get("lang"));
                descriptions.getAsJsonArray(d.getAsJsonObject().get("type").getAsString()).add(description);
            }
            incident.add("descriptions", descriptions);
            final JsonArray alerts = xd.getAsJsonObject("messages").getAsJsonArray("alertCMessageCodes");
            if (alerts.size() > 0) {
                incident.add("eventCode", alerts.get(0).getAsJsonObject().get("eventCode"));
            }
            incident.add("head", latLon(xd.getAsJsonObject("head").getAsJsonObject("geometry").getAsJsonArray("coordinates")));
            final JsonArray tails = new JsonArray();
            for (final JsonElement tail : xd.getAsJsonArray("tail")) {
                tails.add(latLon(tail.getAsJsonObject().getAsJsonObject("geometry").getAsJsonArray("coordinates")));
            }
            incident.add("tails", tails);
            found.add(incident);
        }
        return found;
    }

    private JsonElement review(final Map<String, String> query, final boolean confirmed) throws ApiError {
        final JsonObject incident = findIncident(parseLong(query.get("incidentid")));
        if (incident == null) {
            throw new ApiError(404, "No such incident.");
        }
        if (incident.get("version").getAsLong() != parseLong(query.get("incidentversion"))) {
            throw new ApiError(409, "The incident has changed since that version.");
        }
        JsonObject reviews = incident.getAsJsonObject("reviews");
        if (reviews == null) {
            reviews = new JsonObject();
            reviews.addProperty("confirmed", 0);
            reviews.addProperty("cleared", 0);
            incident.add("reviews", reviews);
        }
        final String key = confirmed ? "confirmed" : "cleared";
        reviews.addProperty(key, reviews.get(key).getAsInt() + 1);
        return reviews;
    }

    private JsonObject findIncident(final long id) {
        for (final JsonElement element : data.getAsJsonArray("incidents")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** "All" (or nothing) takes every source; "Community" only community reports; any other value only the rest. */
    private static boolean sourceMatches(final String sources, final JsonObject incident) {
        final Set<String> wanted = words(sources);
        if (wanted == null || wanted.contains("all")) {
            return true;
        }
        final boolean community = incident.has("source") && incident.get("source").getAsString().equalsIgnoreCase("Community");
        return community ? wanted.contains("community") : wanted.size() > (wanted.contains("community") ? 1 : 0);
    }

    // --- cameras, parking, slowdowns, places

    private JsonElement cameras(final Map<String, String> query) throws ApiError {
        final double[] box = box(query);
        final boolean inService = "true".equals(query.get("filterOutOfServiceCameras"));
        final JsonArray found = new JsonArray();
        for (final JsonElement element : data.getAsJsonArray("cameras")) {
            final JsonObject camera = element.getAsJsonObject();
            final JsonObject point = camera.getAsJsonObject("point");
            if (inside(box, point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble())
                    && !(inService && camera.getAsJsonObject("status").get("outOfService").getAsBoolean())) {
                found.add(camera);
            }
        }
        return found;
    }

    private JsonElement parking(final Map<String, String> query) throws ApiError {
        final double[] box = box(query);
        final String type = query.get("type");
        final double[] centre = {(box[0] + box[2]) / 2, (box[1] + box[3]) / 2};
        final List<JsonObject> lots = new ArrayList<>();
        final List<JsonObject> blocks = new ArrayList<>();
        if (type == null || type.contains("ParkingLots")) {
            for (final JsonElement element : data.getAsJsonArray("parkingLots")) {
                final JsonObject lot = element.getAsJsonObject();
                if (inside(box, lot.get("latitude").getAsDouble(), lot.get("longitude").getAsDouble())) {
                    lots.add(lot);
                }
            }
        }
        if (type == null || type.contains("ParkingBlocks")) {
            for (final JsonElement element : data.getAsJsonArray("parkingBlocks")) {
                final JsonObject block = element.getAsJsonObject();
                for (final JsonElement p : block.getAsJsonArray("points")) {
                    if (inside(box, p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble())) {
                        final JsonObject served = block.deepCopy();
                        served.remove("points");
                        blocks.add(served);
                        break;
                    }
                }
            }
        }
        final String sort = query.get("sort");
        if ("distance".equals(sort)) {
            lots.sort(Comparator.comparingDouble(lot -> distanceKm(centre[0], centre[1],
                    lot.get("latitude").getAsDouble(), lot.get("longitude").getAsDouble())));
        } else if ("price".equals(sort)) {
            lots.sort(Comparator.comparingDouble(lot -> lot.getAsJsonObject("staticContent")
                    .getAsJsonArray("pricingPayments").get(0).getAsJsonObject().get("amount").getAsDouble()));
        }
        final int count = query.containsKey("count") ? (int) parseLong(query.get("count")) : Integer.MAX_VALUE;
        final JsonObject result = new JsonObject();
        result.add("parkingLots", new Gson().toJsonTree(lots.subList(0, Math.min(count, lots.size()))));
        result.add("parkingBlocks", new Gson().toJsonTree(blocks.subList(0, Math.min(count, blocks.size()))));
        return result;
    }

    private JsonElement slowdowns(final Map<String, String> query) throws ApiError {
        final String[] corners = String.valueOf(query.get("box")).split(",");
        if (corners.length != 2) {
            throw new ApiError(400, "Invalid box.");
        }
        final double[] box = box(point(corners[0], "\\|"), point(corners[1], "\\|"));
        // Speeds are kept in mph; units=1 asks for km/h.
        final boolean metric = "1".equals(query.get("units"));
        final JsonArray found = new JsonArray();
        for (final JsonElement element : data.getAsJsonArray("slowdowns")) {
            final JsonObject slowdown = element.getAsJsonObject();
            final JsonArray lonLat = slowdown.getAsJsonObject("location").getAsJsonObject("geometry").getAsJsonArray("coordinates");
            if (inside(box, lonLat.get(1).getAsDouble(), lonLat.get(0).getAsDouble())) {
                final JsonObject served = slowdown.deepCopy();
                if (metric) {
                    for (final String speed : Arrays.asList("speedBefore", "speedAt", "speedDelta")) {
                        served.addProperty(speed, Math.round(served.get(speed).getAsInt() * 1.609344));
                    }
                }
                found.add(served);
            }
        }
        final JsonObject result = new JsonObject();
        result.add("dangerousSlowdowns", found);
        return result;
    }

    /** The place nearest to the point. */
    private JsonElement reverseGeocode(final Map<String, String> query) throws ApiError {
        final double[] at = point(query.get("point"), "\\|");
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (final JsonElement element : data.getAsJsonArray("places")) {
            final JsonObject point = element.getAsJsonObject().getAsJsonObject("point");
            final double d = distanceKm(at[0], at[1], point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble());
            if (d < best) {
                best = d;
                nearest = element.getAsJsonObject();
            }
        }
        final JsonArray found = new JsonArray();
        if (nearest != null) {
            found.add(nearest);
        }
        return found;
    }

    /** The places whose address holds every word of the query. */
    private JsonElement forwardGeocode(final Map<String, String> query) throws ApiError {
        final String address = query.get("address");
        if (address == null || address.trim().isEmpty()) {
            throw new ApiError(400, "No address.");
        }
        final JsonArray found = new JsonArray();
        for (final JsonElement element : data.getAsJsonArray("places")) {
            final String formatted = element.getAsJsonObject().get("formattedAddress").getAsString().toLowerCase(Locale.US);
            boolean all = true;
            for (final String word : address.toLowerCase(Locale.US).split("[\\s,]+")) {
                all &= word.isEmpty() || formatted.contains(word);
            }
            if (all) {
                found.add(element);
            }
        }
        return found;
    }

    /** Keeps an upload; the answer says how many items it held. */
    private JsonElement keep(final String api, final byte[] body) {
        final String text = new String(body, StandardCharsets.UTF_8);
        JsonElement upload;
        try {
            upload = JsonParser.parseString(text);
        } catch (final RuntimeException notJson) {
            upload = new JsonPrimitive(text);
        }
        uploads.computeIfAbsent(api, k -> new ArrayList<>()).add(upload);
        final JsonObject result = new JsonObject();
        result.addProperty("accepted", upload.isJsonObject() && upload.getAsJsonObject().has("dat")
                ? upload.getAsJsonObject().getAsJsonArray("dat").size() : 1);
        return result;
    }

    // --- images

    private void sendCameraImage(final HttpExchange exchange, final Map<String, String> query) throws IOException, ApiError {
        if (!isGood(exchange, query)) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        JsonObject camera = null;
        for (final JsonElement element : data.getAsJsonArray("cameras")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(query.get("cameraId"))) {
                camera = element.getAsJsonObject();
            }
        }
        if (camera == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        final int width = query.containsKey("desiredWidth") ? (int) parseLong(query.get("desiredWidth")) : 352;
        final int height = query.containsKey("desiredHeight") ? (int) parseLong(query.get("desiredHeight")) : 240;
        // A snapshot is one plain colour per camera.
        final int rgb = Color.HSBtoRGB((camera.get("id").getAsLong() % 12) / 12f, 0.35f, 0.75f);
        send(exchange, 200, "image/png", png(width, height, rgb));
    }

    private void sendTile(final HttpExchange exchange, final Map<String, String> query) throws IOException, ApiError {
        if (!isGood(exchange, query)) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        // A plain 256-pixel tile in the traffic-flow green, as opaque as asked (0-100).
        final int opacity = query.containsKey("opacity") ? (int) parseLong(query.get("opacity")) : 100;
        send(exchange, 200, "image/png", png(256, 256, (Math.max(0, Math.min(100, opacity)) * 255 / 100) << 24 | 0x2EB82E));
    }

    private boolean isGood(final HttpExchange exchange, final Map<String, String> query) {
        try {
            authorize(exchange, query, false);
            return true;
        } catch (final ApiError refused) {
            return false;
        }
    }

    private static byte[] png(final int width, final int height, final int argb) throws IOException {
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final int[] row = new int[width];
        Arrays.fill(row, argb);
        for (int y = 0; y < height; y++) {
            image.setRGB(0, y, width, 1, row, 0, width);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // --- helpers

    private static void send(final HttpExchange exchange, final int status, final String type, final byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(final HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static Map<String, String> parseQuery(final String raw) {
        final Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (final String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static long parseLong(final String value) throws ApiError {
        try {
            return Long.parseLong(value);
        } catch (final NumberFormatException e) {
            throw new ApiError(400, "Not a number: " + value);
        }
    }

    private static double[] point(final String value, final String separator) throws ApiError {
        final String[] parts = String.valueOf(value).split(separator);
        try {
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (final RuntimeException e) {
            throw new ApiError(400, "Not a point: " + value);
        }
    }

    /** {minLat, minLon, maxLat, maxLon} of two corners in any order. */
    private static double[] box(final double[] a, final double[] b) {
        return new double[]{Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])};
    }

    private static double[] box(final Map<String, String> query) throws ApiError {
        return box(point(query.get("startlatitude") + "," + query.get("startlongitude"), ","),
                point(query.get("endlatitude") + "," + query.get("endlongitude"), ","));
    }

    private static boolean inside(final double[] box, final double lat, final double lon) {
        return lat >= box[0] && lat <= box[2] && lon >= box[1] && lon <= box[3];
    }

    private static double distanceKm(final double lat1, final double lon1, final double lat2, final double lon2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject latLon(final JsonArray latLon) {
        final JsonObject point = new JsonObject();
        point.add("latitude", latLon.get(0));
        point.add("longitude", latLon.get(1));
        return point;
    }

    /** Lower-case comma-separated words; null when there are none (no filter). */
    private static Set<String> words(final String list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        final Set<String> words = new HashSet<>();
        for (final String word : list.split(",")) {
            words.add(word.trim().toLowerCase(Locale.US));
        }
        return words;
    }

    private static Set<Integer> codes(final String list, final Map<String, Integer> names) {
        final Set<String> words = words(list);
        if (words == null) {
            return null;
        }
        final Set<Integer> codes = new HashSet<>();
        for (final String word : words) {
            if (names.containsKey(word)) {
                codes.add(names.get(word));
            }
        }
        return codes;
    }

    /** The points as an encoded polyline: latitude and longitude deltas in 1e-5 degrees, zigzag, 5-bit chunks. */
    private static String encodePolyline(final JsonArray points) {
        final StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (final JsonElement p : points) {
            final long lat = Math.round(p.getAsJsonArray().get(0).getAsDouble() * 1e5);
            final long lon = Math.round(p.getAsJsonArray().get(1).getAsDouble() * 1e5);
            for (long value : new long[]{lat - lastLat, lon - lastLon}) {
                value = value < 0 ? ~(value << 1) : value << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static String sha1Hex(final String text) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (final byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (final java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
