/*
 * Holds the client's server address table: one base prefix plus one absolute URL per backend
 * action, grouped by feature (account, trips by type, freight, chauffeur, auxiliary services).
 * Each URL_* value is built once, when the class is first initialized, by appending a relative
 * path to PATH, and is then read as a plain static string. The fields are not final, so they can
 * be reassigned, but a later change to PATH does not reach URL_* values that were already built.
 * Some constants resolve to the same endpoint, for example URL_PASSENGER_TRIP_CANCLE and
 * URL_MY_TRIP_PASSENGER_CANCLE both end in "tripUserApp/v1/cancleTripsUser", and the start and
 * complete pairs match the same way.
 */
package com.torsavik.homeparnter.utils;

/**
 * 接口地址
 */
public class ServerPath {

    /**
     * --------------------------------------------------------
     * 网址
     */
    public static String SHARE_URL = "http://www.appserver.example:8080/HomeParnter/share/index.html";

    /**
     * Stands apart from PATH: it has no port and no "HomeParnter" segment, and no URL_* constant
     * is built from it. Because it ends in a slash, a relative file name can be appended directly
     * to form a full image address.
     */
    public static String PATH_PHOTO = "http://www.appserver.example/images/photo/";

    /**
     * Every URL_* below is PATH plus a relative path with no leading slash, so the trailing slash
     * here is what separates the segments; for example PATH + "userApp/v1/reportCount" gives
     * ".../HomeParnter/userApp/v1/reportCount". Without the slash it would give
     * ".../HomeParnteruserApp/...". PATH must stay declared above the fields that use it, because
     * static initializers run in textual order and the compiler rejects a forward reference to it
     * by simple name.
     */
    public static String PATH = "http://www.appserver.example:8080/HomeParnter/";

    /**
     * --------------------------------------------------------
     * 公共接口
     */
    // 统计上报
    public static String URL_REPORT_COUNT = PATH + "userApp/v1/reportCount";

    // 版本检测
    public static String URL_CHECK_VERSION = PATH + "systemApp/v1/findVersion";

    // 版本更新量统计
    public static String URL_VERSION_COUNT = PATH + "systemApp/v1/addVersionCount";

    // 登录
    public static String URL_LOGIN = PATH + "userApp/v2/userLogin";

    // 注册
    public static String URL_REGISTER = PATH + "userApp/v2/phoneRegister";

    // 忘记密码
    public static String URL_FORGET_PWD = PATH + "userApp/v1/forgetPwd";

    // 编辑密码
    public static String URL_EDIT_PWD = PATH + "userApp/v1/changePwd";

    // 发送短信验证码
    public static String URL_SEND_MSG_CODE = PATH + "userApp/v1/sendMessageCode";

    // 编辑用户信息
    public static String URL_UPDATE_USER = PATH + "userApp/v1/editUserInfo";

    // 积分列表
    public static String URL_INTEGRAL = PATH + "userApp/v1/findIntegralList";

    // 意见反馈
    public static String URL_ADD_FEEDBACK = PATH + "serviceApp/v1/addFeedback";

    /**
     * -----------------------------------------------------------
     * 订单接口（公共）
     */
    // 行程详情
    public static String URL_TRIP_DETAIL = PATH + "tripApp/v1/findTripDetail";

    // 历史订单详情
    public static String URL_TRIP_HISTORY_DETAIL = PATH + "tripApp/v1/findTripHistoryDetail";

    /**
     * 乘客行程
     */
    // 查找拼车模式列表
    public static String URL_FIND_PASSENGER_TRIP = PATH + "tripUserApp/v1/findTripUser";

    // 发布拼车行程
    public static String URL_TRIP_PASSENGER = PATH + "tripUserApp/v1/addTripUser";

    // 乘客-拼车路线详情
    public static String URL_PASSENGER_TRIP_DETAIL = PATH + "tripUserApp/v1/findTripUserDetail";

    // 乘客-拼车现在下单
    public static String URL_PASSENGER_TRIP_ORDER = PATH + "tripUserApp/v1/orderTripUser";

