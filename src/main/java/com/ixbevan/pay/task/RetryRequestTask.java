/*
 * Follows the same retry pattern as OrderTask but for user info. It makes up to three calls to
 * ApiClient.requestUserInfo with the first three String parameters and stops on the first non-null
 * UserInfo or on cancellation. The Callback gets onSuccess on the main thread, with null if every
 * try failed, or onFailure if the task was cancelled. The listener is cleared after either call,
 * so at most one is made.
 */
package com.ixbevan.pay.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixbevan.pay.util.ApiClient;
import com.ixbevan.pay.util.UserInfo;

public class RetryRequestTask extends AsyncTask {
    private Context context;
    private Callback listener;
    private int attempts = 0;

    public RetryRequestTask(Context context, Callback l) {
        this.context = context;
        listener = l;
    }

    protected UserInfo requestWithRetry(String... params) {
        boolean success = false;
        UserInfo result = null;
        // Because attempts is a field, a single task instance allows three tries in total across
        // its life.
        while (!success && attempts < 3) {
            if (isCancelled()) {
                result = null;
                break;
            }

            result = ApiClient.requestUserInfo(context, params[0], params[1], params[2]);
            if (result != null) {
                success = true;
                break;
            }

            attempts++;
        }

        return result;
    }

    protected void deliverResult(UserInfo result) {
        super.onPostExecute(result);

        if (listener != null && !isCancelled()) {
            listener.onSuccess(result);
            listener = null;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Every execute argument must be a String, and at least three are needed, or this call
        // throws.
        return requestWithRetry(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((UserInfo)result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onFailure();
            listener = null;
        }
    }

    public interface Callback {
        public abstract void onSuccess(UserInfo userInfo);
        public abstract void onFailure();
    }
}
