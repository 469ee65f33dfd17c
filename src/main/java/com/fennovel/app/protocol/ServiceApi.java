package com.fennovel.app.protocol;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.AlarmSetting;
import com.fennovel.app.entitys.AlarmTypeEntity;
import com.fennovel.app.entitys.AutoSetting;
import com.fennovel.app.entitys.CarConditionNewestInfo;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.DateBean;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceInfoDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.FilterVehicleInfo;
import com.fennovel.app.entitys.GEOBeanNew;
import com.fennovel.app.entitys.ImageCode;
import com.fennovel.app.entitys.InstructResponse;
import com.fennovel.app.entitys.OBDBottomPannal;
import com.fennovel.app.entitys.Organize;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.PhotoVieoData;
import com.fennovel.app.entitys.QueryFastInstructionModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.entitys.MessageEntity;
import com.fennovel.app.entitys.RecordCommandEntity;
import com.fennovel.app.entitys.Segments;
import com.fennovel.app.entitys.ServiceProvider;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.entitys.V50Chexi;
import com.fennovel.app.entitys.V50Entity;
import com.fennovel.app.entitys.V50Types;
import com.fennovel.app.entitys.VehicleBatteryAndKilome;
import com.fennovel.app.hedingding.entity.GetLocationInfo;
import com.fennovel.app.hedingding.entity.InstructionDetail;
import com.fennovel.app.hedingding.entity.RunDetail;
import com.fennovel.app.hedingding.entity.StudentCardInfo;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.yunche.entity.AfterSaleInfo;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.fennovel.app.yunche.entity.FeedBackType;
import com.fennovel.app.yunche.entity.MineInfo;
import com.fennovel.app.yunche.entity.QiNiuToken;
import com.fennovel.app.yunche.entity.ReportResponse;
import com.fennovel.app.yunche.entity.VehicleName;
import com.fennovel.app.yunche.entity.VibrateSetting;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calls ServiceProcessProxy.Method(name, args...) makes, reached by reflection: the method
 * name(String...) builds the request parameters, the field of the same name is the Gson type that
 * AssistProcessService puts on the EventBusModel it posts for the answer.
 *
 * Wire format (stubs/server/PROTOCOL.md has the whole of it):
 * - parameters: method (the name below, less a leading "reg_"), ver ("1"), token (the access
 *   token, "" before login), the call's arguments under the names listed with it, in the order
 *   the callers pass them, and sign (HttpCrypto.signTopRequest2 over all the others).
 * - AssistProcessService sends a name holding "reg" (reg_*, register_*) through
 *   ConnectServiceImpl.reg, any other through ConnectServiceImpl.connect: both are a POST with an
 *   empty body to Constant.API_HOST's /api path (reg: "//api"), the parameters in the query
 *   string as k=v joined by "&"; the characters { } % # & + of a value are percent-encoded.
 * - the answer is {"code":0,"msg":"...","data":...}; code 405 makes the app log in again with
 *   its refresh token and send the call again with the new token.
 */
public class ServiceApi {

    public Type GetConfigure = model(Configure.class);

    public Bulider GetConfigure(String... args) {
        return call("GetConfigure", args, "userId");
    }

    public Type GetDesUserInfo = model(String.class);

    public Bulider GetDesUserInfo(String... args) {
        return call("GetDesUserInfo", args);
    }

    public Type reg_sendEmailValidCode = PackageModel.class;

    public Bulider reg_sendEmailValidCode(String... args) {
        return call("sendEmailValidCode", args, "email", "type");
    }

    public Type reg_sendRegisterValidCode = PackageModel.class;

    public Bulider reg_sendRegisterValidCode(String... args) {
        if (args.length == 2) {
            return call("sendRegisterValidCode", args, "phone", "appType");
        }
        return call("sendRegisterValidCode", args, "phone", "imgCode", "imei", "imgCodeSign");
    }

    public Type register_ToSendValidCode = PackageModel.class;

