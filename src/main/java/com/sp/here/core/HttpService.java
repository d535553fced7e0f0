/*
 * Exposes the app's server endpoints as static calls. Each method fills a new HashMap with the
 * fields one endpoint expects and passes it, along with a relative path (or a full URL in a few
 * cases), to a helper inherited from HttpRequest. The reply is then wrapped through
 * HttpResult.createWith. The class keeps no state of its own; the only outside state read here is
 * the session token from App.getToken, which loginOut and setallisread put into their maps. Every
 * method ends in HttpResult.createWith except reSetPwd and modifyPwd, which build nothing and
 * forward to other methods here.
 */
package com.sp.here.core;

import com.sp.here.App;
import com.sp.here.http.HttpRequest;
import com.sp.here.http.HttpResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     desc   : Http接口相关
 * </pre>
 */
public class HttpService extends HttpRequest {

    /**
     * codes goes out unchanged as a single string value. No splitting or checking happens here, so
     * any format the endpoint needs must already be in the caller's text.
     */
    public static HttpResult getAppDictType(String codes) {
        Map<String, Object> params = new HashMap<>();
        params.put("codes", codes);
        return HttpResult.createWith(request("Dictionary/Get", false, params, true, false));
    }

    /**
     * 登录接口
     *
     * @param mobileTel 手机号
     * @param passWord  密码
     * @return return
     */
    public static HttpResult login(String mobileTel, String passWord) {
        // type is fixed at 0 rather than taken from the caller. The fourth request argument is
        // false here, as it is for getBackPassword, loginCode, getVerifyCode and checkVersion,
        // while most other calls pass true.
        Map<String, Object> params;
        params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("passWord", passWord);
        params.put("type", 0);
        return HttpResult.createWith(request("account/SignIn", false, params, false, false));
    }

    /**
     * 登出接口
     */
    public static HttpResult loginOut() {
        Map<String, Object> params = new HashMap<>();
        // The token is read from App at the moment of the call, so this must run before any local
        // clearing of the session; otherwise the map holds whatever App.getToken returns after
        // that clearing.
        params.put("Token", App.getToken());
        return HttpResult.createWith(request("account/SignOut", false, params, true, false));
    }

    /**
     * 修改密码接口
     *
     * @param oldPassWord 旧密码
     * @param newPassWord 新密码
     */
    public static HttpResult changePassWord(String oldPassWord, String newPassWord) {
        // Both passwords go out under account keys. changeThePassWord further down uses the same
        // two key names with a wallet path, so only the path tells the two apart. modifyPwd
        // forwards straight here.
        Map<String, Object> params = new HashMap<>();
        params.put("oldPassWord", oldPassWord);
        params.put("newPassWord", newPassWord);
        return HttpResult.createWith(request("account/ChangePassWord", false, params, true, false));
    }

    /**
     * 获取验证码
     *
     * @param mobileTel 手机号
     * @param type      类型 1为找回密码 2为修改手机号
     */
    public static HttpResult getVerificationCode(String mobileTel, String type) {
        // One of only two calls, with getVerificationLoginCode, that go through requestMd5 instead
        // of request. userType is always sent as an empty string, and type is a String, so the
        // caller passes the documented values as text, for example "1".
        Map<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("type", type);
        params.put("userType", "");
        return HttpResult.createWith(requestMd5("account/GetVerificationCode", false, params, true, false));
    }

    /**
     * 通过验证码找回密码
     *
     * @param mobileTel   手机号
     * @param vc          验证码
     * @param newPassWord 新密码
     */
    public static HttpResult getBackPassword(String mobileTel, String vc, String newPassWord) {
        // Parameter order is (mobileTel, vc, newPassWord). reSetPwd takes the last two the other
        // way round and swaps them back when calling here, so a change to this signature must be
        // matched in that forwarder.
        Map<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("vc", vc);
        params.put("newPassWord", newPassWord);
        return HttpResult.createWith(request("account/GetBackPassword", false, params, false, false));
    }

    /**
     * 更新认证资料
     *
     * @param userType      用户类型
     * @param AvatarUrl     头像图片路径
     * @param idCardUrl     身份证图片路径
     * @param IdCard        身份证号码
     * @return return
     */
    public static HttpResult updateAuditInfo(String AvatarUrl, String name, String IdCard, String idCardUrl, String IdCardreverse,
                                             String driverLicenceUrl, final int userType, final String CompanyName,
                                             final String LegalPerson, final String BizLicneseUrl,
                                             final String CompanyAddress,  final String QualificationsNum,  final String qualificationsUrl, final String PermitNumberUrl) {
        // All fourteen arguments are put into the map with no checks, one key per argument. The
        // IdCardreverse argument goes out under the key IdCardreverseUrl, and userType is the only
        // int. Keys are sent exactly as spelled here, mixed case included, and must stay in step
        // with the server's names.
        Map<String, Object> params = new HashMap<>();
        params.put("AvatarUrl", AvatarUrl);
        params.put("name", name);
        params.put("IdCard", IdCard);
        params.put("idCardUrl", idCardUrl);
        params.put("IdCardreverseUrl", IdCardreverse);
        params.put("driverLicenceUrl", driverLicenceUrl);
        params.put("userType", userType);
        params.put("CompanyName", CompanyName);
        params.put("LegalPerson", LegalPerson);
        params.put("BizLicneseUrl", BizLicneseUrl);
        params.put("CompanyAddress", CompanyAddress);
        params.put("QualificationsNum", QualificationsNum);
        params.put("qualificationsUrl", qualificationsUrl);
        params.put("PermitNumberUrl", PermitNumberUrl);
        return HttpResult.createWith(request("driver/UpdateAuditInfo", false, params, true, false));
    }

    /**
     * 上传图片
     *
     * @param folder  文件夹
     * @param picture 图片文件
     * @return return
     */
    public static HttpResult uploadImg(String folder, File picture) {

        // The map value is the File object itself rather than a path string or URL, which is what
        // sets this call apart from the others here.
        HashMap<String, Object> params = new HashMap<>();
        params.put("picture", picture);
        // folder is appended to the path as a query string instead of going into the map, so a
        // folder of avatar yields file/Upload?folder=avatar. The text is concatenated unchanged,
        // and both the second and fifth request arguments are true.
        return HttpResult.createWith(request("file/Upload?folder=" + folder, true, params, true, true));
    }

    /**
     * 新增车辆
     *
     * @param carPicUrl           车辆图片路径
     * @param vehicleLicenceUrl   车辆行驶证图片路径
     * @param emissionStand       排放标准
     * @param axleNumber          轴 数
     * @param transportPermitNum  道路运输许可证号
     * @param transportPermitUrl  道路运输许可证图片
     * @param vehicleReverseUrl : 主副页
     * @return return
     */
    public static HttpResult addTruck(String truckNumber, String truckType, String emissionStand
            , String length, String ton, String vehicleLicenceUrl, String carPicUrl
            , String driverName, String mobileTel, String axleNumber, String transportPermitNum
            , String transportPermitUrl, String vehicleReverseUrl) {
        // Driver name and phone go out under driverName and mobileTel here. updateTruck sends the
        // same facts as name and mobile, so the two calls are not interchangeable key for key.
        HashMap<String, Object> params = new HashMap<>();
        params.put("truckNumber", truckNumber);
        params.put("truckType", truckType);
        params.put("emissionStand", emissionStand);
        params.put("length", length);
        params.put("ton", ton);
        params.put("vehicleLicenceUrl", vehicleLicenceUrl);//行驶证图片
        params.put("carPicUrl", carPicUrl);//车头照片
        params.put("driverName", driverName);
        params.put("mobileTel", mobileTel);
        params.put("axleNumber", axleNumber);//轴数
        params.put("transportPermitNum", transportPermitNum);//道路运输证
        params.put("transportPermitUrl", transportPermitUrl);//道路运输证图片
        params.put("vehicleReverseUrl", vehicleReverseUrl);//副页
        return HttpResult.createWith(request("driver/AddTruck", false, params, true, false));
    }


