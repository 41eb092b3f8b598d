package com.artifex.mupdfdemo;

/**
 * Stand-in for the MuPDF viewer's copy of AsyncTask: the members the app uses are Android's own.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
