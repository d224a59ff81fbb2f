// Part of the HR server stand-in (stubs/server): My Expense (BusinessExpenseApp/*). Keeps each
// employee's expense groups and their items; a type's balance is its eligibility less what the
// employee's items of that type claim (rejected ones aside). A group is "Draft" while items can be
// added, "Pending" once submitted for approval. Seeded from data/expense.json.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpenseApi implements Area {
    private JsonArray types;
    private List<JsonObject> groups;
    private int lastItem;

    @Override
    public void register(Map<String, Handler> routes) {
        JsonObject seed = Api.seed("expense");
        types = seed.getAsJsonArray("types");
        groups = new ArrayList<>();
        lastItem = 0;
        for (JsonElement g : seed.getAsJsonArray("groups")) {
            groups.add(g.getAsJsonObject());
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                lastItem = Math.max(lastItem, i.getAsJsonObject().get("register_id").getAsInt());
            }
        }
        routes.put("BusinessExpenseApp/expense_type_list_with_emloyee_balance", this::balances);
        routes.put("BusinessExpenseApp/employee_expense_history", this::history);
        routes.put("BusinessExpenseApp/expense_group_details", this::groupDetails);
        routes.put("BusinessExpenseApp/expense_details", this::itemDetails);
        routes.put("BusinessExpenseApp/submit_expense_for_approval", this::submitGroup);
        routes.put("BusinessExpenseApp/submit_expense_application", this::apply);
    }

    private synchronized JsonElement balances(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonArray result = new JsonArray();
        for (JsonElement e : types) {
            JsonObject t = e.getAsJsonObject();
            double eligibility = t.get("eligibility").getAsDouble();
            double used = 0, approved = 0;
            for (JsonObject g : groups) {
                if (!g.get("ecode").getAsString().equals(ecode) || !g.get("expense_type_id").equals(t.get("expense_type_id"))) continue;
                for (JsonElement i : g.getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    if (!item.get("status").getAsString().equals("Rejected")) used += item.get("amount").getAsDouble();
                    approved += item.get("approved").getAsDouble();
                }
            }
            JsonObject row = new JsonObject();
            row.add("expense_type_id", t.get("expense_type_id"));
            row.add("name", t.get("name"));
            row.addProperty("parent_id", "0");
            row.add("template_id", t.get("template_id"));
            amount(row, "eligibility_amount", eligibility);
            amount(row, "used_amount", used);
            amount(row, "approved_amount", approved);
            amount(row, "balance_amount", eligibility - used);
            result.add(row);
        }
        return Api.ok(result);
    }

    private static void amount(JsonObject row, String key, double value) {
        row.addProperty(key, String.format("%.2f", value));
        row.addProperty(key + "_number", String.format("%.2f", value));
    }

    /** The employee's groups, newest first; expense_status "D" keeps the drafts only. */
    private synchronized JsonElement history(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonArray result = new JsonArray();
        for (int n = groups.size() - 1; n >= 0; n--) {
            JsonObject g = groups.get(n);
            if (!g.get("ecode").getAsString().equals(ecode)) continue;
            if (req.field("expense_status").equals("D") && !g.get("status").getAsString().equals("Draft")) continue;
            double applied = 0, approved = 0;
            for (JsonElement i : g.getAsJsonArray("items")) {
                applied += i.getAsJsonObject().get("amount").getAsDouble();
                approved += i.getAsJsonObject().get("approved").getAsDouble();
            }
            JsonObject row = new JsonObject();
            row.add("business_expense_register_code", g.get("code"));
            row.add("business_expense_register_name", g.get("name"));
            row.addProperty("applied_amount", String.format("%.2f", applied));
            row.addProperty("approved_amount", String.format("%.2f", approved));
            row.addProperty("no_of_application", String.valueOf(g.getAsJsonArray("items").size()));
            row.addProperty("new_application_allowed", g.get("status").getAsString().equals("Draft") ? "true" : "false");
            row.add("status", g.get("status"));
            row.add("expense_type_id", g.get("expense_type_id"));
            result.add(row);
        }
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }

    private synchronized JsonElement groupDetails(Request req) throws Api.Unauthorized {
        JsonObject g = group(ecode(req), req.field("business_expense_register_code"));
        if (g == null || g.getAsJsonArray("items").size() == 0) return Api.noRecords();
        JsonObject type = type(g.get("expense_type_id").getAsString());
        JsonArray records = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("register_id", item.get("register_id"));
            row.add("business_expense_name", item.get("name"));
            row.add("expense_group_name", g.get("name"));
            row.add("template_id", type.get("template_id"));
            row.add("expense_type_id", type.get("expense_type_id"));
            row.add("approval_status", item.get("status"));
            row.add("applied_date", item.get("date"));
            row.addProperty("applied_amount", String.format("%.2f", item.get("amount").getAsDouble()));
            row.addProperty("approved_amount", String.format("%.2f", item.get("approved").getAsDouble()));
            row.addProperty("rejected_amount", String.format("%.2f", item.get("status").getAsString().equals("Rejected")
                    ? item.get("amount").getAsDouble() : 0));
            row.addProperty("currency_code", "INR");
            row.addProperty("delete_link", "");
            records.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("send_button", g.get("status").getAsString().equals("Draft") ? "Y" : "N");
        result.add("records", records);
        return Api.ok(result);
    }

    /** One item as label and value pairs. */
    private synchronized JsonElement itemDetails(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        for (JsonObject g : groups) {
            if (!g.get("ecode").getAsString().equals(ecode)) continue;
            for (JsonElement e : g.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                if (!item.get("register_id").getAsString().equals(req.field("business_expense_register_id"))) continue;
                JsonArray records = new JsonArray();
                records.add(field("expense_name", "Expense", item.get("name").getAsString()));
                records.add(field("expense_date", "Date", item.get("date").getAsString()));
                records.add(field("amount", "Amount", String.format("%.2f", item.get("amount").getAsDouble())));
                records.add(field("approved_amount", "Approved amount", String.format("%.2f", item.get("approved").getAsDouble())));
                records.add(field("description", "Description", item.get("description").getAsString()));
                records.add(field("status", "Status", item.get("status").getAsString()));
                JsonObject result = new JsonObject();
                result.add("expense_group_name", g.get("name"));
                result.add("template_id", type(g.get("expense_type_id").getAsString()).get("template_id"));
                result.add("records", records);
                return Api.ok(result);
            }
        }
        return Api.noRecords();
    }

    private static JsonObject field(String name, String label, String value) {
        JsonObject f = new JsonObject();
        f.addProperty("type", "text");
        f.addProperty("name", name);
        f.addProperty("field_display_name", label);
        f.addProperty("value", value);
        return f;
    }

    /** A draft group with items goes to approval; the screens treat "failed" as a bad sign-in. */
    private synchronized JsonElement submitGroup(Request req) throws Api.Unauthorized {
        JsonObject g = group(ecode(req), req.field("business_expense_register_code"));
        if (g == null || !g.get("status").getAsString().equals("Draft") || g.getAsJsonArray("items").size() == 0) {
            return Api.reply("success", "Nothing to submit in this group", null);
        }
        g.addProperty("status", "Pending");
        for (JsonElement e : g.getAsJsonArray("items")) {
            e.getAsJsonObject().addProperty("status", "Pending");
        }
        return Api.reply("success", "success", null);
    }

    /** Adds an item to the draft group named by parent_id, or to a new group named group_name. */
    private synchronized JsonElement apply(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonObject type = type(req.field("expense_type_id"));
        if (type == null) return Api.fail("Unknown expense type");
        double amount;
        try {
            amount = Double.parseDouble(req.field("amount").trim());
        } catch (NumberFormatException e) {
            return Api.fail("Please enter a valid amount");
        }
        if (amount <= 0) return Api.fail("Please enter a valid amount");
        LocalDate date;
        try {
            date = LocalDate.parse(req.field("expense_date").trim());
        } catch (Exception e) {
            return Api.fail("Please enter a valid date");
        }
        if (req.field("expense_name").trim().isEmpty()) return Api.fail("Please enter the expense");
        double balance = type.get("eligibility").getAsDouble();
        for (JsonObject g : groups) {
            if (!g.get("ecode").getAsString().equals(ecode) || !g.get("expense_type_id").equals(type.get("expense_type_id"))) continue;
            for (JsonElement i : g.getAsJsonArray("items")) {
                if (!i.getAsJsonObject().get("status").getAsString().equals("Rejected")) balance -= i.getAsJsonObject().get("amount").getAsDouble();
            }
        }
        if (amount > balance) return Api.fail("The amount is more than the balance of " + String.format("%.2f", balance));
        JsonObject g = group(ecode, req.field("parent_id"));
        if (g == null) {
            if (req.field("group_name").trim().isEmpty()) return Api.fail("Please enter the group name");
            g = new JsonObject();
            g.addProperty("code", String.format("EXP%04d", groups.size() + 1));
            g.addProperty("ecode", ecode);
            g.addProperty("name", req.field("group_name").trim());
            g.add("expense_type_id", type.get("expense_type_id"));
            g.addProperty("status", "Draft");
            g.add("items", new JsonArray());
            groups.add(g);
        } else if (!g.get("status").getAsString().equals("Draft") || !g.get("expense_type_id").equals(type.get("expense_type_id"))) {
            return Api.fail("This group takes no new expenses");
        }
        lastItem++;
        JsonObject item = new JsonObject();
        item.addProperty("register_id", String.valueOf(lastItem));
        item.addProperty("name", req.field("expense_name").trim());
        item.addProperty("date", date.toString());
        item.addProperty("amount", amount);
        item.addProperty("approved", 0);
        item.addProperty("description", req.field("description").trim());
        item.addProperty("status", "Draft");
        g.getAsJsonArray("items").add(item);
        JsonObject result = new JsonObject();
        result.add("business_expense_register_code", g.get("code"));
        return Api.reply("success", "success", result);
    }

    private JsonObject group(String ecode, String code) {
        for (JsonObject g : groups) {
            if (g.get("code").getAsString().equals(code) && g.get("ecode").getAsString().equals(ecode)) return g;
        }
        return null;
    }

    private JsonObject type(String id) {
        for (JsonElement e : types) {
            if (e.getAsJsonObject().get("expense_type_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String ecode(Request req) throws Api.Unauthorized {
        return Api.employee(req).get("ecode").getAsString();
    }
}
