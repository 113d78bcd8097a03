package com.fenvoza.mta.gui.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvoza.mta.amadeus.R;

/**
 * This is a base class for our asynchronous task implementation.
 * It is using a pre-defined {@link ProgressDialog} as a indication for the processing.
 */
public abstract class IMSAsyncTask<T, S> extends AsyncTask<T, Void, S> {
    /**
     * The tag for logging.
     */
    private static final String TAG = IMSAsyncTask.class.getSimpleName();

    /**
     * The progress dialog for the UI interaction.
     */
    private ProgressDialog pd;

    /**
     * The context for the progress dialog.
     */
    private Context ctx;

    /**
     * The default constructor.
     * @param ctx the context for the progress dialog.
     */
    public IMSAsyncTask(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPreExecute () {
        Log.d(TAG, "onPreExecute called!");
        // Runs on the UI thread before doInBackground, so the context has to be one that can show
        // a dialog. The dialog is indeterminate and the user can cancel it.
        this.pd = ProgressDialog.show(ctx, ctx.getString(R.string.async_common_pd_title),
                ctx.getString(R.string.async_common_pd_msg), true , true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(false) lets doInBackground finish without interruption; AsyncTask then
                // calls onCancelled instead of onPostExecute. Cancelling the dialog already closes
                // it.
                IMSAsyncTask.this.cancel(false);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute (S response) {
        Log.d(TAG, String.format("onPostExecute called! response = %s", response));
        // Subclasses that override this must call super, or the dialog stays open.
        this.pd.dismiss();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled called!");
    }
}
