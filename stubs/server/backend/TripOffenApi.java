package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's frequent routes (常用路线): each user's saved pairs of start and end,
 * which the publish forms offer to fill both ends at once, listed, added, edited and deleted.
 */
public class TripOffenApi {

    /** Routes by id (toId); each holds its owner's id under toUser. */
    public static final Map<String, Map<String, Object>> ROUTES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(100);
    private static final String[] KEYS = {"toName", "toFrom", "toFromCity", "toFromLat", "toFromLng",
            "toTo", "toToCity", "toToLat", "toToLng"};

    static void register() {
        BackendServer.register("tripOffenApp/v1/findTripOffenList", TripOffenApi::findList);
        BackendServer.register("tripOffenApp/v1/addTripOffen", TripOffenApi::add);
        BackendServer.register("tripOffenApp/v1/editTripOffen", TripOffenApi::edit);
        BackendServer.register("tripOffenApp/v1/deleteTripOffen", TripOffenApi::delete);
    }

    /** The route's name and places from the request, or null when one is missing. */
    private static Map<String, Object> fields(BackendServer.Request request) {
        Map<String, Object> route = new LinkedHashMap<>();
        for (String key : KEYS) {
            if (request.get(key).isEmpty()) {
                return null;
            }
            route.put(key, request.get(key));
        }
        return route;
    }

    private static String add(BackendServer.Request request) {
        if (UserApi.user(request) == null) {
            return UserApi.noUser();
        }
        Map<String, Object> route = fields(request);
        if (route == null) {
            return Json.fail("0001", "请填写完整的路线");
        }
        String id = String.valueOf(NEXT_ID.incrementAndGet());
        route.put("toId", id);
        route.put("toUser", request.get("userId"));
        ROUTES.put(id, route);
        return Json.ok();
    }

    /** Changes the name and places of the route that toId names (the app sends no userId here). */
    private static String edit(BackendServer.Request request) {
        Map<String, Object> route = ROUTES.get(request.get("toId"));
        if (route == null) {
            return Json.fail("0002", "路线不存在");
        }
        Map<String, Object> changed = fields(request);
        if (changed == null) {
            return Json.fail("0001", "请填写完整的路线");
        }
        route.putAll(changed);
        return Json.ok();
    }

    private static String delete(BackendServer.Request request) {
        return ROUTES.remove(request.get("toId")) == null ? Json.fail("0002", "路线不存在") : Json.ok();
    }

    /** The user's routes in the order they were saved, ten from the offset "start". */
    private static String findList(BackendServer.Request request) {
        if (UserApi.user(request) == null) {
            return UserApi.noUser();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> route : ROUTES.values()) {
            if (request.get("userId").equals(route.get("toUser"))) {
                rows.add(route);
            }
        }
        rows.sort(Comparator.comparing(route -> Integer.valueOf((String) route.get("toId"))));
        return Json.page(rows, request.get("start"), "暂无常用路线");
    }
}
