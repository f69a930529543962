// Part of the stand-in for the app's backend, which can't be had: the mine tab, settings, orders and coupons, the statement, my courses and collections.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.StubServer.FAILED;
import static stubserver.StubServer.answer;
import static stubserver.StubServer.text;

/**
 * The endpoints of the mine tab, settings, orders and coupons, the statement, my courses and collections, registered into the server's table.
 * Answers come from the "account" part of data.json and from what each user posted (its {@link Account} state).
 */
final class AccountEndpoints {
    private final StubServer server;
    private final JsonObject data;
    /** uid → what that user changed here. */
    private final Map<String, Account> accounts = new HashMap<>();

    /** One user's changes: WeChat binding, logout, and the orders placed (all unpaid). */
    static final class Account {
        Boolean wxBound;
        boolean loggedOut;
        final List<JsonObject> orders = new ArrayList<>();
    }

    AccountEndpoints(StubServer server) {
        this.server = server;
        this.data = server.data.getAsJsonObject("account");
        server.endpoints.put("/notice/getUnreadNum", this::unreadNum);
        server.endpoints.put("/order/myOrderList", this::myOrderList);
        server.endpoints.put("/setting/myAgreement", this::myAgreement);
        server.endpoints.put("/setting/getSettingInfo", this::settingInfo);
        server.endpoints.put("/setting/unBinding", this::unBinding);
        server.endpoints.put("/bindThird/bindingWXnuser", this::bindWx);
        server.endpoints.put("/setting/logout", this::logout);
        server.endpoints.put("/coupon/useableCoupon", call -> coupons(call, "coupons", "couponList", call.require("id")));
        server.endpoints.put("/coupon/getBKWCouponList", call -> coupons(call, "bkwCoupons", "list", call.require("commodityId")));
        server.endpoints.put("/order/buycourse", call -> placeOrder(call, "course", call.require("commodityid")));
        server.endpoints.put("/order/buymember", call -> placeOrder(call, "member", call.require("memberSystemid")));
        server.endpoints.put("/order/buyAllUnit", call -> placeOrder(call, "unit", call.require("memberSystemId")));
        server.endpoints.put("/account/getAccountDetail", this::accountDetail);
        server.endpoints.put("/myStudyCenter/findMyCourseLists", this::myCourses);
        server.endpoints.put("/myStudyCenter/findCollectList", this::collections);
    }

    /** The user's state here (tests read it to see what the app stored). */
    Account account(String uid) {
        return accounts.computeIfAbsent(uid, u -> new Account());
    }

    private Account account(StubServer.Call call) {
        return account(text(call.user(), "uid"));
    }

    private static int number(StubServer.Call call, String name, int fallback) {
        String value = call.get(name);
        return value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    /** One page (from 1) of the items, each without the server-side keys. */
    private static JsonArray page(List<JsonObject> items, int index, int size, String... hidden) {
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(items.size(), index * size); i++) {
            JsonObject item = items.get(i).deepCopy();
            Arrays.stream(hidden).forEach(item::remove);
            page.add(item);
        }
        return page;
    }

    /** unRead: the user's unread notices of the exam (masterId). */
    private JsonObject unreadNum(StubServer.Call call) {
        String exam = call.require("masterId");
        return answer("unRead", server.mine(call, "notices", n -> text(n, "masterId").equals(exam) && text(n, "read").equals("0")).size());
    }

    /** total: the user's orders of the exam in the state asked (0 = unpaid; none asked = all), with those placed here. */
    private JsonObject myOrderList(StubServer.Call call) {
        String category = call.require("categoryid");
        String state = call.get("state");
        Predicate<JsonObject> match = o -> text(o, "categoryid").equals(category) && (state.isEmpty() || text(o, "state").equals(state));
        List<JsonObject> orders = server.mine(call, "orders", match);
        account(call).orders.stream().filter(match).forEach(orders::add);
        JsonObject answer = answer("total", orders.size());
        answer.add("list", page(orders, 1, orders.size() + 1, "uid"));
        return answer;
    }

    /** val.total: the user's agreements in the state asked (2 = unsigned; none asked = all), of the exam when one is sent. */
    private JsonObject myAgreement(StubServer.Call call) {
        String category = call.get("categoryId");
        String state = call.get("state");
        List<JsonObject> found = server.mine(call, "agreements",
                a -> (state.isEmpty() || text(a, "state").equals(state)) && (category.isEmpty() || text(a, "categoryId").equals(category)));
        JsonObject val = new JsonObject();
        val.addProperty("total", found.size());
        val.add("list", page(found, number(call, "pageCurrent", 1), 10, "uid"));
        return answer("val", val);
    }

    /** info: the SetUpInfo bean, with the binding as the user last changed it. */
    private JsonObject settingInfo(StubServer.Call call) {
        List<JsonObject> found = server.mine(call, "settings", s -> true);
        if (found.isEmpty()) {
            throw new StubServer.Failure(FAILED, "没有设置信息");
        }
        JsonObject info = found.get(0).deepCopy();
        info.remove("uid");
        Boolean bound = account(call).wxBound;
        if (bound != null) {
            info.addProperty("isBind", bound);
        }
        if (!info.get("isBind").getAsBoolean()) {
            info.addProperty("nickName", "");
        }
        return answer("info", info);
    }

