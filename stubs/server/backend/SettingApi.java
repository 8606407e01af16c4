package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend stand-in's settings, service-centre and share endpoints: the app's versions, which it
 * reads from stubs/versions.txt (the newest is offered to an app with an older version code; the
 * downloads of each are counted), the APK files of those versions that stubs/apk/ holds, password
 * change, the emergency contact, feedback, and the share page stubs/share/index.html.
 */
public class SettingApi {

    /** Versions as held: code, name, update notes (line breaks escaped, as a database keeps them). */
    static final List<String[]> VERSIONS = new CopyOnWriteArrayList<>();
    /** Downloads counted by version code. */
    public static final Map<String, Integer> DOWNLOADS = new ConcurrentHashMap<>();
    /** Emergency contacts by user id: cuName, cuPhone. */
    public static final Map<String, Map<String, Object>> CONTACTS = new ConcurrentHashMap<>();
    /** Feedback as sent: userId, fbContent, fbContact. */
    public static final List<Map<String, String>> FEEDBACKS = new CopyOnWriteArrayList<>();

    static void register() throws IOException {
        for (String line : Files.readAllLines(new File("stubs/versions.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                VERSIONS.add(line.split("\\|", 3));
            }
        }
        File[] apks = new File("stubs/apk").listFiles();
        for (File apk : apks == null ? new File[0] : apks) {
            BackendServer.FILES.put(apk.getName(), Files.readAllBytes(apk.toPath()));
        }
        BackendServer.FILES.put("share/index.html", Files.readAllBytes(new File("stubs/share/index.html").toPath()));

        BackendServer.register("systemApp/v1/findVersion", SettingApi::findVersion);
        BackendServer.register("systemApp/v1/addVersionCount", SettingApi::addVersionCount);
        BackendServer.register("userApp/v1/changePwd", SettingApi::changePwd);
        BackendServer.register("userApp/v1/findContactUrgency", SettingApi::findContact);
        BackendServer.register("userApp/v1/updateContactUrgency", SettingApi::updateContact);
        BackendServer.register("serviceApp/v1/addFeedback", SettingApi::addFeedback);
    }

    private static int code(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The newest version when it is newer than the app's vcode; otherwise a failure. */
    private static String findVersion(BackendServer.Request request) {
        String[] newest = null;
        for (String[] version : VERSIONS) {
            if (newest == null || code(version[0]) > code(newest[0])) {
                newest = version;
            }
        }
        if (newest == null || code(newest[0]) <= code(request.get("vcode"))) {
            return Json.fail("0003", "已是最新版本");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("vmVerCode", newest[0]);
        reply.put("vmVerName", newest[1]);
        reply.put("vmLog", newest[2]);
        return Json.ok(reply);
    }

    private static String addVersionCount(BackendServer.Request request) {
        for (String[] version : VERSIONS) {
            if (version[0].equals(request.get("vcode"))) {
                DOWNLOADS.merge(version[0], 1, Integer::sum);
                return Json.ok();
            }
        }
        return Json.fail("0001", "版本不存在");
    }

    private static String changePwd(BackendServer.Request request) {
        Map<String, Object> user = UserApi.user(request);
        if (user == null) {
            return UserApi.noUser();
        }
        if (!request.get("old").equalsIgnoreCase(String.valueOf(user.get("pwd")))) {
            return Json.fail("0007", "原密码错误");
        }
        if (request.get("pwd").isEmpty()) {
            return Json.fail("0001", "请设置新密码");
        }
        user.put("pwd", request.get("pwd"));
        return Json.ok();
    }

    private static String findContact(BackendServer.Request request) {
        if (!UserApi.USERS.containsKey(request.get("cuUser"))) {
            return UserApi.noUser();
        }
        Map<String, Object> contact = CONTACTS.get(request.get("cuUser"));
        return contact == null ? Json.fail("0003", "尚未设置紧急联系人") : Json.ok(contact);
    }

    /** Sets the user's one contact, whether or not there was one. */
    private static String updateContact(BackendServer.Request request) {
        if (!UserApi.USERS.containsKey(request.get("cuUser"))) {
            return UserApi.noUser();
        }
        if (request.get("cuName").trim().isEmpty()) {
            return Json.fail("0001", "请输入姓名");
        }
        if (!request.get("cuPhone").matches("1\\d{10}")) {
            return Json.fail("0001", "请输入正确的手机号");
        }
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("cuName", request.get("cuName").trim());
        contact.put("cuPhone", request.get("cuPhone"));
        CONTACTS.put(request.get("cuUser"), contact);
        return Json.ok();
    }

    private static String addFeedback(BackendServer.Request request) {
        if (request.get("fbContent").trim().isEmpty()) {
            return Json.fail("0001", "请输入反馈内容");
        }
        FEEDBACKS.add(request.params);
        return Json.ok();
    }
}
