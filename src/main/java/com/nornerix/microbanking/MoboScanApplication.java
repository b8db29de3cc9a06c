package com.nornerix.microbanking;

import android.app.Application;

import com.nornerix.microbanking.model.DaoMaster;
import com.nornerix.microbanking.model.DaoSession;

/**
 * Holds the one greenDAO session of the app. Screens reach it by casting the application context.
 */
public class MoboScanApplication extends Application {

    private static MoboScanApplication instance;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "mbank-db").getWritableDb()).newSession();
    }

    public static MoboScanApplication get() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
