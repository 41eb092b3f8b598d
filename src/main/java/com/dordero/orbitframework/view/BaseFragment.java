/*
 * Gives fragments the same setup as the activity base: onCreateView registers with the default
 * EventBus, creates a Handler, takes the host activity as context, inflates the subclass layout
 * and calls bindView, initView and bindListener in that order, then returns the root. A value of
 * type T can be attached beforehand through setExtra. Messages flow through the same two
 * type-filtered subscribers, but onMessage handles only ShowGuideView. Permission requests go
 * through the fragment so the answer comes back to its own stored callback.
 */
package com.dordero.orbitframework.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.view.activities.guide.BaseGuideActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.core.IView;
import com.dordero.orbitframework.message.ShowGuideViewMessage;
import com.dordero.orbitframework.message.base.MessageType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment<T> extends Fragment implements IView {

    protected Context mContext;
    /**
     * Created in onCreateView, so it is bound to the looper of the thread that builds the view.
     */
    protected Handler mHandler;
    protected View mRoot;

    protected T mExtra;

    /**
     * Returns this so it can be chained after construction, for example new
     * SomeFragment().setExtra(data).
     */
    public BaseFragment setExtra(T extra) {
        mExtra = extra;

        return this;
    }

    public T getExtra() {
        return mExtra;
    }

    protected abstract void bindView();

    protected abstract void initView();

    protected abstract void bindListener();


    /**
     * 显示引导界面的时候需要返回该引导过程Activity的Class
     * @return 引导页面的类.class
     */
    protected Class<?> getShowGuideClass() {
        return null;
    }

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment's view can be created again, such as after returning from the back stack,
        // while onDestroy runs once, so registration is checked to avoid EventBus throwing on a
        // second register.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mHandler = new Handler();
        mContext = getActivity();

        // Inflated with a null parent, so layout parameters on the XML root are not resolved
        // against the container; the fragment manager attaches the returned view.
        mRoot = inflater.inflate(getLayoutId(), null);

        bindView();
        initView();
        bindListener();

        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy rather than onDestroyView, so the fragment keeps receiving
        // messages while its view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundEvent(IMessage msg) {
        if(MessageType.Background.equals(msg.getHeader().type)) {
            onMessage(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(IMessage msg) {
        if(MessageType.Main.equals(msg.getHeader().type)) {
            onMessage(msg);
        }
    }

    /**
     * 发送显示新手引导的消息
     */
    protected void sendShowGuideMessage() {
        if(!OrbitConfig.getBoolen("SkipHint")) {//是否允许引导页显示
            // The seen flag uses the fragment's simple class name in the same OrbitConfig store
            // the activities use.
            if(!OrbitConfig.getBoolen(this.getClass().getSimpleName())) {//判断是否看过该引导
                if(ContextDelegate.getInstance().getCurrentActivity() instanceof BaseGuideActivity){// 判断是否已经有引导在屏幕的最上层

                    // 之前有引导的时候直接跳过此次引导
                    Log.w("guide_view", "当前已经有新手引导在最上层，跳过该次引导");
                }else {
                    // 之前没有引导的时候，发送显示引导的消息
                    Log.w("guide_view", "当前已经没有有新手引导在最上层，开始引导");
                    EventBus.getDefault().post(new ShowGuideViewMessage(this.getClass().getSimpleName()));
                    OrbitConfig.setBoolen(this.getClass().getSimpleName(),true);
                }
            }else{
                Log.w("guide_view", "已经看过新手引导，跳过");
            }
        }
    }

    @CallSuper
    @Override
    public void onMessage(IMessage msg) {
        // Only ShowGuideView is handled; Exit and Finish messages have no effect on fragments.
        switch (msg.getHeader().name) {
            case "ShowGuideView":// 收到引导页面显示的通知

                String className = (String) msg.getBody().extra;
                if(className.equals(this.getClass().getSimpleName())){
                    if(getShowGuideClass()!=null) {
                        // A guide class whose simple name is GuideShareActivity is started 200 ms
                        // later through a new Handler; the runnable reads getShowGuideClass and
                        // mContext again when it runs.
                        if ("GuideShareActivity".equals(getShowGuideClass().getSimpleName())) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent1 = new Intent(mContext, getShowGuideClass());
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(intent1);
                                    ((Activity)mContext).overridePendingTransition(R.anim.immediate_in, R.anim.immediate_in);
                                }
                            }, 200);
                        } else {
                            Intent intent1 = new Intent(mContext, getShowGuideClass());
                            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mContext.startActivity(intent1);
                            ((Activity) mContext).overridePendingTransition(R.anim.immediate_in, R.anim.immediate_in);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    //已有的Acitivty继承该Activity，如果需要修改请单独创建新的Util类进行修改，请不要直接在此处进行修改
    protected IRequestPermission mRequestPermissionCallback = null;

    protected void requestSpecPermission(String spec, IRequestPermission callback) {
        // As in the activity, the callback is replaced on every call and the answer goes to the
        // last one stored.
        mRequestPermissionCallback = callback;
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            Log.w("Permission", "Api版本 大于23");
            int callPhone = ContextCompat.checkSelfPermission(getActivity(), spec);
            Log.w("Permission", "检查权限");
            if (callPhone != PackageManager.PERMISSION_GRANTED) {
                Log.w("Permission", "弹出权限对话框");
                String[] permissions = {spec};
                // Calling the fragment's requestPermissions, not the activity's, routes the answer
                // to this fragment's onRequestPermissionsResult.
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
        // An empty result array counts as refusal, and only the first entry is read because one
        // permission was requested.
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
