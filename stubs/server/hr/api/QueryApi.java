// Part of the HR server stand-in (stubs/server): MyQuery (queryApp/*). Keeps every employee's
// query with its replies; seeded from data/query.json (categories, query types, queries).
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

public class QueryApi implements Area {
    private JsonArray categories;
    private JsonArray types;
    private List<JsonObject> queries;
    private int lastId;

    @Override
    public void register(Map<String, Handler> routes) {
        JsonObject seed = Api.seed("query");
        categories = seed.getAsJsonArray("categories");
        types = seed.getAsJsonArray("types");
        queries = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("queries")) {
            queries.add(e.getAsJsonObject());
            lastId = Math.max(lastId, e.getAsJsonObject().get("query_id").getAsInt());
        }
        routes.put("queryApp/query_list", this::list);
        routes.put("queryApp/query_types", this::types);
        routes.put("queryApp/add_query", this::add);
        routes.put("queryApp/query_details", this::details);
    }

    private synchronized JsonElement list(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        String category = req.field("category");
        int limit = req.field("limit").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(req.field("limit"));
        JsonArray result = new JsonArray();
        JsonArray counts = new JsonArray();
        for (JsonElement c : categories) {
            JsonObject cat = c.getAsJsonObject();
            int count = 0;
            for (JsonObject q : queries) {
                if (q.get("ecode").getAsString().equals(ecode) && categoryOf(q).equals(cat.get("id").getAsString())) count++;
            }
            JsonObject cell = new JsonObject();
            cell.add("name", cat.get("name"));
            cell.add("code", cat.get("code"));
            cell.addProperty("count", String.valueOf(count));
            counts.add(cell);
        }
        for (int i = queries.size() - 1; i >= 0 && result.size() < limit; i--) {
            JsonObject q = queries.get(i);
            if (!q.get("ecode").getAsString().equals(ecode)) continue;
            if (!category.isEmpty() && !categoryOf(q).equals(category)) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[]{"query_id", "query_code", "subject", "message", "query_date", "status"}) {
                row.add(key, q.get(key));
            }
            row.add("query_type", type(q.get("type_id").getAsString()).get("name"));
            row.addProperty("category", categoryOf(q));
            result.add(row);
        }
        JsonObject answer = Api.ok(result);
        answer.add("category", counts);
        return answer;
    }

    private JsonElement types(Request req) throws Api.Unauthorized {
        Api.employee(req);
        String parent = req.field("parent").isEmpty() ? "0" : req.field("parent");
        JsonArray result = new JsonArray();
        for (JsonElement e : types) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("category").getAsString().equals(req.field("category")) || !t.get("parent").getAsString().equals(parent)) continue;
            int children = 0;
            for (JsonElement c : types) {
                if (c.getAsJsonObject().get("parent").getAsString().equals(t.get("id").getAsString())) children++;
            }
            JsonObject row = new JsonObject();
            row.add("id", t.get("id"));
            row.add("name", t.get("name"));
            row.add("description", t.get("description"));
            row.addProperty("sub_count", String.valueOf(children));
            row.addProperty("attachment_required", "N");
            result.add(row);
        }
        return Api.ok(result);
    }

    private synchronized JsonElement add(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        JsonObject type = type(req.field("query_type_id"));
        // The form treats "failed" as a bad sign-in, so a refused query is a success with another message.
        if (type == null) return Api.reply("success", "Please select a query type", null);
        if (req.field("subject").trim().isEmpty() || req.field("message").trim().isEmpty()) {
            return Api.reply("success", "Please enter the subject and the query", null);
        }
        JsonObject q = new JsonObject();
        lastId++;
        q.addProperty("query_id", String.valueOf(lastId));
        q.addProperty("query_code", String.format("Q%04d", lastId));
        q.addProperty("ecode", ecode);
        q.add("type_id", type.get("id"));
        q.addProperty("subject", req.field("subject").trim());
        q.addProperty("message", req.field("message").trim());
        q.addProperty("query_date", LocalDate.now().toString());
        q.addProperty("status", "Open");
        q.add("replies", new JsonArray());
        queries.add(q);
        JsonObject result = new JsonObject();
        result.add("query_id", q.get("query_id"));
        return Api.reply("success", "success", result);
    }

    /** The query first, then its replies, oldest first. */
    private synchronized JsonElement details(Request req) throws Api.Unauthorized {
        String ecode = Api.employee(req).get("ecode").getAsString();
        for (JsonObject q : queries) {
            if (!q.get("query_id").getAsString().equals(req.field("query_id")) || !q.get("ecode").getAsString().equals(ecode)) continue;
            JsonArray result = new JsonArray();
            result.add(row(q.get("subject").getAsString(), q.get("message").getAsString(), q.get("query_date").getAsString()));
            for (JsonElement r : q.getAsJsonArray("replies")) {
                JsonObject reply = r.getAsJsonObject();
                result.add(row("Reply from " + reply.get("by").getAsString(), reply.get("message").getAsString(),
                        reply.get("date").getAsString()));
            }
            return Api.ok(result);
        }
        return Api.noRecords();
    }

    private static JsonObject row(String subject, String message, String date) {
        JsonObject row = new JsonObject();
        row.addProperty("subject", subject);
        row.addProperty("message", message);
        row.addProperty("query_date", date);
        return row;
    }

    private JsonObject type(String id) {
        for (JsonElement e : types) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private String categoryOf(JsonObject query) {
        return type(query.get("type_id").getAsString()).get("category").getAsString();
    }
}
