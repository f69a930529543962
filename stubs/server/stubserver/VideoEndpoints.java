// Part of the stand-in for the app's backend, which can't be had: video codes and lists, the free list and detail, watch progress, the study heartbeat, evaluations and video files.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.FAILED;
import static stubserver.StubServer.find;
import static stubserver.StubServer.text;

/**
 * The endpoints of video codes and lists, the free list and detail, watch progress, the study heartbeat and evaluations, registered into the server's table.
 * The data is under "video" in data.json; what each user posts is kept by uid.
 */
final class VideoEndpoints {
    /** The errcode of a call that needs a logged-in user (the app shows its login wall). */
    static final int LOGIN_REQUIRED = 20003;
    /** The errcode of a course whose agreement the user has not signed. */
    static final int AGREEMENT_REQUIRED = 10003;

    private final StubServer server;
    private final JsonObject video;
    /** The catalogue's answer for the modules that this area's chapters don't hold. */
    private final StubServer.Endpoint catalogueVideoList;
    /** uid → what that user has posted about videos. */
    private final Map<String, VideoState> states = new HashMap<>();

    VideoEndpoints(StubServer server) {
        this.server = server;
        this.video = server.data.getAsJsonObject("video");
        server.endpoints.put("/video/getvideocode", this::getVideoCode);
        server.endpoints.put("/knowPoint/getdetail", this::getKnowPointDetail);
        catalogueVideoList = server.endpoints.get("/video/getvideolist");
        server.endpoints.put("/video/getvideolist", this::getVideoList);
        server.endpoints.put("/video/getFreeVideoList", this::getFreeVideoList);
        server.endpoints.put("/video/getFreeVideoDetail", this::getFreeVideoDetail);
        server.endpoints.put("/video/addVideoProgress", this::addVideoProgress);
        server.endpoints.put("/study/heartbeat", this::heartbeat);
        server.endpoints.put("/video/addEvaluation", this::addEvaluation);
        server.files.put("/media/", this::media);
    }

    /** MotionVideoData of a video (vid) of the course, for a user who may watch it. */
    private JsonObject getVideoCode(StubServer.Call call) {
        return detail(call, openVideo(call, call.require("vid"), call.require("type")), call.get("definition"));
    }

    /** As getvideocode, for a knowledge point (kpid), with its handout (lecturenotes) and name. */
    private JsonObject getKnowPointDetail(StubServer.Call call) {
        JsonObject point = openVideo(call, call.require("kpid"), call.require("module"));
        JsonObject answer = detail(call, point, call.get("definition"));
        answer.addProperty("lecturenotes", text(point, "lecturenotes"));
        answer.addProperty("name", text(point, "title"));
        return answer;
    }

    /**
     * The catalogue of a course's video module: ChaptersAndLessons, each lesson's isbuy from the user's
     * purchases; the catalogue area answers for the other modules.
     */
    private JsonObject getVideoList(StubServer.Call call) {
        JsonObject user = call.user();
        String courseId = call.require("courseid");
        JsonObject chapters = video.getAsJsonObject("chapters").getAsJsonObject(courseId);
        if (chapters == null || !text(chapters, "module").equals(call.get("type"))) {
            return catalogueVideoList.answer(call);
        }
        JsonObject answer = chapters.deepCopy();
        boolean bought = bought(user, courseId);
        for (JsonElement chapter : answer.getAsJsonArray("list")) {
            for (JsonElement lesson : chapter.getAsJsonObject().getAsJsonArray("onelist")) {
                JsonObject item = lesson.getAsJsonObject();
                item.addProperty("isbuy", bought ? "1" : "0");
                item.addProperty("isfree", text(videoById(text(item, "vid")), "isfree"));
            }
        }
        return answer;
    }

