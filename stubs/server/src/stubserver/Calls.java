package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static stubserver.StubServer.*;
import static stubserver.Store.num;
import static stubserver.Store.str;

/**
 * Server stand-in: the table from the app's calls (the "method" parameter on /api, PROTOCOL.md)
 * to what they do with the {@link Store}, and the other paths (language file, notices, ads,
 * update check, stored files).
 */
class Calls {
    interface Op {
        Object run(Call c) throws Fail;
    }

    /** One request: its parameters and, for calls that need one, the logged-in user. */
    class Call {
        final Map<String, String> p;
        JsonObject user;

        Call(Map<String, String> p) {
            this.p = p;
        }

        String p(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        String uid() {
            return str(user, "userId");
        }
    }

    /** Calls answered without a logged-in user. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("captcha", "login", "sendEmailValidCode",
            "sendRegisterValidCode", "register_ToSendValidCode", "checkVerifyCode", "registerEmailValid",
            "register_ToSetPw", "register_ToCheck_ValidCode", "setPassword", "resetPassWord",
            "resetPasswordForEmailUser", "forget_ToSendValidCode", "ForgetToCheckValidCode", "GetloginValidCode",
            "forget_ToUpdatePw", "Logout", "newFunction"));
    /** The key texts the app's Des values are made with (first 8 bytes used). */
    private static final String[] DES_KEYS = {"YOUR_DES_KEY", "DES_KEY_PLACEHOLDER", "FinancialRiskControl"};
    private static final String HOST = "http://statics.fleet-portal.example/";

    private final StubServer s;
    private final Store st;
    private final Map<String, Op> api = new HashMap<>();
    /** phones whose code was checked for registering, not registered yet: setPassword makes their user */
    private final Set<String> registering = new HashSet<>();
    /** account -> failed password tries */
    private final Map<String, Integer> failures = new HashMap<>();
    private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

    Calls(StubServer server) {
        s = server;
        st = server.store;
        expandRoutes();
        for (JsonObject f : st.all("mediaFiles")) {
            store(f, Base64.getDecoder().decode(str(f, "content")));
            f.remove("content");
        }
        for (JsonObject ad : st.all("ads")) {
            s.files.put(URI.create(str(ad, "pics")).getPath(), Base64.getDecoder().decode(str(ad, "content")));
            ad.remove("content");
        }
        for (JsonObject session : st.all("sessions")) {
            s.tokens.put(str(session, "token"), str(session, "userId"));
            s.refreshTokens.put(str(session, "refreshToken"), str(session, "userId"));
        }
        JsonObject version = st.first("versions");
        s.files.put("/apk/" + str(version, "fileName"), str(version, "content").getBytes());
        table();
    }

    synchronized Object route(String path, Map<String, String> p, Map<String, byte[]> parts) throws Exception {
        switch (path) {
            case "/api":
                return api(p);
            case "/appLanguage":
                return language(p);
            case "/download/notice":
                return notices();
            case "/ad/list":
                return ads(p);
            case "/detectUpdate":
                return update(p);
            case "/api/insPage":
                return instructionPage(p);
            case "/api/custTree":
                return customerTree(p);
            case "/api/question":
                return questionPage();
            case "/api/locationIndex":
                return locationPage(p);
            case "/api/tracking":
                return trackingPage(p);
            case "/static/public/cloudCar/index.html":
                return CLOUD_CAR_PAGE;
            default:
                if (!parts.isEmpty()) {
                    return upload(p, parts);
                }
                return s.files.get(path);
        }
    }

    /** SplashActivity shows the body as the notice's text: the notices' contents, empty when there is none. */
    private String notices() {
        StringBuilder text = new StringBuilder();
        for (JsonObject notice : st.all("notices")) {
            text.append(text.length() > 0 ? "\n" : "").append(str(notice, "content"));
        }
        return text.toString();
    }

    private JsonObject api(Map<String, String> p) {
        Call c = new Call(p);
        String method = c.p("method");
        Op op = api.get(method);
        try {
            if (op == null) {
                throw new Fail(FAILED, "unknown method " + method);
            }
            if (!OPEN.contains(method)) {
                String token = p.containsKey("token") ? c.p("token") : c.p("accessToken");
                String uid = s.tokens.get(token);
                c.user = uid == null ? null : st.first("users", "userId", uid);
                if (c.user == null) {
                    throw new Fail(TOKEN_EXPIRED, "token expired");
                }
            }
            Object data = op.run(c);
            return s.answer(OK, "成功", data);
        } catch (Fail f) {
            return s.answer(f.code, f.getMessage(), f.data);
        }
    }

    // ---------------------------------------------------------------- the call table

    private void table() {
        // login, codes, registration and passwords
        api.put("captcha", c -> {
            s.newCode(c.p("phone"), "SMS");
            return c.p("phone");
        });
        api.put("login", this::login);
        api.put("Logout", c -> {
            s.tokens.remove(c.p("accessToken"));
            s.refreshTokens.remove(c.p("refreshToken"));
            return "";
        });
        api.put("GetloginValidCode", c -> imageCode(des(c.p("account"))));
        Op sendSms = c -> {
            s.newCode(c.p("phone"), "SMS");
            return "";
        };
        for (String m : new String[]{"sendRegisterValidCode", "register_ToSendValidCode", "forget_ToSendValidCode"}) {
            api.put(m, sendSms);
        }
        api.put("sendEmailValidCode", c -> {
            s.newCode(c.p("email"), "e-mail");
            return "";
        });
        Op checkSms = c -> {
            s.checkCode(c.p("phone"), c.p("validCode"));
            return "";
        };
        for (String m : new String[]{"register_ToCheck_ValidCode", "ForgetToCheckValidCode"}) {
            api.put(m, checkSms);
        }
        api.put("checkVerifyCode", c -> {
            s.checkCode(c.p("phone"), c.p("validCode"));
            if ("register".equals(c.p("validType"))) {
                registering.add(c.p("phone"));
            }
            return "";
        });
        api.put("registerEmailValid", c -> {
            s.checkCode(c.p("email"), c.p("validCode"));
            return "";
        });
        api.put("register_ToSetPw", c -> {
            s.checkCode(c.p("phone"), c.p("validCode"));
            if (st.first("users", "phone", c.p("phone")) != null) {
                throw new Fail(FAILED, "该手机号已注册");
            }
            return setPassword(newUser(c.p("phone")), c.p("password"));
        });
        api.put("setPassword", c -> {
            JsonObject u = st.first("users", "phone", c.p("phone"));
            return setPassword(u == null && registering.remove(c.p("phone")) ? newUser(c.p("phone"))
                    : userBy("phone", c.p("phone")), c.p("password"));
        });
        Op resetByPhone = c -> {
            s.checkCode(c.p("phone"), c.p("validCode"));
            return setPassword(userBy("phone", c.p("phone")), c.p("password"));
        };
        api.put("resetPassWord", resetByPhone);
        api.put("forget_ToUpdatePw", resetByPhone);
        api.put("resetPasswordForEmailUser", c -> {
            s.checkCode(c.p("email"), c.p("validCode"));
            return setPassword(userBy("email", c.p("email")), c.p("password"));
        });
        api.put("EditPassword", c -> changePassword(c, c.p("oldPassword"), c.p("newPassword")));
        api.put("UpdatePwByOldPw", c -> changePassword(c, c.p("oldPassword"), c.p("newPassword")));
        api.put("SendEditPhoneValidationCode", c -> {
            c.user.addProperty("newPhone", c.p("phone"));
            s.newCode(c.p("phone"), "SMS");
            return "";
        });
        api.put("UpdatePhoneByValidationCode", c -> {
            s.checkCode(str(c.user, "newPhone"), c.p("validCode"));
            c.user.addProperty("phone", str(c.user, "newPhone"));
            c.user.addProperty("userTel", str(c.user, "newPhone"));
            return "";
        });

        // the user, the settings and the service provider
        api.put("GetSystemUserInfo", c -> account(c.user));
        api.put("GetDesUserInfo", c -> desEncrypt(str(c.user, "account") + "," + str(c.user, "userId")));
        api.put("EditSystemUserInfo", c -> account(set(c.user, c.p, "userName", "sex", "birthday:birthDay", "headImage")));
        api.put("GetConfigure", c -> one("configures", "userId", c.uid()));
        api.put("SetConfigure", c -> set(one("configures", "userId", c.uid()), c.p, "message", "dayall", "startTime",
                "endTime", "sound", "shock", "language", "timeZones", "isltAuto", "promptTone"));
        api.put("GetAppSet", c -> userRows(c, "alarmTypes", "appSets", "alarmConfig"));
        api.put("SetAppSet", c -> set(userRow(c, "appSets", c.p("alarmType"), "alarmConfig"), c.p, "alarmConfig"));
        api.put("SetAppSetAll", c -> {
            for (JsonObject t : st.all("alarmTypes")) {
                userRow(c, "appSets", str(t, "alarmType"), "alarmConfig").addProperty("alarmConfig", c.p("flag"));
            }
            return "";
        });
        api.put("GetAlarmType", c -> userRows(c, "alarmTypes", "alarmFilters", "alarmConfig"));
        api.put("SetAlarmType", c -> setRows(c, "alarmFilters", "alarmConfig", c.p("alarmTypes"), c.p("alarmConfigs")));
        api.put("GetVehicleType", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : devices(c)) {
                JsonObject v = new JsonObject();
                v.addProperty("id", str(d, "imei"));
                v.addProperty("vehicleName", str(d, "vehicleName"));
                v.addProperty("setFlag", str(userRow(c, "vehicleFilters", str(d, "imei"), "setFlag"), "setFlag"));
                out.add(v);
            }
            return out;
        });
        api.put("SetVehicleType", c -> setRows(c, "vehicleFilters", "setFlag", c.p("vehicleTypes"), c.p("vehicleConfigs")));
        api.put("GetMyServiceProvider", c -> org(c));
        api.put("QuerySaleAfterInfo", c -> org(c));
        api.put("GetAppOnlineUserNum", c -> String.valueOf(new HashSet<>(s.tokens.values()).size()));
        api.put("GetQinNiuToken", c -> s.qiniu.token());
        api.put("AddSuggestion", c -> add("feedback", c, "type", "content", "phone", "name"));
        api.put("AddUserFeedback", c -> add("feedback", c, "typeId", "content", "phone", "imageUrl"));
        api.put("GetUserFeedbackType", c -> Store.array(st.all("feedbackTypes")));

