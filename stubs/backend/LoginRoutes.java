// Stand-in for the login endpoints of the app's API server (com.ks.login.LoginApi): it issues SMS
// codes (kept here in place of a text message; a test reads them with sentCode), checks them,
// keeps accounts and their login tokens, and answers the user info, built from data/login/user.json.
// WeChat's sign-in service is not rebuilt: a WeChat auth code counts as one WeChat account's grant,
// good once.
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginRoutes {

    private static final Map<String, String> SENT_CODES = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> USERS_BY_PHONE = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> USERS_BY_TOKEN = new ConcurrentHashMap<>();
    private static final Set<String> USED_WX_CODES = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer server) {
        server.route("/a/user/sendPhoneCode", request -> {
            String phone = checkedPhone(request.param("phone"));
            SENT_CODES.put(phone, String.format("%04d", RANDOM.nextInt(10000)));
            JsonObject sent = new JsonObject();
            sent.addProperty("phone", phone);
            return sent;
        });
        server.route("/a/user/phoneCodeLogin", request -> {
            String phone = checkedPhone(request.param("phone"));
            checkCode(phone, request.param("code"));
            JsonObject user = USERS_BY_PHONE.get(phone);
            if (user == null) {
                user = newUser(server);
                user.addProperty("phone", true);
                USERS_BY_PHONE.put(phone, user);
            }
            return login(user);
        });
        server.route("/a/user/codeBindPhone", request -> {
            JsonObject user = loggedIn(request);
            String phone = checkedPhone(request.param("phone"));
            checkCode(phone, request.param("code"));
            if (USERS_BY_PHONE.containsKey(phone)) {
                throw new BackendServer.Fail(400, "该手机号已绑定其他账号");
            }
            user.addProperty("phone", true);
            USERS_BY_PHONE.put(phone, user);
            return answer(user, request.token());
        });
        server.route("/a/user/login", request -> {
            String wxCode = request.param("wxCode");
            if (wxCode == null || wxCode.isEmpty() || !USED_WX_CODES.add(wxCode)) {
                throw new BackendServer.Fail(400, "微信授权已失效，请重新登录");
            }
            // Each accepted code creates a fresh account, whereas WeChat's sign-in exchanges a
            // code for the user's openid, which stays the same for one WeChat user and app, so a
            // repeat sign-in would reach the same account there.
            return login(newUser(server));
        });
        server.route("/a/user/validateAndUpdateToken", request -> {
            JsonObject user = loggedIn(request);
            USERS_BY_TOKEN.remove(request.token());
            return login(user);
        });
        server.route("/a/user/cancelAccount", request -> {
            JsonObject user = loggedIn(request);
            USERS_BY_TOKEN.values().removeIf(user::equals);
            USERS_BY_PHONE.values().removeIf(user::equals);
            JsonObject cancelled = new JsonObject();
            cancelled.add("userCode", user.get("userCode"));
            return cancelled;
        });
    }

    /** The code last sent to phone and not used yet, as the user reads it from the text message. */
    public static String sentCode(String phone) {
        return SENT_CODES.get(phone);
    }

    /** Whose a token is: its user's code, or the token itself (or "") when no login issued it. */
    static String userOf(String token) {
        JsonObject user = token == null ? null : USERS_BY_TOKEN.get(token);
        return user != null ? user.get("userCode").getAsString() : token == null ? "" : token;
    }

    private static String checkedPhone(String phone) throws BackendServer.Fail {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new BackendServer.Fail(400, "请输入正确的手机号");
        }
        return phone;
    }

    private static void checkCode(String phone, String code) throws BackendServer.Fail {
        if (code == null || !code.equals(SENT_CODES.get(phone))) {
            throw new BackendServer.Fail(400, "验证码错误");
        }
        SENT_CODES.remove(phone);
    }

    private static JsonObject loggedIn(BackendServer.Request request) throws BackendServer.Fail {
        JsonObject user = request.token() == null ? null : USERS_BY_TOKEN.get(request.token());
        if (user == null) {
            throw new BackendServer.Fail(401, "登录已过期，请重新登录");
        }
        return user;
    }

    private static JsonObject newUser(BackendServer server) throws BackendServer.Fail {
        JsonObject user = server.data("login/user").getAsJsonObject();
        String userCode = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        user.addProperty("userCode", userCode);
        user.addProperty("userCodeV2", userCode.substring(0, 8));
        return user;
    }

    /** Gives the user a new token and answers a copy of the user info with it. */
    private static JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        USERS_BY_TOKEN.put(token, user);
        return answer(user, token);
    }

    private static JsonObject answer(JsonObject user, String token) {
        JsonObject answer = user.deepCopy();
        answer.addProperty("token", token);
        return answer;
    }
}
