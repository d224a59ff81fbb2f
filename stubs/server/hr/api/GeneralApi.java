// Part of the HR server stand-in (stubs/server): the general screens. The profile and its photo
// (smartApp/user_profile, smartApp/update_profile_image), the directory and my team
// (smartApp/employee_directory), holidays (smartApp/my_holidays) and messages
// (smartApp/get_notifications, smartApp/delete_notification), from data/core.json and
// data/general.json.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GeneralApi implements Area {
    /** The messages the server now holds, read by ChatbotApi too. */
    static List<JsonObject> messages = new ArrayList<>();
    static JsonArray holidays = new JsonArray();
    private JsonObject contacts;

    @Override
    public void register(Map<String, Handler> routes) {
        JsonObject seed = Api.seed("general");
        contacts = seed.getAsJsonObject("contacts");
        holidays = seed.getAsJsonArray("holidays");
        messages = new ArrayList<>();
        for (JsonElement m : seed.getAsJsonArray("messages")) messages.add(m.getAsJsonObject());

        routes.put("smartApp/user_profile", request -> Api.ok(LoginApi.profile(Api.employee(request))));
        routes.put("smartApp/update_profile_image", this::updatePhoto);
        routes.put("smartApp/employee_directory", this::directory);
        routes.put("smartApp/my_holidays", request -> list(holidaysOf(Api.employee(request))));
        routes.put("smartApp/get_notifications", request -> list(messagesOf(Api.employee(request))));
        routes.put("smartApp/delete_notification", this::deleteMessage);
    }

    private static JsonObject list(JsonArray items) {
        return items.size() == 0 ? Api.noRecords() : Api.ok(items);
    }

    /** The photo arrives as Base64 JPEG text in "profile_image"; it replaces the employee's photo. */
    private JsonObject updatePhoto(Request request) throws Api.Unauthorized {
        JsonObject user = Api.employee(request);
        String photo = request.field("profile_image").replaceAll("\\s", "");
        if (photo.isEmpty()) return Api.fail("Please select a photo.");
        try {
            if (Base64.getDecoder().decode(photo).length == 0) return Api.fail("Please select a photo.");
        } catch (IllegalArgumentException e) {
            return Api.fail("The photo could not be read.");
        }
        user.addProperty("profile_img", photo);
        JsonObject result = new JsonObject();
        result.addProperty("profile_img", photo);
        JsonObject answer = Api.ok(result);
        answer.addProperty("message", "Profile photo updated");
        return answer;
    }

    /** type MY_TEAM lists the asker's reportees; anything else the company's active employees. */
    private JsonObject directory(Request request) throws Api.Unauthorized {
        JsonObject user = Api.employee(request);
        boolean team = request.field("type").equals("MY_TEAM");
        JsonArray result = new JsonArray();
        for (JsonElement e : Api.employees()) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("state").getAsString().equals("active")
                    || !o.get("unique_id").getAsString().equals(user.get("unique_id").getAsString())) continue;
            if (team && !o.get("manager").getAsString().equals(user.get("ecode").getAsString())) continue;
            result.add(entry(o));
        }
        return list(result);
    }

    private JsonObject entry(JsonObject o) {
        JsonObject contact = contacts.has(o.get("ecode").getAsString())
                ? contacts.getAsJsonObject(o.get("ecode").getAsString()) : new JsonObject();
        JsonObject e = new JsonObject();
        e.add("ecode", o.get("ecode"));
        e.add("employee_name", o.get("employee_name"));
        e.add("department", o.get("department"));
        e.add("designation", o.get("designation"));
        e.add("supervisor", o.get("supervisor_name"));
        e.add("location", o.get("company_location"));
        e.add("email", o.get("email"));
        e.add("profile_image", o.get("profile_img"));
        e.addProperty("gender", text(contact, "gender"));
        e.addProperty("landline", text(contact, "landline"));
        e.addProperty("mobile", contact.has("mobile") ? text(contact, "mobile") : o.get("telephone").getAsString());
        return e;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** The holidays of the employee's location, by date. */
    static JsonArray holidaysOf(JsonObject user) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement h : holidays) {
            if (h.getAsJsonObject().get("location").getAsString().equals(user.get("company_location").getAsString())) {
                found.add(h.getAsJsonObject());
            }
        }
        found.sort(Comparator.comparing(h -> h.get("date").getAsString()));
        JsonArray result = new JsonArray();
        for (JsonObject h : found) {
            JsonObject o = new JsonObject();
            o.add("holiday_id", h.get("holiday_id"));
            o.add("holiday_name", h.get("holiday_name"));
            o.add("date", h.get("date"));
            result.add(o);
        }
        return result;
    }

    /** The employee's messages, newest first. */
    static JsonArray messagesOf(JsonObject user) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : messages) {
            if (m.get("ecode").getAsString().equals(user.get("ecode").getAsString())) found.add(m);
        }
        found.sort(Comparator.comparing((JsonObject m) -> m.get("notification_date").getAsString()).reversed());
        JsonArray result = new JsonArray();
        for (JsonObject m : found) {
            JsonObject o = m.deepCopy();
            o.remove("ecode");
            result.add(o);
        }
        return result;
    }

    private JsonObject deleteMessage(Request request) throws Api.Unauthorized {
        JsonObject user = Api.employee(request);
        for (JsonObject m : messages) {
            if (m.get("message_id").getAsString().equals(request.field("message_id"))
                    && m.get("ecode").getAsString().equals(user.get("ecode").getAsString())) {
                messages.remove(m);
                return Api.ok("Message deleted");
            }
        }
        return Api.fail("No such message.");
    }
}