    public Bulider register_ToSendValidCode(String... args) {
        return call("register_ToSendValidCode", args, "phone", "imgCode", "imei", "imgCodeSign");
    }

    public Type reg_checkVerifyCode = PackageModel.class;

    public Bulider reg_checkVerifyCode(String... args) {
        return call("checkVerifyCode", args, "validType", "phone", "validCode");
    }

    public Type reg_registerEmailValid = PackageModel.class;

    public Bulider reg_registerEmailValid(String... args) {
        return call("registerEmailValid", args, "email", "validType", "validCode");
    }

    public Type register_ToSetPw = PackageModel.class;

    public Bulider register_ToSetPw(String... args) {
        return call("register_ToSetPw", args, "phone", "password", "confirmPassword", "validCode", "appType");
    }

    public Type register_ToCheck_ValidCode = PackageModel.class;

    public Bulider register_ToCheck_ValidCode(String... args) {
        return call("register_ToCheck_ValidCode", args, "phone", "appType", "validCode");
    }

    public Type reg_login = model(UserInfo.class);

    public Bulider reg_login(String... args) {
        return call("login", args, "account", "password", "imgCode");
    }

    public Type reg_setPassword = PackageModel.class;

    public Bulider reg_setPassword(String... args) {
        return call("setPassword", args, "phone", "password");
    }

    public Type reg_resetPassWord = PackageModel.class;

    public Bulider reg_resetPassWord(String... args) {
        return call("resetPassWord", args, "phone", "password", "validCode");
    }

    public Type reg_resetPasswordForEmailUser = PackageModel.class;

    public Bulider reg_resetPasswordForEmailUser(String... args) {
        return call("resetPasswordForEmailUser", args, "email", "password", "validCode");
    }

    public Type forget_ToSendValidCode = PackageModel.class;

    public Bulider forget_ToSendValidCode(String... args) {
        return call("forget_ToSendValidCode", args, "phone", "appType");
    }

    public Type ForgetToCheckValidCode = PackageModel.class;

    public Bulider ForgetToCheckValidCode(String... args) {
        return call("ForgetToCheckValidCode", args, "phone", "appType", "validCode");
    }

    public Type GetloginValidCode = model(ImageCode.class);

    public Bulider GetloginValidCode(String... args) {
        return call("GetloginValidCode", args, "account");
    }

    public Type AddSuggestion = PackageModel.class;

    public Bulider AddSuggestion(String... args) {
        return call("AddSuggestion", args, "type", "content", "phone", "name");
    }

    public Type forget_ToUpdatePw = PackageModel.class;

    public Bulider forget_ToUpdatePw(String... args) {
        return call("forget_ToUpdatePw", args, "phone", "password", "confirmPassword", "validCode", "appType");
    }

    public Type SetConfigure = PackageModel.class;

    public Bulider SetConfigure(String... args) {
        return call("SetConfigure", args, "userId", "message", "dayall", "startTime", "endTime", "sound", "shock", "language", "timeZones", "isltAuto", "promptTone");
    }

    public Type reg_Logout = PackageModel.class;

    public Bulider reg_Logout(String... args) {
        return call("Logout", args, "accessToken", "refreshToken");
    }

    public Type GetAppSet = model(list(AlarmReceiveEntity.class));

    public Bulider GetAppSet(String... args) {
        return call("GetAppSet", args);
    }

    public Type SetAppSet = PackageModel.class;

    public Bulider SetAppSet(String... args) {
        return call("SetAppSet", args, "alarmType", "alarmConfig");
    }

    public Type SetAppSetAll = PackageModel.class;

    public Bulider SetAppSetAll(String... args) {
        return call("SetAppSetAll", args, "flag");
    }

    public Type GetOrganize = model(list(Organize.class));

    public Bulider GetOrganize(String... args) {
        return call("GetOrganize", args, "orgId");
    }