        // organisations and devices
        api.put("GetOrganize", c -> organizes(c, ""));
        api.put("GetOrgAndDevice", c -> organizes(c, c.p("keyword")));
        api.put("GetDeviceByOrgId", c -> views(st.find("devices", "userId", c.uid(), "orgId", c.p("orgId"))));
        // no vehicle: data null, which the home page reads as "show the add-device layout"
        api.put("GetCarDetailList", c -> devices(c).isEmpty() ? JsonNull.INSTANCE
                : views(c.p("pageNo").isEmpty() ? devices(c) : sub(devices(c), c)));
        api.put("GetDeviceByUserId", c -> views(sub(search(devices(c), c.p("keyword")), c)));
        api.put("GetOrganizeForDevList", this::devList);
        api.put("GetDeviceByOrgIdForDevList", c -> views(byStatus(st.find("devices", "userId", c.uid(), "orgId", c.p("orgId")), c.p("status"))));
        api.put("GetCarDetail", c -> view(device(c)));
        api.put("GetDeviceInfo", c -> view(device(c)));
        api.put("GetVehicleInfoByImei", c -> Store.array(Arrays.asList(device(c))));
        api.put("UpdateVehicleInfo", c -> set(device(c), c.p, "vehicleName", "plateNumber:plateNum", "driverName",
                "driverPhone", "vehicleColor"));
        api.put("RemoveCart", c -> {
            device(c).addProperty("userId", "");
            return "";
        });
        api.put("Get_VehicleBattery_And_Kilometre", c -> {
            JsonObject v = view(device(c));
            v.addProperty("status", "0".equals(str(device(c), "status")) ? "OFFLINE" : num(v, "speed") > 0 ? "MOVE" : "STATIC");
            return v;
        });
        api.put("GetCarConditionNewestInfo", c -> field(device(c), "carCondition"));
        api.put("GetImeRecoredTimeConfig", c -> field(device(c), "recordTimes"));
        api.put("get_V50_Status", c -> field(device(c), "v50"));
        api.put("get_Dev_Instruction_Type", c -> field(device(c), "v50Types"));
        api.put("get_Instruction_And_Params", c -> field(device(c), "v50Params"));
        api.put("QueryFastInstruction", c -> field(device(c), "fastIns"));
        api.put("getVehicle_StartupWay", c -> device(c));
        api.put("update_VehicleStartupWay", c -> set(device(c), c.p, "startupType"));
        api.put("GetSensorInstructionInfo", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject v : st.all("sensorLevels")) {
                JsonObject o = v.deepCopy();
                o.addProperty("vehicleSensorFlag", str(v, "sensorValue").equals(str(device(c), "sensorValue")) ? "1" : "");
                out.add(o);
            }
            return out;
        });
        api.put("UpdateSensorFroVehicle", c -> set(device(c), c.p, "sensorValue"));
        api.put("Query_Battery_Type", c -> distinct(st.all("batteryTypes"), "batteryType"));
        api.put("Query_Voltage_By_Type", c -> distinct(st.find("batteryTypes", "batteryType", c.p("batteryType")), "typeName"));
        api.put("QueryCapacitanceByTypeAndVoltage", c -> Store.array(st.find("batteryTypes", "batteryType",
                c.p("batteryType"), "typeName", c.p("typeName"))));
        api.put("query_Battery_Type_Info", c -> device(c));
        api.put("Save_Battery_Type_For_Vehicle", c -> set(device(c), c.p, "batteryType", "typeName", "capacitance", "kilometre"));

        // positions, tracks and trips
        api.put("GetLocation", c -> {
            JsonObject v = view(device(c));
            v.add("gpsPoint", Store.array(positions(c.p("imei"), c.p("startTime"), c.p("endTime"))));
            return v;
        });
        api.put("Playback", c -> c.p.containsKey("day")
                ? Store.array(positions(c.p("imei"), c.p("day") + " 00:00:00", c.p("day") + " 23:59:59"))
                : Store.array(positions(c.p("imei"), c.p("startTime"), c.p("endTime"))));
        api.put("TrackByTime", c -> Store.array(positions(c.p("imei"), c.p("startTime"), c.p("endTime"))));
        api.put("GetStopFlag", c -> stops(c.p("imei"), c.p("startTime"), c.p("endTime")));
        api.put("SegmentByDay", c -> segments(c, c.p("date")));
        api.put("GetTravelListByDate", c -> segments(c, c.p("date")));
        api.put("SegmentPage", c -> segments(c, null));
        api.put("GetTravelPageByTime", c -> segments(c, null));
        api.put("GetTravelInfoByTime", this::travelInfo);
        api.put("getMailageFlagByMonth", c -> {
            JsonArray out = new JsonArray();
            for (String d : days(c.p("imei")).keySet()) {
                if (d.startsWith(c.p("month"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("atDay", d + " 00:00:00");
                    out.add(o);
                }
            }
            return out;
        });
        api.put("RunDetail", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : days(c.p("imei")).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("imei", c.p("imei"));
                o.addProperty("atDay", e.getKey());
                o.addProperty("mileage", round(sum(e.getValue(), "mileage")));
                o.addProperty("stopTimes", e.getValue().size());
                out.add(0, o);
            }
            return page(out, c);
        });
        api.put("GetDeviceinfoDes", c -> {
            JsonObject share = st.add("shares", new JsonObject());
            share.addProperty("imei", c.p("imei"));
            share.addProperty("validHour", c.p("validHour"));
            return "http://share.fleet-portal.example/share?id=" + str(share, "id");
        });

        // fences
        api.put("QueryGeozoneInfo", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : st.find("fences", "userId", c.uid())) {
                if (c.p("imei").isEmpty() || (str(f, "imeis") + ",").contains(c.p("imei") + ",")) {
                    out.add(fence(f));
                }
            }
            return out;
        });
        api.put("EditFence", c -> {
            JsonObject f = st.first("fences", "geonId", c.p("geozoneId"), "userId", c.uid());
            if (f == null) {
                f = st.add("fences", new JsonObject());
                f.addProperty("userId", c.uid());
                f.addProperty("geonId", str(f, "id"));
            }
            return fence(set(f, c.p, "scale", "geoname", "imeis", "geom", "radius", "alertType"));
        });
        api.put("SaveGeoAlarmSet", c -> {
            JsonObject f = st.first("fences", "geonId", c.p("geozoneId"), "userId", c.uid());
            if (f == null) {
                throw new Fail(FAILED, "围栏不存在");
            }
            Set<String> imeis = new LinkedHashSet2(str(f, "imeis"));
            imeis.addAll(new LinkedHashSet2(c.p("imeis")));
            imeis.removeAll(new LinkedHashSet2(c.p("cancelImeis")));
            f.addProperty("imeis", String.join(",", imeis));
            return fence(f);
        });
        api.put("DeleteGeozone", c -> {
            if (st.remove("fences", "geonId", c.p("geozoneId"), "userId", c.uid()) == 0) {
                throw new Fail(FAILED, "围栏不存在");
            }
            return "";
        });

        // instructions and their log
        for (String m : new String[]{"send_Custom_Instruct_New_StarACC", "send_Custom_Instruct_New_Lock",
                "send_Custom_Instruct_New_UnLock", "send_Custom_Instruct_New_FindCar", "send_Custom_Instruct_New_Mute",
                "SendCustomInstructDeviceBle"}) {
            api.put(m, c -> instruct(c, m, c.p("orderContent"), OK));
        }
        api.put("SaveInsLog", c -> { // a Bluetooth command's outcome, as the app reports it
            Object answer = instruct(c, "SaveInsLog", c.p("orderContent"), OK);
            List<JsonObject> log = st.find("instructionLog", "userId", c.uid());
            log.get(log.size() - 1).addProperty("isExecute", "失败".equals(c.p("orderResult")) ? "0" : "1");
            return answer;
        });
        api.put("send_Custom_Instruct", c -> instruct(c, "send_Custom_Instruct", c.p("orderContent"), DEVICE_ANSWERED));
        api.put("sendCustomInstruct", c -> instruct(c, "sendCustomInstruct", c.p("instruct"), DEVICE_ANSWERED));
        api.put("send_Seach_Device_State", c -> instruct(c, "send_Seach_Device_State", c.p("orderContent"), DEVICE_ANSWERED));
        api.put("FastSendIns", c -> instruct(c, c.p("commandType"), c.p("command"), DEVICE_ANSWERED));
        api.put("device_Directive", c -> {
            instruct(c, "device_Directive", c.p("cmdType"), OK);
            JsonObject f = st.add("mediaFiles", new JsonObject());
            String ext = "VIDEO".equals(c.p("cmdType")) ? ".mp4" : ".png";
            f.addProperty("deviceId", c.p("imei"));
            f.addProperty("fileType", c.p("cmdType"));
            f.addProperty("key", "media/" + str(f, "id") + ext);
            f.addProperty("fname", str(f, "id") + ext);
            f.addProperty("creationDate", time.format(new Date()));
            f.addProperty("camera", c.p("direction"));
            f.addProperty("recordTime", c.p("recordTime"));
            store(f, s.files.getOrDefault("/" + str(st.first("mediaFiles"), "key"), new byte[0]));
            return "";
        });
        api.put("SendInstruction", c -> {
            JsonObject r = userRow(c, "instructionRecords", c.p("imei") + "/" + c.p("instructionId"), "params");
            r.addProperty("params", c.p("params"));
            return instruct(c, "SendInstruction", c.p("orderContent"), OK);
        });
        api.put("QueryInsInfoByParam", this::instructionDefs);
        api.put("QueryInstructionLog", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : st.find("instructionLog", "userId", c.uid(), "isOffLine", c.p("offline").isEmpty() ? null
                    : c.p("offline"), "isExecute", c.p("status").isEmpty() ? null : c.p("status"))) {
                if ((str(l, "receiveDevice") + str(l, "codeName")).contains(c.p("keyword"))) {
                    out.add(0, l);
                }
            }
            return page(out, c);
        });
        api.put("CancelInstruction", c -> {
            JsonObject l = st.first("instructionLog", "id", c.p("id"), "userId", c.uid());
            if (l == null || !"3".equals(str(l, "isExecute"))) {
                throw new Fail(100001, "指令已执行，无法取消");
            }
            l.addProperty("isExecute", "4");
            l.addProperty("updateTime", time.format(new Date()));
            l.addProperty("updateUserName", str(c.user, "userName"));
            return "";
        });

        // alarms
        api.put("AlarmDetail", c -> {
            Set<String> mine = imeis(c);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.all("alarms")) {
                boolean shown = !"0".equals(str(userRow(c, "alarmFilters", str(a, "status"), "alarmConfig"), "alarmConfig"))
                        && !"0".equals(str(userRow(c, "vehicleFilters", str(a, "imei"), "setFlag"), "setFlag"));
                if (mine.contains(str(a, "imei")) && shown && (str(a, "imei") + str(a, "addr")).contains(c.p("keyword"))) {
                    out.add(0, a);
                }
            }
            return page(out, c);
        });
        api.put("DeleteAlarms", c -> {
            if (c.p("alarmIds").isEmpty()) {
                // no ids: the alarm list's clear button, every alarm of the user's devices
                for (String imei : imeis(c)) {
                    st.remove("alarms", "imei", imei);
                }
            }
            for (String id : c.p("alarmIds").split(",")) {
                st.remove("alarms", "id", id);
            }
            return "";
        });
        api.put("GetAlarmPushSet", c -> Store.array(st.find("alarmSettings", "imei", card(c).get("imei").getAsString())));
        api.put("SetAlarmPushSet", c -> {
            JsonObject a = st.first("alarmSettings", "imei", str(card(c), "imei"), "alarmType", c.p("alarmType"));
            if (a == null) {
                throw new Fail(FAILED, "报警类型不存在");
            }
            a.addProperty("alarmStatus", Integer.parseInt(c.p("status")));
            return a;
        });

        // student cards
        api.put("GetStudentCardInfo", c -> Store.array(st.find("studentCards", "userId", c.uid())));
        api.put("UnbindStudentCard", c -> {
            card(c).addProperty("userId", "");
            return "";
        });
        api.put("bindStudentCard", c -> {
            JsonObject card = st.first("studentCards", "imei", c.p("imei"));
            if (card == null || !str(card, "userId").isEmpty()) {
                throw new Fail(FAILED, "学生卡不存在或已绑定");
            }
            card.addProperty("userId", c.uid());
            return "";
        });
        api.put("unbindStudentCard", api.get("UnbindStudentCard"));
        api.put("Location", c -> {
            JsonObject card = card(c);
            List<JsonObject> ps = positions(str(card, "imei"), "", "9");
            JsonObject last = ps.isEmpty() ? new JsonObject() : ps.get(ps.size() - 1).deepCopy();
            last.addProperty("address", str(last, "addr"));
            last.addProperty("posType", "GPS".equals(str(last, "posType")) ? "1" : "LBS".equals(str(last, "posType")) ? "2" : "3");
            last.addProperty("power", str(card, "power"));
            return last;
        });

        // media files of a device
        api.put("query_User_File_ByType", c -> {
            Map<String, JsonArray> byDay = new TreeMap<>((a, b) -> b.compareTo(a));
            int count = 0;
            List<String> types = Arrays.asList(c.p("fileType").split(","));
            for (JsonObject f : st.find("mediaFiles", "deviceId", c.p("imei"))) {
                String d = str(f, "creationDate").substring(0, 10);
                if (types.contains(str(f, "fileType")) && inRange(str(f, "creationDate"), c.p("startTime"), c.p("endTime"))) {
                    byDay.computeIfAbsent(d, k -> new JsonArray()).add(f);
                    count++;
                }
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, JsonArray> e : byDay.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("fileDate", e.getKey());
                o.addProperty("count", count);
                o.add("deviceFile", e.getValue());
                out.add(o);
            }
            return page(out, c);
        });
        api.put("delete_Device_FIle_By_FileId", c -> {
            for (String key : c.p("fileIds").split(",")) {
                JsonObject f = st.first("mediaFiles", "key", key, "deviceId", c.p("imei"));
                if (f != null) {
                    s.files.remove("/" + key);
                    s.files.remove("/" + str(f, "shrinkKey"));
                    st.remove("mediaFiles", "key", key);
                }
            }
            return "";
        });
        api.put("GetDownloadWaypoint", c -> page(st.find("records", "imei", c.p("imei")), c));
        api.put("DeleteRecord", c -> {
            for (String key : c.p("ids").split(",")) {
                st.remove("records", "key", key);
            }
            return "";
        });
        api.put("ClearRecord", c -> {
            st.remove("records", "imei", c.p("imei"));
            return "";
        });

        // lost vehicle reports
        api.put("AddCartLoss", c -> {
            JsonObject r = add("lossReports", c, "imei");
            r.addProperty("vehicleName", str(device(c), "vehicleName"));
            r.addProperty("status", "1");
            r.addProperty("id", Integer.parseInt(str(r, "id")));
            return r;
        });
        api.put("LossUndo", c -> {
            JsonObject r = st.first("lossReports", "id", c.p("id"), "userId", c.uid());
            if (r == null) {
                throw new Fail(FAILED, "挂失记录不存在");
            }
            r.addProperty("status", "0");
            r.addProperty("updateTime", time.format(new Date()));
            return r;
        });
        api.put("QueryLossList", c -> Store.array(st.find("lossReports", "userId", c.uid())));

        api.put("newFunction", c -> str(st.first("versions"), "newContent"));

        // the service pages' lists (static/public/cloudCar/index.html asks for them)
        api.put("queryAppNewsList", c -> Store.array(st.all("news")));
        api.put("queryAppProblemList", c -> Store.array(st.all("questions")));
        api.put("getCarListSim", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : devices(c)) {
                JsonObject o = new JsonObject();
                for (String f : new String[]{"imei", "vehicleName", "sim", "iccid", "simStatus", "expiration"}) {
                    o.addProperty(f, str(d, f));
                }
                out.add(o);
            }
            return out;
        });
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Call c) throws Fail {
        JsonObject user;
        if (c.p.containsKey("phone")) {
            String phone = c.p("phone"), code = c.p("code");
            String refreshed = s.refreshTokens.remove(code);
            if (refreshed != null) {
                user = st.first("users", "userId", refreshed);
            } else if (code.startsWith("rt-")) {
                throw new Fail(BAD_REFRESH, "登录已失效，请重新登录");
            } else {
                String sent = s.codes.get(phone);
                if (sent == null || !StubServer.md5(phone + sent).toUpperCase().equals(code)) {
                    throw new Fail(WRONG_CODE, "验证码错误");
                }
                s.codes.remove(phone);
                user = st.first("users", "phone", phone);
                if (user == null) {
                    user = newUser(phone);
                }
            }
        } else {
            String account = des(c.p("account"));
            user = st.first("users", "account", account);
            if (user == null) {
                user = st.first("users", "phone", account);
            }
            int failed = failures.getOrDefault(account, 0);
            if (failed >= 3 && !c.p("imgCode").equals(s.codes.get("img:" + account))) {
                throw new Fail(WRONG_IMAGE_CODE, "图片验证码错误", loginFailure(account, failed));
            }
            if (user == null || !password(c.p("password")).equals(str(user, "password"))) {
                failures.put(account, failed + 1);
                throw new Fail(WRONG_PASSWORD, "账号或密码错误", loginFailure(account, failed + 1));
            }
            failures.remove(account);
        }
        JsonObject info = account(user);
        String token = s.newToken(user);
        String refresh = "rt-" + UUID.randomUUID();
        s.refreshTokens.put(refresh, str(user, "userId"));
        info.addProperty("token", token);
        info.addProperty("loginToken", token);
        info.addProperty("refreshToken", refresh);
        info.addProperty("firstLogin", !user.has("loggedIn"));
        user.addProperty("loggedIn", true);
        JsonObject data = info.deepCopy();
        data.addProperty("accessToken", token);
        data.add("userInfo", info);
        return data;
    }

    /** The user as the app sees it: without the password. */
    private static JsonObject account(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("loggedIn");
        info.addProperty("id", str(user, "userId"));
        info.addProperty("name", str(user, "userName"));
        return info;
    }

    private JsonObject loginFailure(String account, int failed) throws Fail {
        JsonObject d = imageCode(account);
        d.addProperty("errorCount", String.valueOf(failed));
        return d;
    }

    /** A picture code for an account: the picture is stored, the code printed. */
    private JsonObject imageCode(String account) throws Fail {
        String code = s.newCode("img:" + account, "picture");
        String path = "/captcha/" + UUID.randomUUID() + ".png";
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(80, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, 80, 30);
            g.setColor(java.awt.Color.BLACK);
            g.drawString(code, 20, 20);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            s.files.put(path, png.toByteArray());
        } catch (Exception | Error e) {
            s.files.put(path, new byte[0]);
        }
        JsonObject d = new JsonObject();
        d.addProperty("srcImage", HOST.replaceAll("/$", "") + path);
        return d;
    }

    private JsonObject newUser(String phone) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", String.valueOf(2000 + st.all("users").size()));
        u.addProperty("phone", phone);
        u.addProperty("account", phone);
        u.addProperty("userTel", phone);
        u.addProperty("userName", phone);
        u.addProperty("orgId", str(st.first("orgs"), "id"));
        return st.add("users", u);
    }

    private JsonObject userBy(String field, String value) throws Fail {
        JsonObject u = st.first("users", field, value);
        if (u == null) {
            throw new Fail(FAILED, "用户不存在");
        }
        return u;
    }

    private Object setPassword(JsonObject user, String sent) {
        user.addProperty("password", password(sent));
        return "";
    }

    private Object changePassword(Call c, String old, String now) throws Fail {
        if (!password(old).equals(str(c.user, "password"))) {
            throw new Fail(WRONG_OLD_PASSWORD, "原密码错误");
        }
        return setPassword(c.user, now);
    }

    /** A password as stored (lower-case MD5 hex), from what the app sent: Des of MD5, MD5, or plain. */
    private static String password(String sent) {
        String v = des(sent);
        return v.matches("[0-9a-fA-F]{32}") ? v.toLowerCase() : StubServer.md5(v);
    }

    /** Decrypts a Des value with the first of the app's keys that fits; other values as they are. */
    private static String des(String value) {
        for (String key : DES_KEYS) {
            try {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
                String plain = new String(cipher.doFinal(Base64.getDecoder().decode(value)), "UTF-8");
                if (plain.matches("[\\x20-\\x7e]+")) {
                    return plain;
                }
            } catch (Exception ignored) {
                // not made with this key
            }
        }
        return value;
    }

    private static String desEncrypt(String value) throws Fail {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEYS[0].getBytes("UTF-8"))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new Fail(FAILED, e.toString());
        }
    }

    // ---------------------------------------------------------------- generic operations

    /** Copies the named parameters into o ("param:field" when the field is named otherwise); returns o. */
    private static JsonObject set(JsonObject o, Map<String, String> p, String... names) {
        for (String n : names) {
            String[] pf = n.split(":");
            if (p.containsKey(pf[0])) {
                o.addProperty(pf.length > 1 ? pf[1] : pf[0], p.get(pf[0]));
            }
        }
        return o;
    }

    /** A new object in coll for the user, with the named parameters and the time. */
    private JsonObject add(String coll, Call c, String... names) {
        JsonObject o = set(new JsonObject(), c.p, names);
        o.addProperty("userId", c.uid());
        o.addProperty("createTime", time.format(new Date()));
        return st.add(coll, o);
    }

    /** The object of coll with field = value, made when there is none. */
    private JsonObject one(String coll, String field, String value) {
        JsonObject o = st.first(coll, field, value);
        if (o == null) {
            o = new JsonObject();
            o.addProperty(field, value);
            st.add(coll, o);
        }
        return o;
    }

    /** The user's row for a key in coll (e.g. an alarm type's switch), "1" until set. */
    private JsonObject userRow(Call c, String coll, String key, String field) {
        JsonObject o = st.first(coll, "userId", c.uid(), "key", key);
        if (o == null) {
            o = new JsonObject();
            o.addProperty("userId", c.uid());
            o.addProperty("key", key);
            o.addProperty(field, "1");
            st.add(coll, o);
        }
        return o;
    }

    /** Each object of the type list with the user's value for it. */
    private JsonArray userRows(Call c, String types, String coll, String field) {
        JsonArray out = new JsonArray();
        for (JsonObject t : st.all(types)) {
            JsonObject o = t.deepCopy();
            o.addProperty(field, str(userRow(c, coll, str(t, "alarmType"), field), field));
            out.add(o);
        }
        return out;
    }

    /** Sets the user's values for comma-separated keys and values. */
    private Object setRows(Call c, String coll, String field, String keys, String values) {
        String[] k = keys.split(","), v = values.split(",");
        for (int i = 0; i < k.length && i < v.length; i++) {
            userRow(c, coll, k[i], field).addProperty(field, v[i]);
        }
        return "";
    }

    private static JsonElement field(JsonObject o, String name) throws Fail {
        if (!o.has(name)) {
            // data null, not "": the app reads an object here, and a string would hide the msg
            throw new Fail(FAILED, "暂无数据", JsonNull.INSTANCE);
        }
        return o.get(name);
    }

    private static JsonArray page(List<JsonObject> list, Call c) {
        return Store.array(sub(list, c));
    }

    /** The page pageNo (from 1) of pageSize (10 when not given) entries. */
    private static List<JsonObject> sub(List<JsonObject> list, Call c) {
        int no = c.p("pageNo").isEmpty() ? 1 : Integer.parseInt(c.p("pageNo"));
        int size = c.p("pageSize").isEmpty() ? 10 : Integer.parseInt(c.p("pageSize"));
        return list.subList(Math.min(list.size(), (no - 1) * size), Math.min(list.size(), no * size));
    }

    private static JsonArray distinct(List<JsonObject> list, String field) {
        Map<String, JsonObject> seen = new LinkedHashMap<>();
        for (JsonObject o : list) {
            seen.putIfAbsent(str(o, field), o);
        }
        return Store.array(new ArrayList<>(seen.values()));
    }

    // ---------------------------------------------------------------- organisations and devices

    private JsonObject org(Call c) {
        return st.first("orgs", "id", str(c.user, "orgId"));
    }

    private List<JsonObject> devices(Call c) {
        return st.find("devices", "userId", c.uid());
    }

    private Set<String> imeis(Call c) {
        Set<String> out = new HashSet<>();
        for (JsonObject d : devices(c)) {
            out.add(str(d, "imei"));
        }
        for (JsonObject d : st.find("studentCards", "userId", c.uid())) {
            out.add(str(d, "imei"));
        }
        return out;
    }

    private JsonObject device(Call c) throws Fail {
        JsonObject d = st.first("devices", "imei", c.p("imei"), "userId", c.uid());
        if (d == null) {
            throw new Fail(FAILED, "设备不存在");
        }
        return d;
    }

    private JsonObject card(Call c) throws Fail {
        JsonObject d = st.first("studentCards", "imei", c.p("imei"), "userId", c.uid());
        if (d == null) {
            throw new Fail(FAILED, "学生卡不存在");
        }
        return d;
    }

    private static List<JsonObject> search(List<JsonObject> list, String keyword) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : list) {
            if ((str(d, "imei") + str(d, "deviceName") + str(d, "plateNum")).contains(keyword)) {
                out.add(d);
            }
        }
        return out;
    }

    /** The devices of the list tab status names ("all" or none: every device). */
    private static List<JsonObject> byStatus(List<JsonObject> list, String status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : list) {
            if (status.isEmpty() || "all".equals(status) || status.equals(state(d))) {
                out.add(d);
            }
        }
        return out;
    }

    /** The list tab a device belongs to: "unbound" (not activated), "offline" or "online". */
    private static String state(JsonObject d) {
        return "0".equals(str(d, "activationFlag")) ? "unbound" : "0".equals(str(d, "status")) ? "offline" : "online";
    }

    /** A device with its last position (the names the list, detail and location beans read). */
    private JsonObject view(JsonObject d) {
        JsonObject v = d.deepCopy();
        List<JsonObject> ps = positions(str(d, "imei"), "", "9");
        if (!ps.isEmpty()) {
            JsonObject last = ps.get(ps.size() - 1);
            for (String f : new String[]{"lat", "lng", "gpsTime", "gpsSpeed", "posType", "direction"}) {
                v.add(f, last.get(f));
            }
            v.addProperty("time", str(last, "gpsTime"));
            v.addProperty("speed", str(last, "gpsSpeed"));
            v.addProperty("address", str(last, "addr"));
            v.addProperty("addres", str(last, "addr"));
        }
        if (!"0".equals(str(d, "status"))) { // online: "2" moving or "1" static, by its last speed
            v.addProperty("status", num(v, "speed") > 0 ? "2" : "1");
        }
        v.addProperty("vehicleIcon", str(d, "icon"));
        v.addProperty("acc", str(d, "accStatus"));
        v.addProperty("electricity", str(d, "electQuantity"));
        v.addProperty("kilometre", str(d, "kilometre"));
        return v;
    }

    private JsonArray views(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject d : list) {
            out.add(view(d));
        }
        return out;
    }

    /** The user's organisations (its own and those under it) with their devices. */
    private JsonArray organizes(Call c, String keyword) {
        JsonArray out = new JsonArray();
        // the organisation the app asks for (a parent account switched to one under it), else the
        // user's: the app sends "0" when it stored none (SplashActivity)
        String orgId = c.p("orgId").isEmpty() || "0".equals(c.p("orgId")) ? str(c.user, "orgId") : c.p("orgId");
        for (JsonObject o : orgsFrom(orgId)) {
            JsonObject v = o.deepCopy();
            JsonArray devs = views(search(st.find("devices", "userId", c.uid(), "orgId", str(o, "id")), keyword));
            v.add("devList", devs);
            v.addProperty("total", String.valueOf(devs.size()));
            out.add(v);
        }
        return out;
    }

    /** The organisation orgId and those directly under it. */
    private List<JsonObject> orgsFrom(String orgId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.all("orgs")) {
            if (str(o, "id").equals(orgId) || str(o, "parentId").equals(orgId)) {
                out.add(o);
            }
        }
        return out;
    }

    private Object devList(Call c) {
        JsonObject data = new JsonObject();
        List<JsonObject> all = devices(c);
        data.addProperty("onlineNum", byStatus(all, "online").size());
        data.addProperty("offlineNum", byStatus(all, "offline").size());
        data.addProperty("inActiveNum", byStatus(all, "unbound").size());
        data.addProperty("total", all.size());
        JsonArray orgs = new JsonArray();
        for (JsonElement e : organizes(c, c.p("keyword"))) {
            JsonObject o = e.getAsJsonObject();
            JsonArray devs = new JsonArray();
            for (JsonElement d : o.remove("devList").getAsJsonArray()) {
                if (!byStatus(Arrays.asList(d.getAsJsonObject()), c.p("status")).isEmpty()) {
                    devs.add(d);
                }
            }
            o.add("deviceInfoList", devs);
            o.addProperty("total", String.valueOf(devs.size()));
            orgs.add(o);
        }
        data.add("orgList", orgs);
        return data;
    }

    /** A fence under both names the fence screens read. */
    private static JsonObject fence(JsonObject f) {
        JsonObject v = f.deepCopy();
        v.addProperty("geozoneId", str(f, "geonId"));
        v.addProperty("fenceId", str(f, "geonId"));
        v.addProperty("geozoneName", str(f, "geoname"));
        v.addProperty("alarmStatus", str(f, "alertType"));
        String[] center = str(f, "geom").replaceAll("[^0-9.,\\- ]", "").trim().split("[ ,]+");
        if (center.length >= 2) {
            v.addProperty("longitude", center[0]);
            v.addProperty("latitude", center[1]);
        }
        JsonArray configured = new JsonArray();
        for (String imei : new LinkedHashSet2(str(f, "imeis"))) {
            JsonObject sd = new JsonObject();
            sd.addProperty("imei", imei);
            configured.add(sd);
        }
        v.add("configureList", configured);
        return v;
    }

    /** Sends an instruction: kept in the log with its state; an offline device keeps it waiting. */
    private Object instruct(Call c, String name, String content, int answeredCode) throws Fail {
        JsonObject d = st.first("devices", "imei", c.p("imei"), "userId", c.uid());
        if (d == null) {
            d = card(c);
        }
        boolean online = !"0".equals(str(d, "status"));
        JsonObject l = add("instructionLog", c);
        l.addProperty("code", content);
        l.addProperty("codeName", name);
        l.addProperty("content", content);
        l.addProperty("receiveDevice", c.p("imei"));
        l.addProperty("sendTime", str(l, "createTime"));
        l.addProperty("sender", str(c.user, "userName"));
        l.addProperty("platform", "APP");
        l.addProperty("isOffLine", online ? "0" : "1");
        l.addProperty("isExecute", online ? "1" : "3");
        if (!online) {
            throw new Fail(DEVICE_OFFLINE, "设备离线，指令已保存，上线后执行");
        }
        JsonObject failures = st.first("deviceFailures");
        String failure = str(failures, name).isEmpty() ? str(failures, content.trim()) : str(failures, name);
        if (!failure.isEmpty()) { // the device answers that it could not do it: logged as failed, its state unchanged
            l.addProperty("isExecute", "0");
            throw answeredCode != OK ? new Fail(answeredCode, "指令执行失败", failure) : new Fail(FAILED, failure);
        }
        Matcher series = Pattern.compile("OBDCMD,CAR,(\\d+)#").matcher(content.trim());
        if (series.matches()) { // the V50 car series chosen, kept by the device
            d.addProperty("v50Series", series.group(1));
        }
        JsonObject effects = st.first("instructionEffects");
        for (String key : new String[]{name, content.trim()}) {
            if (effects != null && effects.has(key)) {
                for (Map.Entry<String, JsonElement> e : effects.getAsJsonObject(key).entrySet()) {
                    if (!e.getValue().isJsonObject()) {
                        d.add(e.getKey(), e.getValue());
                    } else if (d.has(e.getKey())) { // a status object (e.g. "v50") takes the effect's fields
                        for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) {
                            d.getAsJsonObject(e.getKey()).add(f.getKey(), f.getValue());
                        }
                    }
                }
            }
        }
        JsonObject replies = st.first("deviceReplies");
        String reply = replies != null && replies.has(content.trim()) ? str(replies, content.trim()) : content.trim() + " OK";
        if (content.trim().startsWith("OBDCMD,CAR")) { // asked or set, the device answers its series
            reply = "OBDCMD,CAR:" + str(d, "v50Series");
        }
        if (answeredCode != OK) {
            throw new Fail(answeredCode, "指令发送成功", reply);
        }
        JsonObject r = new JsonObject();
        r.addProperty("vehicleStatus", str(d, "vehicleDeviceStatus"));
        r.addProperty("reply", reply);
        return r;
    }

    /** The instruction forms of a card's type, each parameter holding what was last sent for it. */
    private Object instructionDefs(Call c) throws Fail {
        JsonArray out = new JsonArray();
        for (JsonObject def : st.find("instructionDefs", "instructionType", c.p("instructionType"), "deviceType", c.p("deviceType"))) {
            JsonObject v = def.deepCopy();
            String sent = str(st.first("instructionRecords", "userId", c.uid(), "key", c.p("imei") + "/" + str(def, "instructionId")), "params");
            if (!sent.isEmpty()) {
                JsonObject g = v.getAsJsonObject("commandParamGroupingVo");
                List<JsonObject> order = new ArrayList<>();
                // a form without names pairs each number with the choice (otherParams) before it
                boolean choicesAsNames = !g.has("nameParams") && g.has("numberParams") && g.has("otherParams");
                JsonArray names = g.has("nameParams") ? g.getAsJsonArray("nameParams")
                        : choicesAsNames ? g.getAsJsonArray("otherParams") : new JsonArray();
                JsonArray numbers = g.has("numberParams") ? g.getAsJsonArray("numberParams") : new JsonArray();
                for (int i = 0; i < Math.max(names.size(), numbers.size()); i++) {
                    if (i < names.size()) order.add(names.get(i).getAsJsonObject());
                    if (i < numbers.size()) order.add(numbers.get(i).getAsJsonObject());
                }
                if (g.has("otherParams") && !choicesAsNames) {
                    for (JsonElement e : g.getAsJsonArray("otherParams")) order.add(e.getAsJsonObject());
                }
                String[] values = sent.split(";", -1);
                for (int i = 0; i < order.size() && i < values.length; i++) {
                    order.get(i).addProperty("paramRecord", values[i]);
                }
            }
            out.add(v);
        }
        return out;
    }

    /** Keeps a media file's content under its key and its thumbnail (half its size) under its shrinkKey. */
    private void store(JsonObject f, byte[] content) {
        f.addProperty("shrinkKey", "thumb/" + str(f, "key"));
        s.files.put("/" + str(f, "key"), content);
        byte[] thumb = content;
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(content));
            if (img != null) {
                int w = Math.max(1, img.getWidth() / 2), h = Math.max(1, img.getHeight() / 2);
                java.awt.image.BufferedImage small = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
                small.createGraphics().drawImage(img, 0, 0, w, h, null);
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(small, "png", png);
                thumb = png.toByteArray();
            }
        } catch (Exception | Error e) {
            // not a picture (a video): its thumbnail is the file itself
        }
        s.files.put("/" + str(f, "shrinkKey"), thumb);
    }

    // ---------------------------------------------------------------- positions and trips

    /** Turns the seed's routes into timed positions, dated relative to today. */
    private void expandRoutes() {
        for (JsonObject r : st.all("routes")) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, (int) num(r, "dayOffset"));
            String[] hm = str(r, "start").split(":");
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            cal.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            cal.set(Calendar.SECOND, 0);
            JsonArray pts = r.getAsJsonArray("points");
            int step = (int) num(r, "stepMinutes");
            double meters = 0;
            for (int i = 0; i < pts.size(); i++) {
                JsonArray pt = pts.get(i).getAsJsonArray();
                double next = i + 1 < pts.size() ? distance(pt, pts.get(i + 1).getAsJsonArray()) : 0;
                JsonObject p = new JsonObject();
                p.addProperty("imei", str(r, "imei"));
                p.addProperty("routeId", str(r, "id"));
                p.addProperty("lat", pt.get(0).getAsDouble());
                p.addProperty("lng", pt.get(1).getAsDouble());
                p.addProperty("gpsTime", time.format(cal.getTime()));
                p.addProperty("gpsSpeed", String.valueOf(Math.round(next / 1000 / (step / 60.0))));
                p.addProperty("posType", "GPS");
                p.addProperty("direction", "0");
                p.addProperty("enabledFlag", 1);
                p.addProperty("addr", i == 0 ? str(r, "from") : i == pts.size() - 1 ? str(r, "to") : "");
                st.add("positions", p);
                if (i == 0) {
                    r.addProperty("startTime", time.format(cal.getTime()));
                    r.addProperty("startLat", pt.get(0).getAsString());
                    r.addProperty("startLng", pt.get(1).getAsString());
                }
                if (i == pts.size() - 1) {
                    r.addProperty("endTime", time.format(cal.getTime()));
                    r.addProperty("endLat", pt.get(0).getAsString());
                    r.addProperty("endLng", pt.get(1).getAsString());
                }
                meters += next;
                cal.add(Calendar.MINUTE, step);
            }
            r.addProperty("startAddr", str(r, "from"));
            r.addProperty("endAddr", str(r, "to"));
            r.addProperty("distance", Math.round(meters));
            r.addProperty("mileage", round(meters / 1000));
            r.addProperty("tripSeconds", (pts.size() - 1) * step * 60);
            r.remove("points");
        }
    }

    private List<JsonObject> positions(String imei, String from, String to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.find("positions", "imei", imei)) {
            if (inRange(str(p, "gpsTime"), from, to)) {
                out.add(p);
            }
        }
        out.sort((a, b) -> str(a, "gpsTime").compareTo(str(b, "gpsTime")));
        return out;
    }

    private static boolean inRange(String t, String from, String to) {
        return (from.isEmpty() || t.compareTo(from) >= 0) && (to.isEmpty() || t.compareTo(to) <= 0);
    }

    /** The device's trips by day, oldest day first. */
    private Map<String, List<JsonObject>> days(String imei) {
        Map<String, List<JsonObject>> out = new TreeMap<>();
        for (JsonObject r : st.find("routes", "imei", imei)) {
            out.computeIfAbsent(str(r, "startTime").substring(0, 10), k -> new ArrayList<>()).add(r);
        }
        return out;
    }

    private Object segments(Call c, String date) {
        List<JsonObject> trips = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : days(c.p("imei")).entrySet()) {
            if (date == null || e.getKey().equals(date)) {
                trips.addAll(0, e.getValue());
            }
        }
        JsonObject out = new JsonObject();
        out.add("segment", date == null ? page(trips, c) : Store.array(trips));
        out.addProperty("TotalRows", String.valueOf(trips.size()));
        out.addProperty("totalMileage", round(sum(trips, "mileage")));
        out.addProperty("totalFuelConsumption", round(sum(trips, "fuel")));
        out.addProperty("tripTime", String.valueOf(Math.round(sum(trips, "tripSeconds"))));
        return out;
    }

    /** Stops: where a trip ended, until the next one started (or until the period's end). */
    private Object stops(String imei, String from, String to) {
        JsonArray out = new JsonArray();
        List<JsonObject> trips = st.find("routes", "imei", imei);
        trips.sort((a, b) -> str(a, "startTime").compareTo(str(b, "startTime")));
        for (int i = 0; i < trips.size(); i++) {
            JsonObject r = trips.get(i);
            String start = str(r, "endTime");
            String end = i + 1 < trips.size() ? str(trips.get(i + 1), "startTime") : to;
            if (inRange(start, from, to)) {
                JsonObject stop = new JsonObject();
                stop.addProperty("lat", num(r, "endLat"));
                stop.addProperty("lng", num(r, "endLng"));
                stop.addProperty("addr", str(r, "endAddr"));
                stop.addProperty("startTime", start);
                stop.addProperty("endTime", end);
                stop.addProperty("gpsTime", start);
                stop.addProperty("durSecond", String.valueOf(seconds(start, end)));
                out.add(stop);
            }
        }
        return out;
    }

    private Object travelInfo(Call c) throws Fail {
        List<JsonObject> ps = positions(c.p("imei"), c.p("startTime"), c.p("endTime"));
        double meters = 0, max = 0;
        for (int i = 0; i + 1 < ps.size(); i++) {
            meters += distance(ps.get(i), ps.get(i + 1));
            max = Math.max(max, num(ps.get(i), "gpsSpeed"));
        }
        long secs = ps.isEmpty() ? 0 : seconds(str(ps.get(0), "gpsTime"), str(ps.get(ps.size() - 1), "gpsTime"));
        JsonObject o = new JsonObject();
        o.addProperty("totalMileage", round(meters / 1000));
        o.addProperty("maxSpeed", max);
        o.addProperty("totalAvgSpeed", secs == 0 ? 0 : round(meters / 1000 / (secs / 3600.0)));
        o.addProperty("totalFuelConsumption", round(meters / 1000 * num(device(c), "fuelPer100km") / 100));
        o.addProperty("totalRapidAcceleration", 0);
        o.addProperty("totalRapidDeceleration", 0);
        o.addProperty("totalIdleTime", 0);
        o.addProperty("totalHeatingTime", 0);
        o.add("rapidAccelList", new JsonArray());
        o.add("rapidDecelList", new JsonArray());
        return o;
    }

    private long seconds(String from, String to) {
        try {
            return (time.parse(to).getTime() - time.parse(from).getTime()) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    private static double sum(List<JsonObject> list, String field) {
        double total = 0;
        for (JsonObject o : list) {
            total += num(o, field);
        }
        return total;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double distance(JsonObject a, JsonObject b) {
        return meters(num(a, "lat"), num(a, "lng"), num(b, "lat"), num(b, "lng"));
    }

    private static double distance(JsonArray a, JsonArray b) {
        return meters(a.get(0).getAsDouble(), a.get(1).getAsDouble(), b.get(0).getAsDouble(), b.get(1).getAsDouble());
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- the other paths

    /** Where the language file is: its address as data, its file-store hash as "hash". */
    private Object language(Map<String, String> p) throws Exception {
        File dir = new File("src/main/assets/language");
        File[] found = dir.listFiles((d, n) -> n.startsWith("zh_ALL") && n.endsWith(".xml"));
        if (found == null || found.length == 0) {
            return s.answer(FAILED, "no language file", JsonNull.INSTANCE);
        }
        byte[] content = Files.readAllBytes(found[0].toPath());
        String hash = StubServer.etag(content);
        String path = "/language/" + p.get("language") + "_" + p.get("region") + "_" + hash.substring(0, 8).replaceAll("[^A-Za-z0-9]", "0") + ".xml";
        s.files.put(path, content);
        JsonObject o = s.answer(OK, "", "http://down.files-host.example" + path);
        o.addProperty("hash", hash);
        return o;
    }

    private Object ads(Map<String, String> p) {
        JsonObject list = new JsonObject();
        list.addProperty("userInfo", p.getOrDefault("account", ""));
        list.addProperty("version", st.all("ads").size());
        list.add("adList", Store.array(st.all("ads")));
        return s.answer(OK, "", list);
    }

    private Object update(Map<String, String> p) {
        JsonObject v = st.first("versions", "appName", p.get("appName"));
        if (v == null) {
            return s.answer(FAILED, "暂无新版本", JsonNull.INSTANCE);
        }
        JsonObject info = v.deepCopy();
        info.remove("content");
        info.addProperty("downUrl", "http://down.tracker-cloud.example/apk/" + str(v, "fileName"));
        info.addProperty("packageSize", String.valueOf(str(v, "content").length()));
        return s.answer(OK, "", info);
    }

    /** A file sent as a multipart form (the file store's form upload): kept under its key. */
    private Object upload(Map<String, String> p, Map<String, byte[]> parts) throws Exception {
        byte[] data = parts.values().iterator().next();
        String key = p.containsKey("key") ? p.get("key") : "upload/" + UUID.randomUUID();
        s.files.put("/" + key, data);
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", StubServer.etag(data));
        return o;
    }

    /** The web page of a device's instruction log (method=queryInstruction): newest first, as HTML. */
    private Object instructionPage(Map<String, String> p) {
        String uid = s.tokens.get(p.getOrDefault("accessToken", ""));
        if (uid == null) {
            return "<html><body><p>token expired</p></body></html>";
        }
        StringBuilder rows = new StringBuilder();
        for (JsonObject l : st.find("instructionLog", "userId", uid, "receiveDevice", p.getOrDefault("imei", ""))) {
            rows.insert(0, "<tr><td>" + html(str(l, "codeName")) + "</td><td>" + html(str(l, "content")) + "</td><td>"
                    + html(str(l, "sendTime")) + "</td><td>" + html(str(l, "isExecute")) + "</td></tr>\n");
        }
        return "<html><body><table>\n" + rows + "</table></body></html>";
    }

    /** SwitchUserActivity's page: the login organisation and those under it, each a link that switches to it. */
    private Object customerTree(Map<String, String> p) {
        String uid = s.tokens.get(p.getOrDefault("accessToken", ""));
        if (uid == null) {
            return "<html><body><p>token expired</p></body></html>";
        }
        String account = str(st.first("users", "userId", uid), "account");
        String orgId = p.getOrDefault("loginOrgId", "");
        StringBuilder rows = new StringBuilder();
        for (JsonObject o : orgsFrom(orgId)) {
            String name = html(str(o, "organizeName"));
            rows.append("<li><a href=\"javascript:JimiApp.swithUser('").append(html(str(o, "id"))).append("','")
                    .append(name).append("','").append(html(account)).append("')\">").append(name).append("</a></li>\n");
        }
        return "<html><body><ul>\n" + rows + "</ul></body></html>";
    }

    /** UsualQuestionActivity's page: the common questions, each with its answer. */
    private String questionPage() {
        StringBuilder rows = new StringBuilder();
        for (JsonObject q : st.all("questions")) {
            rows.append("<dt>").append(html(str(q, "question"))).append("</dt><dd>").append(html(str(q, "answer"))).append("</dd>\n");
        }
        return "<html><body><dl>\n" + rows + "</dl></body></html>";
    }

    /**
     * The device page's map (DeviceSingleWebActivity): the user's devices at their last places, each
     * a link that picks it; once loaded, the page picks the device it was opened for.
     */
    private Object locationPage(Map<String, String> p) {
        String uid = s.tokens.get(p.getOrDefault("token", ""));
        if (uid == null) {
            return "<html><body><p>token expired</p></body></html>";
        }
        StringBuilder rows = new StringBuilder();
        String current = "";
        for (JsonObject d : st.find("devices", "userId", uid)) {
            JsonObject v = view(d);
            String name = html(str(v, "deviceName"));
            String pick = "JimiApp.clickDevice('" + html(str(v, "imei")) + "','" + name + "','" + html(str(v, "icon")) + "')";
            if (str(v, "imei").equals(p.get("imei"))) {
                current = " onload=\"" + pick + "\"";
            }
            rows.append("<li data-lat=\"").append(str(v, "lat")).append("\" data-lng=\"").append(str(v, "lng"))
                    .append("\"><a href=\"javascript:").append(pick).append("\">").append(name).append("</a> ")
                    .append(html(str(v, "address"))).append("</li>\n");
        }
        return "<html><body" + current + "><ul>\n" + rows + "</ul></body></html>";
    }

    /** The track page (DeviceTrackWebActivity): the device's positions of today, in order. */
    private Object trackingPage(Map<String, String> p) {
        String uid = s.tokens.get(p.getOrDefault("token", ""));
        String imei = p.getOrDefault("imei", "");
        if (uid == null || st.first("devices", "imei", imei, "userId", uid) == null) {
            return "<html><body><p>token expired or no such device</p></body></html>";
        }
        String today = day.format(new Date());
        StringBuilder rows = new StringBuilder();
        for (JsonObject pt : positions(imei, today + " 00:00:00", today + " 23:59:59")) {
            rows.append("<tr><td>").append(html(str(pt, "gpsTime"))).append("</td><td>").append(str(pt, "lat")).append("</td><td>")
                    .append(str(pt, "lng")).append("</td><td>").append(html(str(pt, "gpsSpeed"))).append("</td></tr>\n");
        }
        return "<html><body><table>\n" + rows + "</table></body></html>";
    }

    /**
     * The service pages (news, SIM data, questions): the app names the page and its signed query after
     * "#", which no request carries, so the page reads it and asks /api for that list (answered above).
     */
    private static final String CLOUD_CAR_PAGE = "<html><body><ul id=\"list\"></ul><script>\n"
            + "var h = location.hash, q = h.substring(h.indexOf('?') + 1);\n"
            + "var method = (q.match(/(^|&)method=([^&]*)/) || [])[2];\n"
            + "var fields = {queryAppNewsList: ['title', 'time', 'content'], getCarListSim: ['vehicleName', 'sim', 'iccid', 'expiration'],\n"
            + "    queryAppProblemList: ['question', 'answer']}[method] || [];\n"
            + "var x = new XMLHttpRequest();\n"
            + "x.open('POST', '/api?' + q);\n"
            + "x.onload = function () {\n"
            + "  var a = JSON.parse(x.responseText), list = document.getElementById('list');\n"
            + "  (a.data || []).forEach(function (row) {\n"
            + "    var li = document.createElement('li');\n"
            + "    li.textContent = fields.map(function (f) { return row[f]; }).join(' ');\n"
            + "    list.appendChild(li);\n"
            + "  });\n"
            + "};\n"
            + "x.send();\n"
            + "</script></body></html>";

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A comma-separated list as an ordered set, without empty entries. */
    private static class LinkedHashSet2 extends java.util.LinkedHashSet<String> {
        LinkedHashSet2(String list) {
            for (String v : list.split(",")) {
                if (!v.trim().isEmpty()) {
                    add(v.trim());
                }
            }
        }
    }
}
