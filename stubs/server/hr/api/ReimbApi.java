// Part of the HR server stand-in (stubs/server): CTC reimbursements (reimbApp/*, ReimbApp/*). Keeps
// every employee's claims with their fields, LTA travellers and documents, and the vehicles and
// drivers the claim forms pick from; a category's balance is its eligibility less what is claimed.
// Seeded from data/reimb.json.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReimbApi implements Area {
    /** The form fields a claim keeps, in the order the details screen lists them, with their labels. */
    private static final Map<String, String> LABELS = new LinkedHashMap<>();
    private static final List<String> RELATIONSHIPS = Arrays.asList("Self", "Spouse", "Children", "Parents",
            "Dependent Brother", "Dependent Sister");
    /** Bill periods are the last twelve months, newest first, sent as yyyy-MM. */
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH);
    private static final String[] MODES = {"", "Bus", "Flight", "Train", "Others"};

    static {
        String[][] labels = {{"tfrom", "From"}, {"tto", "To"}, {"start_date", "Journey start"}, {"end_date", "Journey end"},
                {"pol_start", "Leave from"}, {"pol_end", "Leave to"}, {"mode", "Mode of travel"}, {"mode_others", "Other mode"},
                {"vehicle_dropdown", "Vehicle"}, {"driver_dropdown", "Driver"}, {"provider", "Provider"},
                {"provider_number", "Telephone number"}, {"vendor", "Vendor"}, {"institute", "Institute"},
                {"hostel_availed", "Hostel availed"}, {"bill_number", "Bill number"}, {"bill_date", "Bill date"},
                {"bill_period", "Bill period"}, {"amount", "Amount"}, {"description", "Description"},
                {"contact_number", "Contact number"}};
        for (String[] l : labels) LABELS.put(l[0], l[1]);
    }

    private JsonArray categories;
    private List<JsonObject> vehicles;
    private List<JsonObject> drivers;
    private List<JsonObject> claims;
    private int lastId;
    private int lastSubId;

    @Override
    public void register(Map<String, Handler> routes) {
        JsonObject seed = Api.seed("reimb");
        categories = seed.getAsJsonArray("categories");
        vehicles = list(seed.getAsJsonArray("vehicles"));
        drivers = list(seed.getAsJsonArray("drivers"));
        claims = list(seed.getAsJsonArray("claims"));
        lastId = 100;
        lastSubId = vehicles.size() + drivers.size();
        for (JsonObject c : claims) lastId = Math.max(lastId, c.get("reg_id").getAsInt());
        routes.put("reimbApp/get_reimb_types", this::types);
        routes.put("reimbApp/get_reimb_latest_items", this::latest);
        routes.put("ReimbApp/view_reimb_appln_details", this::details);
        routes.put("ReimbApp/reimb_form", this::form);
        routes.put("ReimbApp/get_reimb_subform_master", this::subformMaster);
        routes.put("ReimbApp/reimb_vehicle_form", this::vehicleForm);
        routes.put("ReimbApp/reimb_driver_form", this::driverForm);
        routes.put("ReimbApp/reimb_subform", this::addTraveller);
        routes.put("ReimbApp/view_traveler_list", this::travellers);
        routes.put("ReimbApp/upload_document", this::upload);
        routes.put("ReimbApp/view_document_list", this::documents);
        routes.put("ReimbApp/reimb_final_submit", this::finalSubmit);
        routes.put("ReimbApp/reimb_form_cancel", this::cancel);
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    /** Every category with what this employee has claimed of it. */
    private synchronized JsonElement types(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        JsonArray result = new JsonArray();
        for (JsonElement e : categories) result.add(category(e.getAsJsonObject(), ecode));
        return Api.ok(result);
    }

    private JsonObject category(JsonObject cat, String ecode) {
        BigDecimal applied = BigDecimal.ZERO, approved = BigDecimal.ZERO, paid = BigDecimal.ZERO, rejected = BigDecimal.ZERO;
        for (JsonObject c : claims) {
            if (!c.get("ecode").getAsString().equals(ecode) || !c.get("code").getAsString().equals(cat.get("code").getAsString())) continue;
            BigDecimal amount = amount(c.getAsJsonObject("fields").get("amount").getAsString());
            switch (c.get("status").getAsString()) {
                case "Draft":
                case "Pending":
                    applied = applied.add(amount);
                    break;
                case "Approved":
                    approved = approved.add(amount);
                    break;
                case "Paid":
                    paid = paid.add(amount);
                    break;
                case "Rejected":
                    rejected = rejected.add(amount);
                    break;
                default:
                    break;
            }
        }
        BigDecimal balance = amount(cat.get("eligibility").getAsString()).subtract(applied).subtract(approved).subtract(paid);
        JsonObject row = cat.deepCopy();
        row.addProperty("summary", text(balance));
        row.addProperty("can_apply", balance.signum() > 0 ? "Y" : "N");
        row.addProperty("applied", text(applied));
        row.addProperty("approved", text(approved));
        row.addProperty("paid", text(paid));
        row.addProperty("rejected", text(rejected));
        row.addProperty("balance", text(balance));
        return row;
    }

    /** The employee's claims, newest first: of one category when "code" names it, else the latest ten. */
    private synchronized JsonElement latest(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        String code = req.field("code");
        JsonArray result = new JsonArray();
        for (int i = claims.size() - 1; i >= 0; i--) {
            JsonObject c = claims.get(i);
            if (!c.get("ecode").getAsString().equals(ecode) || (!code.isEmpty() && !c.get("code").getAsString().equals(code))) continue;
            if (code.isEmpty() && result.size() == 10) break;
            JsonObject cat = categoryByCode(c.get("code").getAsString());
            JsonObject row = new JsonObject();
            row.add("title", cat.get("description"));
            row.add("summary", c.getAsJsonObject("fields").get("amount"));
            row.add("code", cat.get("code"));
            row.add("template", cat.get("template"));
            row.add("applied_date", c.get("applied_date"));
            row.add("status", c.get("status"));
            row.add("reg_id", c.get("reg_id"));
            row.addProperty("can_apply", c.get("status").getAsString().equals("Draft") ? "Y" : "N");
            result.add(row);
        }
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }

    /** One claim as key/value lines. */
    private synchronized JsonElement details(Request req) throws Api.Unauthorized {
        JsonObject c = claim(req);
        if (c == null) return Api.noRecords();
        JsonArray result = new JsonArray();
        result.add(line("Type", categoryByCode(c.get("code").getAsString()).get("description").getAsString()));
        result.add(line("Claim no", c.get("reg_id").getAsString()));
        result.add(line("Applied on", c.get("applied_date").getAsString()));
        result.add(line("Status", c.get("status").getAsString()));
        JsonObject fields = c.getAsJsonObject("fields");
        for (Map.Entry<String, String> l : LABELS.entrySet()) {
            if (fields.has(l.getKey()) && !fields.get(l.getKey()).getAsString().isEmpty()) {
                result.add(line(l.getValue(), shown(l.getKey(), fields.get(l.getKey()).getAsString(), c.get("ecode").getAsString())));
            }
        }
        if (c.get("code").getAsString().equals("LTA")) {
            result.add(line("Travellers", String.valueOf(c.getAsJsonArray("travellers").size())));
        }
        result.add(line("Documents", String.valueOf(c.getAsJsonArray("documents").size())));
        return Api.ok(result);
    }

    /** A field's value as a person reads it: names for the ids the forms send. */
    private String shown(String key, String value, String ecode) {
        switch (key) {
            case "vehicle_dropdown":
                return nameOf(vehicles, value, ecode);
            case "driver_dropdown":
                return nameOf(drivers, value, ecode);
            case "bill_period":
                try {
                    return YearMonth.parse(value).format(MONTH);
                } catch (Exception e) {
                    return value;
                }
            case "hostel_availed":
                return value.equalsIgnoreCase("Y") ? "Yes" : "No";
            case "mode":
                StringBuilder modes = new StringBuilder();
                for (String m : value.split(",")) {
                    int i = m.trim().matches("[1-4]") ? Integer.parseInt(m.trim()) : 0;
                    if (i > 0) modes.append(modes.length() == 0 ? "" : ", ").append(MODES[i]);
                }
                return modes.toString();
            default:
                return value;
        }
    }

    private static boolean owns(List<JsonObject> rows, String id, String ecode) {
        for (JsonObject r : rows) {
            if (r.get("id").getAsString().equals(id) && r.get("ecode").getAsString().equals(ecode)) return true;
        }
        return false;
    }

    private static String nameOf(List<JsonObject> rows, String id, String ecode) {
        for (JsonObject r : rows) {
            if (r.get("id").getAsString().equals(id) && r.get("ecode").getAsString().equals(ecode)) return r.get("name").getAsString();
        }
        return id;
    }

    /** A new claim, kept as a draft until it is submitted with its documents. */
    private synchronized JsonElement form(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        JsonObject cat = categoryByCode(req.field("code"));
        if (cat == null) cat = categoryByTemplate(req.field("code"));
        if (cat == null) return Api.fail("Unknown reimbursement type");
        JsonObject now = category(cat, ecode);
        if (!now.get("can_apply").getAsString().equals("Y")) return Api.fail("No balance left for " + cat.get("description").getAsString());
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.field("amount").trim());
        } catch (NumberFormatException e) {
            return Api.fail("Please enter a valid amount");
        }
        if (amount.signum() <= 0) return Api.fail("Please enter a valid amount");
        BigDecimal balance = amount(now.get("balance").getAsString());
        if (amount.compareTo(balance) > 0) return Api.fail("Amount exceeds the balance of Rs. " + text(balance));
        String template = cat.get("template").getAsString();
        if (template.equals("FUEL") || template.equals("VMAIN")) {
            if (!owns(vehicles, req.field("vehicle_dropdown"), ecode)) return Api.fail("Please select a vehicle");
        }
        if (template.equals("DRIVER") && !owns(drivers, req.field("driver_dropdown"), ecode)) {
            return Api.fail("Please select a driver");
        }
        JsonObject fields = new JsonObject();
        for (String key : LABELS.keySet()) {
            if (!req.field(key).isEmpty()) fields.addProperty(key, req.field(key).trim());
        }
        fields.addProperty("amount", text(amount));
        JsonObject c = new JsonObject();
        lastId++;
        c.addProperty("reg_id", String.valueOf(lastId));
        c.addProperty("ecode", ecode);
        c.add("code", cat.get("code"));
        c.addProperty("status", "Draft");
        c.addProperty("applied_date", LocalDate.now().toString());
        c.add("fields", fields);
        c.add("documents", new JsonArray());
        c.add("travellers", new JsonArray());
        claims.add(c);
        JsonObject result = new JsonObject();
        result.add("code", cat.get("code"));
        result.add("template", cat.get("template"));
        result.add("reg_id", c.get("reg_id"));
        result.addProperty("can_apply", "Y");
        return Api.reply("success", "success", result);
    }

    /** The vehicles (code VMAIN), or the drivers and bill periods, that a claim form picks from. */
    private synchronized JsonElement subformMaster(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        if (req.field("code").equals("VMAIN")) return Api.ok(owned(vehicles, ecode));
        JsonObject result = new JsonObject();
        result.add("driver_details", owned(drivers, ecode));
        JsonArray periods = new JsonArray();
        for (int i = 0; i < 12; i++) {
            YearMonth month = YearMonth.now().minusMonths(i);
            JsonObject p = new JsonObject();
            p.addProperty("id", month.toString());
            p.addProperty("name", month.format(MONTH));
            periods.add(p);
        }
        result.add("bill_period", periods);
        return Api.ok(result);
    }

    private static JsonArray owned(List<JsonObject> rows, String ecode) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) {
            if (!r.get("ecode").getAsString().equals(ecode)) continue;
            JsonObject row = new JsonObject();
            row.add("id", r.get("id"));
            row.add("name", r.get("name"));
            out.add(row);
        }
        return out;
    }

    private synchronized JsonElement vehicleForm(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        String name = req.field("vehicle_name").trim(), registration = req.field("registration_number").trim();
        if (name.isEmpty() || registration.isEmpty()) return Api.fail("Please enter the vehicle name and registration number");
        if (!req.field("vehicle_cc").matches("[12]")) return Api.fail("Please select Cubic capacity");
        if (req.file("attachment") == null) return Api.fail("Please attach RC copy");
        JsonObject v = new JsonObject();
        v.addProperty("id", String.valueOf(++lastSubId));
        v.addProperty("ecode", ecode);
        v.addProperty("name", name + " (" + registration + ")");
        v.addProperty("vehicle_cc", req.field("vehicle_cc"));
        vehicles.add(v);
        return Api.reply("success", "success", v);
    }

    private synchronized JsonElement driverForm(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        String name = req.field("driver_name").trim(), licence = req.field("license_number").trim();
        if (name.isEmpty() || licence.isEmpty()) return Api.fail("Please enter the driver name and licence number");
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(++lastSubId));
        d.addProperty("ecode", ecode);
        d.addProperty("name", name + " (" + licence + ")");
        drivers.add(d);
        return Api.reply("success", "success", d);
    }

    /** Adds a traveller to a draft LTA claim. */
    private synchronized JsonElement addTraveller(Request req) throws Api.Unauthorized {
        JsonObject c = claim(req);
        if (c == null) return Api.fail("Claim not found");
        if (!c.get("status").getAsString().equals("Draft")) return Api.fail("Travellers can be added only to a draft claim");
        String name = req.field("traveler").trim();
        if (name.isEmpty()) return Api.fail("Please enter passenger name");
        if (!RELATIONSHIPS.contains(req.field("relationship"))) return Api.fail("Please select relationship");
        JsonObject t = new JsonObject();
        t.addProperty("traveller_name", name);
        t.addProperty("relationship", req.field("relationship"));
        c.getAsJsonArray("travellers").add(t);
        return Api.reply("success", "success", t);
    }

    private synchronized JsonElement travellers(Request req) throws Api.Unauthorized {
        JsonObject c = claim(req);
        if (c == null || c.getAsJsonArray("travellers").size() == 0) return Api.noRecords();
        return Api.ok(c.getAsJsonArray("travellers").deepCopy());
    }

    /** Adds the uploaded image (part "attachment") to a draft claim. */
    private synchronized JsonElement upload(Request req) throws Api.Unauthorized {
        JsonObject c = claim(req);
        if (c == null) return Api.fail("Claim not found");
        if (!c.get("status").getAsString().equals("Draft")) return Api.fail("Documents can be added only to a draft claim");
        Request.Upload file = req.file("attachment");
        if (file == null || file.data.length == 0) return Api.fail("Please attach document");
        JsonArray docs = c.getAsJsonArray("documents");
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(docs.size() + 1));
        d.addProperty("attachment_file_name", file.fileName);
        d.addProperty("attachment", Base64.getEncoder().encodeToString(file.data));
        docs.add(d);
        JsonObject result = new JsonObject();
        result.add("id", d.get("id"));
        return Api.reply("success", "success", result);
    }

    private synchronized JsonElement documents(Request req) throws Api.Unauthorized {
        JsonObject c = claim(req);
        if (c == null || c.getAsJsonArray("documents").size() == 0) return Api.noRecords();
        return Api.ok(c.getAsJsonArray("documents").deepCopy());
    }

    /** Sends a draft for approval: it needs a document, and an LTA claim a traveller. */
    private synchronized JsonElement finalSubmit(Request req) throws Api.Unauthorized {
        JsonObject c = claim(req);
        if (c == null) return Api.fail("Claim not found");
        if (!c.get("status").getAsString().equals("Draft")) return Api.fail("This claim is already submitted");
        if (c.get("code").getAsString().equals("LTA") && c.getAsJsonArray("travellers").size() == 0) {
            return Api.fail("Please add the travellers");
        }
        if (c.getAsJsonArray("documents").size() == 0) return Api.fail("Please attach document");
        c.addProperty("status", "Pending");
        return Api.reply("success", "success", new JsonObject());
    }

    /** Withdraws a claim not yet decided; its amount returns to the balance. */
    private synchronized JsonElement cancel(Request req) throws Api.Unauthorized {
        JsonObject c = claim(req);
        if (c == null) return Api.fail("Claim not found");
        String status = c.get("status").getAsString();
        if (!status.equals("Draft") && !status.equals("Pending")) return Api.fail("This claim can no longer be cancelled");
        c.addProperty("status", "Cancelled");
        return Api.reply("success", "success", new JsonObject());
    }

    /** The signed-in employee's claim that "reg_id" names, or null. */
    private JsonObject claim(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        for (JsonObject c : claims) {
            if (c.get("reg_id").getAsString().equals(req.field("reg_id")) && c.get("ecode").getAsString().equals(ecode)) return c;
        }
        return null;
    }

    private JsonObject categoryByCode(String code) {
        for (JsonElement e : categories) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject categoryByTemplate(String template) {
        for (JsonElement e : categories) {
            if (e.getAsJsonObject().get("template").getAsString().equals(template)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject line(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String text(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }
}
