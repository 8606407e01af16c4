package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's trips: publishing the four kinds, 1 车找人 (a driver's trip), 2 人找车
 * (a passenger's), 3 货找车 (goods) and 4 包车 (charter). Each trip is kept as a flat map with
 * the keys that the trip list and detail screens read back.
 */
public class TripApi {

    /** Trips by id (tpId). */
    public static final Map<String, Map<String, Object>> TRIPS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(5000);
    private static final String[] TYPE_NAMES = {"", "车找人", "人找车", "货找车", "包车"};

    static void register() {
        BackendServer.register("tripDriverApp/v1/addTripDriver", request -> publish(request, 1));
        BackendServer.register("tripUserApp/v1/addTripUser", request -> publish(request, 2));
        BackendServer.register("tripGoodsApp/v1/addTripGoods", request -> publish(request, 3));
        BackendServer.register("tripBelongApp/v1/addTripBelong", request -> publish(request, 4));
    }

    /** The reason the request can't be published as a trip of the type, or null. */
    private static String check(BackendServer.Request request, int type) {
        for (String end : new String[]{"from", "to"}) {
            if (request.get(end + "Address").isEmpty() || request.get(end + "City").isEmpty()
                    || !isNumber(request.get(end + "CityLat")) || !isNumber(request.get(end + "CityLng"))) {
                return "from".equals(end) ? "请选择出发地点" : "请选择到达地点";
            }
        }
        if (!request.get("date").matches("\\d{12}")) {
            return "请选择出发时间";
        }
        if (type == 3) {
            if (request.get("goods").isEmpty()) {
                return "请输入货物信息";
            }
            if (request.get("people").isEmpty() || request.get("peoplePhone").isEmpty()) {
                return "请输入收货人和电话";
            }
        } else if (!request.get("seat").matches("[1-7]")) {
            return "请选择座位数";
        }
        if (!isNumber(request.get("price")) || Double.parseDouble(request.get("price")) < 0) {
            return "请输入正确的价格";
        }
        return null;
    }

    private static boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String publish(BackendServer.Request request, int type) {
        Map<String, Object> user = UserApi.user(request);
        if (user == null) {
            return UserApi.noUser();
        }
        String reason = check(request, type);
        if (reason != null) {
            return Json.fail("0001", reason);
        }
        Map<String, Object> trip = new LinkedHashMap<>();
        String tripId = String.valueOf(NEXT_ID.incrementAndGet());
        trip.put("tpId", tripId);
        trip.put("tpType", String.valueOf(type));
        trip.put("tpTypeName", TYPE_NAMES[type]);
        trip.put("tpStatus", "1");
        trip.put("tpStatusName", "待接单");
        trip.put("tpUser", user.get("userId"));
        trip.put("tpUserName", user.get("userName"));
        trip.put("tpUserPhone", user.get("phone"));
        trip.put("tpDate", request.get("date"));
        trip.put("tpFrom", request.get("fromAddress"));
        trip.put("tpFromCity", request.get("fromCity"));
        trip.put("tpFromLat", request.get("fromCityLat"));
        trip.put("tpFromLng", request.get("fromCityLng"));
        trip.put("tpTo", request.get("toAddress"));
        trip.put("tpToCity", request.get("toCity"));
        trip.put("tpToLat", request.get("toCityLat"));
        trip.put("tpToLng", request.get("toCityLng"));
        // seats offered (car) or wanted (passenger, charter); tpSeat counts the seats taken
        trip.put("tpAllSeat", type == 3 ? "" : request.get("seat"));
        trip.put("tpSeat", "0");
        trip.put("tpPrice", request.get("price"));
        trip.put("tpRemark", request.get("remark"));
        trip.put("tpGoods", request.get("goods"));
        trip.put("tpReveiver", request.get("people"));
        // the number to call about the trip: the goods' receiver, or the contact phone if one was given
        trip.put("tpRevePhone", type == 3 ? request.get("peoplePhone") : request.get("phone"));
        TRIPS.put(tripId, trip);
        PersonApi.addIntegral((String) user.get("userId"), PersonApi.PUBLISH_POINTS, "+", "发布行程");
        return Json.ok();
    }
}