    // 拼车取消行程
    public static String URL_PASSENGER_TRIP_CANCLE = PATH + "tripUserApp/v1/cancleTripsUser";

    // 拼车乘客-开始行程
    public static String URL_PASSENGER_TRIP_START = PATH + "tripUserApp/v1/startTripsUser";

    // 拼车乘客-确认到达
    public static String URL_PASSENGER_TRIP_COMPLETE = PATH + "tripUserApp/v1/completeTripsUser";

    /**
     * 我的拼车行程（乘客）
     */
    // 我的进行中行程列表
    public static String URL_MY_TRIP = PATH + "tripApp/v1/findTrips";

    // 根据行程查询进行中的拼车乘客行程（路线）
    public static String URL_MY_TRIP_PASSENGER = PATH + "tripUserApp/v1/findTripUserDetailAll";

    // 拼车乘客-完成拼车路段订单
    public static String URL_MY_TRIP_PASSENGER_COMPLETE = PATH + "tripUserApp/v1/completeTripsUser";

    // 拼车乘客-取消拼车路段订单
    public static String URL_MY_TRIP_PASSENGER_CANCLE = PATH + "tripUserApp/v1/cancleTripsUser";

    // 拼车乘客-开始拼车路段订单
    public static String URL_MY_TRIP_PASSENGER_START = PATH + "tripUserApp/v1/startTripsUser";

    /**
     * 用车行程
     */
    // 发布用车行程
    public static String URL_TRIP_CAR = PATH + "tripDriverApp/v1/addTripDriver";

    // 查找用车模式列表
    public static String URL_FIND_CAR_TRIP = PATH + "tripDriverApp/v1/findTripDriver";

    // 用车行程详情
    public static String URL_CAR_TRIP_DETAIL = PATH + "tripDriverApp/v1/findTripDriverDetail";

    /**
     * 我的用车行程
     */
    // 我的进行中用车行程列表
    public static String URL_MY_TRIP_CAR = PATH + "tripDriverApp/v1/findTripsDriver";

    // 我的待接单用车行程列表
    public static String URL_MY_TRIP_CAR_ACC = PATH + "tripDriverApp/v1/findTripsDriverAcc";

    // 用车-完成订单
    public static String URL_MY_TRIP_CAR_COMPLETE = PATH + "tripDriverApp/v1/completeTripsDriver";

    // 用车-取消行程
    public static String URL_MY_TRIP_CAR_CANCLE = PATH + "tripDriverApp/v1/cancleTripsDriver";

    // 用车-开始订单
    public static String URL_MY_TRIP_CAR_START = PATH + "tripDriverApp/v1/startTripsDriver";

    // 用车-取消待接单（未接单状态）
    public static String URL_MY_TRIP_CAR_CANCLE_ACC = PATH + "tripDriverApp/v1/cancleTripsDriverAcc";

    /**
     * 拼车行程
     */
    // 拼车-现在下单
    public static String URL_CAR_TRIP_ORDER = PATH + "tripDriverApp/v1/orderTripCar";

    // 拼车-取消行程
    public static String URL_CAR_TRIP_CANCLE = PATH + "tripDriverApp/v1/cancleTripsCar";

    // 进行中拼车-开始行程
    public static String URL_CAR_TRIP_START = PATH + "tripDriverApp/v1/startTripsCar";

    // 拼车-确认到达
    public static String URL_CAR_TRIP_COMPLETE = PATH + "tripDriverApp/v1/completeTripsCar";

    /**
     * 货运行程
     */
    // 发布货运行程
    public static String URL_TRIP_GOODS = PATH + "tripGoodsApp/v1/addTripGoods";

    // 查找货运模式列表
    public static String URL_FIND_GOODS_TRIP = PATH + "tripGoodsApp/v1/findTripGoods";

    // 货运行程详情
    public static String URL_GOODS_TRIP_DETAIL = PATH + "tripGoodsApp/v1/findTripGoodsDetail";

    /**
     * 我的货运行程
     */
    // 我的货运行程列表
    public static String URL_MY_TRIP_GOODS = PATH + "tripGoodsApp/v1/findTripGoodsDetailAll";

