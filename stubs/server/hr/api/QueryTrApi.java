// Part of the HR server stand-in (stubs/server): My Query TR (PhrQuery/*). Keeps every employee's
// query with its responses, attachments, ratings and feedback; seeded from data/querytr.json.
// A query is "Open" when raised, "Responded" once answered, "Closed" or "Reopened" by the employee,
// "Escalated" when a payroll answer is rated with a call back. A closed HR query waits for the
// employee's feedback (queryratinglist) until queryfeedbackAdd.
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
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryTrApi implements Area {
    private JsonObject seed;
    private List<JsonObject> queries;
    private Map<String, JsonObject> attachments;
    private Map<String, String> mobiles;
    private int lastQuery, lastRow;

    @Override
    public void register(Map<String, Handler> routes) {
        seed = Api.seed("querytr");
        queries = new ArrayList<>();
        attachments = new HashMap<>();
        mobiles = new HashMap<>();
        lastQuery = 0;
        lastRow = 0;
        for (JsonElement e : seed.getAsJsonArray("queries")) {
            JsonObject q = e.getAsJsonObject();
            queries.add(q);
            lastQuery = Math.max(lastQuery, q.get("query_id").getAsInt());
            for (JsonElement r : q.getAsJsonArray("responses")) {
                lastRow = Math.max(lastRow, r.getAsJsonObject().get("response_id").getAsInt());
            }
        }
        routes.put("PhrQuery/queryview", this::view);
        routes.put("PhrQuery/querytype", this::types);
        routes.put("PhrQuery/savequery", this::save);
        routes.put("PhrQuery/querydata", this::data);
        routes.put("PhrQuery/documentview", this::document);
        routes.put("PhrQuery/queryclose", this::close);
        routes.put("PhrQuery/queryreopen", this::reopen);
        routes.put("PhrQuery/empMobile", this::mobile);
        routes.put("PhrQuery/queryratinglist", this::ratingList);
        routes.put("PhrQuery/queryfeedbackQues", req -> {
            Api.employee(req);
            return Api.ok(seed.getAsJsonArray("feedback_questions"));
        });
        routes.put("PhrQuery/queryfeedbackAdd", this::feedback);
        routes.put("PhrQuery/prRatingQues", req -> {
            Api.employee(req);
            return Api.ok(seed.getAsJsonArray("pr_ratings"));
        });
        routes.put("PhrQuery/prRatingadd", this::prRating);
    }

    /** The employee's queries of the category, newest first, and the count per category. */
    private synchronized JsonElement view(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        int limit = req.field("limit").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(req.field("limit"));
        JsonArray counts = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            JsonObject cell = c.getAsJsonObject().deepCopy();
            int count = 0;
            for (JsonObject q : queries) {
                if (q.get("ecode").getAsString().equals(ecode) && q.get("category").equals(cell.get("code"))) count++;
            }
            cell.addProperty("count", String.valueOf(count));
            counts.add(cell);
        }
        JsonArray result = new JsonArray();
        for (int i = queries.size() - 1; i >= 0 && result.size() < limit; i--) {
            JsonObject q = queries.get(i);
            if (q.get("ecode").getAsString().equals(ecode) && q.get("category").getAsString().equals(req.field("category"))) {
                result.add(listRow(q));
            }
        }
        JsonObject answer = Api.ok(result);
        answer.add("category", counts);
        return answer;
    }

    private JsonObject listRow(JsonObject q) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"query_id", "query_code", "subject", "message", "query_date", "status", "category", "attachment_id"}) {
            row.add(key, q.get(key));
        }
        row.add("query_type", type(q.get("type_id").getAsString()).get("name"));
        String status = q.get("status").getAsString();
        row.addProperty("response_allowed", status.equals("Responded") || status.equals("Closed") ? "Y" : "N");
        JsonObject last = lastResponse(q);
        row.addProperty("response_id", last == null ? "" : last.get("response_id").getAsString());
        row.addProperty("pr_rating_required", q.get("category").getAsString().equals("PR") && last != null
                && last.get("rating").getAsString().isEmpty() ? "Y" : "N");
        row.addProperty("feedbackRequired", feedbackPending(q) ? "Y" : "N");
        row.addProperty("rating", last == null ? "" : last.get("rating").getAsString());
        row.addProperty("is_escalated", last == null ? "0" : last.get("is_escalated").getAsString());
        return row;
    }

    private JsonElement types(Request req) throws Api.Unauthorized {
        Api.employee(req);
        String parent = req.field("parent").isEmpty() ? "0" : req.field("parent");
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("types")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("category").getAsString().equals(req.field("category")) && t.get("parent").getAsString().equals(parent)) {
                result.add(t);
            }
        }
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }

    private synchronized JsonElement save(Request req) throws Api.Unauthorized {
        JsonObject employee = Api.employee(req);
        JsonObject type = type(req.field("query_type_id"));
        if (type == null || !type.get("parent").getAsString().equals(req.field("parent"))
                || !type.get("category").getAsString().equals(req.field("category"))) {
            return Api.fail("Please select the query type");
        }
        if (req.field("subject").trim().isEmpty() || req.field("message").trim().isEmpty()) {
            return Api.fail("Please enter the subject and the query details");
        }
        String document = req.field("upload_doc").replaceAll("\\s", "");
        if (document.isEmpty() && type.get("attachment_required").getAsString().equalsIgnoreCase("Y")) {
            return Api.fail("Please attach the document");
        }
        lastQuery++;
        JsonObject q = new JsonObject();
        q.addProperty("query_id", String.valueOf(lastQuery));
        q.addProperty("query_code", String.format("%sQ%04d", req.field("category"), lastQuery));
        q.add("ecode", employee.get("ecode"));
        q.addProperty("category", req.field("category"));
        q.add("type_id", type.get("query_type_id"));
        q.addProperty("subject", req.field("subject").trim());
        q.addProperty("message", req.field("message").trim());
        q.addProperty("query_date", LocalDate.now().toString());
        q.addProperty("status", "Open");
        q.addProperty("attachment_id", document.isEmpty() ? "0" : attach(employee, document, req.field("doc_name")));
        q.add("responses", new JsonArray());
        queries.add(q);
        return Api.reply("success", "Query " + q.get("query_code").getAsString() + " raised successfully", null);
    }

    /** Keeps an uploaded document (Base64) and returns its id. */
    private String attach(JsonObject employee, String base64, String name) {
        Base64.getDecoder().decode(base64);
        String id = String.valueOf(attachments.size() + 1);
        JsonObject a = new JsonObject();
        a.add("ecode", employee.get("ecode"));
        a.addProperty("attachment", base64);
        a.addProperty("file_name", name);
        a.addProperty("file_extension", name.substring(name.lastIndexOf('.') + 1));
        attachments.put(id, a);
        return id;
    }

    /** The conversation: the query itself, then every response or reopening, oldest first. */
    private synchronized JsonElement data(Request req) throws Api.Unauthorized {
        JsonObject employee = Api.employee(req);
        JsonObject q = query(req, employee.get("ecode").getAsString());
        if (q == null) return Api.noRecords();
        JsonArray result = new JsonArray();
        JsonObject first = new JsonObject();
        first.add("response_by", employee.get("employee_name"));
        first.add("message", q.get("message"));
        first.add("respond_date", q.get("query_date"));
        first.add("attachment_id", q.get("attachment_id"));
        first.addProperty("rating", "");
        first.addProperty("is_escalated", "0");
        result.add(first);
        for (JsonElement r : q.getAsJsonArray("responses")) {
            result.add(r);
        }
        return Api.ok(result);
    }

    private synchronized JsonElement document(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonObject a = attachments.get(req.field("attachment_id"));
        if (a == null || !a.get("ecode").getAsString().equals(ecode)) return Api.fail("Document not found");
        JsonObject result = new JsonObject();
        result.add("attachment", a.get("attachment"));
        result.add("file_name", a.get("file_name"));
        result.add("file_extension", a.get("file_extension"));
        return Api.ok(result);
    }

    private synchronized JsonElement close(Request req) throws Api.Unauthorized {
        JsonObject q = query(req, ecode(req));
        if (q == null) return Api.fail("Query not found");
        if (q.get("status").getAsString().equals("Closed")) return Api.fail("The query is already closed");
        q.addProperty("status", "Closed");
        q.addProperty("feedback_pending", q.get("category").getAsString().equals("HR"));
        return Api.reply("success", "Query closed successfully", null);
    }

    private synchronized JsonElement reopen(Request req) throws Api.Unauthorized {
        JsonObject employee = Api.employee(req);
        JsonObject q = query(req, employee.get("ecode").getAsString());
        if (q == null) return Api.fail("Query not found");
        String status = q.get("status").getAsString();
        if (!status.equals("Responded") && !status.equals("Closed")) return Api.fail("Only an answered query can be reopened");
        if (req.field("reason").trim().isEmpty()) return Api.fail("Please enter the reason");
        q.addProperty("status", "Reopened");
        q.addProperty("feedback_pending", false);
        if (!req.field("mobile_no").trim().isEmpty()) mobiles.put(employee.get("ecode").getAsString(), req.field("mobile_no").trim());
        lastRow++;
        JsonObject row = new JsonObject();
        row.addProperty("response_id", String.valueOf(lastRow));
        row.add("response_by", employee.get("employee_name"));
        row.addProperty("message", req.field("reason").trim());
        row.addProperty("respond_date", LocalDate.now().toString());
        row.addProperty("attachment_id", "0");
        row.addProperty("rating", "");
        row.addProperty("is_escalated", "0");
        row.addProperty("by_employee", true);
        q.getAsJsonArray("responses").add(row);
        return Api.reply("success", "Query reopened successfully", null);
    }

    private synchronized JsonElement mobile(Request req) throws Api.Unauthorized {
        JsonObject employee = Api.employee(req);
        String ecode = employee.get("ecode").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("mobile_number", mobiles.getOrDefault(ecode, employee.get("telephone").getAsString()));
        result.add("display_note", seed.get("display_note"));
        result.add("display_note2", seed.get("display_note2"));
        return Api.ok(result);
    }

    /** The employee's closed queries of the category that wait for feedback. */
    private synchronized JsonElement ratingList(Request req) throws Api.Unauthorized {
        String ecode = ecode(req);
        JsonArray result = new JsonArray();
        for (JsonObject q : queries) {
            if (q.get("ecode").getAsString().equals(ecode) && q.get("category").getAsString().equals(req.field("category"))
                    && feedbackPending(q)) {
                JsonObject row = new JsonObject();
                row.add("query_id", q.get("query_id"));
                row.add("query_code", q.get("query_code"));
                row.add("subject", q.get("subject"));
                result.add(row);
            }
        }
        return Api.ok(result);
    }

    private synchronized JsonElement feedback(Request req) throws Api.Unauthorized {
        JsonObject q = query(req, ecode(req));
        if (q == null || !feedbackPending(q)) return Api.fail("No feedback is pending for this query");
        for (JsonElement e : seed.getAsJsonArray("feedback_questions")) {
            JsonObject question = e.getAsJsonObject();
            String answer = req.field(question.get("field_name").getAsString()).trim();
            if (question.get("mandatory").getAsString().equals("Y") && (answer.isEmpty() || answer.equals("0.0"))) {
                return Api.fail("Please answer: " + question.get("question_name").getAsString());
            }
        }
        JsonObject given = new JsonObject();
        given.addProperty("rating", req.field("rating"));
        given.addProperty("question1", req.field("question1").trim());
        given.addProperty("question2", req.field("question2").trim());
        q.add("feedback", given);
        q.addProperty("feedback_pending", false);
        return Api.ok("Thank you for your feedback");
    }

    private synchronized JsonElement prRating(Request req) throws Api.Unauthorized {
        JsonObject q = query(req, ecode(req));
        if (q == null) return Api.fail("Query not found");
        JsonObject rating = null;
        for (JsonElement e : seed.getAsJsonArray("pr_ratings")) {
            if (e.getAsJsonObject().get("pr_query_tool_rating_id").getAsString().equals(req.field("pr_query_tool_rating_id"))) {
                rating = e.getAsJsonObject();
            }
        }
        if (rating == null) return Api.fail("Please select rating");
        for (JsonElement e : q.getAsJsonArray("responses")) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("response_id").getAsString().equals(req.field("response_id"))) continue;
            if (!r.get("rating").getAsString().isEmpty()) return Api.fail("This answer is already rated");
            boolean escalated = rating.get("is_escalated").getAsString().equals("1");
            if (escalated && req.field("mobile_no").trim().length() < 10) return Api.fail("Please enter 10 digits mobile number");
            r.add("rating", rating.get("rating"));
            r.add("is_escalated", rating.get("is_escalated"));
            if (escalated) {
                q.addProperty("status", "Escalated");
                mobiles.put(q.get("ecode").getAsString(), req.field("mobile_no").trim());
            }
            return Api.reply("success", "Thank you for rating the answer", null);
        }
        return Api.fail("Answer not found");
    }

    private static boolean feedbackPending(JsonObject q) {
        return q.has("feedback_pending") && q.get("feedback_pending").getAsBoolean();
    }

    /** The last answer from the HR or payroll team, or null. */
    private static JsonObject lastResponse(JsonObject q) {
        JsonObject last = null;
        for (JsonElement e : q.getAsJsonArray("responses")) {
            if (!e.getAsJsonObject().has("by_employee")) last = e.getAsJsonObject();
        }
        return last;
    }

    private JsonObject query(Request req, String ecode) {
        for (JsonObject q : queries) {
            if (q.get("query_id").getAsString().equals(req.field("query_id")) && q.get("ecode").getAsString().equals(ecode)) return q;
        }
        return null;
    }

    private JsonObject type(String id) {
        for (JsonElement e : seed.getAsJsonArray("types")) {
            if (e.getAsJsonObject().get("query_type_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String ecode(Request req) throws Api.Unauthorized {
        return Api.employee(req).get("ecode").getAsString();
    }
}