    public Type GetDeviceByOrgId = model(list(OrganizeDetail.class));

    public Bulider GetDeviceByOrgId(String... args) {
        return call("GetDeviceByOrgId", args, "orgId");
    }

    public Type GetOrgAndDevice = model(list(Organize.class));

    public Bulider GetOrgAndDevice(String... args) {
        return call("GetOrgAndDevice", args, "userId", "keyword");
    }

    public Type AlarmDetail = model(list(AlarmInfo.class));

    public Bulider AlarmDetail(String... args) {
        return call("AlarmDetail", args, "pageNo", "keyword");
    }

    public Type GetAlarmType = model(list(AlarmTypeEntity.class));

    public Bulider GetAlarmType(String... args) {
        return call("GetAlarmType", args);
    }

    public Type GetVehicleType = model(list(FilterVehicleInfo.class));

    public Bulider GetVehicleType(String... args) {
        return call("GetVehicleType", args);
    }

    public Type SetAlarmType = PackageModel.class;

    public Bulider SetAlarmType(String... args) {
        return call("SetAlarmType", args, "alarmTypes", "alarmConfigs");
    }

    public Type SetVehicleType = PackageModel.class;

    public Bulider SetVehicleType(String... args) {
        return call("SetVehicleType", args, "vehicleTypes", "vehicleConfigs");
    }

    public Type DeleteAlarms = PackageModel.class;

    public Bulider DeleteAlarms(String... args) {
        return call("DeleteAlarms", args, "alarmIds", "orgId");
    }

    public Type GetCarDetailList = model(list(Device.class));

    public Bulider GetCarDetailList(String... args) {
        return call("GetCarDetailList", args, "pageNo", "pageSize");
    }

    public Type send_Custom_Instruct_New_StarACC = model(InstructResponse.class);

    public Bulider send_Custom_Instruct_New_StarACC(String... args) {
        return call("send_Custom_Instruct_New_StarACC", args, "imei", "orderContent");
    }

    public Type send_Custom_Instruct_New_Lock = model(InstructResponse.class);

    public Bulider send_Custom_Instruct_New_Lock(String... args) {
        return call("send_Custom_Instruct_New_Lock", args, "imei", "orderContent");
    }

    public Type send_Custom_Instruct_New_UnLock = model(InstructResponse.class);

    public Bulider send_Custom_Instruct_New_UnLock(String... args) {
        return call("send_Custom_Instruct_New_UnLock", args, "imei", "orderContent");
    }

    public Type send_Custom_Instruct_New_FindCar = model(InstructResponse.class);

    public Bulider send_Custom_Instruct_New_FindCar(String... args) {
        return call("send_Custom_Instruct_New_FindCar", args, "imei", "orderContent");
    }

    public Type send_Custom_Instruct_New_Mute = model(InstructResponse.class);

    public Bulider send_Custom_Instruct_New_Mute(String... args) {
        return call("send_Custom_Instruct_New_Mute", args, "imei", "orderContent");
    }

    public Type Get_VehicleBattery_And_Kilometre = model(VehicleBatteryAndKilome.class);

    public Bulider Get_VehicleBattery_And_Kilometre(String... args) {
        return call("Get_VehicleBattery_And_Kilometre", args, "imei");
    }

    public Type SaveInsLog = model(InstructResponse.class);

    public Bulider SaveInsLog(String... args) {
        return call("SaveInsLog", args, "imei", "orderContent", "orderResult");
    }

    public Type QueryInstructionLog = model(list(QueryInstructionLogResult.class));

    public Bulider QueryInstructionLog(String... args) {
        return call("QueryInstructionLog", args, "keyword", "offline", "status", "pageNo", "pageSize");
    }

    public Type GetCarConditionNewestInfo = model(CarConditionNewestInfo.class);

    public Bulider GetCarConditionNewestInfo(String... args) {
        return call("GetCarConditionNewestInfo", args, "imei");
    }

