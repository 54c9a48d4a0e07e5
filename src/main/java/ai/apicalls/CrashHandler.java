/*
 * Catches crashes in two ways and records them. init installs this class as the default
 * uncaught-exception handler and keeps the previous handler. It also posts a task that runs the
 * main Looper inside a catch-and-restart loop. An exception on the main thread then ends only one
 * Looper.loop call, and the loop starts again instead of the thread dying. While that loop is
 * running, each crash has its device info and stack trace built, is sent to AnalyticsTracker, and
 * shows a toast. It is not passed on. Before the loop starts, crashes go to the previous handler.
 * Device info is cached in preferences by version code.
 */
package ai.apicalls;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.PreferenceHelper;
import com.jalsario.ai.R;

import app.state.AppInfo;
import toast.ToastUtils;
import app.analytics.AnalyticsTracker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

/**
 * 自定义异常的捕获类  需要实现 Thread.UncaughtExceptionHandler 接口
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    //系统默认的奔溃拦截器
    private Thread.UncaughtExceptionHandler defaultHandler;
    //实例对象
    private static CrashHandler instance;
    //上下文对象
    private Context appContext;
    //是否已在主线程 Looper 中接管异常
    private volatile boolean looping = false;

    //私有化CrashHandler
    private CrashHandler() {
    }

    /**
     * 采用单例模式获取 单例对象
     */
    public static CrashHandler getInstance() {
        if (instance == null) { // Double Check
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化操作
     */
    public void init(Context context) {
        //获取上下文
        this.appContext = context.getApplicationContext();
        //获取默认的崩溃拦截器
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would record this object as the previous handler, and
        // forwarding would call itself.
        if (currentHandler != this) {
            defaultHandler = currentHandler;
            //设置全局的异常拦截器（把框架的奔溃信息拦截器作为默认的拦截器），当程序的线程发生异常没有被捕获的时候 该类会回调 uncaughtException 方法
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        // Called after appContext is set, so the restart loop can collect crash info as soon as it
        // runs.
        postLooper();
    }

    // 设备信息按版本号缓存，版本号一致时直接返回缓存
    private synchronized String collectDeviceInfo(Context ctx) {
        String versionName = "1.19.7";
        int versionCode = 55;
        // Reads 0 when nothing is stored, so the first run always builds the info string.
        int dv_vc = PreferenceHelper.getInt(ctx, "config_device", "app_version", 0);

        // The cached string is reused until the hard-coded version code changes, for example after
        // an app update.
        if (dv_vc == versionCode) {
            return PreferenceHelper.getString(ctx, "config_device", "device_info", "");
        }
        PreferenceHelper.putInt(ctx, "config_device", "app_version", versionCode);

        StringBuilder device_sb = new StringBuilder();
        device_sb.append("versionName=").append(versionName).append("\r\n");
        device_sb.append("versionCode=").append(versionCode).append("\r\n");
        try {
            // Reads the static fields of Build through reflection; because they are static, the
            // argument passed to field.get is ignored.
            Field[] declaredFields = Build.class.getDeclaredFields();
            for (Field field : declaredFields) {
                try {
                    field.setAccessible(true);
                    device_sb.append(field.getName()).append(":");
                    Object o = field.get("");
                    // Values that are not strings, such as arrays or numbers, are written as JSON
                    // so each field fits on one line.
                    if (!(o instanceof String)) {
                        o = GsonUtil.getInstance().toJson(o);
                    }
                    device_sb.append(o);
                    device_sb.append("\r\n");
                } catch (Exception exception) {
                    Logger.logError("CrashManager", "collectDeviceInfo e=" + exception.getMessage());
                }
            }
        } catch (Exception exception) {
            Logger.logError("CrashManager", "collectDeviceInfo e=" + exception.getMessage());
        }
        String dv_i = device_sb.toString();
        PreferenceHelper.putString(ctx, "config_device", "device_info", dv_i);
        return dv_i;
    }


    public void postLooper() {
        if (!looping) {
            // Posted instead of run directly, so the nested Looper.loop starts from inside the
            // main thread's own message loop.
            new Handler(Looper.getMainLooper()).post(() -> {
                loopMainLooper();
            });
        }
    }

    private void loopMainLooper() {
        if (looping) {
            return;
        }
        looping = true;
        // Each Throwable ends the current Looper.loop call; the while loop then starts a new one,
        // so the main thread keeps handling messages.
        while (looping) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                // Without a context the device info cannot be read, so the error is only logged.
                if (appContext != null) {
                    uncaughtException(Looper.getMainLooper().getThread(), e);
                } else {
                    Logger.logError("CrashManager", "installSelfLooper e=" + e.getMessage());
                }
            }
        }
    }

    /**
     * 当程序的线程发生异常没有被捕获的时候 该类会回调 uncaughtException 方法
     *
     * @param thread 线程
     * @param ex     异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex == null) {
            return;
        }
        // Read once at the start: when true, the exception is recorded and kept here; when false,
        // it goes on to the previous handler at the end.
        boolean handleException = looping;
        //搜集奔溃信息
        saveCrashInfo(ex);
        if (handleException) {
            showToast(handleException);
        }
        String tag = (thread == null) ? null : thread.getName();
        if (TextUtils.isEmpty(tag)) {
            tag = "uncaughtException";
        }
        AnalyticsTracker.getInstance().log(ex, Log.ERROR, tag, AppInfo.INSTANCE.getDeviceInfo());
        if (!handleException) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void showToast(boolean handleException) {
        if (handleException) {
            // Posted to the main looper because this method may run on a background thread, and a
            // toast needs a thread with a looper.
            new Handler(Looper.getMainLooper()).post(CrashHandler::showCrashTip);
        }
    }

    private static void showCrashTip() {
        ToastUtils.show(R.string.app_crash_tip);
    }

    /**
     * 整理奔溃信息（设备信息与异常堆栈）
     *
     * @param ex 异常
     */
    private void saveCrashInfo(Throwable ex) {
        try {
            String device_info = collectDeviceInfo(appContext);
            StringBuilder crash_sb = new StringBuilder(device_info);
            StringWriter stringWriter = new StringWriter();
            //系统准备好的写入设备
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            // Adds each cause's stack trace in turn until the chain ends.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            // Flushed before the buffer is read, so the whole trace is included.
            printWriter.flush();
            crash_sb.append(stringWriter.toString());
            printWriter.close();
        } catch (Exception exception) {
            Logger.logError("CrashManager", "saveCrashInfo2File e=" + exception.getMessage());
        }
    }


}
