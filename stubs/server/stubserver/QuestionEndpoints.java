// Part of the stand-in for the app's backend, which can't be had: papers, questions, reports, the pre-exam papers and handout files.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static stubserver.StubServer.FAILED;
import static stubserver.StubServer.answer;
import static stubserver.StubServer.find;
import static stubserver.StubServer.text;

/**
 * The endpoints of papers, questions, reports, the pre-exam papers and handout files, registered into the server's table.
 * The data is under "questions" in data.json; rights and answers come from it, nothing the app posts changes them.
 */
final class QuestionEndpoints {
    /** The errcode of a question asked for without a login (the question page shows its login wall). */
    static final int LOGIN_REQUIRED = 20004;

    private final StubServer server;
    private final JsonObject questions;

    QuestionEndpoints(StubServer server) {
        this.server = server;
        this.questions = server.data.getAsJsonObject("questions");
        server.endpoints.put("/question/getPaper", this::getPaper);
        server.endpoints.put("/question/loadQuestion", this::loadQuestion);
        server.endpoints.put("/question/getReport", this::getReport);
        server.endpoints.put("/index/yaTiIsOpen", this::yaTiIsOpen);
        server.endpoints.put("/study/getUnitlist", this::unitList);
        server.endpoints.put("/commodity/getMembersByModule", this::membersByModule);
        server.files.put("/handout/", this::handout);
    }

    // ---------------------------------------------------------------- papers and questions

    /**
     * paperid and questionList[] {qid, quetypename, struct, enginemode, subquestionList[]} of the paper named by paperid,
     * or else by unitid (a pre-exam unit needs the right to it).
     */
    private JsonObject getPaper(StubServer.Call call) {
        String uid = text(call.user(), "uid");
        String courseId = call.require("courseid");
        server.examOfCourse(courseId);
        String paperId = call.get("paperid");
        String unitId = call.get("unitid");
        JsonObject paper = paperId.isEmpty() ? find(questions.getAsJsonArray("papers"), "unitid", unitId)
                : find(questions.getAsJsonArray("papers"), "paperid", paperId);
        List<String> qids = new ArrayList<>();
        if (paper != null) {
            if (!text(paper, "courseid").equals(courseId)) {
                throw new StubServer.Failure(FAILED, "试卷不属于课程 " + courseId);
            }
            JsonObject unit = preexamUnit(text(paper, "unitid"));
            if (unit != null && !unitBought(uid, unit)) {
                throw new StubServer.Failure(FAILED, "该试卷需要购买才能做题");
            }
            paper.getAsJsonArray("qids").forEach(q -> qids.add(q.getAsString()));
            paperId = text(paper, "paperid");
        } else {
            // a chapter's or a knowledge point's practice: the course's questions on it
            String knowPointId = call.get("knowpointid");
            for (JsonElement element : questions.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                boolean on = false;
                for (JsonElement id : item.getAsJsonArray("points")) {
                    JsonObject point = find(questions.getAsJsonArray("points"), "id", id.getAsString());
                    on |= (text(point, "chapter").equals(unitId) || text(point, "unitId").equals(unitId))
                            && (knowPointId.isEmpty() || knowPointId.equals(text(point, "id")));
                }
                if (on && text(item, "courseid").equals(courseId)) {
                    qids.add(text(item, "qid"));
                }
            }
            paperId = "U" + unitId;
        }
        JsonArray list = new JsonArray();
        for (String qid : qids) {
            JsonObject item = item(qid);
            JsonObject question = summary(item);
            if (item.has("subqids")) {
                JsonArray subs = new JsonArray();
                item.getAsJsonArray("subqids").forEach(sub -> {
                    JsonObject summary = summary(item(sub.getAsString()));
                    summary.addProperty("struct", 1);
                    subs.add(summary);
                });
                question.add("subquestionList", subs);
            }
            list.add(question);
        }
        JsonObject answer = answer("questionList", list);
        answer.addProperty("paperid", paperId);
        return answer;
    }

