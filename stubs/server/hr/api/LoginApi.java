// Part of the HR server stand-in (stubs/server): sign-in and the menu (smartApp/user_login,
// smartApp/user_menu), from the employees and menu codes of data/core.json.
package hr.api;

import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.util.Map;

public class LoginApi implements Area {
    private static final String[] PROFILE = {"ecode", "employee_name", "profile_img", "expiry_date", "department",
            "designation", "company_name", "company_location", "supervisor_name", "join_date", "dob", "email",
            "telephone", "client_logo", "allow_location_access"};

    @Override
    public void register(Map<String, Handler> routes) {
        routes.put("smartApp/user_login", this::login);
        routes.put("smartApp/user_menu", request -> withMenu(Api.ok(profile(Api.employee(request)))));
    }

    private JsonObject login(Request request) {
        JsonObject user = Api.findUser(Api.decrypt(request.field("userid")), Api.decrypt(request.field("username")));
        if (user == null) {
            return Api.reply("success", "INVALIDUSER", null);
        }
        if (!user.get("password").getAsString().equals(Api.decrypt(request.field("passwd")))) {
            return Api.reply("unauthorized", "", null);
        }
        switch (user.get("state").getAsString()) {
            case "blocked":
                return Api.reply("unauthorized", "BLOCKED", null);
            case "inactive":
                return Api.reply("unauthorized", "INACTIVEEMP", null);
            default:
                return withMenu(Api.ok(profile(user)));
        }
    }

    static JsonObject profile(JsonObject user) {
        JsonObject result = new JsonObject();
        for (String key : PROFILE) {
            result.add(key, user.get(key));
        }
        return result;
    }

    private static JsonObject withMenu(JsonObject answer) {
        answer.add("menu_details", Api.seed("core").getAsJsonArray("menus"));
        return answer;
    }
}
