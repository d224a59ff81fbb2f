// Part of the HR server stand-in (stubs/server): e-Exit (SeparationTR/*). Keeps each employee's
// resignation: none (the form can be submitted), submitted (it can be withdrawn), and every
// earlier one that was withdrawn. Seeded from data/separation.json (notice period, reasons, each
// employee's gross pay and seat). Dates go out as dd/MM/yyyy and come in as yyyy-MM-dd.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeparationApi implements Area {
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private JsonObject seed;
    private Map<String, JsonObject> current;
    private List<JsonObject> all;

    @Override
    public void register(Map<String, Handler> routes) {
        seed = Api.seed("separation");
        current = new HashMap<>();
        all = new ArrayList<>();
        routes.put("SeparationTR/separation", this::separation);
        routes.put("SeparationTR/get_np_shortfall", this::shortfall);
        routes.put("SeparationTR/separation_submit", this::submit);
        routes.put("SeparationTR/separation_withdraw", this::withdraw);
    }

    private synchronized JsonElement separation(Request req) throws Api.Unauthorized {
        JsonObject employee = Api.employee(req);
        String ecode = employee.get("ecode").getAsString();
        JsonObject seat = seat(ecode);
        JsonObject r = current.get(ecode);
        JsonObject result = new JsonObject();
        result.addProperty("notice_period", noticeDays() + " days");
        result.add("gross_amount", seat.get("gross_amount"));
        result.add("location", seat.get("location"));
        result.add("notes", seed.get("notes"));
        result.add("resg_reasons", seed.getAsJsonArray("reasons"));
        result.addProperty("current_status", lastStatus(ecode));
        if (r == null) {
            result.addProperty("resign_status", "N");
            result.addProperty("withdraw_status", "");
            result.addProperty("sep_resignation_id", "");
            result.addProperty("resignation_date", LocalDate.now().format(SHOWN));
            result.addProperty("recom_last_working_day", LocalDate.now().plusDays(noticeDays()).format(SHOWN));
            result.addProperty("actual_resignation_by_employee", "");
            result.addProperty("last_working_day", "");
            result.addProperty("reason", "");
            result.addProperty("reason_remark", "");
            result.addProperty("personal_emailid", "");
            result.add("personal_number", employee.get("telephone"));
            result.addProperty("alternate_contact_number", "");
            result.addProperty("communication_address", "");
            result.add("floor", seat.get("floor"));
            result.add("workstation", seat.get("workstation"));
            result.addProperty("attachment", "");
            result.addProperty("attachment_file_name", "");
            result.addProperty("file_extension", "");
        } else {
            for (Map.Entry<String, JsonElement> e : r.entrySet()) {
                if (!e.getKey().equals("ecode")) result.add(e.getKey(), e.getValue());
            }
            result.addProperty("resign_status", "Y");
            result.addProperty("withdraw_status", "N");
        }
        return Api.ok(result);
    }

    private synchronized JsonElement shortfall(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        LocalDate[] dates = dates(req);
        if (dates == null) return Api.fail("Please enter valid dates");
        JsonObject result = new JsonObject();
        long days = shortfallDays(dates);
        result.addProperty("npShfall", String.valueOf(days));
        result.addProperty("np_shortfall_amount", String.format("%.2f", days * seat(ecode).get("gross_amount").getAsDouble() / 30));
        return Api.ok(result);
    }

    private synchronized JsonElement submit(Request req) throws Api.Unauthorized {
        JsonObject employee = Api.employee(req);
        String ecode = employee.get("ecode").getAsString();
        if (current.containsKey(ecode)) return Api.fail("Your resignation is already submitted");
        String reason = reason(req.field("reason_id"));
        if (reason == null) return Api.fail("Please select the reason for resignation");
        LocalDate[] dates = dates(req);
        if (dates == null) return Api.fail("Please enter valid dates");
        for (String field : new String[]{"personal_emailid", "personal_number", "alternate_contact_number", "communication_address"}) {
            if (req.field(field).trim().isEmpty()) return Api.fail("Please fill in every field");
        }
        JsonObject r = new JsonObject();
        r.addProperty("ecode", ecode);
        r.addProperty("sep_resignation_id", String.valueOf(all.size() + 1));
        r.addProperty("resignation_date", LocalDate.now().format(SHOWN));
        r.addProperty("actual_resignation_by_employee", dates[0].format(SHOWN));
        r.addProperty("last_working_day", dates[1].format(SHOWN));
        r.addProperty("recom_last_working_day", dates[0].plusDays(noticeDays()).format(SHOWN));
        r.addProperty("reason", reason);
        r.addProperty("reason_remark", req.field("reason_remark").trim());
        for (String field : new String[]{"personal_emailid", "personal_number", "alternate_contact_number", "communication_address", "floor"}) {
            r.addProperty(field, req.field(field).trim());
        }
        r.addProperty("workstation", req.field("current_location").trim());
        long days = shortfallDays(dates);
        r.addProperty("npShfall", String.valueOf(days));
        r.addProperty("np_shortfall_amount", String.format("%.2f", days * seat(ecode).get("gross_amount").getAsDouble() / 30));
        String attachment = req.field("attachment").replaceAll("\\s", "");
        String name = attachment.isEmpty() ? "" : req.field("attachment_1_file_name");
        if (!attachment.isEmpty()) Base64.getDecoder().decode(attachment);
        r.addProperty("attachment", attachment);
        r.addProperty("attachment_file_name", name);
        r.addProperty("file_extension", name.isEmpty() ? "" : name.substring(name.lastIndexOf('.') + 1));
        r.addProperty("current_status", "Submitted");
        current.put(ecode, r);
        all.add(r);
        return Api.reply("success", "Resignation submitted successfully", null);
    }

    private synchronized JsonElement withdraw(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        JsonObject r = current.get(ecode);
        if (r == null || !r.get("sep_resignation_id").getAsString().equals(req.field("sep_resignation_id"))) {
            return Api.fail("No resignation to withdraw");
        }
        r.addProperty("current_status", "Withdrawn");
        r.addProperty("withdraw_reason", req.field("reason").trim());
        current.remove(ecode);
        return Api.reply("success", "Resignation withdrawn successfully", null);
    }

    /** The status of the employee's latest resignation, "" when there was none. */
    private String lastStatus(String ecode) {
        String status = "";
        for (JsonObject r : all) {
            if (r.get("ecode").getAsString().equals(ecode)) status = r.get("current_status").getAsString();
        }
        return status;
    }

    /** Notice days not served: from the last working day asked for to the end of the notice period. */
    private long shortfallDays(LocalDate[] dates) {
        return Math.max(0, ChronoUnit.DAYS.between(dates[1], dates[0].plusDays(noticeDays())));
    }

    /** The actual resignation date and the last working day, or null when they are not valid. */
    private static LocalDate[] dates(Request req) {
        try {
            LocalDate from = LocalDate.parse(req.field("employee_actual_resignation_date"));
            LocalDate to = LocalDate.parse(req.field("last_working_day"));
            return to.isBefore(from) ? null : new LocalDate[]{from, to};
        } catch (Exception e) {
            return null;
        }
    }

    private String reason(String id) {
        for (JsonElement e : seed.getAsJsonArray("reasons")) {
            JsonObject r = e.getAsJsonObject();
            if (!id.equals("0") && r.get("reason_id").getAsString().equals(id)) return r.get("description").getAsString();
        }
        return null;
    }

    private int noticeDays() {
        return seed.get("notice_period_days").getAsInt();
    }

    private JsonObject seat(String ecode) {
        JsonObject seat = seed.getAsJsonObject("employees").getAsJsonObject(ecode);
        return seat != null ? seat : seed.getAsJsonObject("employees").getAsJsonObject("E1001");
    }
}
