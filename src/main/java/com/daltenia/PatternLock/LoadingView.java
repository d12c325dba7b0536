/*
 * Runs background work as an AsyncTask while treating a supplied view as a loading indicator that
 * appears only if the work outlasts a delay. onPreExecute posts a delayed check to a Handler, and
 * that check shows the view only if the finished flag is still false. Both onPostExecute and
 * onCancelled call doFinish, which sets the flag and hides the view. Subclasses supply
 * doInBackground and can record a failure with setLastException.
 */
package com.daltenia.PatternLock;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import java.util.TimerTask;

public abstract class LoadingView<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final View mView;

    /**
     * Delay in milliseconds before the view may appear.
     */
    private long mDelayTime = 500;
    /**
     * Read by the delayed check, so a task that ends within the delay never shows the view.
     */
    private boolean mFinished = false;
    private static final String CLASSNAME =  LoadingView.class.getName();
    private Throwable mLastException;

    public LoadingView(Context context, View view) {
        mView = view;
    }

    public static boolean isFinished(LoadingView loadingView) {
        return loadingView.mFinished;
    }

    public long getDelayTime() {
        return mDelayTime;
    }

    public static View getView(LoadingView loadingView) {
        return loadingView.mView;
    }

    private void doFinish() {
        mFinished = true;

        // GONE rather than INVISIBLE, so the hidden view also stops taking layout space.
        mView.setVisibility(View.GONE);

    }

    public Throwable getLastException() {
        return mLastException;
    }

    @Override
    public void onCancelled() {
        doFinish();
        super.onCancelled();
    }

    @Override
    public void onPostExecute(Result result) {
        doFinish();
    }

    @Override
    public void onPreExecute() {
        // Show the loading view only if the task is still running after the delay
        new Handler().postDelayed(new TimerTask() {
            @Override
            public void run() {
                if (!LoadingView.isFinished(LoadingView.this)) {
                    LoadingView.getView(LoadingView.this).setVisibility(View.VISIBLE);
                }
            }
        }, getDelayTime());
    }

    public LoadingView<Params, Progress, Result> setDelayTime(int delayTime) {
        // Negative delays are clamped, so -100 becomes 0 and the check is posted with no delay.
        if (delayTime < 0) {
            delayTime = 0;
        }

        mDelayTime = delayTime;

        // Returning this lets the call be chained before execute().
        return this;
    }

    public void setLastException(Throwable lastException) {
        mLastException = lastException;
    }
}
