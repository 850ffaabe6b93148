/*
 * Each request is handled the same way: its path without the leading slash names it, its JSON body
 * is merged with any query parameters, and `answer` dispatches on that name unless maintenance is
 * active (which gives 503 with code 904 for every name not starting with "Maintenance"). A
 * `Failure` becomes its HTTP status with {"Code", "Message"}, any other runtime exception becomes
 * 400 with code 50, and a String answer is sent as HTML. All orders, codes and backups sit in
 * static maps, so every server instance in one JVM and the static test helpers share them.
 */
package no.calvadex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the ticket server (an outside system): a small HTTP server on loopback that
 * answers the app's JSON requests at {@code /<request name>} (e.g. "/Zone/Routes", "/tna",
 * "/Order/ReconstructApp"). It computes every answer from its own small data set (stops, zones,
 * products, prices per zone and traveller, payment types) and from the orders, tickets, pickup
 * codes, e-mail registrations and install backups the requests create. Errors are HTTP 4xx/5xx
 * with {"Code": n, "Message": text}. Payment is a plain stand-in: orders stay unpaid; only a
 * test may call {@link #markPaid(long)}. Run {@code main} for a server on port 8085.
 */
public class TicketServerStub {

    /** Stops: id, name, zone, latitude, longitude. */
    private static final String[][] STOPS = {
            {"1001", "Sentrum", "1", "59.910", "10.750"}, {"1002", "Stasjonen", "1", "59.911", "10.753"},
            {"2001", "Nordby", "2", "59.950", "10.750"}, {"2002", "Sørby", "2", "59.870", "10.750"},
            {"3001", "Åsen", "3", "60.000", "10.800"}, {"4001", "Lia", "4", "60.050", "10.850"},
            {"5001", "Fjellstad", "5", "60.100", "10.900"}, {"6001", "Endestad", "6", "60.150", "10.950"}};
    private static final String[] ZONES = {"1", "2", "3", "4", "5", "6"};
    private static final int ADULT_BASE = 39, ADULT_PER_ZONE = 22;
    /** Products: id, name, product type id (PtID), validity in days (0 = single journey), price factor. */
    private static final Object[][] PRODUCTS = {
            {18L, "Enkeltbillett", 18L, 0L, 1.0}, {19L, "Tilleggsbillett", 19L, 0L, 0.5},
            {11L, "24-timersbillett", 11L, 1L, 3.0}, {4L, "7-dagersbillett", 4L, 7L, 8.0},
            {10L, "30-dagersbillett", 10L, 30L, 25.0}};

    private static final Map<Long, Map<String, Object>> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> PICKUP_CODES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> BACKUPS = new ConcurrentHashMap<>();
    private static final Map<String, String> EMAILS = new ConcurrentHashMap<>();
    private static final Map<String, String> PUSH_TOKENS = new ConcurrentHashMap<>();
    /** Tickets an "Order/ReconstructApp" carried to another install: ticket id -> the install they left. */
    private static final Map<Long, String> MOVED_FROM = new ConcurrentHashMap<>();
    private static long nextId = 5000;
    private static volatile long maintenanceUntil;

    private HttpServer server;

    /** Starts on the given port (0 = a free one) on loopback and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** For tests only: the payment of this order went through. */
    public static void markPaid(long orderId) {
        Map<String, Object> order = ORDERS.get(orderId);
        if (order != null) {
            order.put("paid", true);
            order.put("status", "PAID");
            order.put("ticketUrl", "Ticket/" + orderId);
        }
    }

    /** For tests only: the id of the order placed last (0 when none). */
    public static synchronized long lastOrderId() {
        return ORDERS.containsKey(nextId) ? nextId : 0;
    }

    /** For tests only: keeps a backup of another install, as that install's backup upload would. */
    public static void storeBackup(String instanceName, String password, String ticketsJson) {
        new TicketServerStub().storeBackup(obj("instanceName", instanceName, "password", password,
                "tickets", Json.parse(ticketsJson)));
    }

    /** For tests only: the push token registered for a device (its phone identifier), or null. */
    public static String pushToken(String device) {
        return PUSH_TOKENS.get(device);
    }

    /** For tests only: puts the server into maintenance for the given seconds (0 ends it). */
    public static void setMaintenance(long seconds) {
        maintenanceUntil = seconds <= 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
    }

    public static void main(String[] args) throws IOException {
        int port = new TicketServerStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Ticket server stand-in on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String name = exchange.getRequestURI().getPath().substring(1);
            @SuppressWarnings("unchecked")
            Map<String, Object> body = (Map<String, Object>) Json.parse(read(exchange.getRequestBody()));
            putQuery(body, exchange.getRequestURI().getQuery());
            if (maintenanceUntil > System.currentTimeMillis() && !name.startsWith("Maintenance")) {
                exchange.getResponseHeaders().add("RetryAfter", String.valueOf(maintenanceUntil / 1000));
                throw new Failure(503, 904, "Service unavailable (maintenance)");
            }
            answer = answer(name, body);
        } catch (Failure f) {
            status = f.status;
            answer = obj("Code", f.code, "Message", f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = obj("Code", 50, "Message", "Bad request: " + e);
        }
        boolean page = answer instanceof String;
        byte[] bytes = (page ? (String) answer : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one request, by its name. */
    private Object answer(String name, Map<String, Object> body) {
        switch (name) {
            case "Stop/List": return obj("stops", stops());
            case "Zone/List": return obj("zones", Arrays.asList(ZONES));
            case "Zone/Routes": return routes(body);
            case "Price/List": case "stp": return priceList(1.0);
            case "Price/Additional": case "atp": return priceList(0.5);
            case "Price/Zones": return zonePrices(body);
            case "Price/Order": return orderPrice(body);
            case "Product/Season": case "mjd": return obj("products", products(true));
            case "Product/List": return obj("products", products(false));
            case "PaymentType/List": return obj("paymentTypes", list(
                    obj("id", 1, "name", "Betalingskort"), obj("id", 2, "name", "Mobilbetaling",
                    "appPackage", "no.example.mobilepay", "minVersion", 20), obj("id", "sms", "name", "SMS")));
            case "Order/Add": return addOrder(body);
            case "Order/Status": return order(body);
            case "Order/Ticket": return ticket(body);
            case "Order/CompleteSms": return ticket(body);
            case "Ticket/StartDate": return startDate(body);
            case "payment/order": return orderPage(body);
            case "payment/agreement": return cardPage("Lagre " + str(body, "method", null), "");
            case "Purchase/Repeat": return obj("purchase", new LinkedHashMap<>(existingOrder(body)));
            case "Order/ReconstructApp": return reconstruct(body);
            case "Ticket/List": return ticketList(body);
            case "PickupCode/Create": return createPickupCode(body);
            case "PickupCode/Status": return pickupCodeStatus(body);
            case "PickupCode/Use": return usePickupCode(body);
            case "PickupCode/Cancel": return cancelPickupCode(body);
            case "PickupCode/Summary": return pickupCodeSummary(body);
            case "Receipt/Send": return sendReceipt(body);
            case "Receipt/Settings": case "receipt_settings": return obj("alternatives", list(
                    obj("value", "None", "name", "Ingen"), obj("value", "All", "name", "Alle")), "default", 0,
                    "selected", num(body, "autoReceipt", 0) == 0 ? "None" : "All");
            case "Email/Register": return registerEmail(body);
            case "Ticket/Get": return refreshTicket(body);
            case "Push/Register": PUSH_TOKENS.put(str(body, "device", ""), str(body, "token", "")); return obj();
            case "Device/Cloud": return cloudDevice(body);
            case "Backup/Store": return storeBackup(body);
            case "Backup/List": return backups(body, "instanceNames", "instanceName");
            case "Backup/Info": return backups(body, "ids", "id");
            case "Consent/Status": return obj(); // no consents are given through this stand-in
            case "Phone/Number": return obj("countryCode", "47", "number", "");
            case "Info/Page": return obj("html", "<html><body><h1>Billetter</h1><p>Kundeservice: 12345678</p>"
                    + "<p><a href=\"ruter://contactForm\">Kontaktskjema</a></p></body></html>");
            case "Maintenance/Status": return obj("timeout", Math.max(0, (maintenanceUntil - System.currentTimeMillis()) / 1000));
            case "tna": return notificationAlternatives();
            default: throw new Failure(404, 50, "Unknown request " + name);
        }
    }

    private static List<Object> stops() {
        List<Object> stops = new ArrayList<>();
        for (String[] s : STOPS) {
            stops.add(obj("id", s[0], "name", s[1], "zone", s[2],
                    "lat", Double.valueOf(s[3]), "lon", Double.valueOf(s[4])));
        }
        return stops;
    }

    /** The zone of a stop id or a zone name. */
    private static String zoneOf(String stopOrZone) {
        for (String[] s : STOPS) {
            if (s[0].equals(stopOrZone) || s[1].equalsIgnoreCase(stopOrZone)) {
                return s[2];
            }
        }
        if (Arrays.asList(ZONES).contains(stopOrZone)) {
            return stopOrZone;
        }
        throw new Failure(404, 201, "Unknown stop or zone " + stopOrZone);
    }

    private static int zoneCount(String fromZone, String toZone) {
        return Math.abs(Integer.parseInt(fromZone) - Integer.parseInt(toZone)) + 1;
    }

    private static double adultPrice(int zones) {
        return ADULT_BASE + ADULT_PER_ZONE * (zones - 1);
    }

    private Object routes(Map<String, Object> body) {
        String from = zoneOf(str(body, body.containsKey("from") ? "from" : "departureZone", null));
        String to = zoneOf(str(body, body.containsKey("to") ? "to" : "destinationZone", null));
        int zones = zoneCount(from, to);
        List<Object> crossed = new ArrayList<>(); // the zones the route runs through, departure first
        int step = Integer.parseInt(to) < Integer.parseInt(from) ? -1 : 1;
        for (int z = Integer.parseInt(from); crossed.size() < zones; z += step) {
            crossed.add(String.valueOf(z));
        }
        List<Object> alternatives = new ArrayList<>();
        alternatives.add(obj("label", from + "-" + to, "name", "Sone " + from + " til " + to,
                "zone", from, "zoneCount", zones, "zones", crossed));
        if (zones > 2) {
            String via = String.valueOf((Integer.parseInt(from) + Integer.parseInt(to)) / 2);
            alternatives.add(obj("label", from + "-" + via + "-" + to, "name", "Via sone " + via,
                    "zone", via, "zoneCount", zones, "zones", crossed));
        }
        int selected = 0; // the alternative via "associatedViaZone" when the request names one
        for (int i = 0; i < alternatives.size(); i++) {
            if (((Map<?, ?>) alternatives.get(i)).get("zone").equals(body.get("associatedViaZone"))) {
                selected = i;
            }
        }
        return obj("description", zones + " soner", "selectedIndex", selected, "alternatives", alternatives);
    }

    private static Map<String, Object> priceList(double factor) {
        List<Object> adult = new ArrayList<>(), child = new ArrayList<>();
        for (int z = 1; z <= ZONES.length; z++) {
            adult.add(adultPrice(z) * factor);
            child.add(adultPrice(z) * factor / 2);
        }
        return obj("adult", adult, "child", child);
    }

    private Object zonePrices(Map<String, Object> body) {
        int zones = zoneCount(zoneOf(str(body, "from", null)), zoneOf(str(body, "to", null)));
        Map<String, Object> prices = priceList(1.0);
        prices.put("zones", zones);
        prices.put("adultPrice", adultPrice(zones));
        prices.put("childPrice", adultPrice(zones) / 2);
        return prices;
    }

    /** Price of an order: product factor x zone price x travellers ("adults", "children"). */
    private static double price(Map<String, Object> body) {
        double factor = 1.0;
        long productId = num(body, "productId", 18), period = num(body, "period", 0);
        for (Object[] p : PRODUCTS) {
            if (period > 0 ? (Long) p[3] == period : ((Long) p[0]) == productId) {
                factor = (Double) p[4];
            }
        }
        int zones = body.containsKey("zones") ? (int) num(body, "zones", 1)
                : zoneCount(zoneOf(str(body, "from", "1")), zoneOf(str(body, "to", "1")));
        if (period > 0) { // a season ticket, for one traveller of its type
            return factor * adultPrice(zones) * (num(body, "travelerTypeId", 1) == 2 ? 0.5 : 1.0);
        }
        long adults = num(body, "adults", 1), children = num(body, "children", 0);
        return factor * adultPrice(zones) * (adults + children / 2.0);
    }

    /**
     * A season order ("zoneCount" or from/to "departureZone"/"destinationZone", "travelerTypeId"):
     * its price table per season product for that zone count and traveller ("prices"), the
     * products' "descriptions", and the route ("routes") whose product groups offer them.
     */
    private Object orderPrice(Map<String, Object> body) {
        String from = str(body, "departureZone", "1");
        String to = str(body, Boolean.TRUE.equals(body.get("fromTo")) ? "destinationZone" : "secondZone", from);
        int zones = Boolean.TRUE.equals(body.get("fromTo")) ? zoneCount(zoneOf(from), zoneOf(to))
                : (int) num(body, "zoneCount", 1);
        boolean allZones = !Boolean.TRUE.equals(body.get("fromTo")) && zones >= 3; // 3 on the zone counter
        if (allZones) {
            from = ZONES[0];
            to = ZONES[ZONES.length - 1];
        }
        long traveler = num(body, "travelerTypeId", 1);
        List<Object> prices = new ArrayList<>(), offered = new ArrayList<>();
        Map<String, Object> descriptions = obj();
        for (Object[] p : PRODUCTS) {
            if ((Long) p[3] > 1) {
                prices.add(obj("productId", String.valueOf(p[0]), "profileId", String.valueOf(traveler),
                        "zones", zones, "period", p[3],
                        "price", (Double) p[4] * adultPrice(zones) * (traveler == 2 ? 0.5 : 1.0)));
                descriptions.put("product" + p[0], p[1]);
                offered.add(obj("productId", String.valueOf(p[0]), "profileId", String.valueOf(traveler),
                        "descriptionKey", "product" + p[0], "validInAllZones", allZones));
            }
        }
        Map<String, Object> product = obj("fromZone", from, "toZone", to, "productGroups",
                list(obj("travelerType", traveler, "prices", offered)));
        Map<String, Object> routes = obj("description", zones + " soner", "selectedIndex", 0, "alternatives",
                list(obj("label", from + "-" + to, "name", "Sone " + from + " til " + to, "zone", from,
                        "zoneCount", zones, "product", product)));
        return obj("prices", prices, "descriptions", descriptions, "routes", routes);
    }

    private static List<Object> products(boolean seasonOnly) {
        List<Object> products = new ArrayList<>();
        for (Object[] p : PRODUCTS) {
            if (!seasonOnly || (Long) p[3] > 1) {
                products.add(obj("id", p[0], "name", p[1], "ptId", p[2], "days", p[3],
                        "prices", priceList((Double) p[4])));
            }
        }
        return products;
    }

    private synchronized Object addOrder(Map<String, Object> body) {
        long id = ++nextId;
        Map<String, Object> order = new LinkedHashMap<>(body);
        order.put("orderId", id);
        order.put("price", price(body));
        order.put("paid", false);
        order.put("status", "UNPAID");
        order.put("purchased", System.currentTimeMillis());
        order.put("paymentUrl", "payment/order?orderId=" + id);
        ORDERS.put(id, order);
        return order;
    }

    /**
     * The card page (a plain stand-in for the payment provider's page): its links lead to the
     * app's ok and cancel addresses; neither pays the order.
     */
    private static String cardPage(String text, String okQuery) {
        return "<html><body><h1>Betaling</h1><p>" + text + "</p><p>Kortnummer: <input name=\"card\"></p>"
                + "<a href=\"https://ok.payment.example/" + okQuery + "\">OK</a> "
                + "<a href=\"https://cancel.payment.example/\">Avbryt</a></body></html>";
    }

    private static String orderPage(Map<String, Object> body) {
        Map<String, Object> order = existingOrder(body);
        return cardPage("Ordre " + order.get("orderId") + ": " + order.get("price") + " kr",
                "?orderId=" + order.get("orderId"));
    }

    /** Sets the start ("startDate", epoch ms) of the ticket at "ticketUrl" and answers the ticket. */
    private Object startDate(Map<String, Object> body) {
        String url = str(body, "ticketUrl", null);
        for (Map<String, Object> order : ORDERS.values()) {
            if (url.equals(order.get("ticketUrl"))) {
                order.put("startTime", num(body, "startDate", 0));
                return ticketOf(order);
            }
        }
        throw new Failure(404, 1009, "Unknown ticket " + url);
    }

    private static Map<String, Object> existingOrder(Map<String, Object> body) {
        Map<String, Object> order = ORDERS.get(num(body, "orderId", -1));
        if (order == null) {
            throw new Failure(404, 1009, "Unknown order");
        }
        return order;
    }

    private Object order(Map<String, Object> body) {
        return existingOrder(body);
    }

    private Object ticket(Map<String, Object> body) {
        Map<String, Object> order = existingOrder(body);
        if (!Boolean.TRUE.equals(order.get("paid"))) {
            throw new Failure(402, 1009, "The order is not paid");
        }
        return ticketOf(order);
    }

    /** A ticket reloaded by the install ("instanceName") it was restored away from answers 986. */
    private Object refreshTicket(Map<String, Object> body) {
        if (str(body, "instanceName", "").equals(MOVED_FROM.get(num(body, "id", -1)))) {
            throw new Failure(409, 986, "The ticket has been moved to another install");
        }
        return ticket(obj("orderId", body.get("id")));
    }

    /** The product an order is for: by its "productId", or a season order's "period"; else the single ticket. */
    private static Object[] productOf(Map<String, Object> order) {
        Object[] product = PRODUCTS[0];
        for (Object[] p : PRODUCTS) {
            if (p[0].equals(order.get("productId")) || p[3].equals(order.get("period"))) {
                product = p;
            }
        }
        return product;
    }

    private static Map<String, Object> ticketOf(Map<String, Object> order) {
        Object[] product = productOf(order);
        long days = (Long) product[3];
        long start = order.get("startTime") instanceof Number ? ((Number) order.get("startTime")).longValue()
                : ((Number) order.get("purchased")).longValue();
        long validMillis = days == 0 ? 90 * 60 * 1000L : days * 24 * 3600 * 1000L;
        Map<String, Object> ticket = new LinkedHashMap<>(order);
        ticket.put("id", order.get("orderId"));
        ticket.put("validFrom", start);
        ticket.put("validTo", start + validMillis);
        // the product as bought (a renewal starts when this ticket ends) and where the ticket is kept
        ticket.put("product", obj("id", product[0], "name", product[1], "ptId", product[2],
                "renewalDate", start + validMillis));
        ticket.put("details", obj("url", order.get("ticketUrl")));
        return ticket;
    }

    private Object ticketList(Map<String, Object> body) {
        List<Object> tickets = new ArrayList<>();
        Object ids = body.get("ids");
        for (Map<String, Object> order : ORDERS.values()) {
            boolean wanted = !(ids instanceof List) || ((List<?>) ids).isEmpty()
                    || ((List<?>) ids).contains(order.get("orderId"));
            if (wanted && Boolean.TRUE.equals(order.get("paid"))) {
                tickets.add(ticketOf(order));
            }
        }
        return obj("tickets", tickets);
    }

    private synchronized Object createPickupCode(Map<String, Object> body) {
        Map<String, Object> order = existingOrder(body);
        String code = String.format("%06d", (Long) order.get("orderId") * 7919 % 1000000);
        Map<String, Object> pc = obj("pickupCode", code, "orderId", order.get("orderId"),
                "recipient", str(body, "recipient", ""), "status", "UNUSED", "price", order.get("price"));
        pc.putAll(orderContents(order));
        PICKUP_CODES.put(code, pc);
        return pc;
    }

    /** Traveller types by id (1, 2): the order's count field, name, plural. */
    private static final String[][] TRAVELLER_TYPES = {{"adults", "voksen", "voksne"}, {"children", "barn", "barn"}};
    /** Days within which a picked-up ticket must be started; where its terms of use are. */
    private static final long START_BEFORE_DAYS = 14;
    private static final String TERMS_URL = "https://transit.example/reisevilkar";

    /**
     * An order's product ({id, name}), zone names (from "fromZone" or the departure stop's zone, else
     * zone 1) and traveller lines (a season ticket's: one of its "travelerTypeId").
     */
    private static Map<String, Object> orderContents(Map<String, Object> order) {
        Object[] product = productOf(order);
        List<Object> zones = new ArrayList<>();
        int first = Integer.parseInt(zoneOf(str(order, "fromZone", str(order, "departureStopId", ZONES[0]))));
        for (int z = first; z < first + num(order, "zones", 1) && z <= ZONES.length; z++) {
            zones.add(String.valueOf(z));
        }
        List<Object> travellers = new ArrayList<>();
        for (int t = 0; t < TRAVELLER_TYPES.length; t++) {
            long count = num(order, "period", 0) > 0 ? (num(order, "travelerTypeId", 1) == t + 1 ? 1 : 0)
                    : num(order, TRAVELLER_TYPES[t][0], 0);
            if (count > 0) {
                travellers.add(obj("count", count, "travellerType", obj("id", t + 1L,
                        "name", TRAVELLER_TYPES[t][1], "plural", TRAVELLER_TYPES[t][2])));
            }
        }
        return obj("product", obj("id", product[0], "name", product[1]), "zones", zones, "travellers", travellers);
    }

    /** What an unused code gives before it is used: product name, zones, travellers, start limit, terms. */
    private Object pickupCodeSummary(Map<String, Object> body) {
        Map<String, Object> pc = pickupCode(body);
        if (!"UNUSED".equals(pc.get("status"))) {
            throw new Failure(409, "CANCELLED".equals(pc.get("status")) ? 872 : 871, "The pickup code is " + pc.get("status"));
        }
        List<Object> travelers = new ArrayList<>();
        for (Object t : (List<?>) pc.get("travellers")) {
            travelers.add(obj("selection", obj("travellerType", ((Map<?, ?>) t).get("travellerType")),
                    "count", ((Map<?, ?>) t).get("count")));
        }
        return obj("pickupCode", pc.get("pickupCode"), "name", ((Map<?, ?>) pc.get("product")).get("name"),
                "zones", pc.get("zones"), "travelers", travelers,
                "validity", obj("startBeforeLimit", START_BEFORE_DAYS, "termsOfUseUrl", TERMS_URL));
    }

    private Object pickupCodeStatus(Map<String, Object> body) {
        List<Object> statuses = new ArrayList<>();
        Object codes = body.get("pickupCodes");
        for (Map<String, Object> pc : PICKUP_CODES.values()) {
            if (!(codes instanceof List) || ((List<?>) codes).contains(pc.get("pickupCode"))) {
                statuses.add(pc);
            }
        }
        return obj("pickupCodes", statuses);
    }

    private static Map<String, Object> pickupCode(Map<String, Object> body) {
        Map<String, Object> pc = PICKUP_CODES.get(str(body, "pickupCode", ""));
        if (pc == null) {
            throw new Failure(404, 201, "Unknown pickup code");
        }
        return pc;
    }

    private Object usePickupCode(Map<String, Object> body) {
        Map<String, Object> pc = pickupCode(body);
        if (!"UNUSED".equals(pc.get("status"))) {
            throw new Failure(409, "CANCELLED".equals(pc.get("status")) ? 872 : 871, "The pickup code is " + pc.get("status"));
        }
        Map<String, Object> order = ORDERS.get(((Number) pc.get("orderId")).longValue());
        if (!Boolean.TRUE.equals(order.get("paid"))) {
            throw new Failure(402, 1009, "The order is not paid");
        }
        pc.put("status", "USED");
        return ticketOf(order);
    }

    private Object cancelPickupCode(Map<String, Object> body) {
        Map<String, Object> pc = pickupCode(body);
        if (!"UNUSED".equals(pc.get("status"))) {
            throw new Failure(409, 978, "The pickup code can no longer be cancelled");
        }
        pc.put("status", "CANCELLED");
        return pc;
    }

    private Object sendReceipt(Map<String, Object> body) {
        String email = str(body, "email", "");
        if (!email.contains("@")) {
            throw new Failure(400, 50, "Invalid e-mail address");
        }
        Object ids = body.get("orderIds");
        int count = ids instanceof List ? ((List<?>) ids).size() : 0;
        for (int k = 0; k < count; k++) {
            if (!ORDERS.containsKey(Long.parseLong(String.valueOf(((List<?>) ids).get(k))))) {
                throw new Failure(404, 1009, "Unknown order");
            }
        }
        return obj("sent", count, "email", email);
    }

    private Object registerEmail(Map<String, Object> body) {
        String email = str(body, "email", "");
        if (!email.isEmpty() && !email.contains("@")) {
            throw new Failure(400, 50, "Invalid e-mail address");
        }
        EMAILS.put(str(body, "instanceName", "device"), email);
        return obj("email", email, "registered", !email.isEmpty());
    }

    private Object storeBackup(Map<String, Object> body) {
        String instanceName = str(body, "instanceName", null);
        Map<String, Object> backup = obj("id", "cloud-" + instanceName, "name", str(body, "name", instanceName),
                "instanceName", instanceName, "backupTime", System.currentTimeMillis(),
                "password", str(body, "password", ""), "tickets", body.get("tickets"));
        BACKUPS.put(instanceName, backup);
        return device(backup);
    }

    private static Map<String, Object> device(Map<String, Object> backup) {
        return obj("id", backup.get("id"), "name", backup.get("name"), "instanceName", backup.get("instanceName"),
                "backupTime", backup.get("backupTime"));
    }

    /**
     * This install's cloud device: an install without an instance name gets one made from its
     * device identifier; the other installs' backups are listed under "devices".
     */
    private Object cloudDevice(Map<String, Object> body) {
        String name = str(body, "instanceName", "");
        name = name.isEmpty() ? String.format("APP%08X", str(body, "device", "").hashCode()) : name;
        List<Object> devices = new ArrayList<>();
        for (Map<String, Object> backup : BACKUPS.values()) {
            if (!name.equals(backup.get("instanceName"))) {
                devices.add(device(backup));
            }
        }
        return obj("id", "cloud-" + name, "instanceName", name, "devices", devices);
    }

    private Object backups(Map<String, Object> body, String listKey, String field) {
        List<Object> devices = new ArrayList<>();
        Object wanted = body.get(listKey);
        for (Map<String, Object> backup : BACKUPS.values()) {
            if (wanted instanceof List && ((List<?>) wanted).contains(backup.get(field))) {
                devices.add(device(backup));
            }
        }
        return obj("devices", devices);
    }

    /**
     * A chosen cloud backup (its "id") needs no password; an instance name typed in needs the
     * backup's password. 200 = no backup for that name, 963 = wrong password.
     */
    private Object reconstruct(Map<String, Object> body) {
        Map<String, Object> backup = BACKUPS.get(str(body, "instanceName", ""));
        if (backup == null) {
            throw new Failure(404, 200, "No backup for this app id");
        }
        if (!backup.get("id").equals(body.get("id")) && !backup.get("password").equals(str(body, "password", ""))) {
            throw new Failure(403, 963, "Wrong password");
        }
        Object tickets = backup.get("tickets");
        for (Object t : tickets instanceof List ? (List<?>) tickets : list()) {
            if (t instanceof Map && ((Map<?, ?>) t).get("id") instanceof Number) {
                MOVED_FROM.put(((Number) ((Map<?, ?>) t).get("id")).longValue(), str(body, "instanceName", ""));
            }
        }
        return obj("instanceName", backup.get("instanceName"), "tickets", tickets == null ? list() : tickets,
                "complete", true);
    }

    private static Object notificationAlternatives() {
        return obj("Groups", list(
                obj("PtID", list(4, 10), "Default", 1440, "DefaultEnabled", true, "Minutes", list(0, 15, 60, 1440), "Name", "30- og 7-dagersbilletter"),
                obj("PtID", list(11), "Default", 15, "DefaultEnabled", false, "Minutes", list(0, 15, 60), "Name", "24-timersbillett"),
                obj("PtID", list(18, 19), "Default", 5, "DefaultEnabled", false, "Minutes", list(0, 5, 15), "Name", "Enkelt- og tilleggsbillett")));
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < keyValues.length; k += 2) {
            map.put((String) keyValues[k], keyValues[k + 1]);
        }
        return map;
    }

    private static List<Object> list(Object... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    private static String str(Map<String, Object> body, String key, String def) {
        Object v = body.get(key);
        if (v == null) {
            if (def == null) {
                throw new Failure(400, 50, "Missing " + key);
            }
            return def;
        }
        return v.toString();
    }

    private static long num(Map<String, Object> body, String key, long def) {
        Object v = body.get(key);
        return v instanceof Number ? ((Number) v).longValue() : v != null ? Long.parseLong(v.toString()) : def;
    }

    /** Adds the parameters of a page address ("a=b&c=d") to the request. */
    private static void putQuery(Map<String, Object> body, String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            body.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** An error reply: HTTP status and the server's error code. */
    private static final class Failure extends RuntimeException {
        final int status;
        final int code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
