package backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The backend stand-in's system endpoints: launch marks and crash reports. */
public class SystemApi {

    /** What the server received, kept as sent. */
    public static final List<Map<String, String>> APP_MARKS = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> CRASH_REPORTS = new CopyOnWriteArrayList<>();

    static void register() {
        BackendServer.register("systemApp/v1/addAppMark", request -> {
            APP_MARKS.add(request.params);
            return Json.ok();
        });
        BackendServer.register("systemApp/v1/excepAdd", request -> {
            if (request.get("info").isEmpty()) {
                return Json.fail("0001", "异常信息为空");
            }
            CRASH_REPORTS.add(request.params);
            return Json.ok();
        });
    }
}
