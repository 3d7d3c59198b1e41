/*
 * Stub backend: a stand-in for the app's backend, which can't be had here. It is not app code.
 *
 * One JDK HTTP server (com.sun.net.httpserver) bound to 127.0.0.1 serves every endpoint of
 * shared/notes/jobs-and-api.md section 2, with the JSON names the app's request and model classes use.
 * The app's three base URLs (API, GW and GW-old) all point at this one base URL, so every path is
 * served at the root of one port. Paths match case-insensitively; a trailing slash is tolerated.
 *
 * State lives in memory in one JSON tree, loaded from seed.json beside this file (from the class
 * path), and every answer is computed from that state and the request. Keys starting with '_' are the
 * stub's own bookkeeping and are never sent; "{base}" in a sent string becomes baseUrl().
 *
 * RSA-encrypted fields stay opaque. The app encrypts some fields (lauth, DOB, SSN4, PH, the E of an
 * invitation, the Email of the sign-up check, the P of a password reset, cardNum and cvv of a card
 * link) with a public key whose private half the stub does not have. It keeps those values as they
 * came and never reads them. So a login with a well-formed encrypted credential (base64 of one
 * 2048-bit RSA block) signs in the member last registered or signed in from the request's DeviceGUID,
 * else the seeded member config.defaultMember; a linked card's number shows as "****".
 *
 * Checks: GET /Auth/Token issues {S, T, F, FC}; POST /Auth/Token needs _csrf = an issued T and
 * aft = its "FC:F" (400), and /User/Register/V2 an issued, live "FC:F" in __RequestVerificationToken.
 * Signed-in calls need "Authorization: Bearer <AccessToken>" (401 when missing or stale, e.g. after
 * DELETE /Auth/Token) and, for POST/PUT/DELETE, that session's "FC:F" in __RequestVerificationToken
 * (400). Gateway calls sent with the member's GUID as Authorization (user search, card link) check
 * that GUID (401). A missing required field answers 400.
 *
 * Alone: java com.valtavio.consumer.stub.StubBackend [port] (default 8080) prints its base URL.
 * In-process: StubBackend.start(0) on a free port; baseUrl(), snapshot(), edit(), bindDevice(), hold(), stop().
 */
