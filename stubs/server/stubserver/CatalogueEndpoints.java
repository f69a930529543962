// Part of the stand-in for the app's backend, which can't be had: the course shop, commodity details and rights, collections of commodities, lesson trees and papers lists.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.FAILED;
import static stubserver.StubServer.answer;
import static stubserver.StubServer.find;
import static stubserver.StubServer.text;

/**
 * The endpoints of the course shop, commodity details and rights, collections of commodities, lesson trees and papers lists, registered into the server's table.
 *
 * <p>Rights come only from the paid purchases in the data ("catalogue.purchases" with paid true): an order the
 * app places stays unpaid, so it never makes a course bought. A lesson is bought when the user holds a paid
 * purchase in state "1" of a commodity of its course.
 */
final class CatalogueEndpoints {
    private final StubServer server;
    private final JsonObject catalogue;
    /** uid → the commodity ids the user has collected. */
    private final Map<String, Set<String>> collections = new HashMap<>();

    CatalogueEndpoints(StubServer server) {
        this.server = server;
        this.catalogue = server.data.getAsJsonObject("catalogue");
        server.endpoints.put("/commodity/commoditylist", this::commodityList);
        server.endpoints.put("/commodity/commoditydetail", this::commodityDetail);
        server.endpoints.put("/myStudyCenter/checkUserPower", this::checkUserPower);
        server.endpoints.put("/commodity/commodityCollect", call -> collect(call, true));
        server.endpoints.put("/commodity/deleteCommodityCollect", call -> collect(call, false));
        server.endpoints.put("/knowPoint/getlist", this::knowPoints);
        server.endpoints.put("/video/getvideolist", this::videoList);
        server.endpoints.put("/study/getmonthlist", this::monthList);
    }