    /** mainque[0] with the question's details and its content as JSON text; branchque[] {qid} of a composite's other sub-questions. */
    private JsonObject loadQuestion(StubServer.Call call) {
        if (!call.hasSession()) {
            throw new StubServer.Failure(LOGIN_REQUIRED, "登录后即可继续学习");
        }
        call.user();
        JsonObject item = item(call.require("qid"));
        JsonObject main = summary(item);
        for (String key : List.of("fenzhi", "statistics")) {
            main.add(key, item.get(key));
        }
        main.addProperty("collectstate", "0");
        main.addProperty("notecontent", "");
        JsonArray points = new JsonArray();
        for (JsonElement id : item.getAsJsonArray("points")) {
            JsonObject point = find(questions.getAsJsonArray("points"), "id", id.getAsString());
            JsonObject zhishidian = new JsonObject();
            zhishidian.addProperty("knowpoint", text(point, "name"));
            zhishidian.addProperty("knowpointcode", text(point, "code"));
            zhishidian.addProperty("lastposition", "0");
            zhishidian.addProperty("vid", text(point, "vid"));
            zhishidian.addProperty("videocode", text(point, "videocode"));
            points.add(zhishidian);
        }
        main.add("zhishidian", points);
        JsonObject content = item.getAsJsonObject("content").deepCopy();
        content.addProperty("UnitId", call.get("unitid"));
        content.addProperty("QGuid", text(item, "qid"));
        for (String key : List.of("OptionID", "OptionList")) {
            content.addProperty(key, content.get(key).toString());
        }
        main.addProperty("content", content.toString());
        JsonArray branches = new JsonArray();
        if (item.has("subqids")) {
            for (JsonElement sub : item.getAsJsonArray("subqids")) {
                if (!sub.getAsString().equals(text(item, "qid"))) {
                    branches.add(answer("qid", sub.getAsString()));
                }
            }
        }
        JsonArray mainque = new JsonArray();
        mainque.add(main);
        JsonObject answer = answer("mainque", mainque);
        answer.add("branchque", branches);
        return answer;
    }

    /**
     * The DetailsReport bean of the user's answers to a paper (paperid): title, score (points won of the paper's
     * points), accuracy, unMasterList[] {id, name, knowPointList[] {id, unitId, name}} of the wrong answers' points by chapter.
     */
    private JsonObject getReport(StubServer.Call call) {
        String uid = text(call.user(), "uid");
        String paperId = call.require("paperid");
        JsonObject done = null;
        for (JsonElement element : questions.getAsJsonArray("answers")) {
            JsonObject a = element.getAsJsonObject();
            if (text(a, "uid").equals(uid) && text(a, "paperid").equals(paperId)) {
                done = a;
            }
        }
        if (done == null) {
            throw new StubServer.Failure(FAILED, "暂无该试卷的报告");
        }
        JsonObject answers = done.getAsJsonObject("answers");
        double won = 0;
        double total = 0;
        int right = 0;
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (String qid : answers.keySet()) {
            JsonObject item = item(qid);
            double points = item.get("fenzhi").getAsDouble();
            total += points;
            String option = item.getAsJsonObject("content").get("Option").getAsString();
            if (option.equals(answers.get(qid).getAsString())) {
                won += points;
                right++;
                continue;
            }
            for (JsonElement id : item.getAsJsonArray("points")) {
                JsonObject point = find(questions.getAsJsonArray("points"), "id", id.getAsString());
                JsonObject group = groups.computeIfAbsent(text(point, "chapter"), chapterId -> {
                    JsonObject chapter = find(questions.getAsJsonArray("chapters"), "id", chapterId);
                    JsonObject g = new JsonObject();
                    g.addProperty("id", chapterId);
                    g.addProperty("name", text(chapter, "name"));
                    g.add("knowPointList", new JsonArray());
                    return g;
                });
                JsonArray list = group.getAsJsonArray("knowPointList");
                if (find(list, "id", text(point, "id")) == null) {
                    JsonObject kp = new JsonObject();
                    for (String key : List.of("id", "unitId", "name")) {
                        kp.addProperty(key, text(point, key));
                    }
                    list.add(kp);
                }
            }
        }
        JsonObject report = new JsonObject();
        report.addProperty("title", text(done, "title"));
        report.addProperty("score", String.valueOf(Math.round(won)) + "/" + Math.round(total));
        report.addProperty("accuracy", Math.round(100.0 * right / answers.size()) + "%");
        JsonArray unmastered = new JsonArray();
        groups.values().forEach(unmastered::add);
        report.add("unMasterList", unmastered);
        return report;
    }