package com.valtavio.consumer.stub;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubBackend {

    private static final JsonNodeFactory NODES = JsonNodeFactory.withExactBigDecimals(true);
    private static final ObjectMapper JSON = new ObjectMapper().setNodeFactory(NODES)
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS).enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);
    private static final int SPENDING_TYPE = 4;                  // account_type_id of the spending account
    private static final int TO_SPENDING = 24, TO_ACCOUNT = 3, TO_USER = 5, TO_BANK = 9;  // transfer entity types
    private static final int PAGE = 50;                          // transactions per page (pn)

    private final ObjectNode db;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private volatile boolean log;
    private long seq;

    // ------------------------------------------------------------------ lifecycle and test hooks

    /** Starts the stub on 127.0.0.1; port 0 picks a free port. */
    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port);
    }

    public static void main(String[] args) throws IOException {
        StubBackend stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stub.log = true;
        System.out.println(stub.baseUrl());
    }

    private StubBackend(int port) throws IOException {
        db = loadSeed();
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A deep copy of the whole state (the seed.json shape plus what requests added), for tests. */
    public synchronized JsonNode snapshot() {
        return db.deepCopy();
    }

    /** Changes the state in place, e.g. config.maintenanceMode or devices.{id}.Enabled. */
    public synchronized void edit(Consumer<ObjectNode> change) {
        change.accept(db);
    }

    /** Back to the seed, for the next test: what requests added or changed is gone. */
    public synchronized void reset() throws IOException {
        db.removeAll();
        db.setAll(loadSeed());
        held.clear();
    }

    /** Holds the next answer on this path until the returned latch counts down, as a slow network would. */
    public CountDownLatch hold(String path) {
        CountDownLatch gate = new CountDownLatch(1);
        held.put(path.toLowerCase(), gate);
        return gate;
    }

    /** The next login sent with this DeviceGUID signs in the member with this email. */
    public synchronized void bindDevice(String deviceGuid, String email) {
        ObjectNode member = find(list("members"), "E", email);
        if (member == null) throw new IllegalArgumentException("No member " + email);
        device(deviceGuid).put("_member", guid(member));
    }

    // ------------------------------------------------------------------ route table (notes section 2)

    private void routes() {
        // 2.1 Auth / session
        on("GET", "/Auth/Token", Auth.NONE, this::csrfToken);
        on("POST", "/Auth/Token", Auth.NONE, this::login);
        on("DELETE", "/Auth/Token", Auth.SESSION, this::logout);
        on("GET", "/Auth/Token/CheckFin", Auth.SESSION, r -> null);
        on("GET", "/User/ForgotPassword", Auth.NONE, this::forgotPassword);
        on("GET", "/ResetPassword", Auth.NONE, this::verifyReset);
        on("POST", "/ResetPassword/{guid}", Auth.NONE, this::resetPassword);
        on("GET", "/EmailVerification", Auth.NONE, this::verifyEmail);
        // 2.2 Registration / user
        on("GET", "/Lookups/ReferralCode2/{code}", Auth.NONE, this::referralCode);
        on("POST", "/User/Eligibility", Auth.NONE, this::startEligibility);
        on("GET", "/User/Eligibility/{eguid}", Auth.NONE, this::eligibilityStatus);
        on("POST", "/User/SignUp", Auth.NONE, this::validateEmail);
        on("POST", "/User/Register/V2", Auth.NONE, this::register);
        on("POST", "/Consumer/Application", Auth.SESSION, r -> financialRegistration(r, true));
        on("POST", "/Consumer/CIP", Auth.SESSION, r -> financialRegistration(r, false));
        on("GET", "/Lookups/OptInWithPartner/{guid}", Auth.SESSION, this::optInWithPartner);
        on("POST", "/Accounts/ConvertToGPR", Auth.SESSION, this::convertToGpr);
        on("GET", "/Consumer/Profile", Auth.SESSION, r -> r.member);
        on("GET", "/Consumer/{guid}/Profile", Auth.SESSION, r -> need(member(r.param(0)), "No member " + r.param(0)));
        on("POST", "/Consumer/Profile", Auth.SESSION, this::updateProfile);
        on("GET", "/Consumer/Campaign", Auth.SESSION, r -> obj().put("CI", financial(r.member)));
        on("POST", "/Consumer/Invitation", Auth.SESSION, this::invite);
        on("GET", "/v1/search/users", Auth.GATEWAY, this::searchUsers);
        on("GET", "/Lookups/States", Auth.SESSION, r -> list("states"));
        on("GET", "/Lookups/ZipCodes/{zip}", Auth.NONE, r -> need(find(list("zipCodes"), "_zip", r.param(0)), "Unknown zip code"));
        on("POST", "/Device", Auth.OPTIONAL, this::device);
        // 2.3 Accounts / wallet / allocations
        on("GET", "/Accounts/V2", Auth.SESSION, this::accounts);
        on("POST", "/Accounts/V2", Auth.SESSION, this::createAccount);
        on("PUT", "/Accounts/V2/{guid}", Auth.SESSION, this::editAccount);
        on("GET", "/Accounts/Allocation/Enabled", Auth.SESSION, r -> obj().put("allocationEnabled", r.member.path("_allocEnabled").asBoolean()));
        on("PUT", "/Accounts/Allocation/{enabled}", Auth.SESSION, this::enableAllocations);
        on("GET", "/Accounts/{guid}", Auth.SESSION, r -> accountJson(ownAccount(r, r.param(0)), r.member));
        on("PUT", "/Accounts/{guid}/0/UpdAccounts", Auth.SESSION, this::deleteAccount);
        on("GET", "/Accounts/{guid}/Attributes/{id}", Auth.SESSION, this::accountAttribute);
        on("GET", "/Consumer/Accounts/TX/{guid}", Auth.SESSION, this::transactionHistory);
        on("GET", "/Consumer/Rebates/0", Auth.SESSION, this::rebateTotals);
        on("GET", "/Consumer/Allocations", Auth.SESSION, r -> allocations(r.member));
        on("PUT", "/Users/{guid}/Allocations", Auth.SESSION, this::saveAllocations);
        // 2.4 Linked cards / bank account
        on("GET", "/Consumer/LinkedCards", Auth.SESSION, this::linkedCards);
        on("POST", "/v1/secure/content", Auth.GATEWAY, this::linkCard);
        on("POST", "/Consumer/RemoveLinkedCard", Auth.SESSION, this::unlinkCard);
        on("GET", "/BankAccounts", Auth.SESSION, this::bankAccount);
        on("POST", "/Consumer/LinkBankAccount", Auth.SESSION, this::linkBankAccount);
        on("POST", "/Consumer/VerifyDeposits", Auth.SESSION, this::verifyDeposits);
        on("DELETE", "/Consumer/RemoveBankAccount", Auth.SESSION, this::removeBankAccount);
        // 2.5 Transfers
        on("GET", "/Transfers/Rules", Auth.SESSION, r -> list("transferRules"));
        on("GET", "/Users/{guid}/Transfers/Suggestions", Auth.SESSION, this::recentRecipients);
        on("POST", "/Transfers", Auth.SESSION, this::transfer);
        // 2.6 Gift cards
        on("GET", "/Consumer/eCards", Auth.SESSION, this::giftCards);
        on("GET", "/Consumer/eCards/Config", Auth.SESSION, r -> giftCardConfig(groupFor(r.query("MerchantGroupGUID"))));
        on("GET", "/Consumer/eCards/Config/{merchant}", Auth.SESSION, r -> giftCardConfig(groupFor(r.param(0))));
        on("GET", "/Consumer/eCards/Status/{refno}", Auth.SESSION, this::orderStatus);
        on("GET", "/Consumer/eCards/GetGiftCardBalance/{user}/{card}", Auth.SESSION, this::giftCardBalance);
        on("GET", "/Consumer/eCards/ActivationURL/{card}", Auth.SESSION, this::giftCardPaymentInfo);
        on("GET", "/Consumer/eCards/Activation/{card}", Auth.NONE, this::giftCardPage);
        on("POST", "/Consumer/eCards/V2", Auth.SESSION, this::placeOrder);
        on("POST", "/Consumer/eCards/{card}/11/UpdGiftCardStatus", Auth.SESSION, this::deleteGiftCard);
        on("GET", "/Consumer/eCards/{card}", Auth.SESSION, r -> ownGiftCard(r, r.param(0)));
        // 2.7 Merchants / search / reservations / geofence
        on("GET", "/v1/search/merchants", Auth.SESSION, this::searchMerchants);
        on("GET", "/v1/search/merchants/suggesters", Auth.SESSION, this::merchantSuggestions);
        on("GET", "/v1/search/citystate", Auth.OPTIONAL, this::citySuggestions);
        on("GET", "/Lookups/MerchantFilterCategories", Auth.SESSION, r -> list("categories"));
        on("GET", "/Consumer/Merchants/{guid}", Auth.SESSION, r -> merchantJson(merchant(r.param(0)), 0));
        on("GET", "/Merchant/Groups/{guid}/Info", Auth.SESSION, this::merchantGroup);
        on("GET", "/Merchant/Groups/{guid}/{page}", Auth.SESSION, this::merchantGroupLocations);
        on("PUT", "/Merchant/Affiliate/{guid}", Auth.SESSION, this::registerAffiliate);
        on("GET", "/v1/reservations/hotels", Auth.SESSION, this::reservations);
        on("GET", "/v1/geofence/locate", Auth.SESSION, this::geofence);
        // 2.8 Features, preferences, wellness
        on("GET", "/v1/features", Auth.OPTIONAL, this::features);
        on("GET", "/User/Preferences", Auth.SESSION, r -> r.member.get("_preferences"));
        on("POST", "/User/Preferences", Auth.SESSION, this::setPreferences);
        on("GET", "/Wellness/Account", Auth.SESSION, this::wellnessAccount);
        on("GET", "/Wellness/MultiPurse", Auth.SESSION, r -> wellness(r).get("purses"));
        on("GET", "/Wellness/Activities", Auth.SESSION, this::wellnessActivities);
        // pages the features and reservations link to
        on("GET", "/Pages/{name}", Auth.NONE, this::page);
    }

    // ------------------------------------------------------------------ 2.1 auth / session

    private Object csrfToken(Req r) {
        String t = token();
        ObjectNode issued = table("csrf").putObject(t);
        issued.put("F", token());
        issued.put("FC", token());
        ObjectNode out = obj();
        out.put("S", true);
        out.put("T", t);
        out.put("F", issued.get("F").asText());
        out.put("FC", issued.get("FC").asText());
        return out;
    }

    private Object login(Req r) {
        String csrf = r.need("_csrf"), aft = r.need("aft"), lauth = r.need("lauth");
        JsonNode issued = table("csrf").get(csrf);
        if (issued == null || !aft.equals(antiForgery(issued))) throw fail(400, "_csrf and aft were not issued by GET /Auth/Token");
        String header = r.header("X-CSRF-Token");
        if (header != null && !header.equals(csrf)) throw fail(400, "X-CSRF-Token differs from _csrf");
        if (!oneRsaBlock(lauth)) throw fail(401, "lauth is not one RSA block");
        table("csrf").remove(csrf);
        String deviceGuid = r.header("DeviceGUID");
        JsonNode device = deviceGuid == null ? null : table("devices").get(deviceGuid);
        if (device != null && !device.path("Enabled").asBoolean(true)) throw fail(403, "This device is disabled");
        ObjectNode member = device == null ? null : member(device.path("_member").asText(null));
        if (member == null) member = member(config("defaultMember").asText());
        return signIn(member, deviceGuid);
    }

    private Object logout(Req r) {
        table("sessions").remove(r.token);
        return obj().put("Status", "Signed out");
    }

    private Object forgotPassword(Req r) {
        ObjectNode member = need(find(list("members"), "E", r.needQuery("emailAddress")), "No member with this email");
        ObjectNode reset = table("resets").putObject(uuid());
        reset.put("member", guid(member));
        reset.put("used", false);
        reset.put("_at", now());
        return null;
    }

    private Object verifyReset(Req r) {
        JsonNode reset = openReset(r.needQuery("Guid"));
        return obj().put("UserGUID", reset.get("member").asText());
    }

    private Object resetPassword(Req r) {
        String guid = r.param(0);
        if (!guid.equalsIgnoreCase(r.need("FPG"))) throw fail(400, "FPG differs from the path");
        String password = r.need("P");
        ObjectNode reset = openReset(guid);
        reset.put("used", true);
        ObjectNode member = member(reset.get("member").asText());
        member.with("_enc").put("P", password);
        Iterator<JsonNode> sessions = table("sessions").elements();
        while (sessions.hasNext()) {
            if (sessions.next().path("member").asText().equals(guid(member))) sessions.remove();
        }
        return null;
    }

    private ObjectNode openReset(String guid) {
        JsonNode reset = table("resets").get(guid);
        if (reset == null || reset.path("used").asBoolean()) throw fail(404, "Unknown or used reset link");
        return (ObjectNode) reset;
    }

    private Object verifyEmail(Req r) {
        JsonNode record = table("emailVerifications").get(r.needQuery("EmailGUID"));
        if (record == null || !record.path("code").asText().equals(r.needQuery("VerificationCode"))) {
            throw fail(400, "Unknown email verification link");
        }
        ((ObjectNode) record).put("verified", true);
        member(record.get("member").asText()).put("_emailVerified", true);
        return null;
    }

    private ObjectNode signIn(ObjectNode member, String deviceGuid) {
        String accessToken = token();
        ObjectNode session = table("sessions").putObject(accessToken);
        session.put("member", guid(member));
        session.put("F", token());
        session.put("FC", token());
        session.put("_at", now());
        if (deviceGuid != null) device(deviceGuid).put("_member", guid(member));
        ObjectNode out = obj();
        out.set("U", member);
        out.put("AccessToken", accessToken);
        out.put("F", session.get("F").asText());
        out.put("FC", session.get("FC").asText());
        return out;
    }

    // ------------------------------------------------------------------ 2.2 registration / user

    private Object referralCode(Req r) {
        String code = r.param(0);
        if ("0".equals(code)) return obj();
        ObjectNode referrer = need(find(list("members"), "_referralCode", code), "Unknown invite code");
        return obj().put("ReferrerName", referrer.get("FN").asText());
    }

    private Object startEligibility(Req r) {
        String eguid = r.need("EGUID");
        ObjectNode check = table("eligibility").putObject(eguid);
        check.put("FN", r.need("FN"));
        check.put("LN", r.need("LN"));
        check.put("Z", r.need("Z"));
        check.put("_DOB", r.opt("DOB"));
        check.put("_SSN4", r.opt("SSN4"));
        check.put("IC", r.opt("IC"));
        check.put("polls", 0);
        return null;
    }

    /** 202 (still checking) on the first poll, then 200 (done). */
    private Object eligibilityStatus(Req r) {
        ObjectNode check = (ObjectNode) need(table("eligibility").get(r.param(0)), "Unknown eligibility check");
        int polls = check.get("polls").asInt() + 1;
        check.put("polls", polls);
        return polls == 1 ? new Reply(202, null, null) : null;
    }

    /** The Email arrives RSA-encrypted, so the stub cannot tell whether it is taken: never taken here. */
    private Object validateEmail(Req r) {
        r.need("Email");
        ObjectNode out = obj();
        out.put("Success", true);
        out.put("SignUpEmailExists", false);
        out.put("userExists", false);
        return out;
    }

    private Object register(Req r) {
        if (!issuedAntiForgery(r.header("__RequestVerificationToken"))) {
            throw fail(400, "__RequestVerificationToken was not issued by GET /Auth/Token");
        }
        String email = r.need("E"), first = r.need("FN"), last = r.need("LN"), password = r.need("PD"), zip = r.need("Z");
        if (find(list("members"), "E", email) != null) throw fail(409, "An account with this email already exists");
        ObjectNode member = list("members").addObject();
        member.put("UG", uuid());
        member.put("FN", first);
        member.put("LN", last);
        member.put("E", email);
        member.put("A1", "");
        member.put("A2", "");
        JsonNode place = find(list("zipCodes"), "_zip", zip);
        member.put("C", place == null ? "" : place.get("City").asText());
        member.put("STID", place == null ? 0 : place.get("StateID").asInt());
        member.put("S", place == null ? "" : place.get("State").asText());
        JsonNode state = place == null ? null : find(list("states"), "I", place.get("StateID").asText());
        member.put("SA", state == null ? "" : state.get("V").asText());
        member.put("Z", zip);
        member.put("PH", "");
        member.put("PU", "");
        member.put("U", "true".equalsIgnoreCase(r.opt("U")));
        member.put("SMS", false);
        member.put("OIWP", false);
        member.put("CT", 0);
        member.put("IC", r.opt("IC"));
        member.put("EGUID", r.opt("EGUID"));
        member.putArray("AR").addObject().put("RID", 1).put("PRID", 0).put("RN", "Consumer");
        member.put("_referralCode", first.toUpperCase().replaceAll("[^A-Z]", "") + (100 + list("members").size()));
        member.put("_password", password);
        member.with("_enc").put("DOB", r.opt("DOB")).put("SSN4", r.opt("SSN4"));
        ObjectNode referrer = r.opt("IC") == null ? null : find(list("members"), "_referralCode", r.opt("IC"));
        if (referrer != null) member.put("_invitedBy", guid(referrer));
        member.put("_allocEnabled", false);
        member.set("_preferences", config("defaultPreferences").deepCopy());
        ObjectNode spending = newAccount(member, "Spending Account", SPENDING_TYPE, null);
        member.putArray("_allocations").addObject().put("account_id", guid(spending)).put("allocation_percentage", 100);
        ObjectNode verification = table("emailVerifications").putObject(uuid());
        verification.put("member", guid(member));
        verification.put("code", String.valueOf(100000 + ThreadLocalRandom.current().nextInt(900000)));
        verification.put("verified", false);
        return signIn(member, r.header("DeviceGUID"));
    }

    private Object financialRegistration(Req r, boolean application) {
        ObjectNode member = r.member;
        if (application && !r.need("E").equalsIgnoreCase(member.get("E").asText())) {
            throw fail(400, "E is not the signed-in member's email");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : new String[]{"FN", "LN", "A1", "C", "S", "SA", "Z"}) fields.put(field, r.need(field));
        JsonNode state = find(list("states"), "V", fields.get("SA"));
        if (state == null) throw fail(400, "Unknown state " + fields.get("SA"));
        for (Map.Entry<String, String> field : fields.entrySet()) member.put(field.getKey(), field.getValue());
        member.put("A2", r.opt("A2") == null ? "" : r.opt("A2"));
        member.put("STID", state.get("I").asInt());
        member.put("SMS", bool(r.body().get("SMS")));
        member.put("U", bool(r.body().get("U")));
        member.put("OIWP", bool(r.body().get("OIWP")));
        member.put("CT", r.body().path("CT").asInt(2));
        member.with("_enc").put("PH", r.opt("PH")).put("DOB", r.opt("DOB")).put("SSN4", r.opt("SSN4"));
        if (!financial(member)) {
            member.withArray("AR").addObject().put("RID", 2).put("PRID", 1).put("RN", "Consumer Financial");
        }
        ObjectNode out = obj();
        out.put("AccountGUID", guid(spending(member)));
        out.put("Message", "Passed");
        return out;
    }

    private Object optInWithPartner(Req r) {
        ownGuid(r, r.param(0));
        return obj().put("OIWP", r.member.path("OIWP").asBoolean());
    }

    /** true the first time a financial member orders the card, false when it was already ordered. */
    private Object convertToGpr(Req r) {
        if (!financial(r.member)) throw fail(400, "Finish financial registration first");
        boolean first = !r.member.path("_gprOrdered").asBoolean();
        r.member.put("_gprOrdered", true);
        return BooleanNode.valueOf(first);
    }

    /** Multipart: a "files" part replaces the photo (the app's "User" part is always empty). */
    private Object updateProfile(Req r) {
        if (new String(r.raw, StandardCharsets.ISO_8859_1).contains("name=\"files\"")) {
            r.member.put("PU", "profile-" + guid(r.member) + ".jpg");
        }
        return null;
    }

    private Object invite(Req r) {
        ObjectNode invitation = list("invitations").addObject();
        invitation.put("from", guid(r.member));
        invitation.put("FN", r.need("FN"));
        invitation.put("LN", r.need("LN"));
        invitation.put("_E", r.need("E"));
        invitation.put("PH", r.opt("PH"));
        invitation.put("_at", now());
        return null;
    }

    private Object searchUsers(Req r) {
        String q = lower(r.query("q"));
        List<JsonNode> hits = new ArrayList<>();
        for (JsonNode member : list("members")) {
            String text = (member.path("FN").asText() + " " + member.path("LN").asText() + " " + member.path("E").asText()).toLowerCase();
            if (member != r.member && (q == null || text.contains(q))) hits.add(member);
        }
        return page(hits, r.intQuery("start", 0), r.intQuery("c", 40));
    }

    private Object device(Req r) {
        String deviceGuid = r.opt("DeviceGUID") != null ? r.opt("DeviceGUID") : r.header("DeviceGUID");
        if (deviceGuid == null) throw fail(400, "DeviceGUID is required");
        ObjectNode device = device(deviceGuid);
        for (String field : new String[]{"DeviceType", "OSVersion", "AppVersion", "DeviceToken", "GMTAbbreviation", "GMTOffset", "Rooted"}) {
            device.put(field, r.opt(field));
        }
        device.put("_seen", now());
        if (r.member != null) device.put("_member", guid(r.member));
        String version = r.opt("AppVersion"), latest = config("latestAppVersion").asText();
        ObjectNode out = obj();
        out.put("Enabled", device.path("Enabled").asBoolean(true));
        out.put("NewVersion", version != null && compareVersions(version, latest) < 0);
        out.put("NewVersionRequired", version != null && compareVersions(version, config("minAppVersion").asText()) < 0);
        out.put("NewAppVersion", latest);
        out.put("MaintenanceMode", config("maintenanceMode").asBoolean());
        return out;
    }

    // ------------------------------------------------------------------ 2.3 accounts / allocations

    private Object accounts(Req r) {
        ArrayNode out = arr();
        for (ObjectNode account : accountsOf(r.member)) out.add(accountJson(account, r.member));
        return out;
    }

    private Object createAccount(Req r) {
        String name = r.need("account_name");
        BigDecimal target = money(r.body().get("target_amount"));
        if (target != null && target.signum() <= 0) throw fail(400, "target_amount must be more than 0");
        // No target is sent as 0 (scale 0): the app's account cards hide the target for exactly that value.
        ObjectNode account = newAccount(r.member, name, 1, target == null ? BigDecimal.ZERO : target);
        r.member.withArray("_allocations").addObject().put("account_id", guid(account)).put("allocation_percentage", 0);
        return accountJson(account, r.member);
    }

    private Object editAccount(Req r) {
        ObjectNode account = ownAccount(r, r.param(0));
        if (account.path("is_editable").asInt() != 1) throw fail(403, "This account can't be edited");
        String name = r.need("account_name");
        BigDecimal target = money(r.body().get("target_amount"));
        if (target != null && target.signum() <= 0) throw fail(400, "target_amount must be more than 0");
        account.put("account_name", name);
        account.put("target_amount", target == null ? BigDecimal.ZERO : target);
        return null;
    }

    /** Closes a savings account: its balance and its allocation share go back to the spending account. */
    private Object deleteAccount(Req r) {
        ObjectNode account = ownAccount(r, r.param(0));
        if (account.path("account_type_id").asInt() == SPENDING_TYPE) return obj().put("Success", false).put("Message", "The spending account can't be closed");
        ObjectNode spending = spending(r.member);
        BigDecimal balance = money(account.get("balance"));
        if (balance.signum() > 0) {
            addTx(account, ZERO, balance, "Transfer to " + spending.get("account_name").asText(), "Account closed");
            addTx(spending, balance, ZERO, "Transfer from " + account.get("account_name").asText(), "Account closed");
        }
        int share = percentage(r.member, account);
        for (JsonNode allocation : r.member.withArray("_allocations")) {
            if (allocation.path("account_id").asText().equalsIgnoreCase(guid(spending))) {
                ((ObjectNode) allocation).put("allocation_percentage", allocation.path("allocation_percentage").asInt() + share);
            }
        }
        removeWhere(r.member.withArray("_allocations"), "account_id", guid(account));
        account.put("_deleted", true);
        return obj().put("Success", true);
    }

    private Object accountAttribute(Req r) {
        ObjectNode account = ownAccount(r, r.param(0));
        JsonNode value = need(account.path("_attributes").get(r.param(1)), "No attribute " + r.param(1));
        ObjectNode out = obj();
        out.put("ATID", r.intParam(1));
        out.put("ATV", value.asText());
        return out;
    }

    /** {TL, SB, EB}: the account's transactions between startdate and enddate (M/d/yyyy), newest first. */
    private Object transactionHistory(Req r) {
        ObjectNode account = ownAccount(r, r.param(0));
        LocalDate from = usDate(r.query("startdate")), to = usDate(r.query("enddate"));
        BigDecimal end = money(account.get("balance")), net = ZERO;
        List<JsonNode> inRange = new ArrayList<>();
        for (ObjectNode tx : transactionsOf(guid(account))) {
            LocalDate day = LocalDateTime.parse(tx.get("_at").asText(), ISO).toLocalDate();
            BigDecimal change = money(tx.get("CA")).subtract(money(tx.get("DA")));
            if (to != null && day.isAfter(to)) {
                end = end.subtract(change);
            } else if (from == null || !day.isBefore(from)) {
                inRange.add(txJson(tx, account));
                net = net.add(change);
            }
        }
        int pageNumber = Math.max(1, r.intQuery("pn", 1));
        ObjectNode out = obj();
        out.set("TL", page(inRange, (pageNumber - 1) * PAGE, PAGE));
        out.put("SB", end.subtract(net));
        out.put("EB", end);
        return out;
    }

    /** Sums of the member's rebate credits: lifetime, this year, this month, this week. */
    private Object rebateTotals(Req r) {
        LocalDate today = LocalDate.now();
        BigDecimal total = ZERO, year = ZERO, month = ZERO, week = ZERO;
        for (JsonNode tx : list("transactions")) {
            JsonNode account = find(list("accounts"), "account_id", tx.path("_account").asText());
            if (!tx.path("_rebate").asBoolean() || account == null || !account.path("_owner").asText().equals(guid(r.member))) continue;
            BigDecimal credit = money(tx.get("CA"));
            LocalDate day = LocalDateTime.parse(tx.get("_at").asText(), ISO).toLocalDate();
            total = total.add(credit);
            if (day.getYear() == today.getYear()) year = year.add(credit);
            if (YearMonth.from(day).equals(YearMonth.from(today))) month = month.add(credit);
            if (!day.isBefore(today.with(DayOfWeek.MONDAY))) week = week.add(credit);
        }
        ObjectNode out = obj();
        out.put("TR", total);
        out.put("RTY", year);
        out.put("RTM", month);
        out.put("RTW", week);
        return out;
    }

    private ArrayNode allocations(ObjectNode member) {
        ArrayNode out = arr();
        for (ObjectNode account : accountsOf(member)) {
            int share = percentage(member, account);
            ObjectNode allocation = out.addObject();
            allocation.put("AGID", guid(account));
            allocation.put("account_id", guid(account));
            allocation.put("AN", account.get("account_name").asText());
            allocation.put("AO", name(member));
            allocation.put("ASTID", 1);
            allocation.put("ATID", account.get("account_type_id").asInt());
            allocation.put("MUGD", guid(member));
            allocation.set("PN", account.get("image_name"));
            allocation.put("AP", share);
            allocation.put("allocation_percentage", share);
        }
        return out;
    }

    private Object enableAllocations(Req r) {
        String enabled = r.param(0).toLowerCase();
        if (!enabled.equals("true") && !enabled.equals("false")) throw fail(400, "Use /Accounts/Allocation/true or /false");
        r.member.put("_allocEnabled", Boolean.parseBoolean(enabled));
        return null;
    }

    /** Percentages per account; they must add up to 100. */
    private Object saveAllocations(Req r) {
        ownGuid(r, r.param(0));
        if (!r.body().isArray()) throw fail(400, "The body must be a list of allocations");
        Map<String, Integer> shares = new LinkedHashMap<>();
        int sum = 0;
        for (JsonNode item : r.body()) {
            String id = text(item.get("account_id")) != null ? text(item.get("account_id")) : text(item.get("AGID"));
            ObjectNode account = ownAccount(r, id);
            int share = item.has("allocation_percentage") ? item.get("allocation_percentage").asInt() : item.path("AP").asInt();
            if (share < 0 || share > 100) throw fail(400, "A percentage must be 0 to 100");
            shares.put(guid(account), share);
            sum += share;
        }
        if (sum != 100) throw fail(400, "Allocations must add up to 100%, not " + sum + "%");
        ArrayNode saved = r.member.putArray("_allocations");
        for (ObjectNode account : accountsOf(r.member)) {
            Integer share = shares.get(guid(account));
            saved.addObject().put("account_id", guid(account)).put("allocation_percentage", share == null ? 0 : share);
        }
        return null;
    }

    // ------------------------------------------------------------------ 2.4 linked cards / bank account

    /** The member's cards; with sa=true the spending account comes first as a payment method (CTID 1). */
    private Object linkedCards(Req r) {
        ArrayNode out = arr();
        ObjectNode spending = spending(r.member);
        if ("true".equalsIgnoreCase(r.query("sa")) && spending != null) {
            ObjectNode card = out.addObject();
            card.put("LGUID", guid(spending));
            card.put("NSID", 0);
            card.put("SAGUID", guid(spending));
            card.put("NN", spending.get("account_name").asText());
            card.put("I", spending.path("_attributes").path("10").asText(""));
            card.put("SID", 1);
            card.set("ED", spending.get("created_dt"));
            card.putArray("LCA");
            card.put("CTID", 1);
            card.put("AB", money(spending.get("balance")));
            card.put("PXYN", spending.path("_proxy").asText(null));
            card.put("EXB", false);
        }
        for (JsonNode card : list("linkedCards")) {
            if (owned(card, r.member) && !card.path("_removed").asBoolean()) {
                out.add(((ObjectNode) card.deepCopy()).put("EXB", expired(card.path("EXM").asInt(), card.path("EXY").asInt())));
            }
        }
        return out;
    }

    /** GW-old card link. cardNum and cvv are RSA-encrypted and kept opaque (so no debit check, 101). */
    private Object linkCard(Req r) {
        JsonNode data = r.body().path("data");
        String number = text(data.get("cardNum")), cvv = text(data.get("cvv")), zip = text(data.get("billingZip"));
        int month = data.path("expMonth").asInt(), year = data.path("expYear").asInt();
        if (number == null || cvv == null || zip == null || month == 0 || year == 0) {
            throw cardError(100, "cardNum, expMonth, expYear, billingZip and cvv are required");
        }
        if (!data.path("agreeTOS").asBoolean()) throw cardError(103, "Accept the terms to link a card");
        if (month < 1 || month > 12 || !zip.matches("\\d{5}")) throw cardError(100, "Check the expiry month and the 5-digit billing zip");
        if (expired(month, year)) throw cardError(102, "This card has expired");
        ObjectNode card = list("linkedCards").addObject();
        card.put("LGUID", uuid());
        card.put("NSID", 0);
        card.put("SAGUID", guid(spending(r.member)));
        card.put("NN", text(data.get("nickname")) == null ? "Linked card" : text(data.get("nickname")));
        card.put("I", "****");
        card.put("SID", 1);
        card.put("ED", now());
        card.putNull("UED");
        card.putNull("MT");
        card.putArray("LCA");
        card.put("CTID", 2);
        card.putNull("AB");
        card.putNull("PXYN");
        card.putNull("CID");
        card.put("EXM", String.format("%02d", month));
        card.put("EXY", String.valueOf(year));
        card.put("_owner", guid(r.member));
        card.put("_zip", zip);
        card.with("_enc").put("cardNum", number).put("cvv", cvv);
        return null;
    }

    private Object unlinkCard(Req r) {
        ObjectNode card = find(list("linkedCards"), "LGUID", r.need("guid"));
        if (card == null || !owned(card, r.member) || card.path("_removed").asBoolean()) return BooleanNode.FALSE;
        card.put("_removed", true);
        card.put("UED", now());
        return BooleanNode.TRUE;
    }

    private Object bankAccount(Req r) {
        ownGuid(r, r.needQuery("userid"));
        return bankOf(r.member);
    }

    /** Links the bank account and sends it two micro-deposits whose amounts the stub chooses. */
    private Object linkBankAccount(Req r) {
        String bankName = r.need("BN"), routing = r.need("RN"), number = r.need("BAN");
        if (!routing.matches("\\d{9}")) throw fail(400, "The routing number has 9 digits");
        if (!number.matches("\\d{4,17}")) throw fail(400, "The account number has 4 to 17 digits");
        if (bankOf(r.member) != null) throw fail(409, "Remove the linked bank account first");
        ObjectNode bank = list("bankAccounts").addObject();
        bank.put("account_id", uuid());
        bank.put("account_name", bankName);
        bank.put("BAN", "****" + last4(number));
        bank.put("RN", routing);
        bank.put("verification_status", 1);
        bank.put("is_verifiable", true);
        bank.put("account_number", last4(number));
        bank.put("_owner", guid(r.member));
        bank.put("_ban", number);
        bank.put("_attempts", 0);
        int first = 1 + ThreadLocalRandom.current().nextInt(99), second;
        do {
            second = 1 + ThreadLocalRandom.current().nextInt(99);
        } while (second == first);
        bank.putArray("_deposits").add(BigDecimal.valueOf(first, 2)).add(BigDecimal.valueOf(second, 2));
        return obj().put("Success", true);
    }

    /** Right amounts (in either order) verify; wrong ones count an attempt; the last attempt locks. */
    private Object verifyDeposits(Req r) {
        ObjectNode bank = need(bankOf(r.member), "No linked bank account");
        BigDecimal first = money(TextNode.valueOf(r.need("deposit1"))), second = money(TextNode.valueOf(r.need("deposit2")));
        int status = bank.get("verification_status").asInt();
        ObjectNode out = obj();
        if (status == 2 || status == 3) {
            return out.put("Success", status == 2).put("MaxAttempt", status == 3).put("Message", status == 2 ? "Already verified" : "Too many attempts");
        }
        List<BigDecimal> sent = new ArrayList<>();
        for (JsonNode deposit : bank.get("_deposits")) sent.add(money(deposit));
        List<BigDecimal> given = new ArrayList<>();
        given.add(first);
        given.add(second);
        sent.sort(Comparator.naturalOrder());
        given.sort(Comparator.naturalOrder());
        if (sent.equals(given)) {
            bank.put("verification_status", 2);
            bank.put("is_verifiable", false);
            return out.put("Success", true).put("MaxAttempt", false).put("Message", "Bank account verified");
        }
        int attempts = bank.get("_attempts").asInt() + 1, left = config("maxVerifyAttempts").asInt() - attempts;
        bank.put("_attempts", attempts);
        if (left <= 0) {
            bank.put("verification_status", 3);
            bank.put("is_verifiable", false);
        }
        return out.put("Success", false).put("MaxAttempt", left <= 0)
                .put("Message", left <= 0 ? "Too many attempts" : "The amounts don't match. Attempts left: " + left);
    }

    private Object removeBankAccount(Req r) {
        need(bankOf(r.member), "No linked bank account");
        removeWhere(list("bankAccounts"), "_owner", guid(r.member));
        return null;
    }

    // ------------------------------------------------------------------ 2.5 transfers

    private Object recentRecipients(Req r) {
        ownGuid(r, r.param(0));
        List<JsonNode> transfers = new ArrayList<>();
        for (JsonNode transfer : list("transfers")) {
            if (transfer.path("from").asText().equals(guid(r.member))) transfers.add(transfer);
        }
        transfers.sort((a, b) -> b.path("_at").asText().compareTo(a.path("_at").asText()));
        Set<String> seen = new LinkedHashSet<>();
        for (JsonNode transfer : transfers) seen.add(transfer.path("to").asText());
        ArrayNode out = arr();
        for (String guid : seen) {
            if (member(guid) != null) out.add(member(guid));
        }
        return out;
    }

    /** Checks the rule, the maximum and the balance, then moves the money with a transaction on each side. */
    private Object transfer(Req r) {
        JsonNode from = r.body().path("from"), to = r.body().path("to");
        String fromId = text(from.get("account_id")), toId = text(to.get("account_id"));
        if (fromId == null || toId == null) throw fail(400, "from.account_id and to.account_id are required");
        int fromType = from.path("entity_type_id").asInt(), toType = to.path("entity_type_id").asInt();
        BigDecimal amount = money(r.body().get("amount"));
        if (amount == null || amount.signum() <= 0) throw fail(400, "amount must be more than 0");
        String memo = r.opt("memo");
        ObjectNode source = ownAccount(r, fromId);
        if (fromType != entityType(source)) throw fail(400, "from.entity_type_id does not match the account");
        JsonNode rule = transferRule(fromType, toType);
        if (rule == null) throw fail(400, "No transfer from entity type " + fromType + " to " + toType);
        BigDecimal max = money(rule.get("max_transfer_amount"));
        if (max != null && amount.compareTo(max) > 0) throw fail(400, "The most you can transfer is " + max);
        if (amount.compareTo(money(source.get("balance"))) > 0) throw fail(400, "Not enough money in " + source.get("account_name").asText());
        String sourceName = source.get("account_name").asText(), targetLabel;
        ObjectNode target = null, recipient = null;
        if (toType == TO_USER) {
            recipient = need(member(toId), "No member " + toId);
            if (recipient == r.member) throw fail(400, "Choose someone else");
            target = spending(recipient);
            targetLabel = name(recipient);
            sourceName = name(r.member);
        } else if (toType == TO_BANK) {
            ObjectNode bank = bankOf(r.member);
            if (bank == null || !guid(bank).equalsIgnoreCase(toId)) throw fail(404, "No linked bank account " + toId);
            if (bank.get("verification_status").asInt() != 2) throw fail(400, "Verify the bank account first");
            targetLabel = bank.get("account_name").asText() + " ****" + bank.get("account_number").asText();
        } else {
            target = ownAccount(r, toId);
            if (toType != entityType(target) || target == source) throw fail(400, "to does not name another of your accounts");
            targetLabel = target.get("account_name").asText();
        }
        addTx(source, ZERO, amount, "Transfer to " + targetLabel, memo);
        if (target != null) addTx(target, amount, ZERO, "Transfer from " + sourceName, memo);
        if (recipient != null) {
            ObjectNode transfer = list("transfers").addObject();
            transfer.put("from", guid(r.member));
            transfer.put("to", guid(recipient));
            transfer.put("amount", amount);
            transfer.put("memo", memo);
            transfer.put("_at", now());
        }
        return null;
    }

    private JsonNode transferRule(int fromType, int toType) {
        for (JsonNode rule : list("transferRules")) {
            if (rule.path("from_entity_type_id").asInt() != fromType) continue;
            for (JsonNode to : rule.path("to_entity_type_ids")) {
                if (to.path("to_entity_type_id").asInt() == toType) return to;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ 2.6 gift cards

    private Object giftCards(Req r) {
        String group = r.query("MerchantGroupGUID");
        ArrayNode out = arr();
        for (JsonNode card : list("giftCards")) {
            if (owned(card, r.member) && card.path("GCSID").asInt() != 11
                    && (group == null || group.equalsIgnoreCase(card.path("MGGUID").asText()))) out.add(card);
        }
        return out;
    }

    private ObjectNode ownGiftCard(Req r, String guid) {
        ObjectNode card = find(list("giftCards"), "GCGID", guid);
        if (card == null || !owned(card, r.member) || card.path("GCSID").asInt() == 11) throw fail(404, "No gift card " + guid);
        return card;
    }

    private ObjectNode giftCardConfig(ObjectNode group) {
        JsonNode config = need(group.get("_giftCard"), group.get("MGN").asText() + " sells no gift cards");
        ObjectNode out = obj();
        out.put("MNAME", group.get("MGN").asText());
        for (String field : new String[]{"MIN", "MAX", "CRP", "PIL", "PIXL", "PD", "TC"}) out.set(field, config.get(field));
        out.set("HR", group.get("HR"));
        out.set("AGID", group.get("AGID"));
        ObjectNode first = null;
        for (JsonNode merchant : list("merchants")) {
            if (first == null && merchant.path("MGGD").asText().equalsIgnoreCase(guid(group))) first = (ObjectNode) merchant;
        }
        out.put("DMG", first == null ? null : first.get("MGID").asText());
        return out;
    }

    /** Charges the chosen payment method now; the card itself is made on the second status poll. */
    private Object placeOrder(Req r) {
        String reference = r.need("REFNO"), payWith = r.need("PCGUID");
        if (find(list("orders"), "REFNO", reference) != null) throw fail(409, "Order " + reference + " exists");
        BigDecimal amount = money(r.body().get("AMT"));
        if (amount == null) throw fail(400, "AMT is required");
        ObjectNode group = groupFor(r.need("MGUID"));
        JsonNode config = giftCardConfig(group);
        if (amount.compareTo(money(config.get("MIN"))) < 0 || amount.compareTo(money(config.get("MAX"))) > 0) {
            throw fail(400, "Choose an amount from " + money(config.get("MIN")) + " to " + money(config.get("MAX")));
        }
        int method = r.body().path("PM").asInt();
        if (method == 1) {
            ObjectNode spending = spending(r.member);
            if (!payWith.equals(spending.path("_proxy").asText()) && !payWith.equalsIgnoreCase(guid(spending))) {
                throw fail(400, "PCGUID is not your spending account");
            }
            if (amount.compareTo(money(spending.get("balance"))) > 0) throw fail(400, "Not enough money in your spending account");
            addTx(spending, ZERO, amount, "Gift card purchase: " + group.get("MGN").asText(), null);
        } else if (method == 2) {
            ObjectNode card = find(list("linkedCards"), "LGUID", payWith);
            if (card == null || !owned(card, r.member) || card.path("_removed").asBoolean()) throw fail(400, "PCGUID is not one of your cards");
            if (expired(card.path("EXM").asInt(), card.path("EXY").asInt())) throw fail(400, "This card has expired");
            card.put("_charged", money(card.get("_charged") == null ? TextNode.valueOf("0") : card.get("_charged")).add(amount));
        } else {
            throw fail(400, "PM must be 1 (spending account) or 2 (card)");
        }
        ObjectNode order = list("orders").addObject();
        for (String field : new String[]{"REFNO", "PM", "PCGUID", "MGUID", "AGID", "CID"}) order.set(field, r.body().get(field));
        order.put("AMT", amount);
        order.put("_owner", guid(r.member));
        order.put("_group", guid(group));
        order.put("_polls", 0);
        order.put("_at", now());
        return null;
    }

    /** Pending (gcguid null) on the first poll; then done: the card exists and the rebate is paid. */
    private Object orderStatus(Req r) {
        ObjectNode order = find(list("orders"), "REFNO", r.param(0));
        if (order == null || !owned(order, r.member)) throw fail(404, "No order " + r.param(0));
        int polls = order.get("_polls").asInt() + 1;
        order.put("_polls", polls);
        if (polls >= 2 && text(order.get("gcguid")) == null) {
            ObjectNode group = find(list("merchantGroups"), "MGGD", order.get("_group").asText());
            JsonNode config = group.get("_giftCard");
            BigDecimal amount = money(order.get("AMT"));
            ObjectNode card = list("giftCards").addObject();
            card.put("GCGID", uuid());
            card.put("B", amount);
            card.put("PA", amount);
            card.put("BD", now());
            card.put("GCS", "Active");
            card.put("GCSID", 1);
            card.put("CD", now());
            card.set("GCIL", config.get("PIL"));
            card.set("GCIXL", config.get("PIXL"));
            card.set("GN", group.get("MGN"));
            card.set("MGGUID", group.get("MGGD"));
            card.set("BIS", group.get("BIS"));
            card.set("MGL", group.get("MGL"));
            card.put("_owner", guid(r.member));
            card.put("_vendorId", String.valueOf(6006490000000000L + ThreadLocalRandom.current().nextLong(10000000000L)));
            order.put("gcguid", card.get("GCGID").asText());
            BigDecimal rebate = amount.multiply(money(config.get("CRP"))).divide(BigDecimal.valueOf(100), 2, RoundingMode.DOWN);
            if (rebate.signum() > 0) creditRebate(r.member, rebate, group);
        }
        ObjectNode out = obj();
        out.put("REFNO", order.get("REFNO").asText());
        out.put("gcguid", text(order.get("gcguid")));
        return out;
    }

    private Object giftCardBalance(Req r) {
        ownGuid(r, r.param(0));
        ObjectNode card = ownGiftCard(r, r.param(1));
        BigDecimal balance = money(card.get("B"));
        JsonNode last = card.get("_lastBalance");
        card.put("_lastBalance", balance);
        card.put("BD", now());
        ObjectNode out = obj();
        out.put("B", balance);
        out.put("BDT", card.get("BD").asText());
        out.put("BC", last != null && money(last).compareTo(balance) != 0);
        return out;
    }

    private Object giftCardPaymentInfo(Req r) {
        ObjectNode card = ownGiftCard(r, r.param(0));
        ObjectNode out = obj();
        out.put("ASURL", "{base}/Consumer/eCards/Activation/" + guid(card));
        out.put("BTI", "tenant-" + find(list("merchantGroups"), "MGGD", card.get("MGGUID").asText()).path("AGID").asInt());
        out.put("VGCID", card.path("_vendorId").asText());
        return out;
    }

    private Object giftCardPage(Req r) {
        ObjectNode card = need(find(list("giftCards"), "GCGID", r.param(0)), "No gift card");
        return new Reply(200, null, "<html><body><h1>" + card.get("GN").asText() + " eGift Card</h1><p>Card " + card.path("_vendorId").asText()
                + "</p><p>Balance $" + money(card.get("B")) + "</p></body></html>");
    }

    private Object deleteGiftCard(Req r) {
        ObjectNode card = ownGiftCard(r, r.param(0));
        card.put("GCSID", 11);
        card.put("GCS", "Deleted");
        return obj().put("Success", true);
    }

    /** A rebate is split over the member's accounts by their allocations (all to spending when off). */
    private void creditRebate(ObjectNode member, BigDecimal amount, ObjectNode group) {
        ObjectNode spending = spending(member);
        Map<ObjectNode, Integer> shares = new LinkedHashMap<>();
        if (member.path("_allocEnabled").asBoolean()) {
            for (ObjectNode account : accountsOf(member)) {
                if (percentage(member, account) > 0) shares.put(account, percentage(member, account));
            }
        }
        if (shares.isEmpty()) shares.put(spending, 100);
        Map<ObjectNode, BigDecimal> parts = new LinkedHashMap<>();
        BigDecimal rest = amount;
        for (Map.Entry<ObjectNode, Integer> share : shares.entrySet()) {
            BigDecimal part = amount.multiply(BigDecimal.valueOf(share.getValue())).divide(BigDecimal.valueOf(100), 2, RoundingMode.DOWN);
            parts.put(share.getKey(), part);
            rest = rest.subtract(part);
        }
        parts.put(spending, (parts.containsKey(spending) ? parts.get(spending) : ZERO).add(rest));
        ArrayNode split = arr();
        for (Map.Entry<ObjectNode, BigDecimal> part : parts.entrySet()) {
            Integer share = shares.get(part.getKey());
            split.addObject().put("AA", part.getValue()).put("AN", part.getKey().get("account_name").asText()).put("AP", share == null ? 0 : share);
        }
        for (Map.Entry<ObjectNode, BigDecimal> part : parts.entrySet()) {
            if (part.getValue().signum() <= 0) continue;
            ObjectNode tx = addTx(part.getKey(), part.getValue(), ZERO, "Rebate: " + group.get("MGN").asText(), null);
            tx.put("_rebate", true);
            tx.put("_group", guid(group));
            tx.set("ATA", split.deepCopy());
        }
    }

    // ------------------------------------------------------------------ 2.7 merchants / reservations / geofence

    /** Filters by loctypeids, agids, mgguid, catids and q; in-store ones by distance from loc or zip; pages by c/start. */
    private Object searchMerchants(Req r) {
        Set<String> locationTypes = r.setQuery("loctypeids"), aggregators = r.setQuery("agids"), categories = r.setQuery("catids");
        String q = lower(r.query("q")), group = r.query("mgguid"), zip = r.query("zip");
        double[] origin = origin(r);
        final Map<JsonNode, Double> distance = new LinkedHashMap<>();
        for (JsonNode merchant : list("merchants")) {
            int locationType = merchant.path("LTID").asInt();
            if (locationTypes != null && !locationTypes.contains(String.valueOf(locationType))) continue;
            if (aggregators != null && !aggregators.contains(merchant.path("AGID").asText())) continue;
            if (group != null && !group.equalsIgnoreCase(merchant.path("MGGD").asText())) continue;
            if (categories != null && !intersects(merchant.path("_categories"), categories)) continue;
            if (q != null && !matches(merchant, q)) continue;
            double miles = 0;
            if (locationType == 1 && origin != null) {
                miles = miles(origin, merchant);
                if (miles > config("searchRadiusMiles").asDouble()) continue;
            } else if (locationType == 1 && zip != null && !zip.equals(merchant.path("ZC").asText())) {
                continue;
            }
            distance.put(merchant, miles);
        }
        List<JsonNode> hits = new ArrayList<>(distance.keySet());
        if (origin != null) hits.sort(Comparator.comparingDouble(distance::get));
        ArrayNode out = arr();
        for (JsonNode merchant : page(hits, r.intQuery("start", 0), r.intQuery("c", 20))) {
            out.add(cloudJson((ObjectNode) merchant, distance.get(merchant)));
        }
        return out;
    }

    /** Merchant groups whose name contains q: {GUID (group), SGST (name), FLD1 (logo), FLD2 (a merchant)}. */
    private Object merchantSuggestions(Req r) {
        String q = lower(r.query("q"));
        Set<String> locationTypes = r.setQuery("loctypeids");
        ArrayNode out = arr();
        for (JsonNode group : list("merchantGroups")) {
            if (q == null || !group.path("MGN").asText().toLowerCase().contains(q)) continue;
            for (JsonNode merchant : list("merchants")) {
                if (merchant.path("MGGD").asText().equals(group.path("MGGD").asText())
                        && (locationTypes == null || locationTypes.contains(merchant.path("LTID").asText()))) {
                    ObjectNode suggestion = out.addObject();
                    suggestion.set("GUID", group.get("MGGD"));
                    suggestion.set("SGST", group.get("MGN"));
                    suggestion.set("FLD1", group.get("MGL"));
                    suggestion.set("FLD2", merchant.get("MGID"));
                    break;
                }
            }
        }
        return out;
    }

    /** Cities or zips starting with q: {GUID [lat, lon], SGST "City, ST", FLD1 zip}. */
    private Object citySuggestions(Req r) {
        String q = lower(r.query("q"));
        ArrayNode out = arr();
        for (JsonNode zip : list("zipCodes")) {
            if (q == null || !(zip.path("City").asText().toLowerCase().startsWith(q) || zip.path("_zip").asText().startsWith(q))) continue;
            JsonNode state = find(list("states"), "I", zip.path("StateID").asText());
            ObjectNode suggestion = out.addObject();
            suggestion.putArray("GUID").add(zip.get("_lat")).add(zip.get("_lon"));
            suggestion.put("SGST", zip.path("City").asText() + ", " + (state == null ? "" : state.path("V").asText()));
            suggestion.put("FLD1", zip.path("_zip").asText());
        }
        return out;
    }

    private Object merchantGroup(Req r) {
        ObjectNode group = need(find(list("merchantGroups"), "MGGD", r.param(0)), "No merchant group " + r.param(0));
        ObjectNode out = group.deepCopy();
        int count = 0;
        BigDecimal min = null, max = null;
        for (JsonNode merchant : list("merchants")) {
            if (!merchant.path("MGGD").asText().equalsIgnoreCase(guid(group))) continue;
            BigDecimal percent = money(merchant.get("CRP"));
            count++;
            min = min == null || percent.compareTo(min) < 0 ? percent : min;
            max = max == null || percent.compareTo(max) > 0 ? percent : max;
        }
        int rebates = 0;
        for (JsonNode tx : list("transactions")) {
            if (tx.path("_rebate").asBoolean() && tx.path("_group").asText().equalsIgnoreCase(guid(group))) rebates++;
        }
        out.put("MC", count);
        out.put("MNP", min);
        out.put("MXP", max);
        out.put("TR", rebates);
        return out;
    }

    /** The group's locations, nearest to latitude/longitude first, 10 a page ("undefined" = page 1). */
    private Object merchantGroupLocations(Req r) {
        String group = r.param(0);
        int pageNumber = "undefined".equalsIgnoreCase(r.param(1)) ? 1 : Math.max(1, r.intParam(1));
        double[] origin = r.query("latitude") == null || r.query("longitude") == null ? null
                : new double[]{r.doubleQuery("latitude"), r.doubleQuery("longitude")};
        final Map<JsonNode, Double> distance = new LinkedHashMap<>();
        for (JsonNode merchant : list("merchants")) {
            if (merchant.path("MGGD").asText().equalsIgnoreCase(group) && merchant.path("LTID").asInt() == 1) {
                distance.put(merchant, origin == null ? 0 : miles(origin, merchant));
            }
        }
        List<JsonNode> hits = new ArrayList<>(distance.keySet());
        hits.sort(Comparator.comparingDouble(distance::get));
        ArrayNode out = arr();
        for (JsonNode merchant : page(hits, (pageNumber - 1) * 10, 10)) out.add(merchantJson((ObjectNode) merchant, distance.get(merchant)));
        return out;
    }

    private Object registerAffiliate(Req r) {
        ObjectNode merchant = merchant(r.param(0));
        ObjectNode affiliate = list("affiliates").addObject();
        affiliate.put("member", guid(r.member));
        affiliate.put("merchant", merchant.get("MGID").asText());
        affiliate.put("_at", now());
        return null;
    }

    /** past = checked out before today; future = the rest. */
    private Object reservations(Req r) {
        boolean past = "true".equalsIgnoreCase(r.query("past")), future = "true".equalsIgnoreCase(r.query("future"));
        LocalDate today = LocalDate.now();
        List<JsonNode> hits = new ArrayList<>();
        for (JsonNode reservation : list("reservations")) {
            boolean isPast = LocalDateTime.parse(reservation.path("checkout_date").asText(), ISO).toLocalDate().isBefore(today);
            if (owned(reservation, r.member) && (isPast ? past : future)) hits.add(reservation);
        }
        hits.sort(Comparator.comparing(reservation -> reservation.path("checkin_date").asText()));
        if (past && !future) java.util.Collections.reverse(hits);
        return page(hits, 0, hits.size());
    }

    /** In-store merchants within geofenceRadiusMiles, nearest first, unless the member turned nearby offers (AID 1) off. */
    private Object geofence(Req r) {
        double[] here = {r.doubleQuery("lat"), r.doubleQuery("long")};
        ArrayNode out = arr();
        JsonNode nearby = find((ArrayNode) r.member.get("_preferences"), "AID", "1");
        if (nearby != null && !nearby.path("AV").asBoolean()) return out;
        final Map<JsonNode, Double> distance = new LinkedHashMap<>();
        for (JsonNode merchant : list("merchants")) {
            double miles = miles(here, merchant);
            if (merchant.path("LTID").asInt() == 1 && miles <= config("geofenceRadiusMiles").asDouble()) distance.put(merchant, miles);
        }
        List<JsonNode> hits = new ArrayList<>(distance.keySet());
        hits.sort(Comparator.comparingDouble(distance::get));
        for (JsonNode merchant : hits) {
            ObjectNode group = find(list("merchantGroups"), "MGGD", merchant.path("MGGD").asText());
            ObjectNode notification = out.addObject();
            notification.put("ETTI", 50001);
            notification.put("message", "You're near " + group.get("MGN").asText() + " at " + merchant.path("ALO").asText()
                    + ". Earn " + money(merchant.get("CRP")).stripTrailingZeros().toPlainString() + "% back when you shop there.");
            ObjectNode sender = notification.putObject("sender");
            sender.set("id", merchant.get("MGID"));
            sender.set("name", group.get("MGN"));
            sender.set("image", merchant.get("LG"));
        }
        return out;
    }

    // ------------------------------------------------------------------ 2.8 features / preferences / wellness

    /** The member's features tree (user_id, signed in; wellness members get "wellness"), or the campaign subset. */
    private Object features(Req r) {
        String userId = r.query("user_id");
        ArrayNode out = arr();
        if (userId == null) {
            for (JsonNode feature : list("features")) {
                if (feature.path("_campaign").asBoolean()) out.add(feature);
            }
            return out;
        }
        if (r.member == null) throw fail(401, "Sign in again: the access token is missing or stale");
        ownGuid(r, userId);
        out.addAll(list("features"));
        if (r.member.has("_wellness")) {
            ArrayNode wellness = list("wellnessFeatures").deepCopy();
            // A member with purses is on the multi-purse programme: the wellness feature's second child, 149.
            if (wellness(r).path("purses").size() > 0) {
                ((ArrayNode) wellness.get(0).get("features")).addObject().put("id", 149).put("feature", "multipurse");
            }
            out.addAll(wellness);
        }
        return out;
    }

    private Object setPreferences(Req r) {
        ArrayNode preferences = (ArrayNode) r.member.get("_preferences");
        if (!r.body().isArray()) throw fail(400, "The body must be a list of {AID, AV}");
        for (JsonNode item : r.body()) {
            ObjectNode preference = find(preferences, "AID", item.path("AID").asText());
            if (preference == null) throw fail(400, "Unknown preference " + item.path("AID").asText());
            if (!item.path("AV").isBoolean()) throw fail(400, "AV must be true or false");
            preference.put("AV", item.get("AV").asBoolean());
        }
        return preferences;
    }

    private ObjectNode wellness(Req r) {
        return (ObjectNode) need(r.member.get("_wellness"), "Not a wellness member");
    }

    /** Earned = completed activities, to be earned = the rest, balance = the spending account. */
    private Object wellnessAccount(Req r) {
        ObjectNode wellness = wellness(r);
        int earned = 0, toEarn = 0;
        for (JsonNode summary : wellness.path("activities")) {
            for (JsonNode activity : summary.path("activities")) {
                if (activity.path("completed").asBoolean()) earned += activity.path("amount").asInt();
                else toEarn += activity.path("amount").asInt();
            }
        }
        ObjectNode spending = spending(r.member);
        int balance = money(spending.get("balance")).intValue();
        ObjectNode out = wellness.get("account").deepCopy();
        out.put("total_earned", earned);
        out.put("total_spent", Math.max(0, earned - balance));
        out.put("to_be_earned", toEarn);
        out.put("account_id", guid(spending));
        out.put("spending_account_id", guid(spending));
        out.put("balance", balance);
        return out;
    }

    private Object wellnessActivities(Req r) {
        ArrayNode out = wellness(r).get("activities").deepCopy();
        for (JsonNode summary : out) {
            BigDecimal earned = ZERO;
            for (JsonNode activity : summary.path("activities")) {
                if (activity.path("completed").asBoolean()) earned = earned.add(money(activity.get("amount")));
            }
            ((ObjectNode) summary).put("total_earned", earned);
        }
        return out;
    }

    private Object page(Req r) {
        JsonNode html = need(db.path("pages").get(r.param(0).toLowerCase()), "No page " + r.param(0));
        return new Reply(200, null, html.asText());
    }

    // ------------------------------------------------------------------ model helpers

    private ObjectNode member(String guid) {
        return find(list("members"), "UG", guid);
    }

    private static String guid(JsonNode node) {
        for (String field : new String[]{"UG", "account_id", "MGGD", "GCGID"}) {
            if (node.has(field)) return node.get(field).asText();
        }
        throw new IllegalArgumentException("No guid in " + node);
    }

    private static String name(JsonNode member) {
        return member.path("FN").asText() + " " + member.path("LN").asText();
    }

    private static boolean financial(JsonNode member) {
        return find((ArrayNode) member.withArray("AR"), "RID", "2") != null;
    }

    private static boolean owned(JsonNode node, JsonNode member) {
        return node.path("_owner").asText().equalsIgnoreCase(guid(member));
    }

    /** The path's or query's member GUID must be the signed-in member's. */
    private static void ownGuid(Req r, String guid) {
        if (!guid(r.member).equalsIgnoreCase(guid)) throw fail(403, "Not the signed-in member");
    }

    /** The member's open accounts, the spending account first. */
    private List<ObjectNode> accountsOf(JsonNode member) {
        List<ObjectNode> accounts = new ArrayList<>();
        for (JsonNode account : list("accounts")) {
            if (owned(account, member) && !account.path("_deleted").asBoolean()) accounts.add((ObjectNode) account);
        }
        accounts.sort(Comparator.comparingInt(account -> account.path("account_type_id").asInt() == SPENDING_TYPE ? 0 : 1));
        return accounts;
    }

    private ObjectNode spending(JsonNode member) {
        for (ObjectNode account : accountsOf(member)) {
            if (account.path("account_type_id").asInt() == SPENDING_TYPE) return account;
        }
        return null;
    }

    private ObjectNode ownAccount(Req r, String guid) {
        for (ObjectNode account : accountsOf(r.member)) {
            if (guid(account).equalsIgnoreCase(guid)) return account;
        }
        throw fail(404, "No account " + guid);
    }

    private static int entityType(JsonNode account) {
        return account.path("account_type_id").asInt() == SPENDING_TYPE ? TO_SPENDING : TO_ACCOUNT;
    }

    private ObjectNode newAccount(ObjectNode member, String name, int type, BigDecimal target) {
        int number = 1000;
        for (JsonNode account : list("accounts")) number = Math.max(number, account.path("_num").asInt());
        ObjectNode account = list("accounts").addObject();
        account.put("account_id", uuid());
        account.put("account_name", name);
        account.put("manager_user_guid", guid(member));
        account.put("manager_name", name(member));
        account.put("account_type_id", type);
        account.putNull("image_name");
        account.put("target_amount", target);
        account.put("balance", ZERO);
        account.put("created_dt", now());
        account.put("is_editable", type == SPENDING_TYPE ? 0 : 1);
        account.put("_owner", guid(member));
        account.put("_num", number + 1);
        account.putObject("_attributes");
        if (type == SPENDING_TYPE) {
            account.put("_proxy", "PXY" + (number + 1));
            account.with("_attributes").put("6", String.valueOf(9100000000L + number + 1)).put("10", "0000").put("18", "1");
            member.put("AGID", guid(account));
        }
        return account;
    }

    private ObjectNode accountJson(ObjectNode account, JsonNode member) {
        ObjectNode out = account.deepCopy();
        BigDecimal raised = ZERO, contributed = ZERO;
        for (ObjectNode tx : transactionsOf(guid(account))) {
            BigDecimal credit = money(tx.get("CA"));
            raised = raised.add(credit);
            if (!tx.path("_rebate").asBoolean()) contributed = contributed.add(credit);
        }
        out.put("allocation_percentage", percentage(member, account));
        out.put("total_raised", raised);
        out.put("contribution", contributed);
        return out;
    }

    private static int percentage(JsonNode member, JsonNode account) {
        JsonNode allocation = find((ArrayNode) member.withArray("_allocations"), "account_id", guid(account));
        return allocation == null ? 0 : allocation.path("allocation_percentage").asInt();
    }

    private ObjectNode addTx(ObjectNode account, BigDecimal credit, BigDecimal debit, String description, String memo) {
        account.put("balance", money(account.get("balance")).add(credit).subtract(debit));
        ObjectNode tx = list("transactions").addObject();
        tx.put("_account", guid(account));
        tx.put("CA", credit);
        tx.put("DA", debit);
        tx.put("DES", description);
        tx.put("MEM", memo);
        tx.putArray("ATA");
        tx.put("_at", now());
        tx.put("_seq", ++seq);
        return tx;
    }

    /** Newest first. */
    private List<ObjectNode> transactionsOf(String accountGuid) {
        List<ObjectNode> txs = new ArrayList<>();
        for (JsonNode tx : list("transactions")) {
            if (tx.path("_account").asText().equalsIgnoreCase(accountGuid)) txs.add((ObjectNode) tx);
        }
        txs.sort(Comparator.comparing((ObjectNode tx) -> tx.path("_at").asText())
                .thenComparingLong(tx -> tx.path("_seq").asLong()).reversed());
        return txs;
    }

    private static ObjectNode txJson(ObjectNode tx, JsonNode account) {
        ObjectNode out = tx.deepCopy();
        out.put("AID", account.path("_num").asInt());
        out.put("CA", money(tx.get("CA")));
        out.put("DA", money(tx.get("DA")));
        out.put("TDT", LocalDateTime.parse(tx.get("_at").asText(), ISO).format(US_DATE));
        return out;
    }

    private ObjectNode bankOf(JsonNode member) {
        return find(list("bankAccounts"), "_owner", guid(member));
    }

    private static boolean expired(int month, int year) {
        return month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now());
    }

    private ObjectNode merchant(String guid) {
        return need(find(list("merchants"), "MGID", guid), "No merchant " + guid);
    }

    /** A merchant GUID (its group) or a merchant group GUID. */
    private ObjectNode groupFor(String guid) {
        if (guid == null) throw fail(400, "MerchantGroupGUID is required");
        ObjectNode merchant = find(list("merchants"), "MGID", guid);
        ObjectNode group = find(list("merchantGroups"), "MGGD", merchant == null ? guid : merchant.path("MGGD").asText());
        return need(group, "No merchant group " + guid);
    }

    private ObjectNode merchantJson(ObjectNode merchant, double miles) {
        ObjectNode group = find(list("merchantGroups"), "MGGD", merchant.path("MGGD").asText());
        ObjectNode out = merchant.deepCopy();
        out.set("GN", group.get("MGN"));
        out.set("HR", group.get("HR"));
        out.put("DI", Math.round(miles * 10) / 10.0);
        return out;
    }

    private ObjectNode cloudJson(ObjectNode merchant, double miles) {
        ObjectNode group = find(list("merchantGroups"), "MGGD", merchant.path("MGGD").asText());
        ObjectNode out = obj();
        out.set("mguid", merchant.get("MGID"));
        out.set("mgguid", merchant.get("MGGD"));
        out.set("name", group.get("MGN"));
        out.set("address", merchant.get("ALO"));
        out.set("city", merchant.get("CY"));
        out.set("stateabbreviation", merchant.get("SA"));
        out.set("zip", merchant.get("ZC"));
        out.put("location", merchant.path("LAT").asText() + "," + merchant.path("LON").asText());
        out.set("loctypeid", merchant.get("LTID"));
        out.set("logo", merchant.get("LG"));
        out.set("percent", merchant.get("CRP"));
        out.put("distance", Math.round(miles * 10) / 10.0);
        out.set("aggregatorid", merchant.get("AGID"));
        out.set("aurl", merchant.get("AURL"));
        out.set("hide_rebate", group.get("HR"));
        ArrayNode names = out.putArray("categories");
        for (JsonNode id : merchant.path("_categories")) {
            JsonNode category = find(list("categories"), "I", id.asText());
            if (category != null) names.add(category.get("N").asText());
        }
        return out;
    }

    private boolean matches(JsonNode merchant, String q) {
        ObjectNode group = find(list("merchantGroups"), "MGGD", merchant.path("MGGD").asText());
        String text = merchant.path("MN").asText() + " " + group.path("MGN").asText() + " " + merchant.path("CAT").asText();
        return text.toLowerCase().contains(q);
    }

    private static boolean intersects(JsonNode ids, Set<String> wanted) {
        for (JsonNode id : ids) {
            if (wanted.contains(id.asText())) return true;
        }
        return false;
    }

    /** loc "[lat,lon]", else the zip's centre when the zip is known; null when neither. */
    private double[] origin(Req r) {
        String loc = r.query("loc");
        if (loc != null) {
            String[] parts = loc.replaceAll("[\\[\\]\\s]", "").split(",");
            try {
                if (parts.length == 2) return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
            } catch (NumberFormatException ignored) {
                // answered below
            }
            throw fail(400, "loc must be [lat,lon]");
        }
        JsonNode zip = r.query("zip") == null ? null : find(list("zipCodes"), "_zip", r.query("zip"));
        return zip == null ? null : new double[]{zip.get("_lat").asDouble(), zip.get("_lon").asDouble()};
    }

    /** Great-circle distance in miles. */
    private static double miles(double[] from, JsonNode merchant) {
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(merchant.path("LAT").asDouble());
        double dLat = lat2 - lat1, dLon = Math.toRadians(merchant.path("LON").asDouble() - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private ObjectNode device(String deviceGuid) {
        ObjectNode devices = table("devices");
        if (!devices.has(deviceGuid)) devices.putObject(deviceGuid).put("DeviceGUID", deviceGuid).put("Enabled", true);
        return (ObjectNode) devices.get(deviceGuid);
    }

    /** An "FC:F" that GET /Auth/Token or a sign-in issued and that is still live. */
    private boolean issuedAntiForgery(String value) {
        for (String table : new String[]{"csrf", "sessions"}) {
            for (JsonNode issued : table(table)) {
                if (antiForgery(issued).equals(value)) return true;
            }
        }
        return false;
    }

    private static String antiForgery(JsonNode issuer) {
        return issuer.path("FC").asText() + ":" + issuer.path("F").asText();
    }

    /** Base64 of exactly one 2048-bit RSA block (the app's Base64.DEFAULT adds line breaks). */
    private static boolean oneRsaBlock(String value) {
        try {
            return Base64.getMimeDecoder().decode(value).length == 256;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingInt(x[i]) : 0, q = i < y.length ? leadingInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int leadingInt(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ------------------------------------------------------------------ JSON and state helpers

    private ArrayNode list(String name) {
        return (ArrayNode) db.get(name);
    }

    private ObjectNode table(String name) {
        return (ObjectNode) db.get(name);
    }

    private JsonNode config(String name) {
        return db.path("config").path(name);
    }

    private static ObjectNode obj() {
        return NODES.objectNode();
    }

    private static ArrayNode arr() {
        return NODES.arrayNode();
    }

    private static ObjectNode find(ArrayNode list, String field, String value) {
        if (list == null || value == null) return null;
        for (JsonNode node : list) {
            if (node.has(field) && value.equalsIgnoreCase(node.get(field).asText())) return (ObjectNode) node;
        }
        return null;
    }

    private static void removeWhere(ArrayNode list, String field, String value) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).path(field).asText().equalsIgnoreCase(value)) list.remove(i);
        }
    }

    private static <T extends JsonNode> T need(T node, String notFound) {
        if (node == null || node.isNull() || node.isMissingNode()) throw fail(404, notFound);
        return node;
    }

    private static ArrayNode page(List<? extends JsonNode> nodes, int start, int count) {
        ArrayNode out = arr();
        for (int i = Math.max(0, start); i < nodes.size() && i < Math.max(0, start) + count; i++) out.add(nodes.get(i));
        return out;
    }

    private static String text(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode()) return null;
        String text = node.asText().trim();
        return text.isEmpty() ? null : text;
    }

    private static boolean bool(JsonNode node) {
        return node != null && (node.asBoolean() || "true".equalsIgnoreCase(node.asText()));
    }

    private static String lower(String text) {
        return text == null ? null : text.toLowerCase();
    }

    private static String last4(String digits) {
        return digits.substring(Math.max(0, digits.length() - 4));
    }

    /** Amounts as BigDecimal with 2 decimals; null for a missing or null field; 400 for anything else. */
    private static BigDecimal money(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode()) return null;
        try {
            return new BigDecimal(node.asText().trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw fail(400, "Not an amount: " + node.asText());
        }
    }

    private static LocalDate usDate(String text) {
        try {
            return text == null ? null : LocalDate.parse(text, DateTimeFormatter.ofPattern("M/d/yyyy"));
        } catch (DateTimeParseException e) {
            throw fail(400, "Dates are M/d/yyyy: " + text);
        }
    }

    private static String now() {
        return LocalDateTime.now().format(ISO);
    }

    private static String uuid() {
        return UUID.randomUUID().toString();
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    private static ObjectNode loadSeed() throws IOException {
        try (InputStream in = StubBackend.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the class path beside StubBackend");
            return (ObjectNode) resolveDays(JSON.readTree(in));
        }
    }

    private static final Pattern RELATIVE_DAY = Pattern.compile("\\{today([+-]\\d+)d(?:\\|(.+))?\\}");

    /** "{today-3d}" -> that day at noon (yyyy-MM-ddTHH:mm:ss); "{today+9d|MM/dd/yyyy}" -> that day in the pattern. */
    private static JsonNode resolveDays(JsonNode node) {
        if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                field.setValue(resolveDays(field.getValue()));
            }
        } else if (node.isArray()) {
            for (int i = 0; i < node.size(); i++) ((ArrayNode) node).set(i, resolveDays(node.get(i)));
        } else if (node.isTextual()) {
            Matcher day = RELATIVE_DAY.matcher(node.asText());
            if (day.matches()) {
                LocalDate date = LocalDate.now().plusDays(Integer.parseInt(day.group(1).replace("+", "")));
                return TextNode.valueOf(day.group(2) == null ? date.atTime(12, 0).format(ISO) : date.format(DateTimeFormatter.ofPattern(day.group(2))));
            }
        }
        return node;
    }

    /** What is sent: '_' keys dropped, "{base}" replaced. */
    private JsonNode outgoing(JsonNode node) {
        if (node.isObject()) {
            ObjectNode out = obj();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (!field.getKey().startsWith("_")) out.set(field.getKey(), outgoing(field.getValue()));
            }
            return out;
        }
        if (node.isArray()) {
            ArrayNode out = arr();
            for (JsonNode item : node) out.add(outgoing(item));
            return out;
        }
        if (node.isTextual() && node.asText().contains("{base}")) return TextNode.valueOf(node.asText().replace("{base}", baseUrl()));
        return node;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private enum Auth {
        NONE,      // anyone
        OPTIONAL,  // a valid Bearer token names the member, none is fine
        SESSION,   // Bearer token of a live session (401); POST/PUT/DELETE also its anti-forgery token (400)
        GATEWAY    // Authorization is the member's GUID, sent raw (401)
    }

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Auth auth;
        final Handler handler;

        Route(String method, Pattern path, Auth auth, Handler handler) {
            this.method = method;
            this.path = path;
            this.auth = auth;
            this.handler = handler;
        }
    }

    private void on(String method, String template, Auth auth, Handler handler) {
        StringBuilder regex = new StringBuilder();
        for (String segment : template.substring(1).split("/")) {
            regex.append('/').append(segment.startsWith("{") ? "([^/]+)" : Pattern.quote(segment));
        }
        routes.add(new Route(method, Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE), auth, handler));
    }

    /** A status with a JSON body, an HTML body, or none. */
    private static final class Reply {
        final int status;
        final JsonNode json;
        final String html;

        Reply(int status, JsonNode json, String html) {
            this.status = status;
            this.json = json;
            this.html = html;
        }
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Reply reply;

        Fail(Reply reply) {
            super(reply.json == null ? "" : reply.json.toString(), null, false, false);
            this.reply = reply;
        }
    }

    private static Fail fail(int status, String message) {
        ObjectNode body = obj();
        body.put("Success", false);
        body.put("Message", message);
        return new Fail(new Reply(status, body, null));
    }

    private static Fail cardError(int code, String message) {
        ObjectNode body = obj();
        body.putObject("error").put("ErrorCode", code).put("ErrorMessage", message);
        return new Fail(new Reply(400, body, null));
    }

    private final class Req {
        final HttpExchange exchange;
        final String method;
        final byte[] raw;
        final List<String> params = new ArrayList<>();
        final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        JsonNode body;
        ObjectNode member;
        String token;

        Req(HttpExchange exchange, Matcher path, byte[] raw) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.raw = raw;
            for (int i = 1; i <= path.groupCount(); i++) params.add(decode(path.group(i)));
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int equals = pair.indexOf('=');
                    String key = decode(equals < 0 ? pair : pair.substring(0, equals));
                    if (!query.containsKey(key)) query.put(key, equals < 0 ? "" : decode(pair.substring(equals + 1)));
                }
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(int index) {
            return params.get(index);
        }

        int intParam(int index) {
            try {
                return Integer.parseInt(param(index));
            } catch (NumberFormatException e) {
                throw fail(400, "Not a number: " + param(index));
            }
        }

        String query(String name) {
            String value = query.get(name);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        }

        String needQuery(String name) {
            String value = query(name);
            if (value == null) throw fail(400, name + " is required");
            return value;
        }

        int intQuery(String name, int otherwise) {
            try {
                return query(name) == null ? otherwise : Integer.parseInt(query(name));
            } catch (NumberFormatException e) {
                throw fail(400, name + " must be a whole number");
            }
        }

        double doubleQuery(String name) {
            try {
                return Double.parseDouble(needQuery(name));
            } catch (NumberFormatException e) {
                throw fail(400, name + " must be a number");
            }
        }

        /** "[1,4]", "[\"12\"]" or "1,4" as a set of strings; null when absent. */
        Set<String> setQuery(String name) {
            String value = query(name);
            if (value == null) return null;
            Set<String> items = new HashSet<>();
            for (String item : value.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
                if (!item.isEmpty()) items.add(item.toLowerCase());
            }
            return items.isEmpty() ? null : items;
        }

        JsonNode body() {
            if (body == null) {
                try {
                    body = raw.length == 0 ? NullNode.getInstance() : JSON.readTree(raw);
                } catch (IOException e) {
                    throw fail(400, "The body is not JSON");
                }
            }
            return body;
        }

        String opt(String field) {
            return text(body().get(field));
        }

        String need(String field) {
            String value = opt(field);
            if (value == null) throw fail(400, field + " is required");
            return value;
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Fail failure) {
            reply = failure.reply;
        } catch (Exception e) {
            ObjectNode body = obj().put("Success", false).put("Message", e.toString());
            reply = new Reply(500, body, null);
        }
        if (log) System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        byte[] bytes = null;
        if (reply.json != null) {
            bytes = JSON.writeValueAsBytes(outgoing(reply.json));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (reply.html != null) {
            bytes = reply.html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        exchange.sendResponseHeaders(reply.status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        byte[] raw = readAll(exchange.getRequestBody());
        CountDownLatch gate = held.remove(path.toLowerCase());
        if (gate != null) gate.await();
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!route.method.equalsIgnoreCase(exchange.getRequestMethod()) || !matcher.matches()) continue;
            Req r = new Req(exchange, matcher, raw);
            synchronized (this) {
                authorize(route.auth, r);
                Object out = route.handler.handle(r);
                if (out == null) return new Reply(200, null, null);
                if (out instanceof Reply) return (Reply) out;
                return new Reply(200, (JsonNode) out, null);
            }
        }
        throw fail(404, "No endpoint " + exchange.getRequestMethod() + " " + path);
    }

    private void authorize(Auth auth, Req r) {
        String authorization = r.header("Authorization");
        if (auth == Auth.GATEWAY) {
            r.member = member(authorization);
            if (r.member == null) throw fail(401, "Authorization is not a member GUID");
            return;
        }
        if (auth == Auth.NONE) return;
        r.token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
        JsonNode session = r.token == null ? null : table("sessions").get(r.token);
        if (session != null) r.member = member(session.path("member").asText());
        if (auth == Auth.OPTIONAL) return;
        if (r.member == null) throw fail(401, "Sign in again: the access token is missing or stale");
        if (!r.method.equalsIgnoreCase("GET") && !antiForgery(session).equals(r.header("__RequestVerificationToken"))) {
            throw fail(400, "__RequestVerificationToken is not this session's anti-forgery token");
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
