/*
 * Binds each userApp path to a handler through register() and keeps every account, SMS code,
 * upload and review in static concurrent maps shared by all requests, so nothing outlives the
 * process. A code is stored under "type:phone" by sendMessageCode and removed once it matches, so
 * it works for one phone register (type "1") or one password reset (type "2"). New user ids come
 * from a counter, with the first being 1001. An upload records who sent it, and the two save
 * handlers accept a paper image only if that same user uploaded it. Saving writes a review, then
 * sets userIsReal or userIsCar on the user.
 */
package backend;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's accounts: SMS codes, register, log in, password reset, and the review of
 * real-name and driver papers. An SMS code is printed to the server's output instead of being
 * sent. A review is decided by the stand-in itself from what was submitted: complete papers are
 * approved, incomplete ones rejected with a reason.
 */
public class UserApi {

    /** Users by id; each is a flat map with the keys the app reads (userId, phone, pwd, ...). */
    public static final Map<String, Map<String, Object>> USERS = new ConcurrentHashMap<>();
    /** Real-name and driver reviews by user id. */
    public static final Map<String, Map<String, Object>> ID_CARDS = new ConcurrentHashMap<>();
    public static final Map<String, Map<String, Object>> DRIVER_CARDS = new ConcurrentHashMap<>();
    /** SMS codes by type ("1" register, "2" password) and phone. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** Uploaded paper images: file name to the user who uploaded it. */
    private static final Map<String, String> UPLOADS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        BackendServer.register("userApp/v1/sendMessageCode", UserApi::sendMessageCode);
        BackendServer.register("userApp/v2/phoneRegister", UserApi::phoneRegister);
        BackendServer.register("userApp/v2/userLogin", UserApi::userLogin);
        BackendServer.register("userApp/v1/forgetPwd", UserApi::forgetPwd);
        BackendServer.register("userApp/v1/uploadIdCardImage", request -> upload(request, "idcard"));
        BackendServer.register("userApp/v1/uploadDriverIdcardImage", request -> upload(request, "driver"));
        BackendServer.register("userApp/v1/findIdcard", request -> findReview(request, ID_CARDS, "ui", "实名认证"));
        BackendServer.register("userApp/v1/findDriverIdcard", request -> findReview(request, DRIVER_CARDS, "udi", "车主认证"));
        BackendServer.register("userApp/v1/saveIdCardImage", UserApi::saveIdCard);
        BackendServer.register("userApp/v1/saveDriverIdcard", UserApi::saveDriverCard);
    }

    /** The SMS code last sent to the phone for the type, as a phone would receive it. */
    public static String lastCode(String type, String phone) {
        return CODES.get(type + ":" + phone);
    }

    public static Map<String, Object> byPhone(String phone) {
        for (Map<String, Object> user : USERS.values()) {
            if (phone.equals(user.get("phone"))) {
                return user;
            }
        }
        return null;
    }

    /** The user named by the request's userId, or null. */
    static Map<String, Object> user(BackendServer.Request request) {
        return USERS.get(request.get("userId"));
    }

    static String noUser() {
        return Json.fail("0002", "用户不存在");
    }

    private static String sendMessageCode(BackendServer.Request request) {
        String phone = request.get("phone");
        String type = request.get("type");
        if (!phone.matches("1\\d{10}")) {
            return Json.fail("0001", "请输入正确的手机号");
        }
        if ("1".equals(type) && byPhone(phone) != null) {
            return Json.fail("0004", "该手机号已注册");
        }
        if ("2".equals(type) && byPhone(phone) == null) {
            return Json.fail("0005", "该手机号未注册");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CODES.put(type + ":" + phone, code);
        System.out.println("短信验证码 " + phone + "：" + code);
        return Json.ok();
    }

    private static boolean codeMatches(String type, BackendServer.Request request) {
        String key = type + ":" + request.get("phone");
        if (!request.get("msgcode").isEmpty() && request.get("msgcode").equals(CODES.get(key))) {
            CODES.remove(key);
            return true;
        }
        return false;
    }

    private static String phoneRegister(BackendServer.Request request) {
        String phone = request.get("phone");
        if (byPhone(phone) != null) {
            return Json.fail("0004", "该手机号已注册");
        }
        if (!codeMatches("1", request)) {
            return Json.fail("0006", "验证码错误");
        }
        if (request.get("pwd").isEmpty()) {
            return Json.fail("0001", "请设置密码");
        }
        Map<String, Object> user = new LinkedHashMap<>();
        String userId = String.valueOf(NEXT_ID.incrementAndGet());
        user.put("userId", userId);
        user.put("userCode", String.format("%06d", RANDOM.nextInt(1000000)));
        user.put("userName", "用户" + phone.substring(phone.length() - 4));
        user.put("phone", phone);
        user.put("userImage", "");
        user.put("gender", "");
        user.put("userAge", "");
        user.put("pwd", request.get("pwd"));
        user.put("userType", "1");
        user.put("userTypeName", "普通会员");
        user.put("userStatus", "1");
        user.put("userStatusName", "正常");
        user.put("userIsReal", "0");
        user.put("userIsCar", "0");
        user.put("inviteCode", request.get("inviteCode"));
        USERS.put(userId, user);
        return Json.ok(user);
    }

    private static String userLogin(BackendServer.Request request) {
        Map<String, Object> user = byPhone(request.get("phone"));
        if (user == null) {
            return Json.fail("0005", "该手机号未注册");
        }
        if (!request.get("pwd").equalsIgnoreCase(String.valueOf(user.get("pwd")))) {
            return Json.fail("0007", "密码错误");
        }
        return Json.ok(user);
    }

    private static String forgetPwd(BackendServer.Request request) {
        Map<String, Object> user = byPhone(request.get("phone"));
        if (user == null) {
            return Json.fail("0005", "该手机号未注册");
        }
        if (!codeMatches("2", request)) {
            return Json.fail("0006", "验证码错误");
        }
        user.put("pwd", request.get("pwd"));
        return Json.ok();
    }

    /** Keeps an uploaded paper image, served back under upload/, and answers its file name. */
    private static String upload(BackendServer.Request request, String kind) {
        if (user(request) == null) {
            return noUser();
        }
        byte[] image = request.files.get("pic");
        if (image == null || image.length == 0) {
            return Json.fail("0001", "请选择图片");
        }
        String name = kind + "_" + request.get("userId") + "_" + request.get("typeShort")
                + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + ".jpg";
        BackendServer.FILES.put("upload/" + name, image);
        UPLOADS.put(name, request.get("userId"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("imagename", name);
        return Json.ok(reply);
    }

    private static String findReview(BackendServer.Request request, Map<String, Map<String, Object>> reviews,
                                     String prefix, String what) {
        if (user(request) == null) {
            return noUser();
        }
        Map<String, Object> review = reviews.get(request.get("userId"));
        if (review == null) {
            return Json.fail("0003", "尚未提交" + what);
        }
        return Json.ok(review);
    }

    /** Whether the named image was uploaded by this user; returns the reason it is not, or null. */
    private static String checkImage(String name, String userId, String label) {
        if (name.isEmpty()) {
            return "缺少" + label;
        }
        if (!userId.equals(UPLOADS.get(name))) {
            return label + "未上传";
        }
        return null;
    }

    private static String saveIdCard(BackendServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return noUser();
        }
        String userId = request.get("userId");
        String reason = checkImage(request.get("photo1"), userId, "身份证正面照片");
        if (reason == null) {
            reason = checkImage(request.get("photo2"), userId, "身份证反面照片");
        }
        Map<String, Object> review = new LinkedHashMap<>();
        review.put("uiStatus", reason == null ? "1" : "2");
        review.put("uiReason", reason == null ? "" : reason);
        review.put("uiPic1", BackendServer.fileUrl("upload/" + request.get("photo1")));
        review.put("uiPic2", BackendServer.fileUrl("upload/" + request.get("photo2")));
        ID_CARDS.put(userId, review);
        user.put("userIsReal", reason == null ? "1" : "0");
        return Json.ok();
    }

    private static String saveDriverCard(BackendServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return noUser();
        }
        String userId = request.get("userId");
        String reason = checkImage(request.get("udiJscer"), userId, "驾驶证照片");
        if (reason == null) {
            reason = checkImage(request.get("udiXscer"), userId, "行驶证照片");
        }
        if (reason == null && request.get("udiCar").trim().split("\\s+").length < 3) {
            reason = "车辆信息不完整";
        }
        Map<String, Object> review = new LinkedHashMap<>();
        review.put("udiStatus", reason == null ? "1" : "2");
        review.put("udiReason", reason == null ? "" : reason);
        review.put("udiCar", request.get("udiCar"));
        review.put("udiJscer", BackendServer.fileUrl("upload/" + request.get("udiJscer")));
        review.put("udiXscer", BackendServer.fileUrl("upload/" + request.get("udiXscer")));
        DRIVER_CARDS.put(userId, review);
        user.put("userIsCar", reason == null ? "1" : "0");
        return Json.ok();
    }
}
