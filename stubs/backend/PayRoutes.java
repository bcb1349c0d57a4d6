// Pay endpoints of the backend stand-in (the app's PayApi): the VIP price config with its products
// and comments from data/pay/vip_config.json, orders it creates and keeps, and order queries that
// answer an order's stored state. No payment provider stands behind it: an order stays unpaid
// until a test's own call to markPaid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PayRoutes {

    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis());
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Order {
        final String token;
        final String user;
        final boolean higher;
        volatile boolean paid;

        Order(String token, boolean higher) {
            this.token = token;
            this.user = LoginRoutes.userOf(token);
            this.higher = higher;
        }
    }

    private PayRoutes() {
    }

    static void register(BackendServer server) {
        server.route("/a/pay/wanTuInfoB", request -> server.data("pay/vip_config"));
        server.route("/a/cashier/config", request -> server.data("pay/vip_config"));
        server.route("/a/pay/order", request -> createOrder(server, request));
        server.route("/a/pay/result", PayRoutes::orderResult);
    }

    /** Marks a stored order paid, as the payment provider's notice would; false if there is none. */
    public static boolean markPaid(String orderNo) {
        Order order = orderNo == null ? null : ORDERS.get(orderNo);
        if (order == null) {
            return false;
        }
        order.paid = true;
        return true;
    }

    /** Whether this token's user has a paid order: only a test's markPaid pays one. */
    static boolean hasPaidOrder(String token) {
        return ORDERS.values().stream().anyMatch(order -> order.paid && order.user.equals(LoginRoutes.userOf(token)));
    }

    /**
     * payType 1 is WeChat (answers the PayReq fields), 2 Alipay (answers the order string, and a
     * sign number for a subscription product); amountType must be a product of that channel.
     */
    private static Object createOrder(BackendServer server, BackendServer.Request request) throws BackendServer.Fail {
        int payType = request.intParam("payType", 0);
        if (payType != 1 && payType != 2) {
            throw new BackendServer.Fail(400, "unknown pay type");
        }
        int amountType = request.intParam("amountType", -1);
        JsonObject config = server.data("pay/vip_config").getAsJsonObject();
        String items = payType == 1 ? "wechatItems" : "alipayItems";
        JsonObject product = findProduct(config.getAsJsonObject("payList"), items, amountType);
        boolean higher = product == null;
        if (higher) {
            product = findProduct(config.getAsJsonObject("higherList"), items, amountType);
        }
        if (product == null) {
            throw new BackendServer.Fail(400, "unknown product");
        }
        String orderNo = "P" + SEQUENCE.incrementAndGet();
        ORDERS.put(orderNo, new Order(request.token(), higher));
        JsonObject info = new JsonObject();
        info.addProperty("orderNo", orderNo);
        String nonce = Long.toHexString(RANDOM.nextLong());
        if (payType == 1) {
            JsonObject merchant = server.data("pay/merchant").getAsJsonObject();
            info.addProperty("appId", merchant.get("appId").getAsString());
            info.addProperty("partnerId", merchant.get("partnerId").getAsString());
            // The prepay id is built from the order number here, where WeChat Pay hands it back
            // from its unified order call.
            info.addProperty("prepayId", "wx" + orderNo);
            info.addProperty("packageValue", "Sign=WXPay");
            info.addProperty("nonceStr", nonce);
            info.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            // A random hex value here, not a signature over the other fields made with the
            // merchant key as in a WeChat Pay app request.
            info.addProperty("sign", Long.toHexString(RANDOM.nextLong()));
        } else {
            // Alipay's app payment takes a signed parameter string with app_id, method,
            // biz_content and sign; this one has plain fields and no signature.
            info.addProperty("orderInfo", "out_trade_no=" + orderNo + "&total_amount="
                    + product.get("actual").getAsInt() + "&subject=" + product.get("title").getAsString()
                    + "&return_url=" + request.param("returnUrl") + "&nonce=" + nonce);
            if (product.has("sign") && product.get("sign").getAsInt() == 1) {
                info.addProperty("signNo", "S" + orderNo);
            }
        }
        return info;
    }

    private static JsonObject findProduct(JsonObject list, String items, int amountType) {
        JsonElement products = list == null ? null : list.get(items);
        if (products == null || !products.isJsonArray()) {
            return null;
        }
        for (JsonElement element : (JsonArray) products) {
            if (element.getAsJsonObject().get("type").getAsInt() == amountType) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** state 1 with the buyer's new VIP state once paid; state 0 while unpaid. */
    private static Object orderResult(BackendServer.Request request) throws BackendServer.Fail {
        Order order = ORDERS.get(String.valueOf(request.param("orderNo")));
        if (order == null) {
            throw new BackendServer.Fail(400, "order not found");
        }
        JsonObject result = new JsonObject();
        result.addProperty("state", order.paid ? 1 : 0);
        if (order.paid) {
            JsonObject user = new JsonObject();
            user.addProperty("token", order.token);
            user.addProperty("isVip", true);
            user.addProperty("higherVip", order.higher);
            result.add("userInfo", user);
        }
        return result;
    }
}
