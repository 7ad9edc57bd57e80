/*
 * Builds the text requests the client POSTs to the map server. Each request is "**", then a
 * numeric request code, then fields separated by '^'. Almost every builder writes a common header
 * of identity, cell, device and location fields taken from the static fields here, which other
 * classes fill in. fillRequestBuffer writes that header using whatever requestCode holds at that
 * moment, so a builder must set requestCode first and fill the buffer second. Request-specific
 * fields then follow the header's trailing '^': a keyword and search point for 14 and 15, and
 * start, end and city code for 18 and 19.
 */
package com.ixdaza.ToIxdaza;

import android.os.Build;

import com.ixdaza.MapInterface.SelectPoiActivity2;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;

/**
 * All identity and location fields are static, so every instance and buildLocationRequest share
 * them. Only requestBuffer belongs to an instance, so two instances still share requestCode and
 * the coordinates.
 */
public final class RequestBuilder {
    public static String appKey = "YOUR_APP_KEY";//用户标示符
    public static int protocolVersion = 4;//协议版本号
    public static String userId; //用户id
    public static String deviceNo;//用户手机号码
    public static String deviceVersion; // 手机版本
    private static String sessionKey;//会话标识
    public static String searchKeyword;
    public static String lac;//手机基站信息
    public static String cid;
    /**
     * Each builder sets this just before its header is written. fillRequestBuffer copies it into
     * the fourth field and never sets it itself.
     */
    private static String requestCode;//请求代码
    public static String imsi;
    public static String imei;
    /**
     * In this class only buildLocationRequest assigns latitude and longitude, copying them from
     * MapOverlayLayout.currentCoords. fillRequestBuffer sends them as its final coordinate pair,
     * and buildRequest14 (view 1) and buildRequest15 use them as the search point.
     */
    public static double latitude;
    public static double longitude;
    public static String cellInfo;
    private static int counter = 0;
    private static String network = ""; // 网络类型
    public static String cityName; //当前所在城市
    private static String fieldSeparator = "&";
    /**
     * buildLocationRequest and fillRequestBuffer send this as the first field of the four-field
     * block after imsi. buildRequest67 sends a fixed 1 in that position instead.
     */
    public static int mode = 0;
    public static String screenGrade = "0";
    /**
     * Read once from Build.MODEL when the class loads. Only fillRequestBuffer sends it, in the
     * device_type field; the other two headers leave that field empty.
     */
    private static String deviceModel = Build.MODEL;//手机型号

    /**
     * fillRequestBuffer and buildRequest67 start this from empty on every call, so a request never
     * carries fields left over from an earlier one.
     */
    private StringBuffer requestBuffer = null; // 请求Buffer


    /**
     * 构造第20号协议
     */
    public static String buildLocationRequest(double x, double y) {
        // Copies the current map coordinates into the shared longitude and latitude, so later
        // fillRequestBuffer headers send them too. This request itself ends with the caller's x
        // and y. It builds its own header instead of calling fillRequestBuffer: device_type is
        // left empty and the platform field is a bare "and" with no network suffix.
        requestCode = "20";
        longitude = MapOverlayLayout.currentCoords[0];
        latitude = MapOverlayLayout.currentCoords[1];
        StringBuffer sb = new StringBuffer("");
        //key^ userID^ device_no^request_code^session_key^proto_version^
        //device_type^client_version^device_version^
        sb.append(appKey);
        sb.append("^").append(userId);
        sb.append("^").append(deviceNo);
        sb.append("^").append(requestCode);
        sb.append("^").append(sessionKey);
        sb.append("^").append(protocolVersion);
        // Two separators in a row leave the device_type field empty.
        sb.append("^").append("^");
        sb.append("2011/01/07 17:18^").append(deviceVersion).append("^");

        sb.append(appKey).append("^").append(appKey).append("^").append(appKey).append("^").append("210^").append("^").append("^");
        // lac and cid are each written twice. Fields carry no names, so each value is identified
        // only by its position, and adding or dropping a single '^' shifts every field after it.
        sb.append("460^").append("0015^").append(lac).append("^").append(cid).append("^").append(lac).append("^").
                append(cid).append("^").append("23^").append("rssi^").append("0^0^0^0^0^0^0^0^0^0^0^0^");

        sb.append("0^").append("0^").append("0^").append("0^").
                append("0^").append("0^").append("0^").append("20100101004000^");

        sb.append("1^").append(cellInfo).append("^").append("0^").append("0^").append("0^").append("0^").append("0^").append("0^");

        sb.append("and").append("^");
        // An empty field sits on each side of imei, and imsi follows as its own field.
        sb.append("^").append(imei).append("^").append("^");
        sb.append(imsi).append("^");
        sb.append(mode + "^").append("1^").append("0^").append("0^");
        // Like every header built here, this one ends with a '^' after the index version.
        sb.append(cityName).append("^").append(x).append("^").append(y).append("^").append(appKey + "^").append(AppState.indexVersion + "^");

        // The code is glued straight onto "**" and then onto appKey, with no separator between
        // them. For example, the result starts with "**20" immediately followed by the appKey
        // text.
        String str = "**" + 20 + sb.toString();
        return str;

    }