    public Type GetSystemUserInfo = model(MineInfo.class);

    public Bulider GetSystemUserInfo(String... args) {
        return call("GetSystemUserInfo", args);
    }

    public Type GetDeviceByUserId = model(list(Device.class));

    public Bulider GetDeviceByUserId(String... args) {
        return call("GetDeviceByUserId", args, "orgId", "keyword", "pageNo", "pageSize");
    }

    public Type EditPassword = PackageModel.class;

    public Bulider EditPassword(String... args) {
        return call("EditPassword", args, "account", "oldPassword", "newPassword");
    }

    public Type GetAppOnlineUserNum = model(String.class);

    public Bulider GetAppOnlineUserNum(String... args) {
        return call("GetAppOnlineUserNum", args, "userId");
    }

    public Type GetImeRecoredTimeConfig = model(RecordCommandEntity.class);

    public Bulider GetImeRecoredTimeConfig(String... args) {
        return call("GetImeRecoredTimeConfig", args, "imei");
    }

    public Type GetDownloadWaypoint = model(list(MessageEntity.class));

    public Bulider GetDownloadWaypoint(String... args) {
        return call("GetDownloadWaypoint", args, "imei", "pageNo", "pageSize");
    }

    public Type DeleteRecord = PackageModel.class;

    public Bulider DeleteRecord(String... args) {
        return call("DeleteRecord", args, "ids");
    }

    public Type ClearRecord = PackageModel.class;

    public Bulider ClearRecord(String... args) {
        return call("ClearRecord", args, "imei");
    }

    public Type send_Custom_Instruct = model(String.class);

    public Bulider send_Custom_Instruct(String... args) {
        return call("send_Custom_Instruct", args, "imei", "orderContent");
    }

    public Type GetLocation = model(DeviceLocation.class);

    public Bulider GetLocation(String... args) {
        return call("GetLocation", args, "userId", "imei", "startTime", "endTime");
    }

    public Type GetCarDetail = model(DeviceDetail.class);

    public Bulider GetCarDetail(String... args) {
        return call("GetCarDetail", args, "imei");
    }

    public Type GetDeviceinfoDes = model(String.class);

    public Bulider GetDeviceinfoDes(String... args) {
        return call("GetDeviceinfoDes", args, "imei", "validHour");
    }

    public Type GetTravelListByDate = model(Segments.class);

    public Bulider GetTravelListByDate(String... args) {
        return call("GetTravelListByDate", args, "imei", "date");
    }

    public Type SegmentByDay = model(Segments.class);

    public Bulider SegmentByDay(String... args) {
        return call("SegmentByDay", args, "imei", "date");
    }

    public Type GetTravelPageByTime = model(Segments.class);

    public Bulider GetTravelPageByTime(String... args) {
        return call("GetTravelPageByTime", args, "imei", "pageNo", "pageSize");
    }

    public Type SegmentPage = model(Segments.class);

    public Bulider SegmentPage(String... args) {
        return call("SegmentPage", args, "imei", "pageNo", "pageSize");
    }

    public Type GetOrganizeForDevList = model(DevListData.class);

    public Bulider GetOrganizeForDevList(String... args) {
        return call("GetOrganizeForDevList", args, "status", "orgId", "keyword");
    }

    public Type GetDeviceByOrgIdForDevList = model(list(Device.class));

    public Bulider GetDeviceByOrgIdForDevList(String... args) {
        return call("GetDeviceByOrgIdForDevList", args, "status", "userOrgId", "orgId");
    }

    public Type send_Seach_Device_State = PackageModel.class;

    public Bulider send_Seach_Device_State(String... args) {
        return call("send_Seach_Device_State", args, "imei", "orderContent");
    }

    public Type get_V50_Status = model(V50Entity.class);

    public Bulider get_V50_Status(String... args) {
        return call("get_V50_Status", args, "imei");
    }

    public Type get_Dev_Instruction_Type = model(V50Types.class);

