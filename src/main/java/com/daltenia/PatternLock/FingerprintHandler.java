/*
 * Wraps the FingerprintManager callbacks for a single listener. startAuth cancels any running
 * scan, clears selfCancelled and starts a new one with a fresh CancellationSignal. A match or a
 * rejected finger goes to the listener, and error and help texts appear as toasts, except for
 * errors that follow stopListening, which sets selfCancelled before cancelling.
 */
package com.daltenia.PatternLock;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

/**
 * Runs one fingerprint authentication at a time and reports a match or a miss to the listener.
 * stopListening cancels the scan (onPause); resumeListening readies it for the next startAuth.
 */
@TargetApi(23)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public interface onFingerScanListener {
        void onAuthSucceed();

        void onAuthFailed();
    }

    private final Context context;
    public onFingerScanListener mListener;
    private CancellationSignal cancellationSignal;
    /**
     * Set just before a cancel made here, so the resulting error callback stays silent; startAuth
     * and resumeListening clear it.
     */
    private boolean selfCancelled;

    public FingerprintHandler(Context context) {
        this.context = context;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject, onFingerScanListener listener) {
        this.mListener = listener;
        if (this.cancellationSignal != null) {
            stopListening();
        }
        this.selfCancelled = false;
        this.cancellationSignal = new CancellationSignal();
        // A null handler delivers the callbacks on the main looper.
        manager.authenticate(cryptoObject, this.cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (this.cancellationSignal != null) {
            this.selfCancelled = true;
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
        }
    }

    public void resumeListening() {
        this.selfCancelled = false;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Errors after our own cancel (onPause) are expected and not shown
        if (!this.selfCancelled && errString != null) {
            Toast.makeText(this.context, errString, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        if (helpString != null) {
            Toast.makeText(this.context, helpString, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // Called for a finger that does not match; the scan keeps running, so this can fire again.
        this.mListener.onAuthFailed();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        this.mListener.onAuthSucceed();
    }
}