    /**
     * 新增船
     *
     * @ShipNumber // 船号
     * @Regnumber // 登记号
     * @InspectionNubmer // 船舶检验证书编号
     * @CockpitPosition // 驾驶台
     * @Length // 船总长
     * @Width // 船总宽
     * @Equipment // 船在位置设备（北斗0，gps1)
     */
    public static HttpResult addShip(String ShipNumber, String ton, String ShipType, String Regnumber, String InspectionNubmer,
                                     String Length, String Width, final int CockpitPosition, String Equipment, String Route,
                                     String ConstructionTime, String TaxiLicenseUrl, String ShipPhotos, String MMSI) {
        // CockpitPosition is the only int. Length, width, tonnage and construction time all pass
        // through as strings, so units and number format are whatever the caller's text holds.
        // updateShip sends this same set of keys plus id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("ShipNumber", ShipNumber);
        params.put("ton", ton);
        params.put("ShipType", ShipType);
        params.put("Regnumber", Regnumber);
        params.put("InspectionNubmer", InspectionNubmer);
        params.put("Length", Length);
        params.put("Width", Width);
        params.put("CockpitPosition", CockpitPosition);
        params.put("Equipment", Equipment);
        params.put("Route", Route);
        params.put("ConstructionTime", ConstructionTime);
        params.put("TaxiLicenseUrl", TaxiLicenseUrl);   // 船舶营运证
        params.put("ShipPhotos", ShipPhotos);
        params.put("MMSI", MMSI);
        return HttpResult.createWith(request("Driver/AddShip", false, params, true, false));
    }

    /**
     * 修改船
     *
     * @ShipNumber // 船号
     * @Regnumber // 登记号
     * @InspectionNubmer // 船舶检验证书编号
     * @CockpitPosition // 驾驶台
     * @Length // 船总长
     * @Width // 船总宽
     * @Equipment // 船在位置设备（北斗0，gps1)
     */
    public static HttpResult updateShip(String id, String ShipNumber, String ton, String ShipType, String Regnumber, String InspectionNubmer,
                                        String Length, String Width, final int CockpitPosition, String Equipment, String Route,
                                        String ConstructionTime, String TaxiLicenseUrl, String ShipPhotos, String MMSI) {
        // Same keys as addShip with id added and the Driver/UpdateShip path. A field added to one
        // of these two methods has to be added to the other by hand.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("ShipNumber", ShipNumber);
        params.put("ton", ton);
        params.put("ShipType", ShipType);
        params.put("Regnumber", Regnumber);
        params.put("InspectionNubmer", InspectionNubmer);
        params.put("Length", Length);
        params.put("Width", Width);
        params.put("CockpitPosition", CockpitPosition);
        params.put("Equipment", Equipment);
        params.put("Route", Route);
        params.put("ConstructionTime", ConstructionTime);
        params.put("TaxiLicenseUrl", TaxiLicenseUrl);   // 船舶营运证
        params.put("ShipPhotos", ShipPhotos);
        params.put("MMSI", MMSI);
        return HttpResult.createWith(request("Driver/UpdateShip", false, params, true, false));
    }

    /**
     * 查询船
     */
    public static HttpResult getShipList() {
        // Sends an empty map with no filter or paging. getTruckList below differs in passing true
        // as its last request argument, where this call passes false.
        HashMap<String, Object> params = new HashMap<>();
        return HttpResult.createWith(request("Driver/GetShipList", false, params, true, false));
    }

    /**
     * 获得登陆用户的认证资料
     *
     * @return return
     */
    public static HttpResult getFullInfo() {
        return HttpResult.createWith(request("driver/GetFullInfo", false, new HashMap<>(), true, false));
    }

    /**
     * 查询车辆
     *
     * @return return
     */
    public static HttpResult getTruckList() {
        // Takes no paging arguments, unlike getTruckOrders, so the whole list comes back in one
        // call as far as this side is concerned.
        return HttpResult.createWith(request("driver/GetTruckList", false, new HashMap<>(), true, true));
    }


    /**
     * 查询线路
     */
    public static HttpResult getUserLineList() {

        return HttpResult.createWith(request("driver/GetUserLineList", false, new HashMap<>(), true, true));
    }

    /**
     * 新增线路
     */
    public static HttpResult addUserLine(String province, String city, String eprovince, String ecity) {

        // Four plain strings with no district field. getAll and getPriceTypeAll, by contrast, also
        // send scaton and dcaton.
        HashMap<String, Object> params = new HashMap<>();
        params.put("province", province);
        params.put("city", city);
        params.put("eprovince", eprovince);
        params.put("ecity", ecity);
        return HttpResult.createWith(request("driver/AddUserLine", false, params, true, false));
    }

    /**
     * 删除线路
     */
    public static HttpResult deleteUserLine(String id) {

        // The line's id travels as a String under id, the same key and type that deleteTruck and
        // deleteShip use.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        return HttpResult.createWith(request("driver/DeleteUserLine", false, params, true, false));
    }

