/*
 * Stand-in server routes for the ad helper service (dyhelper, dyid). The adverts, tasks (config,
 * rule groups, the role bound to the task), forced popups, app keys and users with a business
 * error come from stubs/helper.json; the claims and the uids bound per device are held in
 * memory. Each claim grants the task's next rule group that the user has not had yet.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class HelperRoutes {
    static void register(StubServer stub) {
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/helper.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map<String, Integer> claims = new ConcurrentHashMap<>();
        Map<String, Set<String>> deviceUids = new ConcurrentHashMap<>();
        JSONObject adverts = data.optJSONObject("adverts");
        JSONObject tasks = data.optJSONObject("tasks");
        stub.route("/tools/advert", (p, ex) -> {
            Map<String, String> q = decode(p);
            JSONObject advert = adverts.optJSONObject(q.get("advert_id"));
            if (advert == null) {
                return reply(404, "广告不存在", null);
            }
            advert = new JSONObject(advert.toString())
                    .put("url", stub.host() + "/download?advert_id=" + q.get("advert_id"))
                    .put("icon", stub.host() + "/icon?advert_id=" + q.get("advert_id"));
            return reply(200, "ok", advert);
        });
        // The game's package: "PK" and filler, 64 KB per MB of the advert's size; an advert
        // without a size has no package to serve (the route fails).
        stub.route("/download", (p, ex) -> {
            JSONObject advert = adverts.getJSONObject(p.get("advert_id"));
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            return "PK" + "-".repeat(advert.getInt("size") * 64 * 1024);
        });
        // A 1x1 BMP in a colour taken from the advert id; every byte is below 0x80, so the text
        // body carries it unchanged.
        stub.route("/icon", (p, ex) -> {
            char[] bmp = new char[58];
            bmp[0] = 'B';
            bmp[1] = 'M';
            bmp[2] = 58;
            bmp[10] = 54;
            bmp[14] = 40;
            bmp[18] = 1;
            bmp[22] = 1;
            bmp[26] = 1;
            bmp[28] = 24;
            bmp[34] = 4;
            int color = p.get("advert_id").hashCode();
            bmp[54] = (char) (color & 0x7F);
            bmp[55] = (char) (color >> 8 & 0x7F);
            bmp[56] = (char) (color >> 16 & 0x7F);
            ex.getResponseHeaders().set("Content-Type", "image/bmp");
            return new String(bmp);
        });
        stub.route("/index.php/tools/config", (p, ex) -> {
            JSONObject task = tasks.optJSONObject(p.get("advert_id"));
            if (task == null || !task.getString("media_id").equals(p.get("media_id"))) {
                return reply(404, "任务不存在", null);
            }
            return reply(200, "ok", task.getJSONObject("config"));
        });
        stub.route("/tasks", (p, ex) -> {
            JSONObject task = tasks.optJSONObject(p.get("id"));
            return task == null ? reply(404, "任务不存在", null)
                    : reply(200, "ok", new JSONObject().put("rules", task.getJSONArray("rules")));
        });
        stub.route("/index.php/tools/game_popup", (p, ex) ->
                reply(200, "ok", new JSONObject().put("game_force_popup", data.getJSONObject("popups").optInt(p.get("package_name")))));
        // The role bound to the task: a game role other than it is out of the task's scope.
        stub.route("/tools/game_account", (p, ex) -> {
            JSONObject task = tasks.optJSONObject(p.get("task_id"));
            JSONObject account = task == null ? null : task.optJSONObject("account");
            return account == null ? reply(200, "ok", null) : reply(500, String.format("本任务只限「%s」的角色「%s」参与",
                    account.getString("server_name"), account.getString("role_name")), null);
        });
        stub.route("/tasks/account", (p, ex) -> {
            JSONObject error = data.getJSONObject("errors").optJSONObject(p.get("user_id"));
            if (error != null) {
                return reply(error.getInt("status_code"), error.getString("message"),
                        new JSONObject().put("description", error.optString("description")));
            }
            JSONObject task = tasks.optJSONObject(p.get("id"));
            if (task == null) {
                return reply(404, "任务不存在", null);
            }
            JSONArray rules = task.getJSONArray("rules");
            String key = p.get("user_id") + "/" + p.get("id");
            int granted = claims.getOrDefault(key, 0);
            String amount = granted < rules.length() ? rules.getJSONObject(granted).getString("award_amount") : "0";
            if (granted < rules.length()) {
                claims.put(key, granted + 1);
            }
            JSONObject award = new JSONObject().put("award_count", granted < rules.length() ? 1 : 0)
                    .put("award_amount", amount).put("award_amount_desc", amount);
            return reply(200, "ok", new JSONObject().put("this_award", award).put("account_info_raw", task.optJSONObject("account")));
        });
        stub.route("/little_helper/log", (p, ex) -> p.containsKey("click_type") ? reply(200, "ok", null) : reply(400, "缺少click_type", null));
        stub.route("/index/recommends", (p, ex) -> {
            JSONArray list = new JSONArray();
            for (Iterator<String> ids = adverts.keys(); ids.hasNext(); ) {
                JSONObject advert = adverts.getJSONObject(ids.next());
                if (list.length() < Integer.parseInt(p.get("size")) && !advert.getString("package_name").equals(p.get("packageName"))) {
                    list.put(new JSONObject().put("name", advert.get("name")).put("award_amount", advert.get("award_amount")));
                }
            }
            return reply(200, "ok", new JSONObject().put("list", list));
        });
        stub.route("/bind_member", (p, ex) -> {
            Map<String, String> q = decode(p);
            if (q.getOrDefault("user_id", "").isEmpty()) {
                return reply(400, "缺少用户", null);
            }
            return reply(200, "ok", null);
        });
        // Risk: the app is valid when its key matches; a device with more game uids bound is riskier.
        stub.route("/dyid/risk", (p, ex) -> {
            int uids = deviceUids.getOrDefault(p.get("device_id"), Set.of()).size();
            boolean valid = p.get("app_key").equals(data.getJSONObject("apps").optString(p.get("app_id"), null));
            return reply(200, "ok", new JSONObject().put("status", valid ? 1 : 0).put("app_risk_level", Math.min(2, Math.max(0, uids - 1))));
        });
        stub.route("/dyid/bind", (p, ex) -> {
            Set<String> uids = deviceUids.computeIfAbsent(p.get("device_id"), k -> ConcurrentHashMap.newKeySet());
            uids.add(p.get("uid"));
            return reply(200, "ok", new JSONObject().put("games", uids.size()));
        });
    }

    // postWithEncrypt: the form travels Base64-encoded in the field "data"
    private static Map<String, String> decode(Map<String, String> params) {
        Map<String, String> form = new HashMap<>();
        StubServer.parse(new String(Base64.getDecoder().decode(params.get("data")), StandardCharsets.UTF_8), form);
        return form;
    }

    private static String reply(int code, String message, JSONObject data) throws Exception {
        return new JSONObject().put("status_code", code).put("message", message).put("data", data).toString();
    }
}