    public Bulider get_Dev_Instruction_Type(String... args) {
        return call("get_Dev_Instruction_Type", args, "imei");
    }

    public Type get_Instruction_And_Params = model(V50Chexi.class);

    public Bulider get_Instruction_And_Params(String... args) {
        return call("get_Instruction_And_Params", args, "imei", "typeId", "mcType");
    }

    public Type query_User_File_ByType = model(list(PhotoVieoData.class));

    public Bulider query_User_File_ByType(String... args) {
        return call("query_User_File_ByType", args, "imei", "fileType", "startTime", "endTime", "pageNo", "pageSize");
    }

    public Type device_Directive = PackageModel.class;

    public Bulider device_Directive(String... args) {
        return call("device_Directive", args, "imei", "cmdType", "recordTime", "direction");
    }

    public Type delete_Device_FIle_By_FileId = PackageModel.class;

    public Bulider delete_Device_FIle_By_FileId(String... args) {
        return call("delete_Device_FIle_By_FileId", args, "imei", "fileIds");
    }

    public Type QueryGeozoneInfo = model(list(GEOBeanNew.class));

    public Bulider QueryGeozoneInfo(String... args) {
        return call("QueryGeozoneInfo", args, "imei");
    }

    public Type EditFence = PackageModel.class;

    public Bulider EditFence(String... args) {
        return call("EditFence", args, "geozoneId", "scale", "geoname", "imeis", "geom", "radius", "alertType");
    }

    public Type GetMyServiceProvider = model(ServiceProvider.class);

    public Bulider GetMyServiceProvider(String... args) {
        return call("GetMyServiceProvider", args, "userId");
    }

    public Type QueryFastInstruction = model(QueryFastInstructionModel.class);

    public Bulider QueryFastInstruction(String... args) {
        return call("QueryFastInstruction", args, "imei");
    }

    public Type FastSendIns = model(String.class);

    public Bulider FastSendIns(String... args) {
        return call("FastSendIns", args, "imei", "commandType", "command");
    }

    public Type EditSystemUserInfo = PackageModel.class;

    public Bulider EditSystemUserInfo(String... args) {
        return call("EditSystemUserInfo", args, "userName", "sex", "birthday", "headImage");
    }

    public Type Playback = model(list(Track.class));

    public Bulider Playback(String... args) {
        if (args.length == 2) {
            return call("Playback", args, "imei", "day");
        }
        return call("Playback", args, "imei", "startTime", "endTime");
    }

    public Type GetStopFlag = model(list(Track.class));

    public Bulider GetStopFlag(String... args) {
        return call("GetStopFlag", args, "imei", "startTime", "endTime", "mapType");
    }

    public Type getMailageFlagByMonth = model(list(DateBean.class));

    public Bulider getMailageFlagByMonth(String... args) {
        return call("getMailageFlagByMonth", args, "imei", "month");
    }

    public Type SaveGeoAlarmSet = PackageModel.class;

    public Bulider SaveGeoAlarmSet(String... args) {
        return call("SaveGeoAlarmSet", args, "imeis", "geozoneId", "cancelImeis");
    }

    public Type GetDeviceInfo = model(DeviceInfoDetail.class);

    public Bulider GetDeviceInfo(String... args) {
        return call("GetDeviceInfo", args, "imei");
    }

    public Type DeleteGeozone = PackageModel.class;

    public Bulider DeleteGeozone(String... args) {
        return call("DeleteGeozone", args, "imei", "geozoneId");
    }

    public Type GetTravelInfoByTime = model(OBDBottomPannal.class);

    public Bulider GetTravelInfoByTime(String... args) {
        return call("GetTravelInfoByTime", args, "imei", "startTime", "endTime");
    }

    public Type TrackByTime = model(list(Track.class));

    public Bulider TrackByTime(String... args) {
        return call("TrackByTime", args, "imei", "startTime", "endTime");
    }

