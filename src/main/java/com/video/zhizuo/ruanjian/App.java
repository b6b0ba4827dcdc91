/*
 * Application subclass that keeps a static reference to itself and runs library setup when the
 * process starts. onCreate stores the instance before anything else, so getContext returns it to
 * any code that runs afterwards. It then initializes swipe-back handling, the app initializer,
 * LitePal and Umeng pre-initialization. The path helpers build public Pictures and Movies folder
 * paths named after the app.
 */
package com.video.zhizuo.ruanjian;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.umeng.commonsdk.UMConfigure;
import com.video.zhizuo.ruanjian.util.AppInitializer;
import com.video.zhizuo.ruanjian.util.FileUtils;

import permission.request.api.PermissionRequest;

import org.litepal.LitePal;

public class App extends Application {
    private static App instance;

    public static App getContext() {
        return instance;
    }

    /**
     * 获取存放图片的路径
     */
    public String getPicturesPath() {
        // The app name is appended to the public Pictures directory, giving a path like
        // .../Pictures/<app name>.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        // This only prints the folder's current size to stdout and does not change the returned
        // path.
        System.out.println(FileUtils.getFolderSize(path));
        return path;
    }
    /**
     * 获取存放视频的路径
     */
    public String getMoviesPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.getFolderSize(path));
        return path;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before any class outside the primary dex is loaded, which is
        // why it happens here and not in onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        PermissionRequest.setScopedStorage(true);
        QMUISwipeBackActivityManager.init(this);
        AppInitializer.init(this);
        LitePal.initialize(this);
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel));
    }
}