    // 货运-现在下单
    public static String URL_GOODS_TRIP_ORDER = PATH + "tripGoodsApp/v1/orderTripGoods";

    // 货运-取消行程
    public static String URL_GOODS_TRIP_CANCLE = PATH + "tripGoodsApp/v1/cancleTripsGoods";

    // 进行中货运-开始行程
    public static String URL_GOODS_TRIP_START = PATH + "tripGoodsApp/v1/startTripsGoods";

    // 货运-确认到达
    public static String URL_GOODS_TRIP_COMPLETE = PATH + "tripGoodsApp/v1/completeTripsGoods";

    /**
     * 代驾行程（专车）
     */
    // 发布代驾行程
    public static String URL_TRIP_BELONG = PATH + "tripBelongApp/v1/addTripBelong";

    // 代驾（专车）-现在下单
    public static String URL_BELONG_TRIP_ORDER = PATH + "tripBelongApp/v1/orderTripBelong";

    // 代驾（专车）-取消行程
    public static String URL_BELONG_TRIP_CANCLE = PATH + "tripBelongApp/v1/cancleTripsBelong";

    // 进行中代驾（专车）-开始行程
    public static String URL_BELONG_TRIP_START = PATH + "tripBelongApp/v1/startTripsBelong";

    // 代驾（专车）-确认到达
    public static String URL_BELONG_TRIP_COMPLETE = PATH + "tripBelongApp/v1/completeTripsBelong";

    /**
     * ===================================================================
     * 辅助功能
     */
    // 异常捕捉信息提交
    public static String URL_EXCEPTION = PATH + "systemApp/v1/excepAdd";

    // APP应用标记统计
    public static String URL_APP_MARK = PATH + "systemApp/v1/addAppMark";

    // 历史订单查询、行程发布汇总查询
    public static String URL_FIND_TRIP_PUBLISH_LIST = PATH + "tripApp/v1/findTripList";

    // 进行中的行程汇总查询
    public static String URL_FIND_TRIP_PUBLISH_IN_LIST = PATH + "tripApp/v1/findTripsIn";

    // 用户信息
    public static String URL_USER_INFO = PATH + "userApp/v1/userInfo";

    // 上传个人头像
    public static String URL_UPLOAD_IMAGE = PATH + "userApp/v1/uploadImage";

    // 乘客身份证图片上传
    public static String URL_UPLOAD_IDCARD_IMAGE = PATH + "userApp/v1/uploadIdCardImage";

    // 查询乘客身份证图片信息
    public static String URL_FIND_IDCARD_IMAGE = PATH + "userApp/v1/findIdcard";

    // 乘客保存真实姓名和身份证号信息
    public static String URL_SAVE_AUTH = PATH + "userApp/v1/saveIdCardImage";

    // 司机身份证图片上传
    public static String URL_UPLOAD_DRIVER_IDCARD_IMAGE = PATH + "userApp/v1/uploadDriverIdcardImage";

    // 查询司机身份证图片信息
    public static String URL_FIND_DRIVER_IDCARD_IMAGE = PATH + "userApp/v1/findDriverIdcard";

    // 司机保存真实姓名和身份证号信息
    public static String URL_SAVE_DRIVER_AUTH = PATH + "userApp/v1/saveDriverIdcard";

    // 常用地址查询
    public static String URL_FIND_TRIP_OFFEN = PATH + "tripOffenApp/v1/findTripOffenList";

    // 常用地址增加
    public static String URL_ADD_TRIP_OFFEN = PATH + "tripOffenApp/v1/addTripOffen";

    // 常用地址修改
    public static String URL_EDIT_TRIP_OFFEN = PATH + "tripOffenApp/v1/editTripOffen";

    // 常用地址删除
    public static String URL_DEL_TRIP_OFFEN = PATH + "tripOffenApp/v1/deleteTripOffen";

    // 查询紧急联系人
    public static String URL_FIND_CONTACT_URGENCY = PATH + "userApp/v1/findContactUrgency";

    // 更新紧急联系人
    public static String URL_UPDATE_CONTACT_URGENCY = PATH + "userApp/v1/updateContactUrgency";

}
