package com.eldero.health.application;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$example;

public class CSApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        ARouter.init(this);
        // The group of the /example routes, for hosts where init's scan of the dex finds none.
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$example());
    }
}