    /**
     * Writes the common header used by requests 14, 15, 18, 19, 50 and 51, reading requestCode and
     * the static fields as they are at call time. It differs from buildLocationRequest's header in
     * three ways: deviceModel fills device_type, network is appended to "and", and the header ends
     * with the stored longitude and latitude rather than passed-in coordinates. Because the result
     * always ends with '^', fields appended afterwards need no leading separator.
     */
    private void fillRequestBuffer() {
        requestBuffer = new StringBuffer("");
        //key^ userID^ device_no^request_code^session_key^proto_version^

        requestBuffer.append(appKey).append("^").append(userId);
        requestBuffer.append("^").append(deviceNo);
        requestBuffer.append("^").append(requestCode);
        requestBuffer.append("^").append(sessionKey)
                .append("^").append(protocolVersion);
        //device_type^client_version^device_version^
        requestBuffer.append("^").append(deviceModel);
        requestBuffer.append("^").append("2011/01/07 17:18").append("^").append(deviceVersion).append("^");
        requestBuffer.append(appKey).append("^").append(appKey).append("^").append(appKey).append("^").append("210").append("^").append("").append("^").append("").append("^");
        requestBuffer.append("460").append("^").append("0015").append("^").append(lac).append("^").append(cid).append("^").append(lac).append("^").append(cid).append("^")
                .append("23").append("^").append("rssi").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^");

        requestBuffer.append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("20100101004000").append("^");

        requestBuffer.append("1").append("^").append(cellInfo).append("^").append("0").append("^").append("0").append("^").append("0").append("^").append("0").append("^").append("0").append("^").append("0").append("^");

        // network is attached to "and" with no separator. While network is empty the field is
        // exactly "and", the same as in the other two headers.
        requestBuffer.append("and").append(network).append("^").append("").append("^").append(imei).append("^").append("").append("^").append(imsi).append("^");

        requestBuffer.append(mode).append("^").append("1").append("^").append("0").append("^").append("0").append("^");

        // Nothing in this method refreshes longitude or latitude; they hold whatever
        // buildLocationRequest last stored.
        requestBuffer.append(cityName).append("^").append(longitude).append("^").append(latitude).append("^").append(appKey + "^").append(AppState.indexVersion + "^");

    }

    /**
     * Header only: the request is "**50" plus the common header with no extra fields, so it ends
     * with '^'.
     */
    public final String buildRequest50() {
        TileMath.updateCenter();
        requestCode = "50";
        fillRequestBuffer();
        String str = "**" + 50 + requestBuffer.toString();
        return str;
    }

    /**
     * 构造第51号协议
     */
    public final String buildRequest51() {
        TileMath.updateCenter();
        // Same layout as request 50; only the code differs.
        requestCode = "51";
        fillRequestBuffer();
        String str = "**" + 51 + requestBuffer.toString();

        return str;
    }

    /**
     * Builds its own header, as buildLocationRequest does, rather than calling fillRequestBuffer.
     * So it neither calls TileMath.updateCenter nor changes the shared coordinates. The header
     * ends with the caller's x and y.
     */
    public final String buildRequest67(double x, double y) {
        requestCode = "67";
        requestBuffer = new StringBuffer("");
        //key^ userID^ device_no^request_code^session_key^proto_version^//device_type^client_version^device_version^
        requestBuffer.append(appKey);
        requestBuffer.append("^").append(userId);
        requestBuffer.append("^").append(deviceNo);
        requestBuffer.append("^").append(requestCode);
        // protocolVersion is followed by an empty device_type field.
        requestBuffer.append("^").append(sessionKey).append("^")
                .append(protocolVersion
                ).append("^").append("").append("^");
        requestBuffer.append("2011/01/07 17:18").append("^").append(deviceVersion).append("^");
        requestBuffer.append(appKey).append("^").append(appKey).append("^").append(appKey).append("^").append("210").append("^").append("").append("^").append("").append("^");
        requestBuffer.append("460").append("^").append("0015").append("^").append(lac).append("^").append(cid).append("^").append(lac).append("^").append(cid).append("^")
                .append("23").append("^").append("rssi").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^");
        requestBuffer.append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("0").append("^")
                .append("20100101004000").append("^");

        requestBuffer.append("1").append("^").append(cellInfo).append("^")
                .append("0").append("^").
                append("0").append("^").
                append("0").append("^").
                append("0").append("^").
                append("0").append("^").append("0").append("^");

        requestBuffer.append("and").append("^").append("").append("^").append(imei).append("^")
                .append("").append("^").append(imsi).append("^");

        // A fixed 1 takes the place where the other headers send mode.
        requestBuffer.append("1").append("^").append("1").append(
                "^").append("0").append("^").append("0").append("^");

        requestBuffer.append(cityName).append("^").append(x).append("^").append(y).append("^").append(appKey + "^").append(AppState.indexVersion + "^");
        String str = "**" + 67 + requestBuffer.toString();
        return str;
    }


