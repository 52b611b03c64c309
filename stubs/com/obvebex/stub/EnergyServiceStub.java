/*
 * Stand-in for the energy service, which can't be had here: a small SOAP 1.2 server on this
 * machine (JDK only) that the app's ConnectionManager talks to. Its state comes from
 * stubs/service-data.txt; every answer is computed from that state and the request, and it keeps
 * what it is told (plug switches, thermostat setpoints) until it stops.
 *
 * Run alone: java stubs/com/obvebex/stub/EnergyServiceStub.java [port] [data file]
 */
package com.obvebex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnergyServiceStub {

    public static final int DEFAULT_PORT = 8731;
    private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>";
    private static final String[] WEEKS = { "ThisWeek", "LastWeek", "TwoWeeksAgo", "ThreeWeeksAgo", "FourWeeksAgo",
            "FiveWeeksAgo", "SixWeeksAgo", "SevenWeeksAgo", "EightWeeksAgo" };

    static class Device {
        String login, id, type, flags, hwModel, name;
        double base;
        boolean switchedOn;
        double setpoint, room;
        boolean manual;
        TreeMap<Integer, Double> schedule = new TreeMap<>();

        boolean has(char flag) {
            return flags.indexOf(flag) >= 0;
        }

        /** Usage group of an answer per metering type: plugs count as electricity. */
        String group() {
            return type.isEmpty() ? "electricity" : type;
        }

        String profile() {
            return has('p') ? "solar" : group();
        }
    }

    /** A refused request: HTTP 500 with a SOAP Fault. */
    static class Fault extends Exception {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, double[]> shapes = new HashMap<>();
    private final Map<String, Double> prices = new HashMap<>();
    private HttpServer server;

    public EnergyServiceStub(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            switch (f[0]) {
                case "price":
                    prices.put(f[1], Double.parseDouble(f[2]));
                    break;
                case "shape":
                    shapes.put(f[1], Arrays.stream(f, 2, 26).mapToDouble(Double::parseDouble).toArray());
                    break;
                case "account":
                    accounts.put(f[1], f[2]);
                    break;
                case "device":
                    Device d = new Device();
                    d.login = f[1];
                    d.id = f[2];
                    d.type = f[3].equals("-") ? "" : f[3];
                    d.flags = f[4];
                    d.base = Double.parseDouble(f[5]);
                    d.hwModel = f[6];
                    d.name = String.join(" ", Arrays.copyOfRange(f, 7, f.length));
                    d.switchedOn = d.has('o');
                    devices.put(d.id, d);
                    break;
                case "thermostat":
                    Device t = devices.get(f[1]);
                    t.setpoint = Double.parseDouble(f[2]);
                    t.room = Double.parseDouble(f[3]);
                    for (int i = 4; i < f.length; i++) {
                        String[] event = f[i].split("=");
                        t.schedule.put(Integer.parseInt(event[0]), Double.parseDouble(event[1]));
                    }
                    break;
                default:
                    throw new IOException("unknown line: " + line);
            }
        }
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/service-data.txt");
        new EnergyServiceStub(data).start(port);
        System.out.println("Energy service stand-in on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element action = action(exchange.getRequestBody().readAllBytes());
            String name = action.getTagName();
            synchronized (this) {
                body = ENVELOPE + "<" + name + "Response><" + name + "Result>" + answer(name, action) + "</" + name
                        + "Result></" + name + "Response></s:Body></s:Envelope>";
            }
        } catch (Fault fault) {
            status = 500;
            body = ENVELOPE + "<s:Fault><s:Code>s:Sender</s:Code><s:Reason><s:Text xml:lang=\"en\">"
                    + escape(fault.getMessage()) + "</s:Text></s:Reason><s:Detail><Code>" + fault.code
                    + "</Code><Message>" + escape(fault.getMessage()) + "</Message></s:Detail></s:Fault></s:Body></s:Envelope>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The first element in the envelope's Body: the operation with its parameters. */
    private static Element action(byte[] request) throws Fault {
        try {
            Element envelope = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(request)).getDocumentElement();
            Element body = first(envelope);
            if (body == null || !body.getTagName().endsWith("Body") || first(body) == null) {
                throw new Fault(400, "Not a SOAP request");
            }
            return first(body);
        } catch (Fault fault) {
            throw fault;
        } catch (Exception e) {
            throw new Fault(400, "Malformed request");
        }
    }

    private String answer(String name, Element request) throws Fault {
        String login = text(request, "login");
        String password = accounts.get(login);
        if (password == null || password.isEmpty() || !password.equals(text(request, "password"))) {
            throw new Fault(401, "Wrong login or password");
        }
        switch (name) {
            case "GetEnergyDevices":
                return deviceContracts(login, false);
            case "GetThermostats":
                return deviceContracts(login, true);
            case "GetDeviceUsage":
            case "GetDeviceHistoryPerHour":
            case "GetDeviceHistoryPerPeriod":
            case "GetDeviceHistoryPerYear":
                return usage(request, login);
            case "GetDeviceEnergy": {
                Device d = one(request, login, false);
                double perHour = 4 * quarter(d, LocalDateTime.now().truncatedTo(ChronoUnit.HOURS));
                String unit = d.group().equals("electricity") ? "W" : d.type.equals("gas") ? "m3/h" : "l/h";
                return "<Value>" + number(perHour) + "</Value><Unit>" + unit + "</Unit>" + timeStamp(LocalDateTime.now());
            }
            case "GetSmartPlugStatus":
                return plugContract(switchable(request, login));
            case "SwitchSmartPlug": {
                Device plug = switchable(request, login);
                String state = text(request, "state");
                if (!state.equalsIgnoreCase("On") && !state.equalsIgnoreCase("Off")) {
                    throw new Fault(400, "Unknown state: " + state);
                }
                plug.switchedOn = state.equalsIgnoreCase("On");
                return plugContract(plug);
            }
            case "GetThermostatStatus":
                return thermostatStatus(one(request, login, true));
            case "SetThermostatStatus": {
                Device t = one(request, login, true);
                if (!t.has('n')) {
                    throw new Fault(409, "Thermostat is offline");
                }
                try {
                    t.setpoint = Double.parseDouble(text(request, "setpoint"));
                } catch (NumberFormatException e) {
                    throw new Fault(400, "Unknown setpoint: " + text(request, "setpoint"));
                }
                t.manual = true;
                return thermostatStatus(t);
            }
            case "GetThermostatSchedule": {
                StringBuilder sb = new StringBuilder(timeStamp(LocalDateTime.now()));
                for (Map.Entry<Integer, Double> e : one(request, login, true).schedule.entrySet()) {
                    sb.append("<ThermostatScheduleValueDataContract><SetpointValue>").append(number(e.getValue()))
                            .append("</SetpointValue><TimeStamp>").append(e.getKey())
                            .append("</TimeStamp></ThermostatScheduleValueDataContract>");
                }
                return sb.toString();
            }
            case "GetThermostatHistory": {
                Device t = one(request, login, true);
                if (!text(request, "value").equals("SETPOINT") || !text(request, "period").equals("TODAY")) {
                    throw new Fault(400, "Unknown value or period");
                }
                StringBuilder sb = new StringBuilder(timeStamp(LocalDateTime.now()));
                LocalDateTime now = LocalDateTime.now();
                for (LocalDateTime h = now.toLocalDate().atStartOfDay(); !h.isAfter(now); h = h.plusHours(1)) {
                    sb.append(entry(h, scheduled(t, h), null, null));
                }
                return sb.toString();
            }
            default:
                throw new Fault(400, "Unknown operation: " + name);
        }
    }

    private String deviceContracts(String login, boolean thermostatsOnly) {
        StringBuilder sb = new StringBuilder();
        for (Device d : devices.values()) {
            if (!d.login.equals(login) || (thermostatsOnly && !d.type.equals("thermostat"))) {
                continue;
            }
            double index = 0;
            LocalDate today = LocalDate.now();
            if (!d.type.equals("thermostat")) {
                for (LocalDate day = today.withDayOfYear(1); !day.isAfter(today); day = day.plusDays(1)) {
                    index += day(d, day);
                }
            }
            sb.append("<EnergyDeviceDataContract><EnergyDeviceId>").append(d.id).append("</EnergyDeviceId><HWModel>")
                    .append(d.hwModel).append("</HWModel><IsCentralMeter>").append(d.has('c'))
                    .append("</IsCentralMeter><IsDinRail>").append(d.has('d')).append("</IsDinRail><IsLiveUsageEnabled>")
                    .append(d.has('l')).append("</IsLiveUsageEnabled><IsOnline>").append(d.has('n'))
                    .append("</IsOnline><IsProducer>").append(d.has('p')).append("</IsProducer><IsSwitchable>")
                    .append(d.has('s')).append("</IsSwitchable><IsSwitchedOn>").append(d.switchedOn)
                    .append("</IsSwitchedOn><MeterIndexValue>").append(number(index)).append("</MeterIndexValue><MeteringType>")
                    .append(d.type).append("</MeteringType><Name>").append(escape(d.name)).append("</Name></EnergyDeviceDataContract>");
        }
        return sb.toString();
    }

    /**
     * History of the requested ids: one entry a slot, summed over the ids (type 0), or grouped per
     * metering type (type 1). Quarter hours for Today / Yesterday, hours of a date, days of a week
     * or month, months of a year.
     */
    private String usage(Element request, String login) throws Fault {
        List<Device> ids = ids(request, login);
        String period = text(request, "period");
        LocalDateTime now = LocalDateTime.now();
        LocalDate date = now.toLocalDate();
        ChronoUnit step;
        LocalDateTime from;
        LocalDateTime to;
        if (request.getTagName().equals("GetDeviceUsage")) {
            if (!period.equals("Today") && !period.equals("Yesterday")) {
                throw new Fault(400, "Unknown period: " + period);
            }
            step = ChronoUnit.MINUTES;
            from = date.minusDays(period.equals("Today") ? 0 : 1).atStartOfDay();
            to = from.plusDays(1);
        } else if (request.getTagName().equals("GetDeviceHistoryPerHour")) {
            String day = text(request, "date");
            try {
                from = LocalDate.parse(day.substring(0, Math.min(10, day.length()))).atStartOfDay();
            } catch (DateTimeParseException e) {
                throw new Fault(400, "Unknown date: " + day);
            }
            step = ChronoUnit.HOURS;
            to = from.plusDays(1);
        } else if (request.getTagName().equals("GetDeviceHistoryPerYear")) {
            if (!period.equals("ThisYear") && !period.equals("LastYear")) {
                throw new Fault(400, "Unknown period: " + period);
            }
            step = ChronoUnit.MONTHS;
            from = date.withDayOfYear(1).minusYears(period.equals("ThisYear") ? 0 : 1).atStartOfDay();
            to = from.plusYears(1);
        } else {
            int week = Arrays.asList(WEEKS).indexOf(period);
            step = ChronoUnit.DAYS;
            if (week >= 0) {
                from = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(week).atStartOfDay();
                to = from.plusWeeks(1);
            } else if (period.equals("ThisMonth") || period.equals("LastMonth")) {
                from = date.withDayOfMonth(1).minusMonths(period.equals("ThisMonth") ? 0 : 1).atStartOfDay();
                to = from.plusMonths(1);
            } else {
                throw new Fault(400, "Unknown period: " + period);
            }
        }
        boolean total = text(request, "type").equals("1");
        TreeSet<String> groups = new TreeSet<>();
        for (Device d : ids) {
            groups.add(total ? d.group() : "");
        }
        StringBuilder sb = new StringBuilder(timeStamp(now));
        for (String group : groups) {
            sb.append(total ? "<" + group + ">" : "");
            for (LocalDateTime slot = from; slot.isBefore(to) && !slot.isAfter(now); ) {
                LocalDateTime next = step == ChronoUnit.MINUTES ? slot.plusMinutes(15) : slot.plus(1, step);
                double value = 0;
                double average = 0;
                double cost = 0;
                for (Device d : ids) {
                    if (total && !d.group().equals(group)) {
                        continue;
                    }
                    double v = 0;
                    if (step == ChronoUnit.MINUTES || step == ChronoUnit.HOURS) {
                        for (LocalDateTime q = slot; q.isBefore(next) && !q.isAfter(now); q = q.plusMinutes(15)) {
                            v += quarter(d, q);
                            average += d.base * shapes.get(d.profile())[q.getHour()];
                        }
                    } else {
                        for (LocalDate day = slot.toLocalDate(); day.isBefore(next.toLocalDate()) && !day.isAfter(date);
                                day = day.plusDays(1)) {
                            double use = day(d, day);
                            v += use;
                            average += use / dayFactor(day);
                        }
                    }
                    value += v;
                    cost += v * price(d);
                }
                sb.append(entry(slot, value, average, cost));
                slot = next;
            }
            sb.append(total ? "</" + group + ">" : "");
        }
        return sb.toString();
    }

    /** Use of one quarter hour: the profile's factor for that hour, varied a little per day. */
    private double quarter(Device d, LocalDateTime q) {
        return d.base * shapes.get(d.profile())[q.getHour()] * dayFactor(q.toLocalDate());
    }

    private double day(Device d, LocalDate day) {
        double sum = 0;
        for (double factor : shapes.get(d.profile())) {
            sum += 4 * d.base * factor;
        }
        return sum * dayFactor(day);
    }

    private static double dayFactor(LocalDate day) {
        return 0.85 + 0.03 * Math.floorMod(day.toEpochDay() * 7919, 11);
    }

    private double price(Device d) {
        return prices.get(d.group()) / (d.group().equals("electricity") ? 1000 : 1);
    }

    /** The setpoint of the last schedule event at or before the time, the week wrapping round. */
    private static double scheduled(Device t, LocalDateTime time) {
        int key = time.getDayOfWeek().getValue() * 10000 + time.getHour() * 100 + time.getMinute();
        Map.Entry<Integer, Double> event = t.schedule.floorEntry(key);
        return (event != null ? event : t.schedule.lastEntry()).getValue();
    }

    private String thermostatStatus(Device t) {
        double demand = Math.max(0, Math.min(100, (t.setpoint - t.room) * 50));
        return "<IsBatteryLow>false</IsBatteryLow><HeatDemand>" + number(demand) + "</HeatDemand><RoomTemperature>"
                + number(t.room) + "</RoomTemperature><Setpoint><Mode>" + (t.manual ? "Manual" : "Schedule")
                + "</Mode><SetpointValue>" + number(t.setpoint) + "</SetpointValue></Setpoint>";
    }

    private static String plugContract(Device plug) {
        return "<SmartPlugDataContract><IsOnline>" + plug.has('n') + "</IsOnline><Name>" + escape(plug.name)
                + "</Name><SerialNumber>SP" + plug.id.substring(plug.id.length() - 6) + "</SerialNumber><SmartPlugId>"
                + plug.id + "</SmartPlugId><Status>" + (plug.switchedOn ? "On" : "Off") + "</Status></SmartPlugDataContract>";
    }

    private static String entry(LocalDateTime time, double value, Double average, Double cost) {
        return "<HistoryDataContract>" + (average == null ? "" : "<Average>" + number(average) + "</Average>")
                + (cost == null ? "" : "<Cost>" + number(cost) + "</Cost>") + timeStamp(time) + "<Value>" + number(value)
                + "</Value></HistoryDataContract>";
    }

    private static String timeStamp(LocalDateTime time) {
        return "<TimeStamp>" + time.truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "</TimeStamp>";
    }

    /** The account's devices named by the request's id element: one id, or arr:guid elements. */
    private List<Device> ids(Element request, String login) throws Fault {
        List<String> ids = new ArrayList<>();
        NodeList id = request.getElementsByTagName("id");
        NodeList guids = id.getLength() == 0 ? id : ((Element) id.item(0)).getElementsByTagName("arr:guid");
        if (guids.getLength() > 0) {
            for (int i = 0; i < guids.getLength(); i++) {
                ids.add(guids.item(i).getTextContent().trim());
            }
        } else {
            ids.add(text(request, "id"));
        }
        List<Device> found = new ArrayList<>();
        for (String s : ids) {
            Device d = devices.get(s.toLowerCase(Locale.ROOT));
            if (d == null || !d.login.equals(login)) {
                throw new Fault(404, "Unknown device: " + s);
            }
            found.add(d);
        }
        return found;
    }

    private Device one(Element request, String login, boolean thermostat) throws Fault {
        List<Device> found = ids(request, login);
        if (found.size() != 1 || found.get(0).type.equals("thermostat") != thermostat) {
            throw new Fault(404, "Unknown device: " + text(request, "id"));
        }
        return found.get(0);
    }

    private Device switchable(Element request, String login) throws Fault {
        Device plug = one(request, login, false);
        if (!plug.has('s')) {
            throw new Fault(404, "Unknown smart plug: " + plug.id);
        }
        return plug;
    }

    private static Element first(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element request, String name) {
        NodeList list = request.getElementsByTagName(name);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