    /** A free trial list: grouped (grad 2) or flat (grad 1), as the term is kept; without termid, the course's terms. */
    private JsonObject getFreeVideoList(StubServer.Call call) {
        if (call.get("termid").isEmpty()) {
            JsonArray terms = new JsonArray();
            for (JsonElement element : video.getAsJsonArray("freeTerms")) {
                JsonObject term = element.getAsJsonObject();
                if (text(term, "courseid").equals(call.require("courseid"))) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"termid", "grad", "title", "img"}) {
                        item.add(key, term.get(key));
                    }
                    terms.add(item);
                }
            }
            return StubServer.answer("list", terms);
        }
        JsonObject term = find(video.getAsJsonArray("freeTerms"), "termid", call.require("termid"));
        if (term == null) {
            throw new StubServer.Failure(FAILED, "试听不存在: " + call.get("termid"));
        }
        JsonObject answer = new JsonObject();
        answer.add("limitedTime", term.get("limitedTime"));
        answer.add("list", term.getAsJsonArray("list").deepCopy());
        return answer;
    }

    /** MotionVideoData of a video that a free trial list holds; no purchase needed. */
    private JsonObject getFreeVideoDetail(StubServer.Call call) {
        String vid = call.require("vid");
        JsonObject point = videoById(vid);
        if (point == null || !inFreeTerm(vid)) {
            throw new StubServer.Failure(FAILED, "该视频不提供试听");
        }
        if (!text(point, "courseid").equals(call.require("courseid"))) {
            throw new StubServer.Failure(FAILED, "视频不属于课程 " + call.get("courseid"));
        }
        return detail(call, point, call.get("definition"));
    }

    /** Keeps the seconds watched of a video; answers every video's progress of the user. */
    private JsonObject addVideoProgress(StubServer.Call call) {
        VideoState state = state(call.user());
        String vid = call.require("videoid");
        requireVideo(vid);
        long seconds;
        try {
            seconds = Long.parseLong(call.require("progress"));
        } catch (NumberFormatException e) {
            throw new StubServer.Failure(FAILED, "progress 不是秒数");
        }
        if (seconds < 0) {
            throw new StubServer.Failure(FAILED, "progress 不能为负");
        }
        state.progress.put(vid, seconds);
        return StubServer.answer("progress", state.progress);
    }

    /** Counts the study heartbeats of a video; answers the counts of the user. */
    private JsonObject heartbeat(StubServer.Call call) {
        VideoState state = state(call.user());
        String vid = call.require("videoid");
        requireVideo(vid);
        call.require("module");
        state.beats.merge(vid, 1, Integer::sum);
        return StubServer.answer("beats", state.beats);
    }

    /** Keeps that the user has evaluated a video (score 1 to 5); getvideocode then says isEvaluation "1". */
    private JsonObject addEvaluation(StubServer.Call call) {
        VideoState state = state(call.user());
        String vid = call.require("videoid");
        requireVideo(vid);
        int score;
        try {
            score = Integer.parseInt(call.require("score"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score < 1 || score > 5) {
            throw new StubServer.Failure(FAILED, "请先打分");
        }
        state.evaluated.add(vid);
        return StubServer.answer("videoid", vid);
    }

    // ---------------------------------------------------------------- helpers

    /** The video of the course and module that the caller may watch, or the error the app expects. */
    private JsonObject openVideo(StubServer.Call call, String vid, String module) {
        if (!call.hasSession()) {
            throw new StubServer.Failure(LOGIN_REQUIRED, "登录后才能观看视频");
        }
        JsonObject user = call.user();
        JsonObject point = requireVideo(vid);
        String courseId = call.require("courseid");
        if (!text(point, "courseid").equals(courseId)) {
            throw new StubServer.Failure(FAILED, "视频不属于课程 " + courseId);
        }
        if (!text(point, "module").equals(module)) {
            throw new StubServer.Failure(FAILED, "视频不属于模块 " + module);
        }
        JsonObject agreement = server.agreement(text(user, "uid"), courseId);
        if (agreement != null && text(agreement, "state").equals("2")) {
            throw new StubServer.Failure(AGREEMENT_REQUIRED, "您还未签署该课程的学习协议");
        }
        if (!"1".equals(text(point, "isfree")) && !bought(user, courseId)) {
            throw new StubServer.Failure(FAILED, "购买课程后才能观看该视频");
        }
        return point;
    }

    /** MotionVideoData: videocode in the asked definition (ld when none), cover, title, isEvaluation, handout (kejianurl). */
    private JsonObject detail(StubServer.Call call, JsonObject point, String definition) {
        String vid = text(point, "vid");
        JsonObject answer = new JsonObject();
        answer.addProperty("videocode", server.url() + "/media/" + (definition.isEmpty() ? "ld" : definition) + "/" + vid + ".mp4");
        answer.addProperty("cover", text(point, "cover"));
        answer.addProperty("title", text(point, "title"));
        answer.addProperty("kejianurl", text(point, "lecturenotes"));
        boolean evaluated = call.hasSession() && state(call.user()).evaluated.contains(vid);
        answer.addProperty("isEvaluation", evaluated ? "1" : "0");
        return answer;
    }

    /** The file of a video code ("ld/7001.mp4"): 64 KB of zeros, as the player stand-in decodes nothing; null for an unknown video. */
    private byte[] media(String name) {
        return videoById(name.replaceAll("^\\w+/|\\.mp4$", "")) == null ? null : new byte[64 * 1024];
    }

    private JsonObject videoById(String vid) {
        return find(video.getAsJsonArray("videos"), "vid", vid);
    }

    private JsonObject requireVideo(String vid) {
        JsonObject point = videoById(vid);
        if (point == null) {
            throw new StubServer.Failure(FAILED, "视频不存在: " + vid);
        }
        return point;
    }

    private boolean inFreeTerm(String vid) {
        for (JsonElement element : video.getAsJsonArray("freeTerms")) {
            JsonObject term = element.getAsJsonObject();
            for (JsonElement item : term.getAsJsonArray("list")) {
                JsonObject entry = item.getAsJsonObject();
                JsonArray videos = entry.has("videoList") ? entry.getAsJsonArray("videoList") : null;
                if (videos == null ? text(entry, "id").equals(vid) : find(videos, "id", vid) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean bought(JsonObject user, String courseId) {
        return server.coursePurchase(text(user, "uid"), courseId, false) != null;
    }

    private VideoState state(JsonObject user) {
        return states.computeIfAbsent(text(user, "uid"), uid -> new VideoState());
    }

    /** What one user has posted: seconds watched and heartbeats per video, the videos evaluated. */
    private static final class VideoState {
        final Map<String, Long> progress = new LinkedHashMap<>();
        final Map<String, Integer> beats = new LinkedHashMap<>();
        final Set<String> evaluated = new HashSet<>();
    }
}
