/*
 * Supplies the common setup for app activities. onCreate resets resources to the default
 * configuration but keeps the locale. It locks portrait unless the device is a pad or the subclass
 * allows landscape, optionally goes fullscreen and registers with the default EventBus. It then
 * inflates the subclass layout and calls bindView, initView and bindListener in that order, colors
 * the status bar and pushes itself onto ContextDelegate. EventBus messages reach onMessage through
 * two type-filtered subscribers, and a single stored callback receives the outcome of each runtime
 * permission request.
 */
package com.dordero.orbitframework.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.view.activities.guide.BaseGuideActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.core.IView;
import com.dordero.orbitframework.message.ShowGuideViewMessage;
import com.dordero.orbitframework.message.base.MessageType;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.BaseTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements IView {

    /**
     * Set to this in onCreate; onMessage starts the guide activity from it and casts it back to
     * Activity for the transition.
     */
    protected Context mContext;
    protected long mBeginTime;

    /**
     * 从xml资源文件中获取布局id
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 绑定view到对象成员中去
     */
    protected abstract void bindView();

    /**
     * 初始化view的内容
     */
    protected abstract void initView();

    /**
     * view事件绑定
     */
    protected abstract void bindListener();

    /**
     * Empty hook run from onStart, so it runs each time the activity becomes visible again, not
     * only once after creation.
     */
    protected void initProcess() {

    }

    /**
     * 是否全屏
     *
     * @return
     */
    protected boolean fullScreen() {
        return false;
    }

    /**
     * 是否支持横屏
     *
     * @return
     */
    protected boolean isSupportLandScape() {
        return false;
    }

    protected void onOrientationConfig() {
        // Portrait is forced only when the device is not a pad and the subclass keeps landscape
        // off; on a pad the orientation is left unchanged.
        if (!BaseTool.isPad(this) && !isSupportLandScape()) {
            //设置竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the resource configuration to defaults before setContentView, so the layout is
        // inflated under the default configuration (such as font scale 1) instead of the device
        // settings. The language the application applied is kept.
        Resources res = super.getResources();
        // A fresh Configuration reset with setToDefaults drops every device value, so the current
        // locale is copied in before it is applied.
        Configuration config = new Configuration();
        config.setToDefaults();
        config.setLocale(res.getConfiguration().locale);
        res.updateConfiguration(config, res.getDisplayMetrics());

        mContext = this;
        mBeginTime = System.currentTimeMillis();

        onOrientationConfig();

        // requestWindowFeature must run before setContentView below, or the framework throws;
        // FLAG_FULLSCREEN hides the status bar.
        if (fullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        // The order matters: bindView needs the inflated layout, initView needs the bound fields,
        // and listeners are attached last to views that are already set up.
        setContentView(getLayoutId());
        bindView();
        initView();
        bindListener();

        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getStatusBarColor());
        }

        ContextDelegate.getInstance().push(this);
    }

    /**
     * 显示引导界面的时候需要返回该引导过程Activity的Class
     *
     * @return 引导页面的类.class
     */
    protected Class<?> getShowGuideClass() {
        // A null class makes the ShowGuideView case in onMessage do nothing for this activity.
        return null;
    }

    protected String getGuideActivityParam() {
        return null;
    }

    /**
     * 发送显示新手引导的消息
     */
    protected void sendShowGuideMessage() {
        // Three gates run in order: the global SkipHint flag, a per-class flag keyed by the simple
        // class name, and whether the current activity is already a guide. For example, a subclass
        // named HomeActivity posts a message carrying "HomeActivity" and stores HomeActivity=true
        // the first time; later calls only log and skip.
        if (!OrbitConfig.getBoolen("SkipHint")) {//是否允许引导页显示
            if (!OrbitConfig.getBoolen(this.getClass().getSimpleName())) {//判断是否看过该引导
                if (ContextDelegate.getInstance().getCurrentActivity() instanceof BaseGuideActivity) {// 判断是否已经有引导在屏幕的最上层

                    Log.w("debug", "当前已经有新手引导在最上层，跳过该次引导");
                } else {
                    // Every registered subscriber gets the message, and only the one whose simple
                    // class name matches launches a guide; the seen flag is set right after
                    // posting, whether or not a guide is launched.
                    EventBus.getDefault().post(new ShowGuideViewMessage(this.getClass().getSimpleName()));
                    OrbitConfig.setBoolen(this.getClass().getSimpleName(), true);
                }
            } else {
                Log.w("guide_view", "已经看过新手引导，跳过");
            }
        }
    }

    protected int getStatusBarColor() {

        return AppInfoTool.getViColor();
    }

    @Override
    protected void onStart() {
        super.onStart();

        initProcess();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recorded on each resume so sendShowGuideMessage can check which activity is on top.
        ContextDelegate.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ContextDelegate.getInstance().pop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Both subscribers receive every IMessage; the header type picks one, so Background messages
     * run onMessage off the main thread and Main messages on it, and any other type is dropped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundEvent(IMessage msg) {
        if (MessageType.Background.equals(msg.getHeader().type)) {
            onMessage(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(IMessage msg) {
        if (MessageType.Main.equals(msg.getHeader().type)) {
            onMessage(msg);
        }
    }

    @CallSuper
    @Override
    public void onMessage(IMessage msg) {
        // The header name must not be null, since a switch on a null String throws
        // NullPointerException.
        switch (msg.getHeader().name) {
            // Exit has no target check, so every BaseActivity that receives it finishes.
            case "Exit":
                finish();
                break;
            case "Finish":
                // Compared by reference with the runtime class, so only activities of exactly that
                // class finish, not subclasses of it.
                if (msg.getBody().extra == getClass()) {
                    finish();
                }
                break;
            case "ShowGuideView":// 收到引导页面显示的通知
                String className = (String) msg.getBody().extra;
                if (className.equals(BaseActivity.this.getClass().getSimpleName())) {
                    if (getShowGuideClass() != null) {
                        Intent intent1 = new Intent(mContext, getShowGuideClass());

                        // 考虑到有些引导过程中需要根据具体的业务来进行引导，所以需要一个额外的参数来判断具体的业务的。
                        if (getGuideActivityParam() != null) {
                            intent1.putExtra("param", getGuideActivityParam());
                        }
                        // SINGLE_TOP reuses the guide instance if it is already on top instead of
                        // stacking a second one.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(intent1);
                        ((Activity) mContext).overridePendingTransition(R.anim.immediate_in, R.anim.immediate_in);
                    }
                }
                break;
            default:
                break;
        }
    }

    //已有的Activity继承该Activity，如果需要修改请单独创建新的Util类进行修改，请不要直接在此处进行修改
    protected IRequestPermission mRequestPermissionCallback = null;

    /*
    每次请求权限的时候需要赋予新的请求权限回调实例
     */
    protected void requestSpecPermission(String spec, IRequestPermission callback) {
        // Replaced on every call; the result handler calls whichever callback was stored last.
        mRequestPermissionCallback = callback;
        // Before API 23 permissions are granted at install time, so the callback is allowed at
        // once.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            Log.w("Permission", "Api版本 大于23");
            int callPhone = checkSelfPermission(spec);
            Log.w("Permission", "检查权限");
            if (callPhone != PackageManager.PERMISSION_GRANTED) {
                Log.w("Permission", "弹出权限对话框");
                String[] permissions = {spec};
                requestPermissions(permissions, 123);
            } else {
                Log.w("Permission", "有权限");
                if (mRequestPermissionCallback != null) {
                    mRequestPermissionCallback.onAllow();
                }
            }
        } else {
            //TODO:系统版本6.0以下的检查权限
            if (mRequestPermissionCallback != null) {
                mRequestPermissionCallback.onAllow();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read since one permission is requested; an empty array, which
        // Android returns when the request is interrupted, counts as refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.w("Permission", "允许");
            if (mRequestPermissionCallback != null) {
                mRequestPermissionCallback.onAllow();
            }
        } else {
            Log.w("Permission", "拒绝");
            if (mRequestPermissionCallback != null) {
                mRequestPermissionCallback.onRefuse();
            }
        }

    }
}
