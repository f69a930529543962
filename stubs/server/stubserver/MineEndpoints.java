// Part of the stand-in for the app's backend, which can't be had: agreements to read and sign, notices, the user's coupons, and what a course of my courses needs to be studied.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.FAILED;
import static stubserver.StubServer.answer;
import static stubserver.StubServer.text;

/**
 * The endpoints of agreements, notices, the user's coupons and the study of my courses, registered into the server's table.
 * The data is under "account" in data.json; signing an agreement and reading notices change the server's copy of it.
 */
final class MineEndpoints {
    private final StubServer server;
    private final JsonObject account;
    /** The account area's answer of my courses, which this one completes. */
    private final StubServer.Endpoint accountMyCourses;

    MineEndpoints(StubServer server) {
        this.server = server;
        this.account = server.data.getAsJsonObject("account");
        accountMyCourses = server.endpoints.get("/myStudyCenter/findMyCourseLists");
        server.endpoints.put("/myStudyCenter/findMyCourseLists", this::myCourses);
        server.endpoints.put("/setting/agreementDetail", call -> withoutOwner(agreement(call)));
        server.endpoints.put("/setting/signAgreement", this::signAgreement);
        server.endpoints.put("/notice/getNoticeList", this::noticeList);
        server.endpoints.put("/coupon/myCouponList", this::myCoupons);
    }

    /** My courses as the account area lists them, each with its agreement id (empty while unsigned) and its lesson module. */
    private JsonObject myCourses(StubServer.Call call) {
        JsonObject answer = accountMyCourses.answer(call);
        String uid = text(call.user(), "uid");
        for (JsonElement course : answer.getAsJsonArray("myCourseList")) {
            studyForm(uid, course.getAsJsonObject());
        }
        return answer;
    }

    /** Sets agreementid from the user's agreement for the course, if it has one, and model: the module of its chapters. */
    private void studyForm(String uid, JsonObject course) {
        JsonObject agreement = server.agreement(uid, text(course, "courseid"));
        if (agreement != null) {
            course.addProperty("agreementid", text(agreement, "state").equals("1") ? text(agreement, "id") : "");
        }
        JsonObject chapters = server.data.getAsJsonObject("video").getAsJsonObject("chapters").getAsJsonObject(text(course, "courseid"));
        if (chapters != null) {
            course.addProperty("model", text(chapters, "module"));
        }
    }

    /** The user's agreement for the course (courseid). */
    private JsonObject agreement(StubServer.Call call) {
        JsonObject agreement = server.agreement(text(call.user(), "uid"), call.require("courseid"));
        if (agreement == null) {
            throw new StubServer.Failure(FAILED, "该课程没有协议");
        }
        return agreement;
    }

    /** Signs the user's agreement for the course; course: that course of my courses, as the list gives it. */
    private JsonObject signAgreement(StubServer.Call call) {
        agreement(call).addProperty("state", "1");
        String uid = text(call.user(), "uid");
        for (JsonElement element : account.getAsJsonArray("myCourses")) {
            JsonObject course = element.getAsJsonObject();
            if (text(course, "uid").equals(uid) && text(course, "courseid").equals(call.get("courseid"))) {
                JsonObject item = withoutOwner(course);
                item.remove("state");
                studyForm(uid, item);
                return answer("course", item);
            }
        }
        throw new StubServer.Failure(FAILED, "我的课程中没有该课程");
    }

    /** list: the user's notices of the exam (masterId), read as they were; they are all read from now on. */
    private JsonObject noticeList(StubServer.Call call) {
        String exam = call.require("masterId");
        JsonArray list = new JsonArray();
        for (JsonObject notice : server.mine(call, "notices", n -> text(n, "masterId").equals(exam))) {
            list.add(withoutOwner(notice));
            notice.addProperty("read", "1");
        }
        return answer("list", list);
    }

    /** couponList: all the user's coupons, in the form of the order screen's coupons. */
    private JsonObject myCoupons(StubServer.Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject coupon : server.mine(call, "coupons", c -> true)) {
            JsonObject item = withoutOwner(coupon);
            item.remove("commodityId");
            list.add(item);
        }
        return answer("couponList", list);
    }

    /** A copy without the server-side keys of its owner. */
    private static JsonObject withoutOwner(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.remove("uid");
        copy.remove("categoryId");
        copy.remove("masterId");
        return copy;
    }
}
