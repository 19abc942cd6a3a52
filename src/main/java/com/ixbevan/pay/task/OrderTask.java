/*
 * Runs an order request off the main thread and retries until ApiClient.requestOrder returns a
 * non-null OrderBean, making at most three tries. The result then goes to a Callback on the main
 * thread. doInBackground copies the Object parameters into a String array for requestWithRetry,
 * which reads seven of them along with the stored game data. onPostExecute leads to onSuccess,
 * which gets null after three failed tries, and onCancelled leads to onFailure; each clears the
 * listener so it is called at most once.
 */
package com.ixbevan.pay.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixbevan.pay.util.ApiClient;
import com.ixbevan.pay.util.OrderBean;
import com.ixbevan.pay.login.IXUserGameData;

public class OrderTask extends AsyncTask {
    private Context context;
    private Callback listener;
    private int attempts = 0;
    private IXUserGameData gameData;
    public OrderTask(Context context,Callback l, IXUserGameData gamedata) {
        this.context = context;
        listener = l;
        this.gameData = gamedata;
    }

    protected OrderBean requestWithRetry(String... params) {
        boolean success = false;
        OrderBean result = null;
        // attempts is a field that is never reset, so the loop stops after three null results or
        // on cancellation, and both cases return null.
        while (!success && attempts < 3) {
            if (isCancelled()) {
                result = null;
                break;
            }

            result = ApiClient.requestOrder(context, params[0], params[1], params[2], params[3], params[4], params[5], params[6],gameData);
            if (result != null) {
                success = true;
                break;
            }

            attempts++;
        }

        return result;
    }

    protected void deliverResult(OrderBean result) {
        super.onPostExecute(result);

        // Clearing listener after the call means any later delivery does nothing, and the
        // isCancelled check keeps onSuccess from following onFailure.
        if (listener != null && !isCancelled()) {
            listener.onSuccess(result);
            listener = null;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf into String[] throws ArrayStoreException if any parameter is not a String,
        // and requestWithRetry needs at least seven entries or it throws
        // ArrayIndexOutOfBoundsException.
        return requestWithRetry(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((OrderBean)result);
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
        public abstract void onSuccess(OrderBean orderBean);
        public abstract void onFailure();
    }
}
