// Part of the HR server stand-in (stubs/server): the chatbot behind the Roger screen
// (http://chatbot.example/webhooks/rest/webhook). A small rule-based responder: it finds the
// intents in the message (leave, holiday, pay, messages) and answers each from the asker's data as
// the other areas now hold it; an empty message or a greeting gets all of them. The app posts its
// usual form fields; a JSON body ({"sender": user name, "message": text}) is read too. Answers are
// ChatItem rows: title, summary, applied_date (yyyy-MM-dd), status.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;

public class ChatbotApi implements Area {
    @Override
    public void register(Map<String, Handler> routes) {
        routes.put("webhooks/rest/webhook", this::answer);
    }

    private JsonObject answer(Request request) throws Api.Unauthorized {
        JsonObject user;
        String message;
        if (new String(request.body).trim().startsWith("{")) {
            JsonObject body = request.json();
            message = body.has("message") ? body.get("message").getAsString() : "";
            user = null;
            for (JsonElement e : Api.employees()) {
                if (body.has("sender") && e.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(body.get("sender").getAsString())
                        && e.getAsJsonObject().get("state").getAsString().equals("active")) user = e.getAsJsonObject();
            }
            if (user == null) throw new Api.Unauthorized();
        } else {
            user = Api.employee(request);
            message = request.field("message");
        }
        String asked = message.toLowerCase(Locale.ENGLISH);
        boolean all = asked.trim().isEmpty() || asked.matches(".*\\b(hi|hello|hey|help)\\b.*");
        JsonArray items = new JsonArray();
        if (all || asked.contains("leave")) leave(user, items);
        if (all || asked.contains("holiday")) holiday(user, items);
        if (all || asked.contains("pay") || asked.contains("salary")) pay(user, items);
        if (all || asked.contains("message")) messages(user, items);
        if (items.size() == 0) {
            items.add(item("Sorry, I did not understand", message, LocalDate.now().toString(), "Rejected"));
        }
        return Api.ok(items);
    }

    private static JsonObject item(String title, String summary, String date, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("summary", summary);
        o.addProperty("applied_date", date);
        o.addProperty("status", status);
        return o;
    }

    /** The asker's balance of each leave type, as the leave area (LeaveApi) now works it out. */
    private void leave(JsonObject user, JsonArray items) {
        JsonArray balances;
        synchronized (Requests.class) {
            balances = LeaveApi.myLeaves(user).getAsJsonArray("result");
        }
        for (JsonElement e : balances) {
            JsonObject b = e.getAsJsonObject();
            items.add(item(b.get("leave_type").getAsString() + " balance", b.get("closing_balance").getAsString() + " days",
                    LocalDate.now().toString(), "Approved"));
        }
    }

    /** The next holiday of the asker's location from today. */
    private void holiday(JsonObject user, JsonArray items) {
        String today = LocalDate.now().toString();
        for (JsonElement h : GeneralApi.holidaysOf(user)) {
            String date = h.getAsJsonObject().get("date").getAsString();
            if (date.compareTo(today) >= 0) {
                items.add(item("Next holiday", h.getAsJsonObject().get("holiday_name").getAsString(), date, "Approved"));
                return;
            }
        }
        items.add(item("Next holiday", "No more holidays this year", today, "Pending"));
    }

    /** The latest month's net pay. */
    private void pay(JsonObject user, JsonArray items) {
        PayApi.Slip slip = PayApi.latestSlip(user);
        if (slip == null) return;
        items.add(item("Net pay for " + PayApi.TITLE.format(slip.month),
                String.format(Locale.ENGLISH, "%,d", slip.net), slip.month.atEndOfMonth().toString(), "Approved"));
    }

    /** How many messages the asker holds, and the newest. */
    private void messages(JsonObject user, JsonArray items) {
        JsonArray mine = GeneralApi.messagesOf(user);
        if (mine.size() == 0) {
            items.add(item("Messages", "You have no messages", LocalDate.now().toString(), "Approved"));
            return;
        }
        JsonObject newest = mine.get(0).getAsJsonObject();
        items.add(item("Messages", mine.size() + " messages, newest: " + newest.get("subject").getAsString(),
                newest.get("notification_date").getAsString(), "Pending"));
    }
}
