// Part of the HR server stand-in (stubs/server): My Tax Proof (EpsfApp/*). Keeps every employee's
// personal details, family members, submitted amounts and sub-form entries of each tax section,
// house property and other income, uploaded documents and whether the proofs are submitted;
// seeded from data/epsf.json (sections and their components, lists, FAQ, employees' state).
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpsfApi implements Area {
    private static final String SUBMITTED = "Tax proof already submitted";
    private static final List<String> SELF_KEYS = List.of("jprop", "co_applt", "applicant1", "applicant2", "loanrepay",
            "lsy_year", "cmonth", "cyear", "lender_type", "financial_institution", "lender_name", "lender_pan", "lender_address",
            "inhloan", "emi1", "pre_emi_needed", "emi2", "emi3", "emi4", "emi5", "emi6", "hra_decla_needed", "hra_sub_flag",
            "total_self", "address", "rent", "cat1", "city", "samecity", "samecity_status", "jholdername", "jholder_pan",
            "jholder_rel", "hloan");
    private static final List<String> LETOUT_KEYS = List.of("jprop", "loanrepay", "lender_type", "financial_institution",
            "lender_name", "lender_pan", "lender_address", "rent_resv_type", "rent_received", "mtax", "nav", "lsd", "ibc",
            "pre_emi_needed", "pyeara", "pyearb", "pyearc", "pyeard", "pyeare", "pyearf", "hproperty", "jholdername",
            "jholder_pan", "jholder_rel", "rent_1", "rent_2", "rent_3", "rent_4", "rent_5", "rent_6", "rent_7", "rent_8",
            "rent_9", "rent_10", "rent_11", "rent_12");
    private static final List<String> OTHER_KEYS = List.of("sbi_amt", "posc_amt", "posc_type", "total_interest", "less_excem",
            "out_stand_amt", "nsc_interest_amt", "fd_interest_amt", "oi_interest_amt", "oi_tax_recovered_amt", "total_interest_amt");
    private static final List<String> ANSWER_KEYS = List.of("userid", "username", "passwd", "paramN", "param1", "param2",
            "param3", "version", "platform", "expirydate", "section_id", "component_id", "id");

    private JsonObject seed;
    private Map<String, JsonObject> employees;

    @Override
    public void register(Map<String, Handler> routes) {
        seed = Api.seed("epsf");
        employees = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("employees").entrySet()) {
            employees.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        put(routes, "get_employee_menu_and_summary", this::menu);
        put(routes, "get_employee_basic_details", this::basicDetails);
        put(routes, "save_employee_basic_details", this::saveBasicDetails);
        put(routes, "get_employee_family_details", this::familyDetails);
        put(routes, "save_employee_family_details", this::saveFamilyMember);
        put(routes, "delete_employee_family_details", this::deleteFamilyMember);
        put(routes, "cal_age_from_dob_byapi", this::age);
        put(routes, "get_employee_section_details", this::sectionDetails);
        put(routes, "save_section_details", this::saveSection);
        put(routes, "save_section_details_single", this::saveHra);
        put(routes, "get_all_subform_details", this::subform);
        put(routes, "save_all_subform_details", this::saveSubform);
        put(routes, "get_employee_housing_section_details", this::letOutList);
        put(routes, "get_employee_housing_property_section_details", this::property);
        put(routes, "get_on_change_form_details", this::onChange);
        put(routes, "save_section_details_of_housing_loan", this::saveHousing);
        put(routes, "get_third_section_details", this::otherIncome);
        put(routes, "save_previous_employment_section", this::savePreviousEmployment);
        put(routes, "upload_document", this::upload);
        put(routes, "view_document_list", this::documents);
        put(routes, "delete_uploaded_doc", this::deleteDocument);
        put(routes, "download_uploaded_file", this::download);
        put(routes, "epsf_preview_submit_view", this::preview);
        put(routes, "epsf_preview_submit", this::submit);
        put(routes, "print_form_12bb_details", this::form12bb);
        put(routes, "get_all_faq", this::faq);
    }

    private void put(Map<String, Handler> routes, String method, Handler handler) {
        routes.put("EpsfApp/" + method, req -> {
            synchronized (this) {
                return handler.handle(req);
            }
        });
    }

    // ------------------------------------------------------------------ state and helpers

    /** The signed-in employee's EPSF state, made empty on first use. */
    private JsonObject state(Request req) throws Api.Unauthorized {
        JsonObject emp = Api.employee(req);
        String ecode = emp.get("ecode").getAsString();
        JsonObject st = employees.get(ecode);
        if (st == null) {
            st = new JsonObject();
            employees.put(ecode, st);
        }
        for (String key : new String[]{"basic", "amounts", "declared", "subforms", "forms", "hra", "letout"}) {
            if (!st.has(key)) st.add(key, new JsonObject());
        }
        for (String key : new String[]{"family", "documents"}) {
            if (!st.has(key)) st.add(key, new JsonArray());
        }
        for (String key : new String[]{"basic_saved", "submitted"}) {
            if (!st.has(key)) st.addProperty(key, "N");
        }
        st.add("employee", emp);
        return st;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double num(String text) {
        try {
            return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String fmt(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static boolean submitted(JsonObject st) {
        return str(st, "submitted").equals("Y");
    }

    private static JsonObject row(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    private JsonArray list(String key) {
        return seed.getAsJsonArray(key);
    }

    private JsonObject section(String id) {
        for (JsonElement e : list("sections")) {
            if (str(e.getAsJsonObject(), "section_id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject component(String sectionId, String slno) {
        JsonObject section = section(sectionId);
        if (section == null) return null;
        for (JsonElement e : section.getAsJsonArray("components")) {
            if (str(e.getAsJsonObject(), "colu_slno").equals(slno)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String key(String sectionId, JsonObject comp) {
        return sectionId + "_" + str(comp, "colu_slno");
    }

    private static JsonArray entries(JsonObject st, String key) {
        JsonObject subforms = st.getAsJsonObject("subforms");
        if (!subforms.has(key)) subforms.add(key, new JsonArray());
        return subforms.getAsJsonArray(key);
    }

    private static JsonObject record(JsonObject st, String group, String key) {
        JsonObject holder = st.getAsJsonObject(group);
        if (!holder.has(key)) holder.add(key, new JsonObject());
        return holder.getAsJsonObject(key);
    }

    /** What the employee now claims for a component, worked out from what each kind keeps. */
    private double amount(JsonObject st, String sectionId, JsonObject comp) {
        String key = key(sectionId, comp);
        switch (str(comp, "kind")) {
            case "list":
                double sum = 0;
                for (JsonElement e : entries(st, key)) sum += num(str(e.getAsJsonObject(), str(comp, "amount_field")));
                return sum;
            case "form":
                return num(str(record(st, "forms", key), str(comp, "amount_key")));
            case "self":
                return num(str(record(st, "forms", key), "total_self"));
            case "letout":
                double total = 0;
                for (Map.Entry<String, JsonElement> e : st.getAsJsonObject("letout").entrySet()) {
                    total += num(str(e.getValue().getAsJsonObject(), "hproperty"));
                }
                return total;
            case "other":
                return num(str(record(st, "forms", key), "total_interest_amt"));
            default:
                return num(str(st.getAsJsonObject("amounts"), key));
        }
    }

    private JsonObject componentJson(JsonObject st, String sectionId, JsonObject comp) {
        String key = key(sectionId, comp);
        String kind = str(comp, "kind");
        String declared = str(st.getAsJsonObject("declared"), key);
        JsonObject o = new JsonObject();
        o.addProperty("section_id", sectionId);
        for (String k : new String[]{"colu_slno", "colu_desc", "col_description", "helptext", "footer_notes"}) {
            o.addProperty(k, str(comp, k));
        }
        o.addProperty("title", str(comp, "col_description"));
        o.addProperty("code", str(comp, "colu_desc"));
        o.addProperty("field_name", "declare_" + key);
        o.addProperty("itdf_amount", declared.isEmpty() ? "0" : declared);
        o.addProperty("summary", declared.isEmpty() ? "0" : declared);
        o.addProperty("epsf_amount", fmt(amount(st, sectionId, comp)));
        o.addProperty("epsf_appr_amount", "0");
        o.addProperty("epsf_remarks", "");
        o.addProperty("sub_form_needed", kind.equals("list") || kind.equals("form") ? "Y" : "N");
        o.addProperty("no_of_multiples", comp.has("no_of_multiples") ? str(comp, "no_of_multiples") : "1");
        o.addProperty("allo_add_multiple", kind.equals("list") ? "Y" : "N");
        o.addProperty("form_type", kind);
        o.addProperty("can_edit", submitted(st) ? "N" : "Y");
        o.addProperty("readonly", "N");
        o.addProperty("notes", "");
        if (comp.has("employer_nps")) {
            o.addProperty("employer_nps", str(comp, "employer_nps"));
            o.addProperty("employer_nps_value", "0");
            o.addProperty("employee_nps", str(comp, "employee_nps"));
            o.addProperty("employee_nps_value", fmt(amount(st, sectionId, comp)));
        }
        if (kind.equals("hra")) {
            JsonObject landlord = record(st, "hra", key);
            o.addProperty("amount", fmt(amount(st, sectionId, comp)));
            o.addProperty("dont_show_cell", "Y");
            for (String k : new String[]{"landlord_name", "landlord_pan", "landlord_address", "landlord_rented_house_address", "landlord_metro"}) {
                o.addProperty(k, str(landlord, k));
            }
        }
        return o;
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (Exception e) {
            return null;
        }
    }

    private boolean inYear(LocalDate day) {
        JsonObject fy = list("calender_date").get(0).getAsJsonObject();
        return day != null && !day.isBefore(LocalDate.parse(str(fy, "start_date"))) && !day.isAfter(LocalDate.parse(str(fy, "end_date")));
    }

    private String relationName(String id) {
        if (id.equals("1")) return "Self";
        for (JsonElement e : list("relations")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return str(e.getAsJsonObject(), "name");
        }
        return "";
    }

    private boolean relationHasSchool(String id) {
        for (JsonElement e : list("relations")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return str(e.getAsJsonObject(), "enable_dependent_dropdown").equals("Y");
        }
        return false;
    }

    private static boolean validPan(String pan) {
        return pan.matches("[A-Z]{5}[0-9]{4}[A-Z]");
    }

    // ------------------------------------------------------------------ dashboard

    private JsonElement menu(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        JsonArray result = new JsonArray();
        for (JsonElement e : list("sections")) {
            JsonObject s = e.getAsJsonObject();
            String id = str(s, "section_id");
            int count = 0;
            if (str(s, "itdf_group").isEmpty()) {
                count = st.getAsJsonArray("family").size();
            } else {
                for (JsonElement c : s.getAsJsonArray("components")) {
                    if (amount(st, id, c.getAsJsonObject()) != 0) count++;
                }
            }
            JsonObject o = row("section_id", id, "itdf_group", str(s, "itdf_group"), "description", str(s, "description"),
                    "helptext", str(s, "helptext"), "summary", String.valueOf(count), "can_edit", submitted(st) ? "N" : "Y");
            result.add(o);
        }
        JsonObject answer = Api.ok(result);
        answer.addProperty("guide_line", str(seed, "guide_line"));
        // Only the personal details show until the employee has saved them once.
        answer.addProperty("show_menu", str(st, "basic_saved"));
        answer.addProperty("emp_submitted", str(st, "submitted"));
        return answer;
    }

    // ------------------------------------------------------------------ personal and family details

    private String basicValue(JsonObject st, String field) {
        JsonObject emp = st.getAsJsonObject("employee");
        JsonObject basic = st.getAsJsonObject("basic");
        switch (field) {
            case "employee_ecode":
                return str(emp, "ecode");
            case "employee_first_name":
                return str(emp, "employee_name");
            case "employee_doj":
                return str(emp, "join_date");
            case "employee_dob":
                return str(emp, "dob");
            case "employee_gender":
                return str(st, "gender");
            case "mobile_no":
                return basic.has(field) ? str(basic, field) : str(emp, "telephone");
            case "personal_email_id":
                return basic.has(field) ? str(basic, field) : str(emp, "email");
            default:
                return str(basic, field);
        }
    }

    private JsonObject memberJson(JsonObject m) {
        LocalDate dob = date(str(m, "dependent_dob"));
        String school = str(m, "dependent_school_going");
        String hostel = str(m, "dependent_stay_hostel");
        return row("family_id", str(m, "family_id"), "dependent_name", str(m, "dependent_name"),
                "dependent_relationship", relationName(str(m, "dependent_relationship")),
                "gender", str(m, "dependent_gender").equals("5") ? "Female" : "Male",
                "date_of_birth", str(m, "dependent_dob"),
                "school_going", school.equals("1") ? "Yes" : school.equals("2") ? "No" : "",
                "hostel_stay", hostel.equals("1") ? "Yes" : hostel.equals("2") ? "No" : "",
                "age", dob == null ? "" : String.valueOf(Period.between(dob, LocalDate.now()).getYears()),
                "depenetent_add_count", str(seed, "max_dependents"));
    }

    private JsonElement basicDetails(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        JsonArray result = new JsonArray();
        for (JsonElement e : list("basic_fields")) {
            JsonArray f = e.getAsJsonArray();
            String field = f.get(0).getAsString();
            result.add(row("field_name", field, "display_name", f.get(1).getAsString(), "access_type", f.get(2).getAsString(),
                    "value", basicValue(st, field)));
        }
        JsonArray family = new JsonArray();
        for (JsonElement m : st.getAsJsonArray("family")) family.add(memberJson(m.getAsJsonObject()));
        JsonObject answer = Api.ok(result);
        answer.add("employee_noof_children", list("children_options"));
        answer.add("family_detail", family);
        answer.addProperty("show_dependent", "Y");
        answer.addProperty("depenetent_add_count", str(seed, "max_dependents"));
        return answer;
    }

    private JsonElement saveBasicDetails(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        if (submitted(st)) return Api.fail(SUBMITTED);
        String pan = req.field("employee_pan").trim().toUpperCase();
        if (!validPan(pan)) return Api.fail("Please enter a valid PAN, such as ABCDE1234F");
        String aadhaar = req.field("aadhar_card_number").trim();
        if (!aadhaar.isEmpty() && !aadhaar.matches("[0-9]{12}")) return Api.fail("The Aadhaar number has 12 digits");
        String mobile = req.field("mobile_no").trim();
        if (!mobile.isEmpty() && !mobile.matches("[0-9]{10}")) return Api.fail("The mobile number has 10 digits");
        double children = num(req.field("employee_noof_children"));
        double school = num(req.field("employee_noof_children_school"));
        double hostel = num(req.field("employee_noof_children_hostel"));
        if (Double.isNaN(children) || Double.isNaN(school) || Double.isNaN(hostel)) return Api.fail("Please enter the number of children");
        if (school > children) return Api.fail("Children going to school cannot be more than the number of children");
        if (hostel > school) return Api.fail("Children staying in a hostel cannot be more than those going to school");
        JsonObject basic = st.getAsJsonObject("basic");
        // Only the fields the employee may change are kept; read-only ones stay as the server has them.
        for (JsonElement e : list("basic_fields")) {
            JsonArray f = e.getAsJsonArray();
            String field = f.get(0).getAsString();
            if (f.get(2).getAsString().equals("U") && req.fields().containsKey(field)) basic.addProperty(field, req.field(field).trim());
        }
        basic.addProperty("employee_pan", pan);
        st.addProperty("basic_saved", "Y");
        return Api.reply("success", "Personal details saved successfully", null);
    }

    private JsonObject member(JsonObject st, String familyId) {
        for (JsonElement e : st.getAsJsonArray("family")) {
            if (str(e.getAsJsonObject(), "family_id").equals(familyId)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonElement familyDetails(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        JsonObject m = member(st, req.field("family_id"));
        JsonArray result = new JsonArray();
        for (JsonElement e : list("family_fields")) {
            JsonArray f = e.getAsJsonArray();
            String field = f.get(0).getAsString();
            String value = m == null ? "" : field.equals("dependent_age") ? str(memberJson(m), "age") : str(m, field);
            result.add(row("field_name", field, "display_name", f.get(1).getAsString(), "access_type", f.get(2).getAsString(),
                    "value", value));
        }
        JsonObject answer = Api.ok(result);
        answer.add("RELAT", list("relations"));
        answer.add("GENDE", list("genders"));
        return answer;
    }

    private JsonElement saveFamilyMember(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        if (submitted(st)) return Api.fail(SUBMITTED);
        JsonArray family = st.getAsJsonArray("family");
        String familyId = req.field("family_id");
        JsonObject m = familyId.isEmpty() ? null : member(st, familyId);
        if (!familyId.isEmpty() && m == null) return Api.fail("Family member not found");
        String name = req.field("dependent_name").trim();
        String relation = req.field("dependent_relationship");
        LocalDate dob = date(req.field("dependent_dob"));
        if (name.isEmpty()) return Api.fail("Please enter the name");
        if (relationName(relation).isEmpty() || relation.equals("0")) return Api.fail("Please select the relationship");
        if (dob == null || dob.isAfter(LocalDate.now())) return Api.fail("Please select a valid date of birth");
        if (m == null && family.size() >= Integer.parseInt(str(seed, "max_dependents"))) {
            return Api.fail("You can add up to " + str(seed, "max_dependents") + " family members");
        }
        if (relation.equals("2")) {
            for (JsonElement e : family) {
                if (e.getAsJsonObject() != m && str(e.getAsJsonObject(), "dependent_relationship").equals("2")) {
                    return Api.fail("A spouse is already added");
                }
            }
        }
        if (m == null) {
            int next = 0;
            for (JsonElement e : family) next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "family_id")));
            m = row("family_id", String.valueOf(next + 1));
            family.add(m);
        }
        boolean school = relationHasSchool(relation);
        m.addProperty("dependent_name", name);
        m.addProperty("dependent_dob", dob.toString());
        m.addProperty("dependent_gender", req.field("dependent_gender").equals("5") ? "5" : "6");
        m.addProperty("dependent_relationship", relation);
        m.addProperty("dependent_school_going", school ? req.field("dependent_school_going") : "");
        m.addProperty("dependent_stay_hostel", school && req.field("dependent_school_going").equals("1") ? req.field("dependent_stay_hostel") : "");
        m.addProperty("dependent_disability", req.field("dependent_disability").trim());
        return Api.reply("success", "Family member saved successfully", null);
    }

    private JsonElement deleteFamilyMember(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        // This answer carries its outcome in "message" and the text to show in "result".
        JsonObject m = member(st, req.field("family_id"));
        if (submitted(st) || m == null) {
            JsonObject answer = Api.reply("success", "failed", null);
            answer.addProperty("result", submitted(st) ? SUBMITTED : "Family member not found");
            return answer;
        }
        st.getAsJsonArray("family").remove(m);
        JsonObject answer = Api.reply("success", "success", null);
        answer.addProperty("result", "Family member removed");
        return answer;
    }

    private JsonElement age(Request req) throws Api.Unauthorized {
        state(req);
        LocalDate dob = date(req.field("dependent_dob"));
        if (dob == null || dob.isAfter(LocalDate.now())) return Api.fail("Please select a valid date of birth");
        JsonObject answer = Api.reply("success_age", "", null);
        answer.addProperty("age", String.valueOf(Period.between(dob, LocalDate.now()).getYears()));
        return answer;
    }

    // ------------------------------------------------------------------ sections with amounts

    private JsonElement sectionDetails(Request req) throws Api.Unauthorized {
        // Asked without a section (the DTC's exemptions list), it answers the employee's section
        // summary rows.
        if (req.field("section_id").isEmpty()) return menu(req);
        JsonObject st = state(req);
        JsonObject section = section(req.field("section_id"));
        if (section == null) return Api.fail("Unknown section");
        JsonArray result = new JsonArray();
        for (JsonElement c : section.getAsJsonArray("components")) {
            result.add(componentJson(st, req.field("section_id"), c.getAsJsonObject()));
        }
        JsonObject answer = Api.ok(result);
        answer.addProperty("notes", str(section, "notes"));
        if (str(section, "itdf_group").equals("HRA")) {
            answer.add("metro_values", list("metro_values"));
            answer.add("hra_labels", list("hra_labels"));
        }
        return answer;
    }

    /** Null when the amount may be kept, otherwise why not. */
    private static String checkAmount(JsonObject comp, double value) {
        if (Double.isNaN(value) || value < 0) return "Please enter a valid amount";
        if (comp.has("limit") && value > num(str(comp, "limit"))) {
            return "The amount cannot be more than Rs. " + str(comp, "limit") + " for " + str(comp, "col_description");
        }
        return null;
    }

    private JsonElement saveSection(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        if (submitted(st)) return Api.fail(SUBMITTED);
        String sectionId = req.field("selected_section");
        JsonObject section = section(sectionId);
        if (section == null) return Api.fail("Unknown section");
        JsonObject amounts = st.getAsJsonObject("amounts");
        Map<String, String> changes = new HashMap<>();
        for (JsonElement c : section.getAsJsonArray("components")) {
            JsonObject comp = c.getAsJsonObject();
            String field = "declare_" + key(sectionId, comp);
            String kind = str(comp, "kind");
            if (!req.fields().containsKey(field) || !(kind.equals("amount") || kind.equals("prev"))) continue;
            String error = checkAmount(comp, num(req.field(field)));
            if (error != null) return Api.fail(error);
            changes.put(key(sectionId, comp), fmt(num(req.field(field))));
        }
        if (changes.isEmpty()) return Api.fail("Nothing to save");
        changes.forEach(amounts::addProperty);
        return Api.reply("success", "Saved successfully", null);
    }

    private JsonElement savePreviousEmployment(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        if (submitted(st)) return Api.fail(SUBMITTED);
        String sectionId = req.field("selected_section");
        double before = num(req.field("declare_" + sectionId + "_5"));
        double after = num(req.field("declare_" + sectionId + "_6"));
        double net = num(req.field("declare_" + sectionId + "_7"));
        if (section(sectionId) == null || component(sectionId, "7") == null) return Api.fail("Unknown section");
        if (Double.isNaN(before) || Double.isNaN(after) || Double.isNaN(net) || before < 0 || after < 0 || net < 0) {
            return Api.fail("Please enter a valid amount");
        }
        if (after > before) return Api.fail("Income after exemption cannot be more than income before exemption");
        JsonObject amounts = st.getAsJsonObject("amounts");
        amounts.addProperty(sectionId + "_5", fmt(before));
        amounts.addProperty(sectionId + "_6", fmt(after));
        amounts.addProperty(sectionId + "_7", fmt(net));
        return Api.reply("success", "Previous employment income saved", null);
    }

    private JsonElement saveHra(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        if (submitted(st)) return Api.fail(SUBMITTED);
        String sectionId = req.field("selected_section");
        JsonObject comp = component(sectionId, req.field("selected_component"));
        if (comp == null || !str(comp, "kind").equals("hra")) return Api.fail("Unknown month");
        String sub = "_" + key(sectionId, comp);
        double rent = num(req.field("declare" + sub));
        String pan = req.field("declare_land_pan" + sub).trim().toUpperCase();
        if (Double.isNaN(rent) || rent < 0) return Api.fail("Please enter a valid amount");
        if (!pan.isEmpty() && !validPan(pan)) return Api.fail("Please enter a valid PAN for the landlord");
        boolean all = req.field("copy_to_all").equals("Y");
        JsonObject amounts = st.getAsJsonObject("amounts");
        double yearly = 0;
        for (JsonElement c : section(sectionId).getAsJsonArray("components")) {
            JsonObject month = c.getAsJsonObject();
            yearly += all || month == comp ? rent : amount(st, sectionId, month);
        }
        if (yearly > 100000 && pan.isEmpty()) return Api.fail("The landlord's PAN is needed when the rent for the year is above Rs. 100000");
        for (JsonElement c : section(sectionId).getAsJsonArray("components")) {
            JsonObject month = c.getAsJsonObject();
            if (!all && month != comp) continue;
            JsonObject landlord = record(st, "hra", key(sectionId, month));
            landlord.addProperty("landlord_name", req.field("declare_land_name" + sub).trim());
            landlord.addProperty("landlord_pan", pan);
            landlord.addProperty("landlord_address", req.field("declare_address" + sub).trim());
            landlord.addProperty("landlord_rented_house_address", req.field("declare_rented_house_address" + sub).trim());
            landlord.addProperty("landlord_metro", req.field("declare_metro" + sub));
            amounts.addProperty(key(sectionId, month), fmt(rent));
        }
        return Api.reply("success", all ? "Rent details saved for every month" : "Rent details saved successfully", null);
    }

    // ------------------------------------------------------------------ sub-forms

    /** The people a sub-form entry may be for: the employee and the family members it allows. */
    private JsonArray dependents(JsonObject st, String which) {
        JsonArray out = new JsonArray();
        out.add(row("id", "0", "name", "Select", "relationship", "0", "dependent_dob", ""));
        if (which.equals("all") || which.equals("self_family")) {
            JsonObject emp = st.getAsJsonObject("employee");
            out.add(row("id", "S", "name", str(emp, "employee_name"), "relationship", "1", "dependent_dob", str(emp, "dob")));
        }
        for (JsonElement e : st.getAsJsonArray("family")) {
            JsonObject m = e.getAsJsonObject();
            String rel = str(m, "dependent_relationship");
            boolean child = rel.equals("3") || rel.equals("4");
            boolean take = which.equals("all")
                    || (which.equals("self_family") && (child || rel.equals("2")))
                    || (which.equals("children") && child)
                    || (which.equals("daughters") && rel.equals("4"))
                    || (which.equals("parents") && (rel.equals("5") || rel.equals("6")));
            if (take) {
                out.add(row("id", str(m, "family_id"), "name", str(m, "dependent_name"), "relationship", rel,
                        "dependent_dob", str(m, "dependent_dob")));
            }
        }
        return out;
    }

    private JsonObject dependent(JsonObject st, JsonObject comp, String id) {
        for (JsonElement e : dependents(st, str(comp, "dependents"))) {
            if (!id.equals("0") && str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonElement subform(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        String sectionId = req.field("section_id");
        JsonObject comp = component(sectionId, req.field("component_id"));
        if (comp == null) return Api.fail("Unknown item");
        String key = key(sectionId, comp);
        JsonArray result = new JsonArray();
        if (str(comp, "kind").equals("list")) {
            for (JsonElement e : entries(st, key)) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                JsonObject who = comp.has("dependents") ? dependent(st, comp, str(entry, "dependent_list")) : null;
                if (comp.has("name_field")) entry.addProperty(str(comp, "name_field"), str(who, "name"));
                if (str(comp, "colu_desc").equals("appr_supe_annu")) entry.addProperty("status", "Submitted");
                result.add(entry);
            }
        } else {
            JsonObject values = record(st, "forms", key);
            for (JsonElement f : comp.getAsJsonArray("fields")) {
                String field = f.getAsJsonArray().get(0).getAsString();
                result.add(row("colu_desc", field, "col_description", f.getAsJsonArray().get(1).getAsString(), "value", str(values, field)));
            }
        }
        String declared = str(st.getAsJsonObject("declared"), key);
        JsonObject answer = Api.ok(result);
        answer.addProperty("decl_total_value", declared.isEmpty() ? "0" : declared);
        answer.addProperty("sub_total_value", fmt(amount(st, sectionId, comp)));
        JsonArray labels = new JsonArray();
        labels.add(comp.has("labels") ? comp.getAsJsonObject("labels") : new JsonObject());
        answer.add("labels", labels);
        answer.add("dependent_list", dependents(st, comp.has("dependents") ? str(comp, "dependents") : "none"));
        answer.add("calender_date", list("calender_date"));
        answer.add("premi_type", list("premium_types"));
        JsonArray relationship = new JsonArray();
        relationship.add(row("id", "1", "name", "Self"));
        for (JsonElement e : list("relations")) {
            if (!str(e.getAsJsonObject(), "id").equals("0")) relationship.add(e);
        }
        answer.add("relationship", relationship);
        answer.add("city", list("cities"));
        answer.add("disablity_percentage_list", list("disability_percentages"));
        answer.add("loan_sanctioned_year", list("loan_years"));
        answer.add("donation_fund_type_array", list("donation_types"));
        return answer;
    }

    private JsonElement saveSubform(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        if (submitted(st)) return Api.fail(SUBMITTED);
        String sectionId = req.field("section_id");
        JsonObject comp = component(sectionId, req.field("component_id"));
        if (comp == null) return Api.fail("Unknown item");
        String key = key(sectionId, comp);
        if (str(comp, "kind").equals("form")) {
            JsonObject values = record(st, "forms", key);
            double value = num(req.field(str(comp, "amount_key")));
            String error = checkAmount(comp, value);
            if (error != null) return Api.fail(error);
            if (req.fields().containsKey("disablity_percentage")) {
                JsonObject option = null;
                for (JsonElement e : list("disability_percentages")) {
                    if (str(e.getAsJsonObject(), "id").equals(req.field("disablity_percentage"))) option = e.getAsJsonObject();
                }
                if (option == null || str(option, "id").equals("0")) return Api.fail("Please select the disability percentage");
                if (value > num(str(option, "value"))) return Api.fail("The deduction for " + str(option, "name") + " is up to Rs. " + str(option, "value"));
            }
            for (JsonElement f : comp.getAsJsonArray("fields")) {
                String field = f.getAsJsonArray().get(0).getAsString();
                if (req.fields().containsKey(field)) values.addProperty(field, req.field(field).trim());
            }
            values.addProperty(str(comp, "amount_key"), fmt(value));
            return Api.reply("success", "Saved successfully", null);
        }
        if (!str(comp, "kind").equals("list")) return Api.fail("Unknown item");
        JsonArray list = entries(st, key);
        String id = req.field("id");
        JsonObject entry = null;
        for (JsonElement e : list) {
            if (!id.isEmpty() && str(e.getAsJsonObject(), "id").equals(id)) entry = e.getAsJsonObject();
        }
        if (!id.isEmpty() && entry == null) return Api.fail("Entry not found");
        if (entry == null && list.size() >= Integer.parseInt(str(comp, "no_of_multiples"))) {
            return Api.fail("You can add up to " + str(comp, "no_of_multiples") + " entries for " + str(comp, "col_description"));
        }
        double value = num(req.field(str(comp, "amount_field")));
        if (Double.isNaN(value) || value <= 0) return Api.fail("Please enter a valid amount");
        if (!inYear(date(req.field(str(comp, "date_field"))))) return Api.fail("The date must be within the financial year");
        if (comp.has("dependents") && dependent(st, comp, req.field("dependent_list")) == null) {
            return Api.fail("Please select the dependent");
        }
        double total = amount(st, sectionId, comp) - (entry == null ? 0 : num(str(entry, str(comp, "amount_field")))) + value;
        String error = checkAmount(comp, total);
        if (error != null) return Api.fail(error);
        if (entry == null) {
            int next = 0;
            for (JsonElement e : list) next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "id")));
            entry = row("id", String.valueOf(next + 1));
            list.add(entry);
        }
        for (Map.Entry<String, String> f : req.fields().entrySet()) {
            if (!ANSWER_KEYS.contains(f.getKey())) entry.addProperty(f.getKey(), f.getValue().trim());
        }
        entry.addProperty(str(comp, "amount_field"), fmt(value));
        if (comp.has("dependents")) entry.addProperty("relationship", str(dependent(st, comp, req.field("dependent_list")), "relationship"));
        return Api.reply("success", "Saved successfully", null);
    }

    // ------------------------------------------------------------------ house property and other income

    private JsonObject housingComponent(Request req, String sectionKey, String componentKey) {
        return component(req.field(sectionKey), req.field(componentKey));
    }

    private JsonObject letOutRecord(JsonObject st, String propNo) {
        JsonObject r = record(st, "letout", propNo);
        for (String k : LETOUT_KEYS) {
            if (!r.has(k)) r.addProperty(k, k.equals("rent_resv_type") ? "rented" : k.equals("pre_emi_needed") ? "N" : k.equals("jprop") ? "NO" : "");
        }
        return r;
    }

    private JsonElement letOutList(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        JsonObject comp = housingComponent(req, "section_id", "component_id");
        if (comp == null || !str(comp, "kind").equals("letout")) return Api.fail("Unknown item");
        JsonArray result = new JsonArray();
        String declared = str(st.getAsJsonObject("declared"), key(req.field("section_id"), comp));
        for (int p = 1; p <= Integer.parseInt(str(comp, "properties")); p++) {
            JsonObject o = letOutRecord(st, String.valueOf(p)).deepCopy();
            o.addProperty("prop_id", String.valueOf(p));
            o.addProperty("prop_no", String.valueOf(p));
            o.addProperty("property", "Property " + p);
            o.addProperty("itdf_amount", p == 1 && !declared.isEmpty() ? declared : "0");
            o.addProperty("epsf_amount", fmt(num(str(o, "hproperty"))));
            o.addProperty("section_id", req.field("section_id"));
            o.addProperty("component_id", req.field("component_id"));
            o.addProperty("can_edit", submitted(st) ? "N" : "Y");
            result.add(o);
        }
        return Api.ok(result);
    }

    private JsonElement property(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        String sectionId = req.field("section_id");
        JsonObject comp = housingComponent(req, "section_id", "component_id");
        if (comp == null) return Api.fail("Unknown item");
        JsonObject answer;
        JsonArray labels = new JsonArray();
        if (str(comp, "kind").equals("self")) {
            JsonObject r = record(st, "forms", key(sectionId, comp)).deepCopy();
            for (String k : SELF_KEYS) {
                if (!r.has(k)) r.addProperty(k, k.equals("pre_emi_needed") || k.equals("hra_sub_flag") ? "N" : k.startsWith("emi") ? "0" : k.equals("loanrepay") ? "100" : "");
            }
            r.addProperty("prop_id", "1");
            answer = Api.ok(array(r));
            labels.add(seed.getAsJsonObject("self_labels"));
            answer.add("c_year_array", list("years"));
        } else if (str(comp, "kind").equals("letout")) {
            String propNo = req.field("selected_prop").isEmpty() ? "1" : req.field("selected_prop");
            JsonObject r = letOutRecord(st, propNo).deepCopy();
            r.addProperty("prop_no", propNo);
            answer = Api.ok(array(r));
            labels.add(seed.getAsJsonObject("letout_labels"));
            JsonArray months = new JsonArray();
            JsonArray hra = section("3").getAsJsonArray("components");
            for (int m = 1; m <= 12; m++) {
                months.add(row("property", str(hra.get(m - 1).getAsJsonObject(), "col_description"), "amount", str(r, "rent_" + m)));
            }
            answer.add("rent_received_montly", months);
        } else {
            return Api.fail("Unknown item");
        }
        answer.add("label_detail", labels);
        answer.add("financial_institution_details", list("financial_institutions"));
        answer.add("lender_type_details", list("lender_types"));
        return answer;
    }

    private static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** The self-occupied deduction: interest plus a fifth of the pre-EMI interest, up to the limit. */
    private static double selfTotal(JsonObject comp, String interest, String regular, String preEmi, String... years) {
        double total = num(interest) + num(regular);
        if (preEmi.equalsIgnoreCase("Y")) {
            for (String y : years) total += num(y) / 5;
        }
        return Math.min(Math.rint(total), num(str(comp, "limit")));
    }

    /** Net annual value, its 30% standard deduction and the income (or loss) of one let-out property. */
    private static double[] letOutIncome(String rent, String tax, String interest, String regular, String preEmi, String... years) {
        double nav = Math.max(0, num(rent) - num(tax));
        double lsd = Math.rint(nav * 0.3);
        double loan = num(interest) + num(regular);
        if (preEmi.equalsIgnoreCase("Y")) {
            for (String y : years) loan += num(y) / 5;
        }
        return new double[]{nav, lsd, Math.rint(nav - lsd - loan)};
    }

    /** Savings interest, the post office and 80TTA exemptions and the total other income. */
    private static double[] otherIncomeTotals(Request req) {
        double sb = num(req.field("sbi_amt"));
        double po = num(req.field("posc_amt"));
        double poExempt = Math.min(po, req.field("posc_type").equalsIgnoreCase("J") ? 7000 : 3500);
        double tta = Math.min(sb + po - poExempt, 10000);
        double total = sb + po - poExempt - tta + num(req.field("fd_interest_amt")) + num(req.field("oi_interest_amt"));
        return new double[]{sb + po, tta, poExempt, total};
    }

    private JsonElement onChange(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        JsonObject comp = housingComponent(req, "section_id", "component_id");
        if (comp == null) return Api.fail("Unknown item");
        JsonObject result = new JsonObject();
        switch (str(comp, "kind")) {
            case "self":
                result.addProperty("total_self", fmt(selfTotal(comp, req.field("inhloan"), req.field("emi"), req.field("pre_emi_needed"),
                        req.field("emi2"), req.field("emi3"), req.field("emi4"), req.field("emi5"), req.field("emi6"))));
                break;
            case "letout":
                double[] income = letOutIncome(req.field("rent_received"), req.field("mtax"), req.field("ibc"), req.field("pyeara"),
                        req.field("pre_emi_needed"), req.field("pyearb"), req.field("pyearc"), req.field("pyeard"), req.field("pyeare"), req.field("pyearf"));
                double others = 0;
                for (Map.Entry<String, JsonElement> e : st.getAsJsonObject("letout").entrySet()) {
                    if (!e.getKey().equals(req.field("prop_no"))) others += num(str(e.getValue().getAsJsonObject(), "hproperty"));
                }
                result.addProperty("nav", fmt(income[0]));
                result.addProperty("lsd", fmt(income[1]));
                result.addProperty("hproperty", fmt(income[2]));
                result.addProperty("total_letout", fmt(income[2] + others));
                break;
            case "other":
                double[] t = otherIncomeTotals(req);
                result.addProperty("total_interest", fmt(t[0]));
                result.addProperty("less_excem", fmt(t[1]));
                result.addProperty("out_stand_amt", fmt(t[2]));
                result.addProperty("total_interest_amt", fmt(t[3]));
                break;
            default:
                return Api.fail("Unknown item");
        }
        return Api.ok(result);
    }

    private JsonElement otherIncome(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        JsonObject comp = housingComponent(req, "section_id", "component_id");
        if (comp == null || !str(comp, "kind").equals("other")) return Api.fail("Unknown item");
        JsonObject values = record(st, "forms", key(req.field("section_id"), comp));
        JsonArray result = new JsonArray();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("other_labels").entrySet()) {
            String value = e.getKey().equals("posc_type") && !values.has("posc_type") ? "S" : str(values, e.getKey());
            result.add(row("colu_desc", e.getKey(), "col_description", e.getValue().getAsString(), "value",
                    value.isEmpty() && OTHER_KEYS.contains(e.getKey()) ? "0" : value));
        }
        return Api.ok(result);
    }

    private JsonElement saveHousing(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        if (submitted(st)) return Api.fail(SUBMITTED);
        JsonObject comp = housingComponent(req, "selected_section", "selected_component");
        if (comp == null) return Api.fail("Unknown item");
        String key = key(req.field("selected_section"), comp);
        switch (str(comp, "kind")) {
            case "self": {
                JsonObject r = record(st, "forms", key);
                for (String k : SELF_KEYS) {
                    if (req.fields().containsKey(k)) r.addProperty(k, req.field(k).trim());
                }
                r.addProperty("cmonth", req.field("c_month"));
                r.addProperty("cyear", req.field("c_year"));
                r.addProperty("hra_decla_needed", req.field("hra_decla"));
                r.addProperty("hra_sub_flag", req.field("hra_decla").equalsIgnoreCase("yes") ? "Y" : "N");
                if (!str(r, "lender_pan").isEmpty() && !validPan(str(r, "lender_pan").toUpperCase())) return Api.fail("Please enter a valid PAN for the lender");
                // The total is worked out here again; the one the app sends is not trusted.
                r.addProperty("total_self", fmt(selfTotal(comp, req.field("inhloan"), req.field("emi1"), req.field("pre_emi_needed"),
                        req.field("emi2"), req.field("emi3"), req.field("emi4"), req.field("emi5"), req.field("emi6"))));
                r.addProperty("hloan", num(req.field("inhloan")) > 0 ? "yes" : "no");
                return Api.reply("success", "Housing loan details saved successfully", null);
            }
            case "letout": {
                String p = req.field("prop_no");
                if (p.isEmpty() || num(p) < 1 || num(p) > num(str(comp, "properties"))) return Api.fail("Unknown property");
                JsonObject r = letOutRecord(st, p);
                for (Map.Entry<String, String> f : req.fields().entrySet()) {
                    String k = f.getKey();
                    String name = k.startsWith("L" + p + "_") ? k.substring(p.length() + 2)
                            : k.startsWith("L" + p) ? k.substring(p.length() + 1)
                            : k.startsWith("let_" + p + "_") ? k.substring(p.length() + 5)
                            : k.equals("rent" + p + "_received") ? "rent_received"
                            : k.endsWith(p) ? k.substring(0, k.length() - p.length()) : k;
                    if (LETOUT_KEYS.contains(name)) r.addProperty(name, f.getValue().trim());
                }
                double[] income = letOutIncome(str(r, "rent_received"), str(r, "mtax"), str(r, "ibc"), str(r, "pyeara"),
                        str(r, "pre_emi_needed"), str(r, "pyearb"), str(r, "pyearc"), str(r, "pyeard"), str(r, "pyeare"), str(r, "pyearf"));
                r.addProperty("nav", fmt(income[0]));
                r.addProperty("lsd", fmt(income[1]));
                r.addProperty("hproperty", fmt(income[2]));
                for (Map.Entry<String, JsonElement> e : st.getAsJsonObject("letout").entrySet()) {
                    e.getValue().getAsJsonObject().addProperty("total_letout", fmt(amount(st, req.field("selected_section"), comp)));
                }
                return Api.reply("success", "Let-out property saved successfully", null);
            }
            case "other": {
                JsonObject r = record(st, "forms", key);
                for (String k : OTHER_KEYS) {
                    if (req.fields().containsKey(k)) r.addProperty(k, req.field(k).trim());
                }
                double[] t = otherIncomeTotals(req);
                r.addProperty("total_interest", fmt(t[0]));
                r.addProperty("less_excem", fmt(t[1]));
                r.addProperty("out_stand_amt", fmt(t[2]));
                r.addProperty("total_interest_amt", fmt(t[3]));
                return Api.reply("success", "Other income saved successfully", null);
            }
            default:
                return Api.fail("Unknown item");
        }
    }

    // ------------------------------------------------------------------ documents

    private String documentType(String id) {
        for (JsonElement e : list("document_types")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return str(e.getAsJsonObject(), "name");
        }
        return "";
    }

    private JsonElement documents(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        JsonArray uploaded = new JsonArray();
        for (JsonElement e : st.getAsJsonArray("documents")) {
            JsonObject d = e.getAsJsonObject();
            uploaded.add(row("upload_id", str(d, "upload_id"), "id", str(d, "document_type"),
                    "name", documentType(str(d, "document_type")), "value", str(d, "attachment_file_name")));
        }
        JsonObject answer = Api.ok(submitted(st) ? new JsonArray() : list("document_types"));
        answer.add("uploaded_array", uploaded);
        return answer;
    }

    private JsonElement upload(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        if (submitted(st)) return Api.fail(SUBMITTED);
        String type = req.field("dcument_type_right");
        if (documentType(type).isEmpty()) return Api.fail("Please select the document type");
        String data = req.field("upload_file").replaceAll("\\s", "");
        if (data.isEmpty() && req.file("upload_file") != null) data = Base64.getEncoder().encodeToString(req.file("upload_file").data);
        String name = req.field("attachment_file_name").trim();
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return Api.fail("Please attach a document");
        if (!name.toLowerCase().matches(".+\\.(jpeg|jpg|png|pdf)")) return Api.fail("Only images and PDF files can be uploaded");
        int next = 0;
        for (JsonElement e : st.getAsJsonArray("documents")) next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "upload_id")));
        st.getAsJsonArray("documents").add(row("upload_id", String.valueOf(next + 1), "document_type", type,
                "attachment_file_name", name, "data", Base64.getEncoder().encodeToString(bytes)));
        return Api.reply("success", "Document uploaded successfully", null);
    }

    private JsonObject document(JsonObject st, String uploadId) {
        for (JsonElement e : st.getAsJsonArray("documents")) {
            if (str(e.getAsJsonObject(), "upload_id").equals(uploadId)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonElement deleteDocument(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        if (submitted(st)) return Api.fail(SUBMITTED);
        JsonObject d = document(st, req.field("epsf_documents_upload_id_delete"));
        if (d == null) return Api.fail("Document not found");
        st.getAsJsonArray("documents").remove(d);
        return Api.reply("success_delete", "Document deleted", null);
    }

    private JsonElement download(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        JsonObject d = document(st, req.field("upload_id"));
        if (d == null) return Api.fail("Document not found");
        JsonObject answer = Api.reply("success", "", null);
        answer.add("get_document_details", array(row("id", str(d, "upload_id"), "attachment", str(d, "data"),
                "attachment_file_name", str(d, "attachment_file_name"))));
        return answer;
    }

    // ------------------------------------------------------------------ preview, submit, 12BB, FAQ

    private JsonElement preview(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        JsonArray result = new JsonArray();
        for (JsonElement e : list("sections")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "itdf_group").isEmpty()) continue;
            result.add(row("colu_slno", "0", "section_id", str(s, "section_id"), "col_description", str(s, "description")));
            for (JsonElement c : s.getAsJsonArray("components")) {
                JsonObject comp = c.getAsJsonObject();
                double claimed = amount(st, str(s, "section_id"), comp);
                if (claimed == 0) continue;
                result.add(row("colu_slno", str(comp, "colu_slno"), "section_id", str(s, "section_id"),
                        "col_description", str(comp, "col_description"), "submitted_value", fmt(claimed), "approved_value", "0"));
            }
        }
        JsonObject answer = Api.ok(result);
        answer.add("table_heading", array(row("submitted", "Submitted", "approved", "Approved")));
        return answer;
    }

    private JsonElement submit(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        JsonObject errors = new JsonObject();
        for (String k : new String[]{"error_table_mandatory_docs", "error_table_lanlord_mandatory", "hra_self_declaration_madatory",
                "school_going_error_madatory", "hostel_staying_error_madatory", "dependet_error", "lic_error_madatory",
                "form_12bb_not_updated_error_mandatory", "common_error_error"}) {
            errors.addProperty(k, "");
        }
        double claimed = 0;
        double rent = 0;
        boolean panMissing = false;
        for (JsonElement e : list("sections")) {
            JsonObject s = e.getAsJsonObject();
            for (JsonElement c : s.getAsJsonArray("components")) {
                JsonObject comp = c.getAsJsonObject();
                double a = amount(st, str(s, "section_id"), comp);
                if (!str(comp, "kind").equals("prev")) claimed += Math.abs(a);
                if (str(comp, "kind").equals("hra")) {
                    rent += a;
                    panMissing |= a > 0 && str(record(st, "hra", key(str(s, "section_id"), comp)), "landlord_pan").isEmpty();
                }
            }
        }
        if (submitted(st)) errors.addProperty("common_error_error", "<p>" + SUBMITTED + ".</p>");
        if (!str(st, "basic_saved").equals("Y")) errors.addProperty("form_12bb_not_updated_error_mandatory", "<p>Please save your personal details first.</p>");
        if (claimed > 0 && st.getAsJsonArray("documents").size() == 0) errors.addProperty("error_table_mandatory_docs", "<p>Please upload the documents that prove your claims.</p>");
        if (rent > 100000 && panMissing) errors.addProperty("error_table_lanlord_mandatory", "<p>The landlord's PAN is needed when the rent for the year is above Rs. 100000.</p>");
        for (Map.Entry<String, JsonElement> e : errors.entrySet()) {
            if (!e.getValue().getAsString().isEmpty()) {
                JsonObject answer = Api.fail("");
                errors.entrySet().forEach(x -> answer.add(x.getKey(), x.getValue()));
                return answer;
            }
        }
        st.addProperty("submitted", "Y");
        return Api.reply("success", "Tax proof submitted successfully", null);
    }

    private JsonElement form12bb(Request req) throws Api.Unauthorized {
        JsonObject st = state(req);
        JsonObject emp = st.getAsJsonObject("employee");
        StringBuilder lines = new StringBuilder();
        lines.append("FORM NO. 12BB\n");
        lines.append("Name: ").append(str(emp, "employee_name")).append("   Employee ID: ").append(str(emp, "ecode")).append('\n');
        lines.append("PAN: ").append(basicValue(st, "employee_pan")).append("   Status: ")
                .append(submitted(st) ? "Submitted" : "Not submitted").append('\n');
        for (JsonElement e : list("sections")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "itdf_group").isEmpty()) continue;
            lines.append('\n').append(str(s, "description")).append('\n');
            for (JsonElement c : s.getAsJsonArray("components")) {
                double a = amount(st, str(s, "section_id"), c.getAsJsonObject());
                if (a != 0) lines.append("  ").append(str(c.getAsJsonObject(), "col_description")).append(": Rs. ").append(fmt(a)).append('\n');
            }
        }
        JsonObject answer = Api.reply("success", "", null);
        answer.add("result", new JsonPrimitive(Base64.getEncoder().encodeToString(Api.pdfDocument(Arrays.asList(lines.toString().split("\n"))))));
        return answer;
    }

    private JsonElement faq(Request req) throws Api.Unauthorized {
        state(req);
        String category = req.field("category");
        int limit = req.field("limit").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(req.field("limit"));
        JsonArray result = new JsonArray();
        for (JsonElement e : list("faqs")) {
            JsonObject f = e.getAsJsonObject();
            if (result.size() >= limit || (!category.isEmpty() && !str(f, "group_id").equals(category))) continue;
            JsonObject o = f.deepCopy();
            o.addProperty("answer_wrap", str(f, "answer").replaceAll("<[^>]*>", ""));
            result.add(o);
        }
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }
}