    /**
     * 构造第14号协议
     */
    public final String buildRequest14(String keyword, String cityCode, int view) {
        // After the header's trailing '^' this appends
        // keyword^cityCode^lon^lat^cityCode^zoomLevel^searchRadius. The first city code is
        // mapIndex.cityCode and the second is the argument. The appended part has no trailing '^'.
        TileMath.updateCenter();
        requestCode = "14";

        fillRequestBuffer();
        String str = "**" + 14 + requestBuffer.toString();
        // view chooses the search point: 0 takes the map centre from mapIndex.centerCoords and 1
        // takes the stored longitude and latitude. The chosen point is also saved as strings for
        // buildRequest15. Any other view returns only "**14" plus the header.
        if (view == 0) {
            AppState.searchLongitude = "" + mapIndex.centerCoords[0];
            AppState.searchLatitude = "" + mapIndex.centerCoords[1];
            str += keyword + "^" + mapIndex.cityCode;
            str += "^" + mapIndex.centerCoords[0] + "^" + mapIndex.centerCoords[1];
            str += "^" + cityCode + "^" + AppState.zoomLevel + "^"
                    + AppState.searchRadius;
        } else if (view == 1) {
            AppState.searchLongitude = "" + longitude;
            AppState.searchLatitude = "" + latitude;
            str += keyword + "^" + mapIndex.cityCode;
            str += "^" + longitude + "^" + latitude;
            str += "^" + cityCode + "^" + AppState.zoomLevel + "^"
                    + AppState.searchRadius;
        }

        return str;
    }

    /**
     * Same field layout as request 14, but the search point always comes from
     * AppState.searchLongitude and searchLatitude, which are sent exactly as stored.
     */
    public final String buildRequest15(String keyword, String cityCode) {
        TileMath.updateCenter();
        requestCode = "15";
        fillRequestBuffer();
        String str = "**" + 15 + requestBuffer.toString();
        // 第一页记下搜索的点，后面的页仍按这个点查（此时地图已移到第一个结果上）
        if (AppState.zoomLevel == 1) {
            // For any zoomLevel other than 1, the point saved by an earlier request 14 or 15 is
            // reused unchanged, even if the map has moved since.
            AppState.searchLongitude = "" + longitude;
            AppState.searchLatitude = "" + latitude;
        }
        str += keyword + "^" + mapIndex.cityCode;
        str += "^" + AppState.searchLongitude + "^" + AppState.searchLatitude;
        str += "^" + cityCode + "^" + AppState.zoomLevel + "^"
                + AppState.searchRadius;
        return str;
    }