    private JsonObject unBinding(StubServer.Call call) {
        if (!call.require("source").equals("1")) {
            throw new StubServer.Failure(FAILED, "不支持的来源");
        }
        account(call).wxBound = false;
        return new JsonObject();
    }

    private JsonObject bindWx(StubServer.Call call) {
        call.require("openid");
        call.require("unionid");
        account(call).wxBound = true;
        return new JsonObject();
    }

    private JsonObject logout(StubServer.Call call) {
        call.require("uuid");
        account(call).loggedOut = true;
        return new JsonObject();
    }

    /** count and one page (pageIndex, pageSize) of the user's coupons for the commodity, under the given key. */
    private JsonObject coupons(StubServer.Call call, String list, String key, String commodityId) {
        List<JsonObject> found = server.mine(call, list, c -> text(c, "commodityId").equals(commodityId));
        JsonObject answer = answer("count", found.size());
        answer.add(key, page(found, number(call, "pageIndex", 1), number(call, "pageSize", 8), "uid", "commodityId"));
        return answer;
    }

    /**
     * Stores an unpaid order (state 0) for a commodity of the kind, for a course a class of the catalogue, or for
     * a member a pre-exam module's goods (of its course's exam); a course order must carry its price.
     */
    private JsonObject placeOrder(StubServer.Call call, String kind, String commodityId) {
        JsonObject commodity = StubServer.find(data.getAsJsonArray("commodities"), "id", commodityId);
        if (commodity != null && !text(commodity, "kind").equals(kind)) {
            commodity = null;
        }
        if (commodity == null && kind.equals("course")) {
            commodity = StubServer.find(server.data.getAsJsonObject("catalogue").getAsJsonArray("commodities"), "id", commodityId);
        }
        if (commodity == null && kind.equals("member")) {
            commodity = StubServer.find(server.data.getAsJsonObject("questions").getAsJsonArray("members"), "memberSystemid", commodityId);
        }
        if (commodity == null) {
            throw new StubServer.Failure(FAILED, "商品不存在: " + commodityId);
        }
        if (kind.equals("course") && Double.parseDouble(call.require("totalprice")) != Double.parseDouble(text(commodity, "price"))) {
            throw new StubServer.Failure(FAILED, "价格不符");
        }
        Account account = account(call);
        String orderId = String.valueOf(10000 + account.orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("categoryid", commodity.has("courseid") ? text(server.examOfCourse(text(commodity, "courseid")), "id") : "1016");
        order.addProperty("orderid", orderId);
        order.addProperty("orderguid", "g-" + orderId);
        order.addProperty("commodityid", commodityId);
        order.addProperty("price", text(commodity, "price"));
        order.addProperty("state", "0");
        account.orders.add(order);
        JsonObject answer = answer("orderid", orderId);
        answer.addProperty("orderguid", "g-" + orderId);
        return answer;
    }

    /** balance and one page of the statement: type 1 every record, type 2 the withdrawals. */
    private JsonObject accountDetail(StubServer.Call call) {
        String type = call.require("type");
        double balance = 0;
        for (JsonObject record : server.mine(call, "statement", r -> true)) {
            balance += Double.parseDouble(text(record, "money"));
        }
        List<JsonObject> found = server.mine(call, "statement", r -> type.equals("1") || text(r, "type").equals("withdrawal"));
        JsonObject answer = answer("balance", String.format("%.2f", balance));
        answer.add("list", page(found, number(call, "pageIndex", 1), number(call, "pageSize", 15), "uid", "type"));
        return answer;
    }

    /** myCourseList: one page (pageindex, pagesize) of the user's courses of the exam in the state (1, 2, 3). */
    private JsonObject myCourses(StubServer.Call call) {
        String state = call.require("state");
        String category = call.require("categoryId");
        List<JsonObject> found = server.mine(call, "myCourses", c -> text(c, "state").equals(state) && text(c, "categoryId").equals(category));
        return answer("myCourseList", page(found, number(call, "pageindex", 1), number(call, "pagesize", 15), "uid", "state", "categoryId"));
    }

    /** The Collectiontips bean of the exam (from "www" for the new site), its list limited to courseIds. */
    private JsonObject collections(StubServer.Call call) {
        call.user();
        JsonObject found = null;
        for (JsonElement element : data.getAsJsonArray("collections")) {
            JsonObject item = element.getAsJsonObject();
            if (text(item, "categoryId").equals(call.require("categoryId")) && text(item, "from").equals(call.get("from"))) {
                found = item.deepCopy();
            }
        }
        if (found == null) {
            throw new StubServer.Failure(FAILED, "没有收藏");
        }
        List<String> courses = Arrays.asList(call.get("courseIds").split(","));
        JsonArray list = new JsonArray();
        for (JsonElement course : found.getAsJsonArray("list")) {
            if (call.get("courseIds").isEmpty() || courses.contains(text(course.getAsJsonObject(), "courseId"))) {
                list.add(course);
            }
        }
        found.add("list", list);
        found.remove("categoryId");
        found.remove("from");
        return found;
    }
}
