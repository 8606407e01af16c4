package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's trip lists, details and orders: finding open trips by type, city and time,
 * and moving a trip through its states, 1 待接单, 2 待出行, 3 出行中, 4 已到达, 6 已取消. A passenger,
 * goods or charter trip has one taker (a driver); a car trip takes passengers until its seats are
 * gone. An action on a trip whose state has changed answers errcode "0019". Completing a trip moves
 * the total that the app shows for it (price × seats; a goods trip's price alone) from the payer to
 * the driver (the users' "balance") and gives each party points.
 */
public class TripOrderApi {

    /** The takers of each trip (tripPublicExpendList), by trip id. */
    public static final Map<String, List<Map<String, Object>>> TAKERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(8000);

    static void register() {
        BackendServer.register("tripApp/v1/findTripList", TripOrderApi::findTripList);
        BackendServer.register("tripApp/v1/findTripDetail", TripOrderApi::findTripDetail);
        BackendServer.register("tripApp/v1/findTrips", TripOrderApi::findTrips);
        String[][] kinds = {{"tripUserApp", "User", "2"}, {"tripGoodsApp", "Goods", "3"}, {"tripBelongApp", "Belong", "4"}};
        for (String[] kind : kinds) {
            String path = kind[0] + "/v1/";
            String type = kind[2];
            BackendServer.register(path + "orderTrip" + kind[1], request -> order(request, type));
            BackendServer.register(path + "cancleTrips" + kind[1], request -> cancel(request, type));
            BackendServer.register(path + "startTrips" + kind[1], request -> start(request, type));
            BackendServer.register(path + "completeTrips" + kind[1], request -> complete(request, type));
        }
        BackendServer.register("tripDriverApp/v1/orderTripCar", TripOrderApi::orderCar);
        BackendServer.register("tripDriverApp/v1/cancleTripsCar", TripOrderApi::cancelCar);
        BackendServer.register("tripDriverApp/v1/startTripsCar", request -> start(request, "1"));
        BackendServer.register("tripDriverApp/v1/completeTripsCar", request -> complete(request, "1"));
    }

    public static List<Map<String, Object>> takers(String tripId) {
        return TAKERS.computeIfAbsent(tripId, id -> new CopyOnWriteArrayList<>());
    }

    /** A city as the app publishes it ("深圳市南山区") against one it filters by ("深圳市"): one holds the other. */
    private static boolean sameCity(Object tripCity, String city) {
        String trip = String.valueOf(tripCity);
        return !trip.isEmpty() && (trip.contains(city) || city.contains(trip));
    }

    private static String findTripList(BackendServer.Request request) {
        String dateStart = request.get("dateStart");
        String dateEnd = request.get("dateEnd");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> trip : TripApi.TRIPS.values()) {
            String date = String.valueOf(trip.get("tpDate"));
            if (request.get("type").equals(trip.get("tpType")) && "1".equals(trip.get("tpStatus"))
                    && (request.get("fromCity").isEmpty() || sameCity(trip.get("tpFromCity"), request.get("fromCity")))
                    && (request.get("toCity").isEmpty() || sameCity(trip.get("tpToCity"), request.get("toCity")))
                    && (!dateStart.matches("\\d{12}") || date.compareTo(dateStart) >= 0)
                    && (!dateEnd.matches("\\d{12}") || date.compareTo(dateEnd) <= 0)) {
                found.add(trip);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> trip) -> String.valueOf(trip.get("tpDate")))
                .thenComparing(trip -> String.valueOf(trip.get("tpId"))));
        return Json.page(found, request.get("start"), "暂无符合条件的行程");
    }

    /** The user's trips, published and taken, by status and then time, in pages. */
    private static String findTrips(BackendServer.Request request) {
        if (UserApi.user(request) == null) {
            return UserApi.noUser();
        }
        String userId = request.get("userId");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> trip : TripApi.TRIPS.values()) {
            boolean taken = false;
            for (Map<String, Object> taker : takers(String.valueOf(trip.get("tpId")))) {
                taken |= userId.equals(taker.get("tpeUser"));
            }
            if (taken || userId.equals(trip.get("tpUser"))) {
                found.add(trip);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> trip) -> String.valueOf(trip.get("tpStatus")))
                .thenComparing(trip -> String.valueOf(trip.get("tpDate"))));
        return Json.page(found, request.get("start"), "暂无行程");
    }


    private static String findTripDetail(BackendServer.Request request) {
        Map<String, Object> trip = TripApi.TRIPS.get(request.get("tripId"));
        if (trip == null) {
            return missing();
        }
        Map<String, Object> detail = new LinkedHashMap<>(trip);
        detail.put("tripPublicExpendList", takers(request.get("tripId")));
        return Json.ok(detail);
    }

    private static void setStatus(Map<String, Object> trip, String status) {
        trip.put("tpStatus", status);
        trip.put("tpStatusName", "1".equals(status) ? "待接单" : "2".equals(status) ? "待出行"
                : "3".equals(status) ? "出行中" : "4".equals(status) ? "已到达" : "已取消");
    }

    private static String missing() {
        return Json.fail("0002", "行程不存在");
    }

    /** Why the user can't order the trip now, or null. */
    private static String refuse(Map<String, Object> user, Map<String, Object> trip) {
        if (user.get("userId").equals(trip.get("tpUser"))) {
            return Json.fail("0001", "不能预订自己发布的行程");
        }
        return "1".equals(trip.get("tpStatus")) ? null : changed();
    }

    private static String changed() {
        return Json.fail("0019", "行程状态已变化，请刷新后再试");
    }

    /** The trip of the request if it is of the type, else null. */
    private static Map<String, Object> trip(BackendServer.Request request, String type) {
        Map<String, Object> trip = TripApi.TRIPS.get(request.get("tripId"));
        return trip != null && type.equals(trip.get("tpType")) ? trip : null;
    }

    /** A taker's entry: who took the trip, how many seats, where to be picked up (the trip's start if none was given). */
    private static Map<String, Object> taker(Map<String, Object> trip, Map<String, Object> user, int seat,
                                             BackendServer.Request request) {
        boolean place = !request.get("orderAddress").isEmpty() && !request.get("orderLat").isEmpty()
                && !request.get("orderLng").isEmpty();
        Map<String, Object> taker = new LinkedHashMap<>();
        taker.put("tpeId", String.valueOf(NEXT_ID.incrementAndGet()));
        taker.put("tpeTpId", trip.get("tpId"));
        taker.put("tpeUser", user.get("userId"));
        taker.put("tpeUserName", user.get("userName"));
        taker.put("tpeUserPhone", user.get("phone"));
        taker.put("tpeSeat", String.valueOf(seat));
        taker.put("tpeCurAddress", place ? request.get("orderAddress") : trip.get("tpFrom"));
        taker.put("tpeCurLat", place ? request.get("orderLat") : trip.get("tpFromLat"));
        taker.put("tpeCurLng", place ? request.get("orderLng") : trip.get("tpFromLng"));
        taker.put("tpeStatus", "1");
        taker.put("tpeTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        return taker;
    }

    private static int seats(Object value) {
        String seats = String.valueOf(value);
        return seats.matches("\\d+") ? Integer.parseInt(seats) : 0;
    }

    /** A driver takes a passenger, goods or charter trip. */
    private static String order(BackendServer.Request request, String type) {
        Map<String, Object> user = UserApi.user(request);
        Map<String, Object> trip = trip(request, type);
        if (user == null) {
            return UserApi.noUser();
        }
        if (trip == null) {
            return missing();
        }
        synchronized (trip) {
            String refused = refuse(user, trip);
            if (refused != null) {
                return refused;
            }
            takers(request.get("tripId")).add(taker(trip, user, seats(trip.get("tpAllSeat")), request));
            trip.put("tpSeat", trip.get("tpAllSeat"));
            setStatus(trip, "2");
        }
        return Json.ok();
    }

    /** The publisher cancels the trip; the taker gives it up, and it is open again. */
    private static String cancel(BackendServer.Request request, String type) {
        Map<String, Object> trip = trip(request, type);
        if (trip == null) {
            return missing();
        }
        synchronized (trip) {
            List<Map<String, Object>> takers = takers(request.get("tripId"));
            if (!"12".contains(String.valueOf(trip.get("tpStatus")))) {
                return changed();
            }
            if ("1".equals(request.get("isPublish")) && request.get("userId").equals(trip.get("tpUser"))) {
                setStatus(trip, "6");
                return Json.ok();
            }
            for (Map<String, Object> taker : takers) {
                if (taker.get("tpeId").equals(request.get("tpeId")) && taker.get("tpeUser").equals(request.get("userId"))) {
                    takers.remove(taker);
                    trip.put("tpSeat", "0");
                    setStatus(trip, "1");
                    return Json.ok();
                }
            }
            return changed();
        }
    }

    /** The trip sets off: a car trip with at least one passenger, any other once it is taken. */
    private static String start(BackendServer.Request request, String type) {
        Map<String, Object> trip = trip(request, type);
        if (trip == null) {
            return missing();
        }
        synchronized (trip) {
            List<Map<String, Object>> takers = takers(request.get("tripId"));
            boolean ready = "1".equals(type) ? "12".contains(String.valueOf(trip.get("tpStatus"))) && !takers.isEmpty()
                    : "2".equals(trip.get("tpStatus")) && !takers.isEmpty()
                    && takers.get(0).get("tpeId").equals(request.get("tpeId"));
            if (!ready) {
                return changed();
            }
            setStatus(trip, "3");
        }
        return Json.ok();
    }

    /**
     * The trip arrives: each passenger of a car trip pays price × seats to the driver; a passenger
     * or charter trip's publisher pays price × seats, a goods trip's publisher the price, to the driver
     * who took it. The amounts are the stand-in's own, from the trip it holds.
     */
    private static String complete(BackendServer.Request request, String type) {
        Map<String, Object> trip = trip(request, type);
        if (trip == null) {
            return missing();
        }
        synchronized (trip) {
            List<Map<String, Object>> takers = takers(request.get("tripId"));
            if (!"3".equals(trip.get("tpStatus")) || takers.isEmpty()) {
                return changed();
            }
            double price = Double.parseDouble(String.valueOf(trip.get("tpPrice")));
            for (Map<String, Object> taker : takers) {
                if ("1".equals(type)) {
                    pay(taker.get("tpeUser"), trip.get("tpUser"), price * seats(taker.get("tpeSeat")));
                } else {
                    pay(trip.get("tpUser"), taker.get("tpeUser"), "3".equals(type) ? price : price * seats(trip.get("tpAllSeat")));
                }
                PersonApi.addIntegral(String.valueOf(taker.get("tpeUser")), PersonApi.COMPLETE_POINTS, "+", "完成行程");
            }
            PersonApi.addIntegral(String.valueOf(trip.get("tpUser")), PersonApi.COMPLETE_POINTS, "+", "完成行程");
            setStatus(trip, "4");
        }
        return Json.ok();
    }

    private static void pay(Object payerId, Object driverId, double amount) {
        addBalance(UserApi.USERS.get(String.valueOf(payerId)), -amount);
        addBalance(UserApi.USERS.get(String.valueOf(driverId)), amount);
    }

    private static void addBalance(Map<String, Object> user, double amount) {
        if (user != null) {
            synchronized (user) {
                double balance = Double.parseDouble(String.valueOf(user.getOrDefault("balance", "0.00")));
                user.put("balance", String.format("%.2f", balance + amount));
            }
        }
    }

    /** A passenger books seats on a car trip, or more seats on one already booked. */
    private static String orderCar(BackendServer.Request request) {
        Map<String, Object> user = UserApi.user(request);
        Map<String, Object> trip = trip(request, "1");
        if (user == null) {
            return UserApi.noUser();
        }
        if (trip == null) {
            return missing();
        }
        int seat = seats(request.get("seat"));
        synchronized (trip) {
            String refused = refuse(user, trip);
            if (refused != null) {
                return refused;
            }
            int left = seats(trip.get("tpAllSeat")) - seats(trip.get("tpSeat"));
            if (seat < 1 || seat > left) {
                return Json.fail("0001", "余座不足，最多可订" + left + "个");
            }
            List<Map<String, Object>> takers = takers(request.get("tripId"));
            Map<String, Object> booked = null;
            for (Map<String, Object> taker : takers) {
                if (taker.get("tpeUser").equals(user.get("userId"))) {
                    booked = taker;
                }
            }
            if (booked == null) {
                takers.add(taker(trip, user, seat, request));
            } else {
                booked.put("tpeSeat", String.valueOf(seats(booked.get("tpeSeat")) + seat));
            }
            trip.put("tpSeat", String.valueOf(seats(trip.get("tpSeat")) + seat));
            setStatus(trip, seat == left ? "2" : "1");
        }
        return Json.ok();
    }

    /** The driver cancels the car trip; a passenger cancels their booking and frees the seats. */
    private static String cancelCar(BackendServer.Request request) {
        Map<String, Object> trip = trip(request, "1");
        if (trip == null) {
            return missing();
        }
        synchronized (trip) {
            if (!"12".contains(String.valueOf(trip.get("tpStatus")))) {
                return changed();
            }
            if (request.get("userId").equals(trip.get("tpUser"))) {
                setStatus(trip, "6");
                return Json.ok();
            }
            List<Map<String, Object>> takers = takers(request.get("tripId"));
            for (Map<String, Object> taker : takers) {
                if (taker.get("tpeUser").equals(request.get("userId"))) {
                    takers.remove(taker);
                    trip.put("tpSeat", String.valueOf(seats(trip.get("tpSeat")) - seats(taker.get("tpeSeat"))));
                    setStatus(trip, "1");
                    return Json.ok();
                }
            }
            return changed();
        }
    }
}