    // ---------------------------------------------------------------- pre-exam papers

    /** state: "0" no pre-exam papers for the course and module, "3" not on sale, "1" bought, "2" on sale; EndTimeId. */
    private JsonObject yaTiIsOpen(StubServer.Call call) {
        String uid = text(call.user(), "uid");
        String courseId = call.require("courseId");
        String module = call.require("moduleId");
        JsonObject config = null;
        for (JsonElement element : questions.getAsJsonArray("preexam")) {
            JsonObject c = element.getAsJsonObject();
            if (text(c, "courseId").equals(courseId) && text(c, "moduleId").equals(module)) {
                config = c;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("EndTimeId", config == null ? "" : text(config, "EndTimeId"));
        answer.addProperty("state", config == null ? "0" : !config.get("saleOpen").getAsBoolean() ? "3"
                : right(uid, courseId, module) != null ? "1" : "2");
        return answer;
    }

    /**
     * unitlist[] {unitid, title, studyPeople, isbuy} of the course's papers of one exam mode (type), isbuy and validity of the
     * user's right to them, and adList[] of the course's pre-exam banners; for mode 1 (章节练习) the course's chapters.
     */
    private JsonObject unitList(StubServer.Call call) {
        String uid = text(call.user(), "uid");
        String courseId = call.require("courseid");
        server.examOfCourse(courseId);
        String type = call.require("type");
        if (type.equals("1")) { // chapter practice: the course's chapters, a chapter's id as its unit
            JsonArray chapters = new JsonArray();
            for (JsonElement element : questions.getAsJsonArray("chapters")) {
                JsonObject chapter = element.getAsJsonObject();
                if (text(chapter, "courseid").equals(courseId)) {
                    JsonObject row = new JsonObject();
                    row.add("unitid", chapter.get("id"));
                    row.add("title", chapter.get("name"));
                    chapters.add(row);
                }
            }
            return answer("unitlist", chapters);
        }
        if (!type.equals("2") && !type.equals("6")) { // the course's mock papers: open to every user, listed with the exam date
            JsonArray all = server.data.getAsJsonObject("catalogue").getAsJsonObject("units").getAsJsonArray(type);
            JsonArray mock = new JsonArray();
            for (JsonElement unit : all == null ? new JsonArray() : all) {
                if (text(unit.getAsJsonObject(), "courseid").equals(courseId)) {
                    mock.add(unit.deepCopy());
                }
            }
            JsonObject answer = answer("unitlist", mock);
            answer.addProperty("validity", text(server.examOfCourse(courseId), "examDate"));
            return answer;
        }
        JsonArray units = new JsonArray();
        JsonArray all = questions.getAsJsonObject("units").getAsJsonArray(type);
        for (JsonElement element : all == null ? new JsonArray() : all) {
            JsonObject unit = element.getAsJsonObject();
            if (text(unit, "courseid").equals(courseId)) {
                JsonObject row = unit.deepCopy();
                row.addProperty("module", moduleOfType(type));
                row.addProperty("isbuy", unitBought(uid, row) ? 1 : 0);
                row.remove("courseid");
                row.remove("module");
                units.add(row);
            }
        }
        JsonObject right = right(uid, courseId, moduleOfType(type));
        JsonObject answer = answer("unitlist", units);
        answer.addProperty("isbuy", right != null ? 1 : 0);
        answer.addProperty("validity", right != null ? text(right, "validity") : "");
        JsonArray banners = new JsonArray();
        for (JsonElement element : questions.getAsJsonArray("banners")) {
            if (text(element.getAsJsonObject(), "courseid").equals(courseId)) {
                banners.add(element.deepCopy());
            }
        }
        answer.add("adList", banners);
        return answer;
    }

    /** courseName and list[] (SelectServices.ListBean) of the member goods of a module for a course; it carries uid, no session. */
    private JsonObject membersByModule(StubServer.Call call) {
        String courseId = call.require("courseid");
        JsonObject exam = server.examOfCourse(courseId);
        String module = call.require("module");
        JsonArray list = new JsonArray();
        for (JsonElement element : questions.getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject();
            if (text(member, "module").equals(module) && text(member, "courseid").equals(courseId)) {
                JsonObject bean = member.deepCopy();
                bean.remove("module");
                bean.remove("courseid");
                list.add(bean);
            }
        }
        JsonObject answer = answer("list", list);
        answer.addProperty("courseName", text(StubServer.course(exam, courseId), "title"));
        return answer;
    }

    // ---------------------------------------------------------------- handouts

    /** A one-page PDF with the handout's title and lines, for a name the data lists; null for any other. */
    private byte[] handout(String name) {
        JsonObject handout = find(questions.getAsJsonArray("handouts"), "name", name);
        if (handout == null) {
            return null;
        }
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 50 780 Td (" + text(handout, "title") + ") Tj");
        for (JsonElement line : handout.getAsJsonArray("lines")) {
            text.append(" 0 -28 Td /F1 12 Tf (").append(line.getAsString().replace("(", "\\(").replace(")", "\\)")).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(ISO_8859_1));
    }

    // ---------------------------------------------------------------- from the data

    private JsonObject item(String qid) {
        JsonObject item = find(questions.getAsJsonArray("items"), "qid", qid);
        if (item == null) {
            throw new StubServer.Failure(FAILED, "试题不存在: " + qid);
        }
        return item;
    }

    private static JsonObject summary(JsonObject item) {
        JsonObject question = new JsonObject();
        for (String key : List.of("qid", "quetypename", "struct", "enginemode")) {
            question.add(key, item.get(key));
        }
        return question;
    }

    /** The module whose papers /study/getUnitlist lists for an exam mode: 293 (押题) for mode 6, else 6 (考前押题). */
    private static String moduleOfType(String type) {
        return type.equals("6") ? "293" : "6";
    }

    /** The pre-exam unit with this id in any exam mode, with the module it belongs to; null if none. */
    private JsonObject preexamUnit(String unitId) {
        for (String type : questions.getAsJsonObject("units").keySet()) {
            JsonObject unit = find(questions.getAsJsonObject("units").getAsJsonArray(type), "unitid", unitId);
            if (unit != null) {
                JsonObject copy = unit.deepCopy();
                copy.addProperty("module", moduleOfType(type));
                return copy;
            }
        }
        return null;
    }

    /** A unit (with its module) may be done when it is free or the user has the right to its module of its course. */
    private boolean unitBought(String uid, JsonObject unit) {
        return unit.has("free") && unit.get("free").getAsBoolean()
                || right(uid, text(unit, "courseid"), text(unit, "module")) != null;
    }

    /** The user's right to a module's papers of a course, or null. */
    private JsonObject right(String uid, String courseId, String module) {
        for (JsonElement element : questions.getAsJsonArray("rights")) {
            JsonObject right = element.getAsJsonObject();
            if (text(right, "uid").equals(uid) && text(right, "courseid").equals(courseId) && text(right, "module").equals(module)) {
                return right;
            }
        }
        return null;
    }
}
