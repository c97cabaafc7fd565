/*
 * Sets up app-wide services when the process starts: MultiDex, the library and printer kits, the
 * property classes, the app database, Umeng statistics and push, and ARouter, in that order inside
 * onCreate.
 */
package com.project.aimotech.phomemom110;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.entity.BarcodeProperty;
import com.project.aimotech.basiclib.entity.GeometryProperty;
import com.project.aimotech.basiclib.entity.ImageProperty;
import com.project.aimotech.basiclib.entity.LocalProperty;
import com.project.aimotech.basiclib.entity.QrcodeProperty;
import com.project.aimotech.basiclib.entity.TextProperty;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.login.LoginActivity;
import com.project.aimotech.printer.PrinterKit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class QuinApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // LoginActivity is handed to LibraryKit here, so the library is set up with this app's
        // login screen class.
        LibraryKit.init(this, LoginActivity.class);
        PrinterKit.init(this);
        initProperty();
        // Called only for its side effect; the returned instance is not kept.
        AppDatabase.getInstance(this);
        //统计与推送
        initUmeng();
        //ARouter
        initARouter();
    }


    private void initARouter() {
        ARouter.init(this);
    }

    private void initUmeng() {
        // Initializes Umeng for phone devices with the app key and message secret strings; page
        // collection is then set to manual, so the SDK counts page views only where code reports
        // them.
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "android",
                UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        //设置MANUAL页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        //获取消息推送代理示例
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The registration result is ignored: neither callback stores the device token or reports
        // the failure.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(final String deviceToken) {
            }

            @Override
            public void onFailure(final String s, final String s1) {

            }
        });
    }

    /**
     * Calls load on the six property classes, before the database and the SDKs are initialized.
     */
    private void initProperty() {
        TextProperty.load();
        BarcodeProperty.load();
        QrcodeProperty.load();
        ImageProperty.load();
        GeometryProperty.load();
        LocalProperty.load();
    }

}
