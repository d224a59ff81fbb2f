// Part of the HR server stand-in (stubs/server): My Tax, the income tax declaration (ItdfApp/*).
// Keeps each employee's declared amounts per section, the monthly rent with its landlord (HRA),
// the let out properties and the self occupied house; every section's summary is the sum of what
// it holds. Sections, labels, cities and FAQs come from data/itdf.json.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ItdfApi implements Area {
    private static final String PAN = "[A-Za-z]{5}[0-9]{4}[A-Za-z]";
    private static final String[] LETOUT_INPUTS = {"jprop", "loanrepay", "rent_received", "mtax", "ibc", "pyeara", "pyearb",
            "pyearc", "jholdername", "jholder_pan", "jholder_rel"};
    private static final String[] SELF_INPUTS = {"hloan", "jprop", "co_applt", "applicant1", "applicant2", "loanrepay", "cmonth",
            "cyear", "inhloan", "emi1", "emi2", "emi3", "hra_decla_needed", "address", "rent", "cat1", "city", "samecity",
            "jholdername", "jholder_pan", "jholder_rel"};

    private JsonObject seed;
    /** ecode -> "section/field_name" -> amount. */
    private Map<String, Map<String, String>> declared;
    /** ecode -> month code -> {amount, landlord_*}. */
    private Map<String, Map<String, JsonObject>> rents;
    /** ecode -> property number -> the let out property's inputs. */
    private Map<String, TreeMap<Integer, JsonObject>> letOut;
    /** ecode -> the self occupied house's inputs. */
    private Map<String, JsonObject> selfOccupied;

    @Override
    public void register(Map<String, Handler> routes) {
        seed = Api.seed("itdf");
        declared = new HashMap<>();
        rents = new HashMap<>();
        letOut = new HashMap<>();
        selfOccupied = new HashMap<>();
        routes.put("ItdfApp/get_employee_menu_and_summary", this::summary);
        routes.put("ItdfApp/get_employee_section_details", this::section);
        routes.put("ItdfApp/save_section_details", this::save);
        routes.put("ItdfApp/save_section_details_single", this::saveRent);
        routes.put("ItdfApp/get_employee_housing_section_details", this::properties);
        routes.put("ItdfApp/get_employee_housing_property_section_details", this::property);
        routes.put("ItdfApp/get_on_change_form_details", this::onChange);
        routes.put("ItdfApp/save_section_details_of_housing_loan", this::saveProperty);
        routes.put("ItdfApp/get_all_faq", this::faq);
    }

    private synchronized JsonElement summary(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String key : new String[]{"section_id", "itdf_group", "description", "helptext"}) row.add(key, s.get(key));
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonElement r : s.getAsJsonArray("rows")) sum = sum.add(number(amount(ecode, s, r.getAsJsonObject())));
            row.addProperty("summary", text(sum));
            row.addProperty("can_edit", "Y");
            result.add(row);
        }
        JsonObject answer = Api.ok(result);
        answer.add("guide_line", seed.get("guide_line"));
        return answer;
    }

    private synchronized JsonElement section(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonObject s = section(req.field("section_id"));
        if (s == null) return Api.fail("Please choose a section");
        boolean hra = s.get("itdf_group").getAsString().equals("HRA");
        JsonArray result = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("rows")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String key : new String[]{"colu_slno", "col_description", "field_name", "helptext", "footer_notes"}) {
                if (r.has(key)) row.add(key, r.get(key));
            }
            row.add("section_id", s.get("section_id"));
            row.addProperty("amount", amount(ecode, s, r));
            if (hra) {
                JsonObject rent = rentsOf(ecode).get(r.get("colu_slno").getAsString());
                for (String key : new String[]{"landlord_name", "landlord_pan", "landlord_address", "landlord_rented_house_address"}) {
                    row.addProperty(key, rent == null ? "" : rent.get(key).getAsString());
                }
                row.addProperty("landlord_metro", rent == null ? "0" : rent.get("landlord_metro").getAsString());
            }
            result.add(row);
        }
        JsonObject answer = Api.ok(result);
        answer.add("notes", s.get("notes"));
        if (hra) {
            answer.add("hra_labels", seed.get("hra_labels"));
            answer.add("metro_values", seed.get("metro_values"));
        }
        return answer;
    }

    /** Each row's amount arrives under its field_name; rows from payroll or worked out elsewhere are not taken. */
    private synchronized JsonElement save(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonObject s = section(req.field("selected_section"));
        if (s == null) return Api.fail("Please choose a section");
        Map<String, String> values = new HashMap<>();
        for (JsonElement e : s.getAsJsonArray("rows")) {
            JsonObject r = e.getAsJsonObject();
            String field = r.get("field_name").getAsString();
            if (r.has("readonly") || r.has("derived") || !req.fields().containsKey(field)) continue;
            BigDecimal value = number(req.field(field));
            if (value == null || value.signum() < 0) {
                return Api.fail("Please enter a valid amount for " + r.get("col_description").getAsString());
            }
            values.put(s.get("section_id").getAsString() + "/" + field, text(value));
        }
        declared.computeIfAbsent(ecode, k -> new HashMap<>()).putAll(values);
        return Api.reply("success", "Details saved successfully", null);
    }

    /** One month's rent and landlord (keys end in _section_month); copy_to_all Y sets every month alike. */
    private synchronized JsonElement saveRent(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonObject s = section(req.field("selected_section"));
        String month = req.field("selected_component");
        if (s == null || !s.get("itdf_group").getAsString().equals("HRA") || row(s, month) == null) {
            return Api.fail("Please choose a month");
        }
        String suffix = "_" + req.field("selected_section") + "_" + month;
        BigDecimal amount = number(req.field("declare" + suffix));
        String name = req.field("declare_land_name" + suffix).trim();
        String pan = req.field("declare_land_pan" + suffix).trim().toUpperCase();
        String address = req.field("declare_address" + suffix).trim();
        String rented = req.field("declare_rented_house_address" + suffix).trim();
        String metro = req.field("declare_metro" + suffix);
        if (name.isEmpty() || address.isEmpty() || rented.isEmpty()) return Api.fail("Please enter the landlord's name and both addresses");
        if (metro.equals("0") || !hasCity(metro)) return Api.fail("Please select metro");
        if (amount == null || amount.signum() < 0) return Api.fail("Please enter a valid rent");
        if (!pan.isEmpty() && !pan.matches(PAN)) return Api.fail("Please enter a valid landlord PAN");
        boolean all = req.field("copy_to_all").equals("Y");
        Map<String, JsonObject> months = rentsOf(ecode);
        BigDecimal year = BigDecimal.ZERO;
        for (JsonElement e : s.getAsJsonArray("rows")) {
            String code = e.getAsJsonObject().get("colu_slno").getAsString();
            JsonObject other = months.get(code);
            year = year.add(all || code.equals(month) ? amount : other == null ? BigDecimal.ZERO : number(other.get("amount").getAsString()));
        }
        if (pan.isEmpty() && year.compareTo(new BigDecimal(100000)) > 0) {
            return Api.fail("The landlord's PAN is required when the rent for the year is more than Rs. 1,00,000");
        }
        JsonObject rent = new JsonObject();
        rent.addProperty("amount", text(amount));
        rent.addProperty("landlord_name", name);
        rent.addProperty("landlord_pan", pan);
        rent.addProperty("landlord_address", address);
        rent.addProperty("landlord_rented_house_address", rented);
        rent.addProperty("landlord_metro", metro);
        for (JsonElement e : s.getAsJsonArray("rows")) {
            String code = e.getAsJsonObject().get("colu_slno").getAsString();
            if (all || code.equals(month)) months.put(code, rent.deepCopy());
        }
        return Api.reply("success", "Rent details saved successfully", null);
    }

    private synchronized JsonElement properties(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonArray result = new JsonArray();
        for (Map.Entry<Integer, JsonObject> p : letOutOf(ecode).entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("section_id", req.field("section_id"));
            row.addProperty("component_id", req.field("component_id"));
            row.addProperty("prop_no", String.valueOf(p.getKey()));
            row.addProperty("property", "Property " + p.getKey());
            row.addProperty("itdf_amount", text(letOutIncome(p.getValue())[2]));
            row.addProperty("epsf_amount", "0");
            result.add(row);
        }
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }

    /** component 1: one let out property (selected_prop); component 2: the self occupied house. */
    private synchronized JsonElement property(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonObject row = new JsonObject();
        JsonObject answer;
        if (req.field("component_id").equals("1")) {
            int no = propertyNo(req.field("selected_prop"));
            if (no < 1) return Api.fail("Please choose a property");
            JsonObject p = letOutOf(ecode).getOrDefault(no, newLetOut());
            for (String key : LETOUT_INPUTS) row.add(key, p.get(key));
            BigDecimal[] income = letOutIncome(p);
            row.addProperty("nav", text(income[0]));
            row.addProperty("lsd", text(income[1]));
            row.addProperty("hproperty", text(income[2]));
            row.addProperty("prop_no", String.valueOf(no));
            answer = Api.ok(array(row));
            answer.add("label_detail", array(seed.getAsJsonObject("letout_labels")));
        } else if (req.field("component_id").equals("2")) {
            JsonObject p = selfOccupied.getOrDefault(ecode, newSelf());
            for (String key : SELF_INPUTS) row.add(key, p.get(key));
            boolean hra = hraTotal(ecode).signum() > 0;
            row.addProperty("hra_sub_flag", hra ? "Y" : "N");
            row.addProperty("samecity_status", hra ? "Y" : "");
            row.addProperty("total_self", text(selfLoss(p)));
            answer = Api.ok(array(row));
            JsonArray years = new JsonArray();
            for (JsonElement y : seed.getAsJsonArray("years")) {
                JsonObject year = new JsonObject();
                year.add("id", y);
                year.add("name", y);
                years.add(year);
            }
            answer.add("c_year_array", years);
            answer.add("label_detail", array(seed.getAsJsonObject("self_labels")));
        } else {
            return Api.fail("Please choose a property");
        }
        return answer;
    }

    /** Works out the totals from the form as it stands, without keeping anything. */
    private synchronized JsonElement onChange(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonObject result = new JsonObject();
        if (req.field("component_id").equals("1")) {
            JsonObject p = newLetOut();
            for (String key : new String[]{"loanrepay", "rent_received", "mtax", "ibc", "pyeara", "pyearb", "pyearc"}) {
                p.addProperty(key, req.field(key));
            }
            if (!numbers(p, "loanrepay", "rent_received", "mtax", "ibc", "pyeara", "pyearb", "pyearc")) return Api.fail("Please enter valid amounts");
            BigDecimal[] income = letOutIncome(p);
            BigDecimal total = income[2];
            int no = propertyNo(req.field("prop_no"));
            for (Map.Entry<Integer, JsonObject> other : letOutOf(ecode).entrySet()) {
                if (other.getKey() != no) total = total.add(letOutIncome(other.getValue())[2]);
            }
            result.addProperty("nav", text(income[0]));
            result.addProperty("lsd", text(income[1]));
            result.addProperty("hproperty", text(income[2]));
            result.addProperty("total_letout", text(total));
        } else {
            JsonObject p = newSelf();
            p.addProperty("hloan", "yes");
            p.addProperty("loanrepay", req.field("loanrepay"));
            p.addProperty("inhloan", req.field("inhloan"));
            p.addProperty("emi1", req.field("emi"));
            p.addProperty("emi2", req.field("emi2"));
            p.addProperty("emi3", req.field("emi3"));
            if (!numbers(p, "loanrepay", "inhloan", "emi1", "emi2", "emi3")) return Api.fail("Please enter valid amounts");
            result.addProperty("total_self", text(selfLoss(p)));
        }
        return Api.ok(result);
    }

    private synchronized JsonElement saveProperty(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        if (section(req.field("selected_section")) == null) return Api.fail("Please choose a section");
        if (req.field("selected_component").equals("1")) {
            TreeMap<Integer, JsonObject> properties = letOutOf(ecode);
            int no = propertyNo(req.field("prop_no"));
            if (no < 1 || no > properties.size() + 1) return Api.fail("Please choose a property");
            String n = String.valueOf(no);
            JsonObject p = new JsonObject();
            p.addProperty("jprop", req.field("L" + n + "jprop").equalsIgnoreCase("Yes") ? "Yes" : "No");
            p.addProperty("loanrepay", req.field("L" + n + "loanrepay"));
            p.addProperty("rent_received", req.field("rent" + n + "_received"));
            for (String key : new String[]{"mtax", "ibc", "pyeara", "pyearb", "pyearc", "jholdername", "jholder_pan", "jholder_rel"}) {
                p.addProperty(key, req.field(key + n).trim());
            }
            if (!numbers(p, "loanrepay", "rent_received", "mtax", "ibc", "pyeara", "pyearb", "pyearc")) return Api.fail("Please enter valid amounts");
            if (number(p.get("loanrepay").getAsString()).compareTo(new BigDecimal(100)) > 0) return Api.fail("Your share can't be more than 100%");
            String error = jointOwner(p.get("jprop").getAsString(), p);
            if (error != null) return Api.fail(error);
            properties.put(no, p);
            return Api.reply("success", "Property details saved successfully", null);
        }
        if (req.field("selected_component").equals("2")) {
            JsonObject p = new JsonObject();
            for (String key : SELF_INPUTS) p.addProperty(key, req.field(key).trim());
            p.addProperty("cmonth", req.field("c_month"));
            p.addProperty("cyear", req.field("c_year"));
            p.addProperty("hra_decla_needed", req.field("hra_decla"));
            if (!numbers(p, "loanrepay", "inhloan", "emi1", "emi2", "emi3")) return Api.fail("Please enter valid amounts");
            String error = p.get("hloan").getAsString().equalsIgnoreCase("yes") ? jointOwner(p.get("jprop").getAsString(), p) : null;
            if (error != null) return Api.fail(error);
            selfOccupied.put(ecode, p);
            return Api.reply("success", "Housing loan details saved successfully", null);
        }
        return Api.fail("Please choose a property");
    }

    /** The FAQs of the category asked for (all when none), at most limit of them. */
    private JsonElement faq(Request req) throws Api.Unauthorized {
        Api.employee(req);
        int limit = req.field("limit").matches("[0-9]+") ? Integer.parseInt(req.field("limit")) : Integer.MAX_VALUE;
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("faqs")) {
            JsonObject f = e.getAsJsonObject();
            if (result.size() >= limit) break;
            if (!req.field("category").isEmpty() && !f.get("group_id").getAsString().equals(req.field("category"))) continue;
            JsonObject row = f.deepCopy();
            String answer = f.get("answer").getAsString();
            row.addProperty("answer_wrap", answer.length() > 60 ? answer.substring(0, 60) + "..." : answer);
            result.add(row);
        }
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }

    // ------------------------------------------------------------------ amounts

    private String amount(String ecode, JsonObject section, JsonObject row) {
        String field = row.get("field_name").getAsString();
        if (section.get("itdf_group").getAsString().equals("HRA")) {
            JsonObject rent = rentsOf(ecode).get(row.get("colu_slno").getAsString());
            return rent == null ? "0" : rent.get("amount").getAsString();
        }
        if (field.equals("total_letout")) {
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject p : letOutOf(ecode).values()) total = total.add(letOutIncome(p)[2]);
            return text(total);
        }
        if (field.equals("total_self")) return text(selfLoss(selfOccupied.getOrDefault(ecode, newSelf())));
        if (row.has("readonly")) return row.get("amount").getAsString();
        String value = declared.getOrDefault(ecode, new HashMap<>()).get(section.get("section_id").getAsString() + "/" + field);
        return value == null ? row.get("amount").getAsString() : value;
    }

    private BigDecimal hraTotal(String ecode) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject rent : rentsOf(ecode).values()) total = total.add(number(rent.get("amount").getAsString()));
        return total;
    }

    /** Net annual value (rent less municipal tax), its 30% standard deduction, and the income after your share of the interest. */
    private static BigDecimal[] letOutIncome(JsonObject p) {
        BigDecimal nav = number(p.get("rent_received").getAsString()).subtract(number(p.get("mtax").getAsString())).max(BigDecimal.ZERO);
        BigDecimal lsd = nav.multiply(new BigDecimal("0.3")).setScale(0, BigDecimal.ROUND_HALF_UP);
        BigDecimal interest = interest(p, "ibc", "pyeara", "pyearb", "pyearc");
        return new BigDecimal[]{nav, lsd, nav.subtract(lsd).subtract(interest)};
    }

    /** A loss: your share of the interest, with the pre-EMI interest in five parts, up to 2,00,000. */
    private static BigDecimal selfLoss(JsonObject p) {
        if (!p.get("hloan").getAsString().equalsIgnoreCase("yes")) return BigDecimal.ZERO;
        return interest(p, "inhloan", "emi1", "emi2", "emi3").min(new BigDecimal(200000)).negate();
    }

    private static BigDecimal interest(JsonObject p, String current, String... preEmi) {
        BigDecimal pre = BigDecimal.ZERO;
        for (String key : preEmi) pre = pre.add(number(p.get(key).getAsString()));
        BigDecimal share = number(p.get("loanrepay").getAsString()).divide(new BigDecimal(100));
        return number(p.get(current).getAsString()).add(pre.divide(new BigDecimal(5), 2, BigDecimal.ROUND_HALF_UP))
                .multiply(share).setScale(0, BigDecimal.ROUND_HALF_UP);
    }

    private static String jointOwner(String jprop, JsonObject p) {
        if (!jprop.equalsIgnoreCase("yes")) return null;
        if (p.get("jholdername").getAsString().isEmpty()) return "Please enter joint owner name";
        if (!p.get("jholder_pan").getAsString().matches(PAN)) return "Please enter a valid joint owner PAN";
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private static String ecode(Request req) throws Api.Unauthorized {
        return Api.employee(req).get("ecode").getAsString();
    }

    private JsonObject section(String id) {
        for (JsonElement e : seed.getAsJsonArray("sections")) {
            if (e.getAsJsonObject().get("section_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject row(JsonObject section, String code) {
        for (JsonElement e : section.getAsJsonArray("rows")) {
            if (e.getAsJsonObject().get("colu_slno").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    private boolean hasCity(String id) {
        for (JsonElement e : seed.getAsJsonArray("metro_values")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return true;
        }
        return false;
    }

    private Map<String, JsonObject> rentsOf(String ecode) {
        return rents.computeIfAbsent(ecode, k -> new HashMap<>());
    }

    private TreeMap<Integer, JsonObject> letOutOf(String ecode) {
        return letOut.computeIfAbsent(ecode, k -> new TreeMap<>());
    }

    private static JsonObject newLetOut() {
        JsonObject p = new JsonObject();
        for (String key : LETOUT_INPUTS) p.addProperty(key, "0");
        p.addProperty("jprop", "No");
        p.addProperty("loanrepay", "100");
        for (String key : new String[]{"jholdername", "jholder_pan", "jholder_rel"}) p.addProperty(key, "");
        return p;
    }

    private static JsonObject newSelf() {
        JsonObject p = new JsonObject();
        for (String key : SELF_INPUTS) p.addProperty(key, "");
        for (String key : new String[]{"hloan", "jprop", "co_applt", "hra_decla_needed", "cat1", "city", "samecity"}) p.addProperty(key, "no");
        for (String key : new String[]{"loanrepay", "inhloan", "emi1", "emi2", "emi3"}) p.addProperty(key, "0");
        return p;
    }

    private static int propertyNo(String text) {
        return text.matches("[0-9]{1,3}") ? Integer.parseInt(text) : 0;
    }

    /** Whether these keys all hold amounts (blank counts as 0), none below zero. */
    private static boolean numbers(JsonObject p, String... keys) {
        for (String key : keys) {
            BigDecimal value = number(p.get(key).getAsString());
            if (value == null || value.signum() < 0) return false;
        }
        return true;
    }

    /** The amount in this text, 0 when blank, null when it is no number. */
    private static BigDecimal number(String text) {
        String t = text == null ? "" : text.trim().replace(",", "");
        if (t.isEmpty()) return BigDecimal.ZERO;
        try {
            return new BigDecimal(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String text(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    private static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }
}
