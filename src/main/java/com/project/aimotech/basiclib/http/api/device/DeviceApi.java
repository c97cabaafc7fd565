/*
 * Wraps the device endpoints. The constructor asks RetrofitKit for a DeviceService bound to
 * ServerRepository.HOST_MAIN. Each method builds one request Observable from that service and
 * passes it, with the caller's callback, to RetrofitKit. The two methods that take a Dialog use
 * subscribeWithLoading and pass the dialog along; the other two use plain subscribe.
 */
package com.project.aimotech.basiclib.http.api.device;

import android.app.Dialog;

import com.project.aimotech.basiclib.http.RetrofitKit;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.http.api.device.dto.Firmware;
import com.project.aimotech.basiclib.http.api.device.dto.Production;
import com.project.aimotech.basiclib.http.api.device.dto.TutorialVideo;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.printer.PrinterInfo;

import java.util.List;

public class DeviceApi {

    private DeviceService mService;

    public DeviceApi() {
        this.mService = RetrofitKit.getService(ServerRepository.HOST_MAIN, DeviceService.class);
    }

    public void getAllProductions(Dialog loading, ApiCallbackWithErrorMessage<List<Production>> callback) {
        RetrofitKit.subscribeWithLoading(loading, mService.queryAllProduction(), callback);
    }

    /**
     * Sends PrinterInfo.serial as it stands when this method runs, so the serial must be set
     * before the call for the check to apply to the intended printer.
     */
    public void isSupportMachine(Dialog loading, ApiCallbackWithErrorMessage<Boolean> callback) {
        RetrofitKit.subscribeWithLoading(loading, mService.isSupportSnNumber(PrinterInfo.serial), callback);
    }

    /**
     * Also sends the current PrinterInfo.serial, together with the given firmware version.
     */
    public void checkNewVersion(String firmwareVersion, ApiCallback<Firmware> callback) {
        RetrofitKit.subscribe(mService.checkNewVersion(PrinterInfo.serial, firmwareVersion), callback);
    }

    public void getM110InstallTutorialVideo(ApiCallback<TutorialVideo> callback) {
        RetrofitKit.subscribe(mService.getGuideVideo(), callback);
    }
}
