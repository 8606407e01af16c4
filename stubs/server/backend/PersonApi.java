package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's personal endpoints: a user's info with balance and points, profile edits
 * (name, sex, age), the avatar upload, the points history and the statistics. Points are earned by
 * the stand-in's own rules: PUBLISH_POINTS for each trip published, and COMPLETE_POINTS to each
 * party when a trip completes (the trip endpoints call addIntegral).
 */
public class PersonApi {

    public static final int PUBLISH_POINTS = 5;
    public static final int COMPLETE_POINTS = 10;

    /** Points records by user id, oldest first: ihIntegral, ihOpt ("+"/"-"), ihTime, ihType. */
    public static final Map<String, List<Map<String, Object>>> INTEGRALS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_PHOTO = new AtomicInteger();

    static void register() {
        BackendServer.register("userApp/v1/userInfo", PersonApi::userInfo);
        BackendServer.register("userApp/v1/editUserInfo", PersonApi::editUserInfo);
        BackendServer.register("userApp/v1/uploadImage", PersonApi::uploadImage);
        BackendServer.register("userApp/v1/findIntegralList", PersonApi::findIntegralList);
        BackendServer.register("userApp/v1/reportCount", PersonApi::reportCount);
    }

    /**
     * Records points for the user (opt "+" earns, "-" spends; type says what for) and moves the
     * user's current points, "inteCur", by them.
     */
    public static synchronized void addIntegral(String userId, int points, String opt, String type) {
        Map<String, Object> user = UserApi.USERS.get(userId);
        if (user == null) {
            return;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ihIntegral", String.valueOf(points));
        row.put("ihOpt", opt);
        row.put("ihTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        row.put("ihType", type);
        INTEGRALS.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<>()).add(row);
        int current = Integer.parseInt(String.valueOf(user.getOrDefault("inteCur", "0")));
        user.put("inteCur", String.valueOf("-".equals(opt) ? current - points : current + points));
    }

    /** The user as login gives it, with the balance ("%.2f", moved by completed trips) and the points. */
    private static String userInfo(BackendServer.Request request) {
        Map<String, Object> user = UserApi.user(request);
        if (user == null) {
            return UserApi.noUser();
        }
        Map<String, Object> reply = new LinkedHashMap<>(user);
        reply.putIfAbsent("balance", "0.00");
        reply.putIfAbsent("inteCur", "0");
        return Json.ok(reply);
    }

    /** Keeps the fields sent (name, sex "0"/"1"/"2", age as a decade) under the keys login gives back. */
    private static String editUserInfo(BackendServer.Request request) {
        Map<String, Object> user = UserApi.user(request);
        if (user == null) {
            return UserApi.noUser();
        }
        String name = request.get("name");
        String sex = request.get("sex");
        String age = request.get("age");
        if (!sex.isEmpty() && !sex.matches("[012]") || !age.isEmpty() && !age.matches("\\d0")) {
            return Json.fail("0001", "性别或年龄不正确");
        }
        if (name.trim().isEmpty() && sex.isEmpty() && age.isEmpty()) {
            return Json.fail("0001", "请输入要修改的信息");
        }
        if (!name.trim().isEmpty()) {
            user.put("userName", name);
        }
        if (!sex.isEmpty()) {
            user.put("gender", sex);
        }
        if (!age.isEmpty()) {
            user.put("userAge", age);
        }
        return Json.ok();
    }

    /** Keeps the avatar, served back under upload/, and makes it the user's userImage. */
    private static String uploadImage(BackendServer.Request request) {
        Map<String, Object> user = UserApi.user(request);
        if (user == null) {
            return UserApi.noUser();
        }
        byte[] image = request.files.get("pic");
        if (image == null || image.length == 0) {
            return Json.fail("0001", "请选择图片");
        }
        String path = "upload/photo_" + request.get("userId") + "_" + NEXT_PHOTO.incrementAndGet() + ".jpg";
        BackendServer.FILES.put(path, image);
        user.put("userImage", BackendServer.fileUrl(path));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("userImage", user.get("userImage"));
        return Json.ok(reply);
    }

    /** The user's points records, newest first, ten from the offset "start". */
    private static String findIntegralList(BackendServer.Request request) {
        if (UserApi.user(request) == null) {
            return UserApi.noUser();
        }
        List<Map<String, Object>> rows = new ArrayList<>(
                INTEGRALS.getOrDefault(request.get("userId"), Collections.emptyList()));
        Collections.reverse(rows);
        return Json.page(rows, request.get("start"), "暂无积分记录");
    }

    private static int count(Collection<Map<String, Object>> rows, String key, String value) {
        int count = 0;
        for (Map<String, Object> row : rows) {
            if (value.equals(row.get(key))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The stand-in's own counts: accounts, cars on record (approved driver papers), real-name and
     * driver papers submitted, trips published by kind, feedback and app launches.
     */
    private static String reportCount(BackendServer.Request request) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("user", UserApi.USERS.size());
        reply.put("car", count(UserApi.DRIVER_CARDS.values(), "udiStatus", "1"));
        reply.put("idcard", UserApi.ID_CARDS.size());
        reply.put("driverIdcard", UserApi.DRIVER_CARDS.size());
        reply.put("ptrip", count(TripApi.TRIPS.values(), "tpType", "2"));
        reply.put("ctrip", count(TripApi.TRIPS.values(), "tpType", "1"));
        reply.put("gtrip", count(TripApi.TRIPS.values(), "tpType", "3"));
        reply.put("feedback", SettingApi.FEEDBACKS.size());
        reply.put("appMarkCount", SystemApi.APP_MARKS.size());
        return Json.ok(reply);
    }
}
