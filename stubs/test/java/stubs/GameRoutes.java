/*
 * Stand-in server routes for the game platform (gamesdk, c.api.DyApi): see StubServer. Bodies are
 * {"code","message","data"} with code "0" for success. It holds the accounts it registered, the
 * SMS codes it sent and the users' coupons; games, the poster's link and the coupons on offer come
 * from stubs/game-data.json, and the poster image from stubs/poster.png. /member/role only checks
 * the token and keeps nothing; an order takes off the held coupons that it names. A game listed in
 * real_name_games answers a login of an account without a real name with 50000, carrying the
 * token that the real-name request then uses.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class GameRoutes {
    /** The "SMS" the server sent: phone to code. */
    public static final Map<String, String> sentCodes = new ConcurrentHashMap<>();

    static final class Account {
        String uid, username, password, idCard;
        final Set<String> coupons = new HashSet<>();
        boolean posterSeen;
    }

    static void register(StubServer stub) {
        try {
            register(stub, new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/game-data.json")), "UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void register(StubServer stub, JSONObject config) throws Exception {
        JSONArray offer = config.getJSONArray("coupons");
        Set<String> couponIds = new HashSet<>();
        Set<String> realNameGames = new HashSet<>();
        for (int i = 0; i < offer.length(); i++) {
            couponIds.add(offer.getJSONObject(i).getString("id"));
        }
        for (int i = 0; i < config.getJSONArray("real_name_games").length(); i++) {
            realNameGames.add(config.getJSONArray("real_name_games").getString(i));
        }
        Map<String, Account> accounts = new ConcurrentHashMap<>();
        Map<String, Account> tokens = new ConcurrentHashMap<>();
        AtomicInteger seq = new AtomicInteger(1000);
        Random random = new Random();
        sentCodes.clear();

        stub.route("/member/agree", (p, ex) -> {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            return "<html><body><h3>用户服务协议</h3><p>使用本平台即表示同意本协议。</p></body></html>";
        });
        Login login = (a, ex) -> {
            String token = "t" + a.uid + "_" + seq.incrementAndGet();
            tokens.put(token, a);
            JSONObject data = new JSONObject().put("uid", a.uid).put("username", a.username).put("access_token", token);
            String game = ex.getRequestHeaders().getFirst("game-id");
            if (a.idCard == null && realNameGames.contains(game)) {
                return answer("50000", "根据国家规定，游戏用户需完成实名认证", data);
            }
            return answer("0", "登录成功", data);
        };
        Creator create = (username, password) -> {
            Account a = new Account();
            a.uid = String.valueOf(seq.incrementAndGet());
            a.username = username;
            a.password = password;
            accounts.put(username, a);
            return a;
        };
        stub.route("/member/login", (p, ex) -> {
            Account a = accounts.get(p.getOrDefault("username", ""));
            if (a == null) {
                return answer("1001", "账号不存在", null);
            }
            if (!a.password.equals(p.get("password"))) {
                return answer("1002", "密码错误", null);
            }
            return login.answer(a, ex);
        });
        stub.route("/member/register", (p, ex) -> {
            String username = p.getOrDefault("username", "");
            String password = p.getOrDefault("password", "");
            if (username.length() < 6 || password.length() < 6) {
                return answer("1007", "账号和密码至少6位", null);
            }
            if (accounts.containsKey(username)) {
                return answer("1006", "账号已存在", null);
            }
            return login.answer(create.create(username, password), ex);
        });
        stub.route("/member/quick_register", (p, ex) -> {
            Account a = create.create("dy" + (10000000 + random.nextInt(90000000)), String.valueOf(10000000 + random.nextInt(90000000)));
            JSONObject body = new JSONObject(login.answer(a, ex));
            body.put("code", "0").getJSONObject("data").put("password", a.password);
            return body.toString();
        });
        stub.route("/member/sms_code", (p, ex) -> {
            String phone = p.getOrDefault("phone", "");
            if (!phone.matches("1\\d{10}")) {
                return answer("1008", "手机号格式错误", null);
            }
            sentCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
            return answer("0", "验证码已发送", null);
        });
        stub.route("/member/sms_login", (p, ex) -> {
            String phone = p.getOrDefault("phone", "");
            String code = sentCodes.get(phone);
            if (code == null || !code.equals(p.get("code"))) {
                return answer("1003", "验证码错误", null);
            }
            sentCodes.remove(phone);
            Account a = accounts.get(phone);
            return login.answer(a != null ? a : create.create(phone, ""), ex);
        });
        stub.route("/member/mob_login", (p, ex) -> {
            String phone = p.getOrDefault("phone", "");
            if (!phone.matches("1\\d{10}")) {
                return answer("1008", "手机号格式错误", null);
            }
            Account a = accounts.get(phone);
            return login.answer(a != null ? a : create.create(phone, ""), ex);
        });
        stub.route("/member/real_name", (p, ex) -> {
            Account a = tokens.get(token(ex));
            if (a == null) {
                return answer("1004", "请先登录", null);
            }
            if (p.getOrDefault("name", "").isEmpty() || !p.getOrDefault("id_card", "").matches("\\d{17}[\\dXx]")) {
                return answer("1005", "姓名或身份证号格式错误", null);
            }
            a.idCard = p.get("id_card");
            return login.answer(a, ex);
        });
        stub.route("/member/role", (p, ex) -> tokens.containsKey(token(ex)) ? answer("0", "", null) : answer("1004", "请先登录", null));
        stub.file(config.getJSONObject("recommend").getString("poster_path"), "stubs/poster.png");
        stub.route("/popup/recommend", (p, ex) -> {
            Account a = tokens.get(token(ex));
            if (a == null) {
                return answer("1004", "请先登录", null);
            }
            JSONObject recommend = config.getJSONObject("recommend");
            JSONObject data = new JSONObject().put("poster_url", "").put("jump_url", "");
            if (!a.posterSeen) {
                a.posterSeen = true;
                data.put("poster_url", "http://" + ex.getRequestHeaders().getFirst("Host") + recommend.getString("poster_path"))
                        .put("jump_url", recommend.getString("jump_url"));
            }
            return answer("0", "", data);
        });
        stub.route("/coupon/center", (p, ex) -> {
            Account a = tokens.get(token(ex));
            if (a == null) {
                return answer("1004", "请先登录", null);
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < offer.length(); i++) {
                JSONObject c = new JSONObject(offer.getJSONObject(i).toString());
                list.put(c.put("received", a.coupons.contains(c.getString("id")) ? 1 : 0));
            }
            return answer("0", "", list);
        });
        stub.route("/coupon/receive", (p, ex) -> {
            Account a = tokens.get(token(ex));
            if (a == null) {
                return answer("1004", "请先登录", null);
            }
            String id = p.getOrDefault("id", "");
            if (!couponIds.contains(id)) {
                return answer("1010", "优惠券不存在", null);
            }
            return a.coupons.add(id) ? answer("0", "领取成功", null) : answer("1011", "已领取过该券", null);
        });
        stub.route("/coupon/list", (p, ex) -> {
            Account a = tokens.get(token(ex));
            if (a == null) {
                return answer("1004", "请先登录", null);
            }
            JSONArray list = new JSONArray();
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < offer.length(); i++) {
                JSONObject c = offer.getJSONObject(i);
                if (a.coupons.contains(c.getString("id"))) {
                    list.put(new JSONObject(c.toString()).put("balance", c.get("amount")).put("start_time", now)
                            .put("end_time", now + 7 * 86400).put("split", 0).put("status", 1).put("rest_time", 7 * 86400));
                }
            }
            return answer("0", "", list);
        });
        stub.route("/float/red", (p, ex) -> {
            Account a = tokens.get(token(ex));
            return a == null ? answer("1004", "请先登录", null)
                    : answer("0", "", new JSONObject().put("red_num", offer.length() - a.coupons.size()));
        });
        stub.route("/pay/order", (p, ex) -> {
            Account a = tokens.get(token(ex));
            if (a == null) {
                return answer("1004", "请先登录", null);
            }
            int amount = Integer.parseInt(p.getOrDefault("amount", "0"));
            List<String> used = Arrays.asList(p.getOrDefault("coupon_ids", "").split(","));
            for (int i = 0; i < offer.length(); i++) {
                JSONObject c = offer.getJSONObject(i);
                if (a.coupons.contains(c.getString("id")) && used.contains(c.getString("id"))) {
                    amount -= c.getInt("amount") * 100;
                }
            }
            if (amount <= 0) {
                return answer("1012", "金额错误", null);
            }
            String orderId = "DY" + seq.incrementAndGet();
            String orderString = "out_trade_no=" + orderId + "&total_amount=" + String.format("%.2f", amount / 100.0)
                    + "&subject=" + p.getOrDefault("product_name", "");
            return answer("0", "", new JSONObject().put("order_id", orderId).put("order_string", orderString));
        });
    }

    interface Login {
        String answer(Account a, HttpExchange ex) throws Exception;
    }

    interface Creator {
        Account create(String username, String password);
    }

    private static String token(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        return token == null ? "" : token;
    }

    private static String answer(String code, String message, Object data) throws Exception {
        JSONObject body = new JSONObject().put("code", code).put("message", message);
        return (data == null ? body : body.put("data", data)).toString();
    }
}