    /**
     * 构造第18号协议
     */
    public final String buildRequest18() {
        // Appends route fields after the header:
        // startLon^startLat^endLon^endLat^startName^endName^cityCode, with no trailing '^'. When
        // swappedStart is set, the swapped pair is used instead of routeStart and routeEnd, and
        // swappedEnd must then be non-null as well. When the ##18 reply arrives,
        // ResponseReceiverThread copies the swapped pair into routeStart and routeEnd and clears
        // it.
        TileMath.updateCenter();
        requestCode = "18";
        fillRequestBuffer();
        String str = "**" + 18 + requestBuffer.toString();
        String routeFields = "";
        // With fromLocal equal to 1, one name comes from getLabel rather than getName: the start's
        // name when swapped, the end's name otherwise.
        if (SelectPoiActivity2.fromLocal == 1)//从地点
        {
            if (AppState.swappedStart != null)//如果路线缓存有数据
            {
                double x = AppState.swappedStart.getLongitude(), y = AppState.swappedStart.getLatitude();
                // A swapped start with longitude 0 takes both coordinates from routeEnd. For
                // example, a swapped start at (0, y) with routeEnd at (a, b) sends a^b as the
                // start.
                if (x == 0) {
                    x = AppState.routeEnd.getLongitude();
                    y = AppState.routeEnd.getLatitude();
                }
                routeFields = routeFields + x + "^" + y;
                routeFields += "^" + AppState.swappedEnd.getLongitude() + "^" + AppState.swappedEnd.getLatitude();

                routeFields += "^" + AppState.swappedStart.getLabel();
                routeFields += "^" + AppState.swappedEnd.getName();
                routeFields += "^" + mapIndex.cityCode;
            } else {
                double x = AppState.routeEnd.getLongitude(), y = AppState.routeEnd.getLatitude();
                if (x == 0) {
                    x = AppState.routeEnd.getLongitude();
                    y = AppState.routeEnd.getLatitude();
                }
                routeFields = routeFields + AppState.routeStart.getLongitude() + "^" + AppState.routeStart.getLatitude() + "^" + x + "^" + y;
                routeFields += "^" + AppState.routeStart.getName();
                routeFields += "^" + AppState.routeEnd.getLabel();
                routeFields += "^" + mapIndex.cityCode;
            }
        } else {
            if (AppState.swappedStart != null)//如果路线缓存有数据
            {
                // Outside fromLocal 1, both names come from getName.
                routeFields += AppState.swappedStart.getLongitude() + "^" + AppState.swappedStart.getLatitude();
                routeFields += "^" + AppState.swappedEnd.getLongitude() + "^" + AppState.swappedEnd.getLatitude();
                routeFields += "^" + AppState.swappedStart.getName();
                routeFields += "^" + AppState.swappedEnd.getName();
                routeFields += "^" + mapIndex.cityCode;
            } else {
                routeFields += AppState.routeStart.getLongitude() + "^" + AppState.routeStart.getLatitude()
                        + "^" + AppState.routeEnd.getLongitude() + "^" + AppState.routeEnd.getLatitude();

                routeFields += "^" + AppState.routeStart.getName();
                routeFields += "^" + AppState.routeEnd.getName();
                routeFields += "^" + mapIndex.cityCode;
            }

        }
        // routeFields goes directly after the header's trailing '^'.
        str += routeFields;
        System.out.println("18    " + routeFields);
        return str;
    }


    /**
     * Identical to buildRequest18 except for the code 19. ResponseReceiverThread promotes the
     * swapped pair the same way on a ##19 reply, so the route field order here and in
     * buildRequest18 must stay in step.
     */
    public final String buildRequest19() {
        TileMath.updateCenter();
        requestCode = "19";
        fillRequestBuffer();
        String str = "**" + 19 + requestBuffer.toString();

        String routeFields = "";
        if (SelectPoiActivity2.fromLocal == 1)//从地点
        {
            if (AppState.swappedStart != null)//如果路线缓存有数据
            {
                double x = AppState.swappedStart.getLongitude(), y = AppState.swappedStart.getLatitude();
                if (x == 0) {
                    x = AppState.routeEnd.getLongitude();
                    y = AppState.routeEnd.getLatitude();
                }
                routeFields = routeFields + x + "^" + y;
                routeFields += "^" + AppState.swappedEnd.getLongitude() + "^" + AppState.swappedEnd.getLatitude();

                routeFields += "^" + AppState.swappedStart.getLabel();
                routeFields += "^" + AppState.swappedEnd.getName();
                routeFields += "^" + mapIndex.cityCode;
            } else {
                double x = AppState.routeEnd.getLongitude(), y = AppState.routeEnd.getLatitude();
                if (x == 0) {
                    x = AppState.routeEnd.getLongitude();
                    y = AppState.routeEnd.getLatitude();
                }

                routeFields = routeFields + AppState.routeStart.getLongitude() + "^" + AppState.routeStart.getLatitude() + "^" + x + "^" + y;
                routeFields += "^" + AppState.routeStart.getName();
                routeFields += "^" + AppState.routeEnd.getLabel();
                routeFields += "^" + mapIndex.cityCode;
            }
        } else {
            if (AppState.swappedStart != null)//如果路线缓存有数据
            {
                routeFields += AppState.swappedStart.getLongitude() + "^" + AppState.swappedStart.getLatitude();
                routeFields += "^" + AppState.swappedEnd.getLongitude() + "^" + AppState.swappedEnd.getLatitude();
                routeFields += "^" + AppState.swappedStart.getName();
                routeFields += "^" + AppState.swappedEnd.getName();
                routeFields += "^" + mapIndex.cityCode;
            } else {
                routeFields += AppState.routeStart.getLongitude() + "^" + AppState.routeStart.getLatitude()
                        + "^" + AppState.routeEnd.getLongitude() + "^" + AppState.routeEnd.getLatitude();

                routeFields += "^" + AppState.routeStart.getName();
                routeFields += "^" + AppState.routeEnd.getName();
                routeFields += "^" + mapIndex.cityCode;
            }
        }
        System.out.println("19    " + routeFields);

        str += routeFields;
        return str;
    }

}