    public Type CancelInstruction = PackageModel.class;

    public Bulider CancelInstruction(String... args) {
        return call("CancelInstruction", args, "id");
    }

    public Type QueryCapacitanceByTypeAndVoltage = model(list(BatterySetting.class));

    public Bulider QueryCapacitanceByTypeAndVoltage(String... args) {
        return call("QueryCapacitanceByTypeAndVoltage", args, "imei", "batteryType", "typeName");
    }

    public Type SendCustomInstructDeviceBle = PackageModel.class;

    public Bulider SendCustomInstructDeviceBle(String... args) {
        return call("SendCustomInstructDeviceBle", args, "imei", "orderContent");
    }

    public Type update_VehicleStartupWay = PackageModel.class;

    public Bulider update_VehicleStartupWay(String... args) {
        return call("update_VehicleStartupWay", args, "imei", "startupType");
    }

    public Type getVehicle_StartupWay = model(AutoSetting.class);

    public Bulider getVehicle_StartupWay(String... args) {
        return call("getVehicle_StartupWay", args, "imei");
    }

    public Type Query_Voltage_By_Type = model(list(BatterySetting.class));

    public Bulider Query_Voltage_By_Type(String... args) {
        return call("Query_Voltage_By_Type", args, "imei", "batteryType");
    }

    public Type Query_Battery_Type = model(list(BatterySetting.class));

    public Bulider Query_Battery_Type(String... args) {
        return call("Query_Battery_Type", args, "imei");
    }

    public Type QuerySaleAfterInfo = model(AfterSaleInfo.class);

    public Bulider QuerySaleAfterInfo(String... args) {
        return call("QuerySaleAfterInfo", args);
    }

    public Type LossUndo = model(ReportResponse.class);

    public Bulider LossUndo(String... args) {
        return call("LossUndo", args, "id");
    }

    public Type GetUserFeedbackType = model(list(FeedBackType.class));

    public Bulider GetUserFeedbackType(String... args) {
        return call("GetUserFeedbackType", args);
    }

    public Type UpdateVehicleInfo = PackageModel.class;

    public Bulider UpdateVehicleInfo(String... args) {
        return call("UpdateVehicleInfo", args, "imei", "vehicleName", "plateNumber", "driverName", "driverPhone", "vehicleColor");
    }

    public Type SendEditPhoneValidationCode = PackageModel.class;

    public Bulider SendEditPhoneValidationCode(String... args) {
        return call("SendEditPhoneValidationCode", args, "phone", "appType");
    }

    public Type UpdatePhoneByValidationCode = PackageModel.class;

    public Bulider UpdatePhoneByValidationCode(String... args) {
        return call("UpdatePhoneByValidationCode", args, "validCode");
    }

    public Type GetSensorInstructionInfo = model(list(VibrateSetting.class));

    public Bulider GetSensorInstructionInfo(String... args) {
        return call("GetSensorInstructionInfo", args, "imei");
    }

    public Type UpdateSensorFroVehicle = PackageModel.class;

    public Bulider UpdateSensorFroVehicle(String... args) {
        return call("UpdateSensorFroVehicle", args, "imei", "sensorValue");
    }

    public Type UpdatePwByOldPw = PackageModel.class;

    public Bulider UpdatePwByOldPw(String... args) {
        return call("UpdatePwByOldPw", args, "oldPassword", "newPassword", "confirmPassword");
    }

    public Type GetQinNiuToken = model(QiNiuToken.class);

    public Bulider GetQinNiuToken(String... args) {
        return call("GetQinNiuToken", args);
    }

    public Type AddUserFeedback = PackageModel.class;

    public Bulider AddUserFeedback(String... args) {
        return call("AddUserFeedback", args, "typeId", "content", "phone", "imageUrl");
    }

    public Type RemoveCart = PackageModel.class;

    public Bulider RemoveCart(String... args) {
        return call("RemoveCart", args, "imei");
    }