    /** list[] of the commodities of one course (bigclass), one page of pagesize, and pagecount. */
    private JsonObject commodityList(StubServer.Call call) {
        String courseId = call.require("bigclass");
        JsonObject exam = server.examOfCourse(courseId);
        if (!call.get("categoryid").isEmpty() && !call.get("categoryid").equals(text(exam, "id"))) {
            throw new StubServer.Failure(FAILED, "课程 " + courseId + " 不属于考试 " + call.get("categoryid"));
        }
        int size = Integer.parseInt(call.require("pagesize"));
        int index = Integer.parseInt(call.require("pageindex"));
        JsonArray all = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("commodities")) {
            if (text(element.getAsJsonObject(), "courseid").equals(courseId)) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                for (String heavy : new String[]{"moduleList", "courseList", "teacherList", "wap_coursedetail"}) {
                    item.remove(heavy);
                }
                all.add(item);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i >= 0 && i < Math.min(all.size(), index * size); i++) {
            page.add(all.get(i));
        }
        JsonObject answer = answer("list", page);
        answer.addProperty("pagecount", (all.size() + size - 1) / size);
        return answer;
    }

    /**
     * The whole answer is the CommodityData bean; the call carries uid, no session. An unknown
     * commodity has no content (an empty answer).
     */
    private JsonObject commodityDetail(StubServer.Call call) {
        JsonObject commodity = find(catalogue.getAsJsonArray("commodities"), "id", call.get("id"));
        if (commodity == null) {
            return null;
        }
        String uid = call.require("uid");
        JsonObject exam = server.examOfCourse(text(commodity, "courseid"));
        JsonObject answer = commodity.deepCopy();
        answer.addProperty("coursename", text(server.course(exam, text(commodity, "courseid")), "title"));
        answer.addProperty("categoryname", text(exam, "title"));
        if (!answer.has("courseList")) {
            JsonArray courses = new JsonArray();
            courses.add(server.course(exam, text(commodity, "courseid")));
            answer.add("courseList", courses);
        }
        for (String list : new String[]{"moduleList", "teacherList"}) {
            if (!answer.has(list)) {
                answer.add(list, new JsonArray());
            }
        }
        JsonObject purchase = purchase(uid, text(commodity, "id"));
        answer.addProperty("studyState", purchase != null && text(purchase, "state").equals("1") ? "1" : "0");
        answer.addProperty("isCollect", collections.getOrDefault(uid, Set.of()).contains(text(commodity, "id")) ? 1 : 0);
        JsonObject recent = new JsonObject();
        for (JsonElement element : catalogue.getAsJsonArray("recentStudy")) {
            JsonObject study = element.getAsJsonObject();
            if (text(study, "uid").equals(uid) && text(study, "commodityid").equals(text(commodity, "id"))) {
                for (String key : new String[]{"videoid", "title", "module"}) {
                    recent.add(key, study.get(key));
                }
            }
        }
        answer.add("recentVodStudy", recent);
        return answer;
    }

    /** The user's rights in a course: state ("0" none), id of the commodity, CXMark, banxing. */
    private JsonObject checkUserPower(StubServer.Call call) {
        String uid = StubServer.text(call.user(), "uid");
        server.exam(call.require("categoryId"));
        JsonObject answer = answer("state", "0");
        answer.addProperty("id", "");
        answer.addProperty("CXMark", "0");
        answer.addProperty("banxing", "");
        JsonObject purchase = server.coursePurchase(uid, call.require("courseid"), false);
        if (purchase != null) {
            answer.addProperty("state", text(purchase, "state"));
            answer.addProperty("id", text(purchase, "commodityid"));
            answer.addProperty("banxing", text(purchase, "banxing"));
        }
        return answer;
    }

    private JsonObject collect(StubServer.Call call, boolean add) {
        Set<String> collected = collections.computeIfAbsent(text(call.user(), "uid"), uid -> new LinkedHashSet<>());
        server.exam(call.require("categoryId"));
        String id = call.require("commodityid");
        if (find(catalogue.getAsJsonArray("commodities"), "id", id) == null) {
            throw new StubServer.Failure(FAILED, "商品不存在: " + id);
        }
        if (add ? !collected.add(id) : !collected.remove(id)) {
            throw new StubServer.Failure(FAILED, add ? "已收藏过该商品" : "未收藏该商品");
        }
        return answer("errdesc", "");
    }

    /** fst[].snd[].trd[] of the course's knowledge points, each leaf with isbuy and isfree. */
    private JsonObject knowPoints(StubServer.Call call) {
        String courseId = call.require("courseid");
        String bought = bought(text(call.user(), "uid"), courseId);
        JsonObject points = catalogue.getAsJsonObject("knowPoints").getAsJsonObject(courseId);
        if (points == null) {
            throw new StubServer.Failure(FAILED, "该课程暂无考点");
        }
        JsonObject answer = points.deepCopy();
        for (JsonElement fst : answer.getAsJsonArray("fst")) {
            for (JsonElement snd : fst.getAsJsonObject().getAsJsonArray("snd")) {
                for (JsonElement trd : snd.getAsJsonObject().getAsJsonArray("trd")) {
                    lesson(trd.getAsJsonObject(), text(trd.getAsJsonObject(), "id"), bought);
                }
            }
        }
        return answer;
    }

    /** grade and list[].onelist[].twolist[] of one video module (type) of the course. */
    private JsonObject videoList(StubServer.Call call) {
        String courseId = call.require("courseid");
        String bought = bought(text(call.user(), "uid"), courseId);
        JsonObject course = catalogue.getAsJsonObject("videos").getAsJsonObject(courseId);
        JsonObject videos = course == null ? null : course.getAsJsonObject(call.require("type"));
        if (videos == null) {
            throw new StubServer.Failure(FAILED, "该模块暂无视频");
        }
        JsonObject answer = videos.deepCopy();
        for (JsonElement one : answer.getAsJsonArray("list")) {
            for (JsonElement two : one.getAsJsonObject().getAsJsonArray("onelist")) {
                two.getAsJsonObject().addProperty("isbuy", bought);
                JsonArray lessons = two.getAsJsonObject().getAsJsonArray("twolist");
                if (lessons.isEmpty()) {
                    lesson(two.getAsJsonObject(), text(two.getAsJsonObject(), "vid"), bought);
                }
                for (JsonElement three : lessons) {
                    lesson(three.getAsJsonObject(), text(three.getAsJsonObject(), "vid"), bought);
                }
            }
        }
        return answer;
    }

    /** Marks a lesson of a tree: isbuy, and isfree from the video list that the video area reads too. */
    private void lesson(JsonObject node, String vid, String bought) {
        JsonObject video = find(server.data.getAsJsonObject("video").getAsJsonArray("videos"), "vid", vid);
        if (video == null) {
            throw new StubServer.Failure(FAILED, "视频不存在: " + vid);
        }
        node.addProperty("isbuy", bought);
        node.addProperty("isfree", text(video, "isfree"));
    }

    /** list[] of the course's monthly papers: state 3 done by the user, 1 past its end date, 2 open. */
    private JsonObject monthList(StubServer.Call call) {
        String uid = text(call.user(), "uid");
        String courseId = call.require("courseId");
        server.examOfCourse(courseId);
        JsonArray list = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("monthPapers")) {
            JsonObject paper = element.getAsJsonObject().deepCopy();
            if (!text(paper, "courseid").equals(courseId)) {
                continue;
            }
            boolean done = false;
            for (JsonElement d : catalogue.getAsJsonArray("monthDone")) {
                done |= text(d.getAsJsonObject(), "uid").equals(uid)
                        && text(d.getAsJsonObject(), "paperid").equals(text(paper, "paperid"));
            }
            boolean expired = LocalDate.parse(text(paper, "endDate")).isBefore(LocalDate.now());
            paper.addProperty("state", done ? 3 : expired ? 1 : 2);
            list.add(paper);
        }
        return answer("list", list);
    }

    // ---------------------------------------------------------------- rights from the data

    /** "1" when the user holds a paid purchase in state "1" of a commodity of the course, else "0". */
    private String bought(String uid, String courseId) {
        server.examOfCourse(courseId);
        return server.coursePurchase(uid, courseId, true) != null ? "1" : "0";
    }

    /** The user's paid purchase of the commodity, or null. */
    private JsonObject purchase(String uid, String commodityId) {
        for (JsonElement element : catalogue.getAsJsonArray("purchases")) {
            JsonObject purchase = element.getAsJsonObject();
            if (text(purchase, "uid").equals(uid) && text(purchase, "commodityid").equals(commodityId)
                    && purchase.get("paid").getAsBoolean()) {
                return purchase;
            }
        }
        return null;
    }
}
