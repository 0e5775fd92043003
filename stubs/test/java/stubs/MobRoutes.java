/*
 * Stand-in server routes for the phone sign-in service (mobhelper, ApiUrls): see StubServer.
 * Bodies are {"code","message","data"} encoded with StringCodec, as the client reads them.
 */
package stubs;

import com.melvilia.mobhelper.store.StringCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MobRoutes {
    /** App keys whose one-click login is switched off. */
    public static final Set<String> closedKeys = Collections.synchronizedSet(new HashSet<>());
    /** Phones used on each device code, oldest first (filled by upload_info). */
    public static final Map<String, List<String>> devicePhones = Collections.synchronizedMap(new HashMap<>());

    static void register(StubServer stub) {
        stub.route("/auth/search_verify", (p, ex) -> {
            String key = p.getOrDefault("pb_app_id", "");
            if (key.isEmpty()) {
                return answer(1001, "pb_app_id 不能为空", null);
            }
            return answer(0, "", new JSONObject().put("mob_sec_verify", closedKeys.contains(key) ? 0 : 1));
        });
        // the sign-in stand-in's tokens are "token:<phone>"
        stub.route("/auth/verify", (p, ex) -> {
            String token = p.getOrDefault("mob_token", "");
            if (!token.matches("token:1\\d{10}") || p.getOrDefault("pb_app_id", "").isEmpty()) {
                return answer(1002, "token 无效", null);
            }
            return answer(0, "", new JSONObject().put("phone", token.substring(6)));
        });
        stub.route("/auth/search_device_code", (p, ex) -> {
            List<String> phones = devicePhones.getOrDefault(p.getOrDefault("device_code", ""), new ArrayList<>());
            return answer(0, "", new JSONObject().put("phones", new JSONArray(phones)));
        });
        stub.route("/auth/upload_info", (p, ex) -> {
            String mobile = p.getOrDefault("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                return answer(1003, "手机号格式错误", null);
            }
            List<String> phones = devicePhones.computeIfAbsent(p.getOrDefault("device_code", ""), k -> new ArrayList<>());
            phones.remove(mobile);
            phones.add(mobile);
            return answer(0, "", null);
        });
    }

    private static String answer(int code, String message, JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("code", code).put("message", message);
        if (data != null) {
            body.put("data", data);
        }
        return StringCodec.encode(body.toString());
    }
}