    public Type QueryLossList = model(list(ReportResponse.class));

    public Bulider QueryLossList(String... args) {
        return call("QueryLossList", args);
    }

    public Type GetVehicleInfoByImei = model(list(VehicleName.class));

    public Bulider GetVehicleInfoByImei(String... args) {
        return call("GetVehicleInfoByImei", args, "imei");
    }

    public Type query_Battery_Type_Info = model(BatterySetting.class);

    public Bulider query_Battery_Type_Info(String... args) {
        return call("query_Battery_Type_Info", args, "imei");
    }

    public Type Save_Battery_Type_For_Vehicle = PackageModel.class;

    public Bulider Save_Battery_Type_For_Vehicle(String... args) {
        return call("Save_Battery_Type_For_Vehicle", args, "imei", "batteryType", "typeName", "capacitance", "kilometre");
    }

    public Type AddCartLoss = model(ReportResponse.class);

    public Bulider AddCartLoss(String... args) {
        return call("AddCartLoss", args, "imei");
    }

    public Type SetAlarmPushSet = model(AlarmSetting.class);

    public Bulider SetAlarmPushSet(String... args) {
        return call("SetAlarmPushSet", args, "imei", "alarmType", "status");
    }

    public Type QueryInsInfoByParam = model(list(InstructionDetail.class));

    public Bulider QueryInsInfoByParam(String... args) {
        return call("QueryInsInfoByParam", args, "imei", "instructionType", "deviceType");
    }

    public Type GetAlarmPushSet = model(list(AlarmSetting.class));

    public Bulider GetAlarmPushSet(String... args) {
        return call("GetAlarmPushSet", args, "imei");
    }

    public Type SendInstruction = PackageModel.class;

    public Bulider SendInstruction(String... args) {
        return call("SendInstruction", args, "imei", "instructionId", "orderContent", "params");
    }

    public Type UnbindStudentCard = PackageModel.class;

    public Bulider UnbindStudentCard(String... args) {
        return call("UnbindStudentCard", args, "imei");
    }

    public Type GetStudentCardInfo = model(list(StudentCardInfo.class));

    public Bulider GetStudentCardInfo(String... args) {
        return call("GetStudentCardInfo", args);
    }

    public Type Location = model(GetLocationInfo.class);

    public Bulider Location(String... args) {
        return call("Location", args, "imei", "deviceType");
    }

    public Type RunDetail = model(list(RunDetail.class));

    public Bulider RunDetail(String... args) {
        return call("RunDetail", args, "pageNo", "imei");
    }

    /**
     * Each argument under its name by position; a missing argument is left out, a null one is
     * sent as "".
     */
    private static Bulider call(String method, String[] args, String... names) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", method);
        map.put("ver", Constant.VER);
        map.put("token", token());
        for (int i = 0; i < names.length && i < args.length; i++) {
            map.put(names[i], args[i] == null ? "" : args[i]);
        }
        map.put("sign", HttpCrypto.getInstance(MainApplication.getInstance()).signTopRequest2(map));
        return new Bulider(map);
    }

    /** The token the way AssistProcessService takes it when it sends a call again. */
    private static String token() {
        if (GlobalData.getUser() != null && GlobalData.getUser().getToken() != null
                && !GlobalData.getUser().getToken().equals("")) {
            return GlobalData.getUser().getToken();
        }
        String token = SharedPre.getInstance(MainApplication.getInstance()).getToken();
        return token == null ? "" : token;
    }

    private static Type model(Type data) {
        return TypeToken.getParameterized(PackageModel.class, data).getType();
    }

    private static Type list(Class<?> item) {
        return TypeToken.getParameterized(List.class, item).getType();
    }

    /** The parameters of one call. */
    public static class Bulider {
        private final Map<String, String> data;

        Bulider(Map<String, String> data) {
            this.data = data;
        }

        public Map<String, String> getData() {
            return data;
        }
    }
}