    /**
     * 查询指定车辆
     *
     * @param id Id
     * @return return
     */
    public static HttpResult getTruck(String id) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        return HttpResult.createWith(request("driver/GetTruck", false, params, true, false));
    }

    /**
     * 更新车辆
     *
     * @param carPicUrl           车辆图片路径
     * @param vehicleLicenceUrl   车辆行驶证图片路径
     * @param emissionStand       排放标准
     * @param id                  车辆Id
     * @param axleNumber          轴 数
     * @param transportPermitNum  道路运输许可证号
     * @param transportPermitUrl  道路运输许可证图片
     * @param vehicleReverseUrl : 主副页
     */
    public static HttpResult updateTruck(String truckNumber, String truckType, String emissionStand, String length,
                                         String ton, String vehicleLicenceUrl, String carPicUrl, String id, String name
            , String mobile, String axleNumber, String transportPermitNum, String transportPermitUrl, String vehicleReverseUrl) {

        // Unlike addTruck, the driver goes out as name and mobile. The id argument sits eighth
        // among fourteen mostly String parameters, so a positional mix-up between them compiles
        // without any error.
        HashMap<String, Object> params = new HashMap<>();
        params.put("truckNumber", truckNumber);
        params.put("truckType", truckType);
        params.put("emissionStand", emissionStand);
        params.put("length", length);
        params.put("ton", ton);
        params.put("vehicleLicenceUrl", vehicleLicenceUrl);
        params.put("carPicUrl", carPicUrl);
        params.put("id", id);
        params.put("axleNumber", axleNumber);
        params.put("transportPermitNum", transportPermitNum);
        params.put("transportPermitUrl", transportPermitUrl);
        params.put("name", name);   // 司机姓名
        params.put("mobile", mobile);
        params.put("vehicleReverseUrl", vehicleReverseUrl);
        return HttpResult.createWith(request("driver/UpdateTruck", false, params, true, false));
    }


    /**
     * 更换司机
     *
     * @param id         车辆Id
     * @param driverName 司机姓名
     * @param mobileTel  司机电话
     */
    public static HttpResult changeDriver(String id, String driverName, String mobileTel) {

        // Uses addTruck's key names driverName and mobileTel, not updateTruck's name and mobile.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("driverName", driverName);
        params.put("mobileTel", mobileTel);
        return HttpResult.createWith(request("driver/ChangeDriver", false, params, true, false));
    }

    /**
     * 删除车辆
     *
     * @param id id
     * @return return
     */
    public static HttpResult deleteTruck(String id) {
        HashMap<String, Object> params = new HashMap<>();
        // The truck id is a String here, while order calls such as cancelTruckOrder take a long
        // id.
        params.put("id", id);
        return HttpResult.createWith(request("driver/DeleteTruck", false, params, true, false));
    }

    /**
     * 删除船
     *
     * @param id id
     */
    public static HttpResult deleteShip(String id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        // The path is written driver/DeleteShip in lower case, while addShip and updateShip use
        // Driver/; each path string is handed to request exactly as written.
        return HttpResult.createWith(request("driver/DeleteShip", false, params, true, false));
    }

    /**
     * 获取车辆订单
     *
     * @param pageIndex 页码
     * @return return
     */
    public static HttpResult getTruckOrders(final int pageIndex) {
        // Page size is fixed at 10 and pageIndex is sent as given. Whether the first page is 0 or
        // 1 is set by the server, not here.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        return HttpResult.createWith(request("order/GetTruckOrders", false, params, true, false));
    }

    /**
     * 订单列表
     *
     * @param pageIndex 页码
     * @return return
     */
    public static HttpResult get(final int pageIndex, boolean isSigned) {
        // Two overloads share the order/Get path. This one sends isSigned as a Boolean, so the
        // caller picks signed or unsigned orders.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        params.put("isSigned", isSigned);
        return HttpResult.createWith(request("order/Get", false, params, true, false));
    }


    /**
     * 订单列表
     *
     * @param pageIndex 页码
     * @return return
     */
    public static HttpResult get(final int pageIndex) {
        // Differs from get(int, boolean) only in the isSigned value, which is a String holding an
        // empty string rather than a Boolean.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        params.put("isSigned", "");
        return HttpResult.createWith(request("order/Get", false, params, true, false));
    }

    /**
     * 车辆接单
     *
     * @param truckInfos orderId - 订单ID truckId -车辆TruckId
     * @return return
     */
    public static HttpResult truckAssign(String truckInfos) {
        // truckInfos is sent as one string built by the caller, which is also responsible for
        // pairing order and truck ids. The second request argument is true, as in changeStatus and
        // subOrderSign.
        HashMap<String, Object> params = new HashMap<>();
        params.put("truckInfos", truckInfos);
        return HttpResult.createWith(request("order/TruckAssign", true, params, true, false));
    }

    /**
     * 通过订单ID获取订单详情信息
     *
     * @param orderId 订单ID
     * @return return
     */
    public static HttpResult getDetail(String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return HttpResult.createWith(request("order/GetDetail", false, params, true, false));
    }

    /**
     * 运单列表修改订单状态
     *
     * @param subOrderId
     * @param orderStatus 再次点击后代表修改为下一个状态，  所有状态查看订单状态文档
     */
    public static HttpResult changeStatus(String subOrderId, String orderStatus, String Url) {
        // The picture URL argument goes out under LoadedPic, and orderStatus is sent as text with
        // no check against a set of known statuses.
        HashMap<String, Object> params = new HashMap<>();
        params.put("subOrderId", subOrderId);
        params.put("orderStatus", orderStatus);
        params.put("LoadedPic", Url);
        return HttpResult.createWith(request("order/ChangeStatus", true, params, true, true));
    }

    /**
     * 回单提交
     *
     * @param subOrderId
     * @param materialUrl
     * @param remark
     */
    public static HttpResult subOrderSign(String subOrderId, String materialUrl, String remark) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("subOrderId", subOrderId);//归属子ID
        params.put("materialUrl", materialUrl);//图片路径
        params.put("remark", remark);//备注
        // Both the second and fifth request arguments are true, the same as changeStatus, which
        // precedes this step for the same sub-order.
        return HttpResult.createWith(request("order/SubOrderSign", true, params, true, true));
    }

    /**
     * 卸货出参数数
     *
     * @param subOrderId
     * @param materialUrl
     */
    public static HttpResult updateOrderStatusArrived(String subOrderId, String materialUrl) {
        // The sub-order id goes out as subOrderID with a capital D, unlike subOrderId in
        // changeStatus and subOrderSign. The three weights are always 0, so this method never
        // reports a measured weight. Its second request argument is false, where changeStatus
        // passes true.
        HashMap<String, Object> params = new HashMap<>();
        params.put("subOrderID", subOrderId);
        params.put("materialUrl", materialUrl);
        params.put("UnLoadingGrossWeight", 0);//毛重
        params.put("UnLoadingNetWeight", 0);//净重
        params.put("UnTareWeight", 0);//皮重
        return HttpResult.createWith(request("Order/UpdateOrderStatusArrived", false, params, true, true));
    }

    /**
     * 消息列表
     *
     * @param pageIndex
     * @param type      0系统消息1交易消息
     */
    public static HttpResult message(int pageIndex, int type) {
        // Page size is fixed at 10, and type is an int sent unchanged. setallisread takes the same
        // int to mark a whole category.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        params.put("type", type);
        return HttpResult.createWith(request("Message/GetMsgInfos", false, params, true, false));
    }

    /**
     * 设置消息为已读
     *
     * @param messageId
     */
    public static HttpResult setRead(String messageId) {
        // Marks one message by id. setallisread below covers every message of one type at once.
        HashMap<String, Object> params = new HashMap<>();
        params.put("messageId", messageId);
        return HttpResult.createWith(request("Message/SetRead", true, params, true, true));
    }

    /**
     * 上传车辆信息
     *
     * @param contentType
     */
    public static HttpResult uploadLocation(String contentType) {
        // Nothing beyond the caller's string is added to the map, so any coordinates or time must
        // already be inside contentType.
        Map<String, Object> params = new HashMap<>();
        params.put("ContentType", contentType);
        return HttpResult.createWith(request("Trace/Add", true, params, true, false));
    }

    /**
     * 版本更新接口
     *
     * @return
     */
    public static HttpResult checkVersion() {
        Map<String, Object> params = new HashMap<>();
        // VersionType is hard-coded to Android. The fourth request argument is false, as in login
        // and loginCode.
        params.put("VersionType", "Android");
        return HttpResult.createWith(request("Version/GetVersionInfoByVersionType", false, params, false, true));
    }

    /**
     * 获取未分配的船运订单
     *
     * @param pageIndex 页码
     * @return return
     */
    public static HttpResult getUnAssignedOrders(final int pageIndex) {
        // Same paging shape as getTruckOrders: pageIndex from the caller, page size fixed at 10.
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        return HttpResult.createWith(request("order/GetUnAssignedOrders", false, params, true, false));
    }

    /**
     * 删除信息
     */
    public static HttpResult deleteMessageByid(String id) {
        // The path is all lower case, and the id goes under id, whereas setRead sends its id under
        // messageId.
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        return HttpResult.createWith(request("message/deletemessagebyid", false, params, true, false));
    }

    /**
     * 全部信息已读
     */
    public static HttpResult setallisread(int type) {
        Map<String, Object> params = new HashMap<>();
        // Like loginOut, this puts App.getToken into the body, but here under the lower-case key
        // token.
        params.put("token", App.getToken());
        params.put("type", type);
        return HttpResult.createWith(request("message/setAllIsReadNew", false, params, true, false));
    }

    /**
     * 反馈
     */
    public static HttpResult insertproblem(String feedbackperson, String feedbackcontent) {
        Map<String, Object> params = new HashMap<>();
        params.put("feedbackperson", feedbackperson);
        params.put("feedbackcontent", feedbackcontent);
        // problemtype is fixed at 0, so every report sent through this method carries the same
        // category value.
        params.put("problemtype", 0);
        return HttpResult.createWith(request("problem/insertproblem", false, params, true, false));
    }

    /**
     * 验证手机验证码
     *
     * @param mobileTel 手机号
     * @param vc        验证码
     * @return
     */
    public static HttpResult checkVC(String mobileTel, String vc) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("vc", vc);
        // type is fixed to the literal ZC, unlike getVerificationCode, where the caller supplies
        // it.
        params.put("type", "ZC");
        return HttpResult.createWith(request("V2/Account/CheckVC", false, params, true, false));
    }

    /**
     * 注册
     *
     * @param mobileTel 登录名
     * @param passWord  密码
     * @param typeNew   app类型  1货主  2车主 3船主 4船经纪人 5货运经纪人6物流
     * @return
     */
    public static HttpResult register(String mobileTel, String passWord, int typeNew) {
        // type and registerApp are both fixed at 0. Only typenew varies, copied from typeNew, so
        // registering as a ship owner means passing 3 as listed in the doc above.
        Map<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("passWord", passWord);
        params.put("type", 0);
        params.put("typenew", typeNew);
        params.put("registerApp", 0);
        return HttpResult.createWith(request("V2/Account/Register1", false, params, true, false));
    }

    /**
     * 修改头像
     *
     * @param id
     * @param avatarPath
     * @return
     */
    public static HttpResult modifyavatar(String id, String avatarPath) {
        // The user id is passed in by the caller rather than read from App, and avatarPath is sent
        // as given.
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("avatarPath", avatarPath);
        return HttpResult.createWith(request("V2/Account/Modifyavatar", false, params, true, false));
    }

    /**
     * 运单详情位置信息
     *
     * @param orderId 子订单id
     * @return
     */
    public static HttpResult getTraces(String orderId) {
        Map<String, Object> params = new HashMap<>();
        // The orderId argument is sent under the lower-case key orderid.
        params.put("orderid", orderId);
        return HttpResult.createWith(request("trace/GetTraces", true, params, true, true));
    }

    /**
     * 交易明细
     *
     * @param pageIndex
     * @param tranType
     * @return
     */
    public static HttpResult tranDetails(int pageIndex, String tranType) {
        // This overload takes (int, String) and uses Wallet/TranDetails. tranDetails(String, int)
        // further down uses wallet/TranDetails, so Java selects the path by the order of the
        // argument types.
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        params.put("tranType", tranType);
        return HttpResult.createWith(request("Wallet/TranDetails", false, params, true, true));
    }

    /**
     * 查询余额
     *
     * @return
     */
    public static HttpResult details() {
        // details() and detail() below differ only in the case of the path, Wallet/Detail versus
        // wallet/Detail. Both send an empty map.
        return HttpResult.createWith(request("Wallet/Detail", false, new HashMap<>(), true, true));

    }

    /**
     * 运单查询
     *
     * @param pageIndex
     * @return
     */
    public static HttpResult getDriverPayOrders(int pageIndex) {
        // Page size is 15 here and in getDriverPayOrdersList, against 10 in most list calls. Code
        // that works out whether more pages remain must use 15 for these two.
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 15);
        return HttpResult.createWith(request("Order/GetDriverPayOrders", false, params, true, true));
    }

    /**
     * 运单列表查询接口
     *
     * @param pageIndex
     * @return
     */
    public static HttpResult getDriverPayOrdersList(int pageIndex, int year, int month) {
        // year and month are ints sent without checks, so a month of 0 or 13 reaches the server as
        // is.
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 15);
        params.put("year", year);
        params.put("month", month);
        return HttpResult.createWith(request("Order/GetDriverPayOrdersList", false, params, true, true));
    }

    /**
     * 获取银行卡接口
     *
     * @return
     */
    public static HttpResult getBank(String cardnum) {
        Map<String, Object> params = new HashMap<>();
        params.put("cardnum", cardnum);
        // Along with findCityCode, this is one of only two requestUnlike calls. Both pass a full
        // URL instead of a relative path like the request calls.
        return HttpResult.createWith(requestUnlike("http://apis.baidu.com/3023/bank/bin", false, params, true, true));
    }

    /**
     * 绑定银行卡 保证金
     *
     * @param IdCard
     * @param bankName
     * @param userName
     * @return
     */
    public static HttpResult getBankCardBound(String IdCard, String bankName, String userName) {
        // IdCard keeps its capital letters as a key, matching updateAuditInfo and the
        // bankCardBound methods below.
        Map<String, Object> params = new HashMap<>();
        params.put("IdCard", IdCard);
        params.put("bankName", bankName);
        params.put("userName", userName);
        return HttpResult.createWith(request("wallet/BankCardBound", false, params, true, true));
    }

    /**
     * 货单查询
     *
     * @param pageIndex
     * @return
     */
    public static HttpResult getRecommendOrders(int pageIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        return HttpResult.createWith(request("order/GetRecommendOrders", false, params, true, true));
    }

    /**
     * 获取货单
     *
     * @param logisticId
     * @return
     */
    public static HttpResult getLogisticBills(long logisticId) {
        Map<String, Object> params = new HashMap<>();
        params.put("logisticId", logisticId);
        return HttpResult.createWith(request("order/GetLogisticBills", false, params, true, true));
    }

    /**
     * 取消运单
     *
     * @param orderId
     * @return
     */
    public static HttpResult cancelTruckOrder(long orderId) {
        // orderId is a long here, while truckOrder takes a String, so the map value type differs
        // between the two calls even for the same order.
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return HttpResult.createWith(request("order/CancelTruckOrder", true, params, true, true));
    }

    /**
     * 物流重新报价
     *
     * @param orderId
     * @return
     */
    public static HttpResult reTruckOrder(long orderId, Float preCost) {
        // preCost is a boxed Float, so a caller may pass null; HashMap stores a null value without
        // error. orderId is a long, as in cancelTruckOrder.
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("preCost", preCost);
        return HttpResult.createWith(request("order/ReTruckOrder", true, params, true, true));
    }


    /**
     * 物流报价
     *
     * @param orderId
     * @return
     */
    public static HttpResult truckOrder(String orderId, Float preCost) {
        // Same keys as reTruckOrder, but orderId is a String. Both pass true as the second request
        // argument.
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("preCost", preCost);
        return HttpResult.createWith(request("order/TruckOrder", true, params, true, true));
    }

    /**
     * 获取统计大厅货单信息
     *
     * @return
     */
    public static HttpResult getLogisticStat() {

        return HttpResult.createWith(request("order/GetLogisticStat", false, new HashMap<>(), true, true));
    }

    /**
     * 运单最新位置
     *
     * @return
     */
    public static HttpResult getDriverTraces(String mobileTels) {
        // The phone numbers travel as one string, so any separator between several numbers is set
        // by the caller.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobileTels", mobileTels);
        return HttpResult.createWith(request("trace/GetDriverTraces", false, params, true, true));
    }

    /**
     * 交易明细
     *
     * @param tranType 0 转入 1 转出
     * @return
     */
    public static HttpResult tranDetails(String tranType, int pageIndex) {
        // Same keys as tranDetails(int, String) put in a different order, which makes no
        // difference to a HashMap.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tranType", tranType);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        return HttpResult.createWith(request("wallet/TranDetails", false, params, true, true));
    }

    /**
     * 查询余额
     *
     * @return
     */
    public static HttpResult detail() {
        return HttpResult.createWith(request("wallet/Detail", false, new HashMap<>(), true, true));
    }

    /**
     * 绑定银行卡
     *
     * @param accountNo 账户号
     * @param bankName  银行名称
     * @param userName  用户名称
     * @param idCard    IdCard 银行卡开户身份证号码
     * @param bank      银行卡
     * @return
     */
    public static HttpResult bankCardBoundNew(String accountNo, String bankName, String userName, String idCard, String bank) {
        // idCard and bank are sent as IdCard and Bank, capitalised. companyCardBoundBankCode sends
        // its bank name under lower-case bank.
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountNo", accountNo);
        params.put("bankName", bankName);
        params.put("userName", userName);
        params.put("IdCard", idCard);
        params.put("Bank", bank);
        return HttpResult.createWith(request("wallet/BankCardBoundNew", false, params, true, true));
    }

    /**
     * 绑定公司银行卡
     *
     * @param accountNo 账户号
     * @param bankName  银行名称
     * @param userName  用户名称
     * @param idCard    IdCard 银行卡开户身份证号码
     * @param bank      银行卡
     * @param city      银行卡号区域代码
     * @return
     */
    public static HttpResult bankCardBoundCompany(String accountNo, String bankName, String userName, String idCard, String bank, String city) {
        // Same five keys as bankCardBoundNew, plus city.
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountNo", accountNo);
        params.put("bankName", bankName);
        params.put("userName", userName);
        params.put("IdCard", idCard);
        params.put("Bank", bank);
        params.put("city", city);
        return HttpResult.createWith(request("wallet/BankCardBoundCompany", false, params, true, true));
    }


    /**
     * 绑定公司银行卡 详细地址
     *
     * @param accountNo   账户号
     * @param bankName    银行名称
     * @param userName    用户名称
     * @param idCard      IdCard 银行卡开户身份证号码
     * @param backName    开户行名称
     * @param backCardNum
     * @param city        银行卡号区域代码
     * @return
     */
    public static HttpResult companyCardBoundBankCode(String accountNo, String bankName, String userName, String idCard, String backName, String backCardNum, String city) {
        // backName goes out as bank and backCardNum as bankCode, so the parameter names do not
        // match the keys. city is sent as given.
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountNo", accountNo);
        params.put("bankName", bankName);
        params.put("userName", userName);
        params.put("IdCard", idCard);
        params.put("bank", backName);
        params.put("bankCode", backCardNum);
        params.put("city", city);
        return HttpResult.createWith(request("wallet/CompanyCardBoundBankCode", false, params, true, true));
    }


    /**
     * 根据用户钱包账号获取银行名称列表
     *
     * @return
     */
    public static HttpResult betAccountBankName() {
        return HttpResult.createWith(request("wallet/GetAccountBankName", false, new HashMap<>(), true, true));
    }

    /**
     * 根据城市获取城市ID
     *
     * @param city
     * @return
     */
    public static HttpResult getCityId(String city) {
        // The city is sent as text, and any id comes back in the wrapped result.
        HashMap<String, Object> params = new HashMap<>();
        params.put("city", city);
        return HttpResult.createWith(request("wallet/GetCityId", false, params, true, true));
    }

    /**
     * 根据名称获取银行名称列表
     *
     * @param pageIndex
     * @param pageSize
     * @param code
     * @param wd
     * @return
     */
    public static HttpResult getAccountBank(int pageIndex, int pageSize,String code, String wd) {
        // The only paged call in this class whose page size comes from the caller instead of a
        // constant.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("code", code);
        params.put("wd", wd);
        return HttpResult.createWith(request("wallet/GetAccountBank", false, params, true, true));
    }

    /**
     * 根据银行名称和城市获取银行账码
     *
     * @param firstBank
     * @param dqm
     * @param wd
     * @return
     */
    public static HttpResult getAccountBankCode(int pageIndex,String firstBank, String dqm, String wd) {
        // Page size is fixed at 20. firstBank and dqm are renamed to the keys bankName and city on
        // the way out.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bankName", firstBank);
        params.put("city", dqm);
        params.put("wd", wd);
        params.put("pageIndex",pageIndex);
        params.put("pageSize", 20);
        return HttpResult.createWith(request("wallet/GetAccountBankCode", false, params, true, true));
    }

    /**
     * 修改交易密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @return
     */
    public static HttpResult changeThePassWord(String oldPassword, String newPassword) {
        // Uses the same oldPassWord and newPassWord keys as changePassWord, but the wallet path.
        HashMap<String, Object> params = new HashMap<>();
        params.put("oldPassWord", oldPassword);
        params.put("newPassWord", newPassword);
        return HttpResult.createWith(request("wallet/ChangeThePassWord", false, params, true, true));
    }

    /**
     * 设置交易密码
     *
     * @param oldPassWord
     */
    public static HttpResult changeSetPassWord(String oldPassWord) {
        HashMap<String, Object> params = new HashMap<>();
        // The single argument is sent under oldPassWord; this call has no newPassWord key.
        params.put("oldPassWord", oldPassWord);
        return HttpResult.createWith(request("wallet/ChangeSetPassWord", false, params, true, true));
    }


    /**
     * 通过短信 重置交易密码
     *
     * @param accountNo
     * @param userName
     * @param mobileTel
     * @param vc
     * @return
     */
    public static HttpResult getBackThePassword(String accountNo, String userName, String mobileTel, String vc) {
        // newPassWord is always sent as an empty string, since this method takes no new-password
        // argument.
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountNo", accountNo);
        params.put("userName", userName);
        params.put("mobileTel", mobileTel);
        params.put("vc", vc);
        params.put("newPassWord", "");
        return HttpResult.createWith(request("wallet/GetBackThePassword", false, params, true, true));
    }

    /**
     * 验证交易密码
     *
     * @param passWord
     * @return
     */
    public static HttpResult checkThePassWord(String passWord) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("passWord", passWord);
        return HttpResult.createWith(request("wallet/CheckThePassWord", false, params, true, true));
    }

    /**
     * 是否设置密码
     *
     * @return
     */
    public static HttpResult getThePassWord() {
        return HttpResult.createWith(request("wallet/GetThePassWord", false, new HashMap<>(), true, true));

    }


    /**
     * 支付宝验证码
     *
     * @param amount 金额
     * @return
     */
    public static HttpResult createPayTransaction(double amount) {
        // amount is boxed into the map as a Double with no rounding to cents here, so its value
        // goes out exactly as the caller computed it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        return HttpResult.createWith(request("wallet/CreatePayTransaction", false, params, true, true));
    }

    /**
     * 支付宝验证码
     *
     * @param amount 金额
     * @return
     */
    public static HttpResult createPayTransactionAdo(double amount, String boundFee) {
        // The boundFee argument is sent under the key id, not under a fee-related name.
        HashMap<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        params.put("id", boundFee);
        return HttpResult.createWith(request("wallet/CreatePayTransactionAdo", false, params, true, true));
    }


    /**
     * 获取用户账户
     */
    public static HttpResult getAccountNo() {
        return HttpResult.createWith(request("wallet/GetAccountNo", false, new HashMap<>(), true, true));

    }

    /**
     * 提现已经绑定的列表
     */
    public static HttpResult getAccountBoundList() {
        return HttpResult.createWith(request("wallet/GetAccountBoundList", false, new HashMap<>(), true, true));

    }

    /**
     * 解绑已绑定银行、支付宝接口
     *
     * @param accountNo 账号
     * @return
     */
    public static HttpResult removeBoundByCUPNo(String accountNo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountNo", accountNo);
        // accountNo is the only key sent, whichever kind of binding it names.
        return HttpResult.createWith(request("wallet/RemoveBoundByCUPNo", false, params, true, true));
    }

    /**
     * 删除交易密码
     *
     * @return
     */
    public static HttpResult removeThePassWord() {
        return HttpResult.createWith(request("wallet/RemoveThePassWord", false, new HashMap<>(), true, true));
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static HttpResult getDateTimes() {
        return HttpResult.createWith(request("wallet/GetDateTimes", false, new HashMap<>(), true, true));
    }

    /**
     * 获取登录验证码
     */
    public static HttpResult getVerificationLoginCode(String mobileTel, String type) {
        // Second of the two requestMd5 calls. Unlike getVerificationCode, it sends no userType
        // key.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("type", type);
        return HttpResult.createWith(requestMd5("Account/GetVerificationLoginCode", false, params, true, false));
    }

    /**
     * 验证码登录
     *
     * @return
     */
    public static HttpResult loginCode(String mobileTel, String vc) {

        // The fourth request argument is false, as in login.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("vc", vc);
        return HttpResult.createWith(request("Account/LoginCode", false, params, false, false));
    }

    /**
     * 获取阿里支付信息
     *
     * @param money
     * @return
     */
    public static HttpResult aliBondTradeCreate(String money) {

        // money is a String here, though createPayTransaction takes a double amount.
        HashMap<String, Object> params = new HashMap<>();
        params.put("money", money);
        return HttpResult.createWith(request("Pay/AliBondTradeCreate", false, params, true, false));
    }

    /**
     * 支付保证金
     */
    public static HttpResult boundOut() {
        // Both bond calls send an empty map with the second request argument true. Nothing on this
        // side records the amount; getBondAmount reads it back.
        return HttpResult.createWith(request("wallet/BondOut", true, new HashMap<>(), true, false));
    }

    /**
     * 取消支付保证金
     */
    public static HttpResult boundOutCancel() {
        return HttpResult.createWith(request("wallet/bondOutCancel", true, new HashMap<>(), true, false));
    }

    /**
     * 获取已经支付的保证金
     */
    public static HttpResult getBondAmount() {
        return HttpResult.createWith(request("wallet/GetBondAmount", false, new HashMap<>(), true, false));
    }


    /**
     * 获取货单的历史
     */
    public static HttpResult getAll(final int pageIndex, String spro, String scity, String scaton, String dpro, String dcity, String dcaton, boolean order) {
        // The boolean order argument is sent under the key route, not order. The six s- and
        // d-prefixed place strings pass through unchanged.
        HashMap<String, Object> params = new HashMap<>();
        params.put("spro", spro);
        params.put("scity", scity);
        params.put("scaton", scaton);

        params.put("dpro", dpro);
        params.put("dcity", dcity);
        params.put("dcaton", dcaton);

        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        params.put("route", order);


        return HttpResult.createWith(request("order/GetAll", false, params, true, false));
    }

    /**
     * 首页货单查询接口
     *
     * @param pageIndex 页码
     * @param priceType 运价类型 1-车吨船吨单价，2-集装箱单价 不传查询所有
     * @return return
     */
    public static HttpResult getPriceTypeAll(final int pageIndex, String spro, String scity, String scaton, String dpro, String dcity, String dcaton, boolean order, Integer priceType) {
        // Same map as getAll plus priceType. Because priceType is a boxed Integer, a caller can
        // pass null, which HashMap stores as a null value.
        HashMap<String, Object> params = new HashMap<>();
        params.put("spro", spro);
        params.put("scity", scity);
        params.put("scaton", scaton);

        params.put("dpro", dpro);
        params.put("dcity", dcity);
        params.put("dcaton", dcaton);

        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        params.put("route", order);
        params.put("priceType", priceType);

        return HttpResult.createWith(request("order/GetPriceTypeAll", false, params, true, false));
    }

    /**
     * 修改货单状态
     *
     * @param logisticId 货单详情
     * @param status     1取消报价（取消货单） 2确认报价 3取消确认 4确认运输 5装货启运 6到达卸货 7完成卸货（完成货单）
     * @return
     */
    public static HttpResult changeOrderStatus(String logisticId, String status) {
        // The status argument goes out under orderStatus, and logisticId is a String here although
        // getLogisticBills takes it as a long.
        HashMap<String, Object> params = new HashMap<>();
        params.put("logisticId", logisticId);
        params.put("orderStatus", status);

        return HttpResult.createWith(request("order/ChangeOrderStatus", false, params, true, true));
    }

    /**
     * 货单详情接口
     */
    public static HttpResult getLogisticAddress(String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        // The orderId argument is a String, unlike cancelTruckOrder and reTruckOrder, which send a
        // long.
        return HttpResult.createWith(request("order/GetLogisticAddress", false, params, true, true));
    }


    /**
     * 报价类型查询接口
     *
     * @return orderId 物流单ID
     */
    public static HttpResult truckOrderPriceType(String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return HttpResult.createWith(request("order/TruckOrderPriceType", false, params, true, true));
    }


    /**
     * 获取人脸识别图片信息接口
     *
     * @return
     */
    public static HttpResult getImageInfos() {
        return HttpResult.createWith(request("File/GetImageInfos", false, new HashMap<>(), true, true));
    }

    /**
     * @param image1    识别图
     * @param image2    标准图
     * @param typeFlag: 0/1 (0精度高处理慢>1s 1精度低处理快<1s)
     * @return
     */
    public static HttpResult faceCompare(File image1, File image2, String typeFlag) {
        // No map is built. The two files and the flag go straight to match, inherited from
        // HttpRequest, and only the HttpResult wrapping happens here.
        return HttpResult.createWith(match(image1, image2, typeFlag));

    }

    /**
     * 获取百度AI access token
     *
     * @param ak API Key
     * @param sk Secret Key
     */
    public static HttpResult initAccessTokenWithAkSk(String ak, String sk) {
        // Builds an OAuth 2.0 client-credentials token request: grant_type holds the standard
        // client_credentials value, and the key pair goes under client_id and client_secret. It
        // calls requestFace with a full URL, and the fourth argument is false.
        HashMap<String, Object> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        params.put("client_id", ak);
        params.put("client_secret", sk);
        return HttpResult.createWith(requestFace("https://aip.baidubce.com/oauth/2.0/token", true, params, false, true));
    }

    /**
     * 身份证识别
     */
    public static HttpResult ocrIdcard(File image, String side, String token) {
        // All three arguments go straight to idcard. The token is whatever the caller passes, not
        // App.getToken.
        return HttpResult.createWith(idcard(image, side, token));
    }

    /**
     * 获取用户消息数量
     */
    public static HttpResult getUserMsgCount() {
        return HttpResult.createWith(request("Message/GetUserMsgCount", false, new HashMap<>(), true, true));
    }

    /**
     * 获取货单点击记录
     */
    public static HttpResult getClickRecords(String logisticId) {
        HashMap<String, Object> params = new HashMap<>();
        // getClickRecords and insertClickRecord share the single logisticId key, sent as a String.
        params.put("logisticId", logisticId);
        return HttpResult.createWith(request("Driver/GetClickRecords", false, params, true, true));
    }

    /**
     * 新增货单点击记录
     */
    public static HttpResult insertClickRecord(String logisticId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("logisticId", logisticId);
        return HttpResult.createWith(request("Driver/InsertClickRecord", false, params, true, true));
    }

    /**
     * 查询城市编码
     */
    public static HttpResult findCityCode(String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        // The second requestUnlike call with a full URL. Its fourth argument is false, where
        // getBank passes true.
        return HttpResult.createWith(requestUnlike("http://api.freight.example/Open/Order/FindCityCode", false, params,
                false, true));
    }

    /**
     * 注销账号
     */
    public static HttpResult cancellation() {
        // Sends an empty map. No local session state is cleared here, so the caller handles that
        // after the reply.
        return HttpResult.createWith(request("Account/Cancellation", false, new HashMap<>(), true, true));
    }

    // ---- legacy shipper and driver screens ----

    /**
     * 货主认证/修改货主资料
     */
    public static HttpResult consignorUserInfoAdd(int userType, String name, String companyName, String companyAddr,
                                                  String idCardUrl, String companyPicUrl, String regLicenceUrl) {
        // Uses different key names from updateAuditInfo, for example companyAddr rather than
        // CompanyAddress. It goes to the consignor/ path with the second request argument true.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userType", userType);
        params.put("name", name);
        params.put("companyName", companyName);
        params.put("companyAddr", companyAddr);
        params.put("idCardUrl", idCardUrl);
        params.put("companyPicUrl", companyPicUrl);
        params.put("regLicenceUrl", regLicenceUrl);
        return HttpResult.createWith(request("consignor/UserInfoAdd", true, params, true, true));
    }

    /**
     * 司机认证/修改司机资料
     */
    public static HttpResult updateUserInfo(int userType, String name, String truckLength, String ton, String truckTypeId,
                                            String truckNumber, String idCardUrl, String carPicUrl,
                                            String driverLicenceUrl, String vehicleLicenceUrl) {
        // Truck facts go under truckLength and truckTypeId here, not the length and truckType keys
        // that addTruck and updateTruck use.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userType", userType);
        params.put("name", name);
        params.put("truckLength", truckLength);
        params.put("ton", ton);
        params.put("truckTypeId", truckTypeId);
        params.put("truckNumber", truckNumber);
        params.put("idCardUrl", idCardUrl);
        params.put("carPicUrl", carPicUrl);
        params.put("driverLicenceUrl", driverLicenceUrl);
        params.put("vehicleLicenceUrl", vehicleLicenceUrl);
        return HttpResult.createWith(request("driver/UpdateUserInfo", true, params, true, true));
    }

    /**
     * 发布订单
     *
     * @param data {"RecIds": [选择的司机], "TaskInfo": {订单}}
     */
    public static HttpResult createTask(org.json.JSONObject data) {
        HashMap<String, Object> params = new HashMap<>();
        // The whole order is one JSONObject stored as the value of data. The caller builds its
        // RecIds and TaskInfo parts, and nothing here checks them.
        params.put("data", data);
        return HttpResult.createWith(request("task/CreateTask", true, params, true, false));
    }

    /**
     * 车源搜索(按线路和车型)
     */
    public static HttpResult getTrucks(String truckType, String sProvince, String sCity, String sCaton,
                                       String dProvince, String dCity, String dCaton) {
        // Uses camel-case keys such as sProvince and dProvince, unlike the lower-case spro and
        // dpro of getAll.
        HashMap<String, Object> params = new HashMap<>();
        params.put("truckType", truckType);
        params.put("sProvince", sProvince);
        params.put("sCity", sCity);
        params.put("sCaton", sCaton);
        params.put("dProvince", dProvince);
        params.put("dCity", dCity);
        params.put("dCaton", dCaton);
        return HttpResult.createWith(request("truck/GetTrucks", false, params, true, false));
    }

    /**
     * 附近的司机
     */
    public static HttpResult selectNeartruck(double lat, double lng, String truckType, String dProvince, String dCity,
                                             String dCaton) {
        // lat and lng are boxed as Double with no range check, so swapped coordinates go out
        // unchanged. Only the d-prefixed place strings accompany them.
        HashMap<String, Object> params = new HashMap<>();
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("truckType", truckType);
        params.put("dProvince", dProvince);
        params.put("dCity", dCity);
        params.put("dCaton", dCaton);
        return HttpResult.createWith(request("truck/SelectNearTruck", false, params, true, false));
    }

    /**
     * 货主的订单: 发布中
     */
    public static HttpResult selectUnDealedTask() {
        // selectUnDealedTask, selectTransactionTask and selectSignTask all send empty maps and
        // differ only in their path.
        return HttpResult.createWith(request("task/SelectUnDealedTask", false, new HashMap<>(), true, false));
    }

    /**
     * 货主的订单: 已成交
     */
    public static HttpResult selectTransactionTask() {
        return HttpResult.createWith(request("task/SelectTransactionTask", false, new HashMap<>(), true, false));
    }

    /**
     * 货主的订单: 已签收
     */
    public static HttpResult selectSignTask() {
        return HttpResult.createWith(request("task/SelectSignTask", false, new HashMap<>(), true, false));
    }

    /**
     * 修改订单状态
     *
     * @param status Cancel 撤销
     */
    public static HttpResult changeTaskStatus(String taskId, String status) {
        // status is free text. The doc names Cancel as one value, and no check against a set of
        // values happens here.
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("status", status);
        return HttpResult.createWith(request("task/ChangeTaskStatus", true, params, true, true));
    }

    /**
     * 抢单的司机
     */
    public static HttpResult getTruckSnatch(String taskId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        return HttpResult.createWith(request("task/GetTruckSnatch", false, params, true, false));
    }

    /**
     * 与抢单的司机成交
     */
    public static HttpResult taskDeal(String userId, String taskId) {
        // userId names the driver to deal with. Second and fifth request arguments are true, as
        // with the other task-changing calls.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("taskId", taskId);
        return HttpResult.createWith(request("task/TaskDeal", true, params, true, true));
    }

    /**
     * 签收信息
     */
    public static HttpResult getTaskSignInfo(String taskId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        return HttpResult.createWith(request("task/GetTaskSignInfo", false, params, true, false));
    }

    /**
     * 货主确认签收
     */
    public static HttpResult taskSignConfirm(String taskId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        return HttpResult.createWith(request("task/TaskSignConfirm", true, params, true, true));
    }

    /**
     * 订单跟踪: 订单、车辆、签收与状态记录
     */
    public static HttpResult getMasterTask(String taskId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        return HttpResult.createWith(request("task/GetMasterTask", false, params, true, false));
    }

    /**
     * 货主的历史订单
     */
    public static HttpResult selectTaskHistory(int pageIndex) {
        // Page size is 20 here and in getSnatchHistory, unlike the 10 used by most order lists.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 20);
        return HttpResult.createWith(request("task/SelectTaskHistory", false, params, true, false));
    }

    /**
     * 司机评价货主
     */
    public static HttpResult rate(String customerId, String taskId, String comment, String remark) {
        // rate sends customerId and rateDriver sends userId; otherwise the two calls use the same
        // keys.
        HashMap<String, Object> params = new HashMap<>();
        params.put("customerId", customerId);
        params.put("taskId", taskId);
        params.put("comment", comment);
        params.put("remark", remark);
        return HttpResult.createWith(request("comment/Rate", true, params, true, true));
    }

    /**
     * 货主评价司机
     */
    public static HttpResult rateDriver(String userId, String taskId, String comment, String remark) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("taskId", taskId);
        params.put("comment", comment);
        params.put("remark", remark);
        return HttpResult.createWith(request("comment/RateDriver", true, params, true, true));
    }

    /**
     * 我的好评: 好评/中评/差评的数量
     */
    public static HttpResult getUserComments() {
        return HttpResult.createWith(request("comment/GetUserComments", false, new HashMap<>(), true, false));
    }

    /**
     * 发布空车
     */
    public static HttpResult addCar(String sProvince, String sCity, String sCaton, String sAddress, double sLat, double sLng,
                                    String eProvince, String eCity, String eCaton, String eAddress, double eLat, double eLng,
                                    String remark) {
        // Thirteen values, with coordinates boxed as Double. No range check on latitude or
        // longitude happens, so swapped values go out as given.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sProvince", sProvince);
        params.put("sCity", sCity);
        params.put("sCaton", sCaton);
        params.put("sAddress", sAddress);
        params.put("sLat", sLat);
        params.put("sLng", sLng);
        params.put("eProvince", eProvince);
        params.put("eCity", eCity);
        params.put("eCaton", eCaton);
        params.put("eAddress", eAddress);
        params.put("eLat", eLat);
        params.put("eLng", eLng);
        params.put("remark", remark);
        return HttpResult.createWith(request("truck/AddCar", true, params, true, true));
    }

    /**
     * 我的车源(发布的空车)
     */
    public static HttpResult getTruckDatas() {
        return HttpResult.createWith(request("truck/GetTruckDatas", false, new HashMap<>(), true, false));
    }

    /**
     * 重新发布空车
     */
    public static HttpResult rePublishCar(String publicId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("publicId", publicId);
        return HttpResult.createWith(request("truck/RePublishCar", true, params, true, true));
    }

    /**
     * 司机的抢单历史
     */
    public static HttpResult getSnatchHistory(int pageIndex) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 20);
        return HttpResult.createWith(request("task/GetSnatchHistory", false, params, true, false));
    }

    /**
     * 司机抢单
     *
     * @param arriveTime 预计到达时间
     */
    public static HttpResult takeTask(int taskId, String arriveTime, String price, String remark) {
        // taskId is an int here, while the other task calls take it as a String. price goes out as
        // text.
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("arriveTime", arriveTime);
        params.put("price", price);
        params.put("remark", remark);
        return HttpResult.createWith(request("task/TakeTask", true, params, true, true));
    }

    /**
     * 司机签收回单
     */
    public static HttpResult taskSign(String taskId, String signMaterialPic, String remark) {
        // The photo goes under signMaterialPic, unlike the materialUrl key used by subOrderSign.
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("signMaterialPic", signMaterialPic);
        params.put("remark", remark);
        return HttpResult.createWith(request("task/TaskSign", true, params, true, true));
    }

    // ---- accounts: calls of the password screens ----

    /**
     * 获取验证码(旧版忘记密码页): the payload carries the code sent as its RetMsg
     *
     * @param mobileTel 手机号
     * @param isReg     true 注册, false 找回密码
     */
    public static HttpResult getVerifyCode(String mobileTel, boolean isReg) {
        // isReg goes out as a boolean, and the fourth request argument is false, as for login.
        Map<String, Object> params = new HashMap<>();
        params.put("mobileTel", mobileTel);
        params.put("isReg", isReg);
        return HttpResult.createWith(request("account/GetVerifyCode", false, params, false, false));
    }

    /**
     * 重置密码(旧版忘记密码页), 同 getBackPassword
     */
    public static HttpResult reSetPwd(String mobileTel, String newPassWord, String vc) {
        // Reorders arguments: reSetPwd("m", "p", "c") calls getBackPassword("m", "c", "p"), so vc
        // and newPassWord land under the right keys despite the swapped parameter order.
        return getBackPassword(mobileTel, vc, newPassWord);
    }

    /**
     * 修改密码(旧版), 同 changePassWord
     */
    public static HttpResult modifyPwd(String oldPassWord, String newPassWord) {
        // Pure forwarder with the same argument order, so any change to changePassWord's keys
        // applies here too.
        return changePassWord(oldPassWord, newPassWord);
    }

    // ---- 钱包（旧版钱包页面 WalletT / ChargeT / ZijinInfoT） ----

    /**
     * 账户充值
     *
     * @param amount 充值金额
     * @return
     */
    public static HttpResult addWallet(String amount) {
        // amount is a String sent unparsed, unlike the double amount of createPayTransaction.
        HashMap<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        return HttpResult.createWith(request("wallet/AddWallet", false, params, true, true));
    }

    /**
     * 资金流水
     *
     * @param startDate 开始日期 yyyy-MM-dd
     * @param endDate   结束日期 yyyy-MM-dd
     * @return
     */
    public static HttpResult queryWallet(String startDate, String endDate) {
        // Dates are passed as strings and not parsed or checked here, so a wrongly formatted date
        // reaches the server unchanged.
        HashMap<String, Object> params = new HashMap<>();
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return HttpResult.createWith(request("wallet/QueryWallet", false, params, true, true));
    }
}
