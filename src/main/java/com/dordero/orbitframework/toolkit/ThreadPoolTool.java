/*
 * Double-checked lazy singleton that hands out a fixed pool of ten threads for general work. For
 * work that must run one task at a time, it hands out Android's AsyncTask serial executor.
 */
package com.dordero.orbitframework.toolkit;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPoolTool {
    private Executor mDefaultExecutor;
    private static volatile ThreadPoolTool mInstance = null;

    public static ThreadPoolTool getInstance(){
        if(mInstance==null) {
            synchronized (ThreadPoolTool.class) {
                if (mInstance == null) {
                    mInstance = new ThreadPoolTool();
                }
            }
        }
        return mInstance;
    }

    private ThreadPoolTool(){
        // The processor-based size is only logged; the pool itself is built with a fixed ten
        // threads.
        int corePoolSize = Runtime.getRuntime().availableProcessors()*2 + 1;
        Log.w("ThreadPoolTool","size = " + corePoolSize);
        mDefaultExecutor = Executors.newFixedThreadPool(10);
    }

    public Executor getDefaultExecutor(){
        if(mDefaultExecutor == null){
            mDefaultExecutor = Executors.newFixedThreadPool(10);
        }
        return mDefaultExecutor;
    }

    public Executor getSingleExecutor(){
        if(mDefaultExecutor == null){
            mDefaultExecutor = AsyncTask.SERIAL_EXECUTOR;
        }
        // Returns the serial executor whatever the default field holds.
        return AsyncTask.SERIAL_EXECUTOR;
    }
}
