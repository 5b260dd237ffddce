package com.elrivik.whatsapp.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import smileys.whatsapp.stickers.msn.R;

/**
 * Base AsyncTask that wraps the background work, catches its exceptions and reports the outcome to
 * one of two listeners. onPreExecute opens a ProgressDialog unless showDialog was turned off or
 * the task is already cancelled. doInBackground turns any exception from doInBackgroundCustom into
 * a null result plus an error flag, and onPostExecute dismisses the dialog and then calls the
 * error listener with errorMsg or the success listener with the result. A cancelled task goes to
 * onCancelled instead, which only dismisses the dialog, so neither listener is called. Setters and
 * listeners must be set before execute, since the dialog and message are read from onPreExecute
 * onward.
 */
public abstract class BaseCustomLoaderTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>  {

	private final String TAG = "k.tutorials.lib.utils.CustomLoaderTask";
	private boolean showDialog;
	protected ProgressDialog progressDialog;
	protected Context context;
	private boolean errorOcurred;
	private String errorMsg;
	private String dialogMessage;
	
	protected OnOperationPerformedListener<Result> onOperationPerformedListener;
	protected OnLoaderErrorListener onLoaderErrorListener;
	
	public interface OnLoaderErrorListener {
		void onLoaderError(String msg);
	}
	
	public void setOnLoaderErrorListener(
			OnLoaderErrorListener onLoaderErrorListener) {
		this.onLoaderErrorListener = onLoaderErrorListener;
	}
	
	public interface OnOperationPerformedListener<Result> {
		void onOperationPerformed(Result result);
	}
	
	public void setOnOperationPerformedListener(
			OnOperationPerformedListener<Result> onOperationPerformedListener) {
		this.onOperationPerformedListener = onOperationPerformedListener;
	}
	
	public BaseCustomLoaderTask(Context context) {
		this.context = context;
		// Both strings are resolved now, so a context is required at construction.
		this.dialogMessage = this.context.getString(R.string.ktl_async_generic_loading);
		this.errorMsg = this.context.getString(R.string.ktl_error_generic_loading);
		this.showDialog = true;
	}
	
	@Override
	protected void onPreExecute() {
		if (! isCancelled() && showDialog) {
			progressDialog = ProgressDialog.show(context, null, dialogMessage, true);
		}
	}

	@Override
	protected void onCancelled() {
		cancelProgressDialog();
	}
	
	@Override
	protected Result doInBackground(Params... params) {
		Result res;
		try {
			res = doInBackgroundCustom(params);
		} catch (Exception e) {
			// The no-argument form keeps the current errorMsg, the generic message unless a setter
			// or another overload changed it.
			notifyErrorOcurred();
			Log.e(TAG, e.toString());
			res = null;
		}
		
		return res;
	}

	protected abstract Result doInBackgroundCustom(Params...params) throws Exception;

	
  
	@Override
	protected void onPostExecute(Result result) {
		cancelProgressDialog();
		// Exactly one listener is called; a null listener means the outcome is silently dropped.
		if (errorOcurred) {
			if (onLoaderErrorListener != null) {
				onLoaderErrorListener.onLoaderError(errorMsg);
			}
			
		} else {
			if (onOperationPerformedListener != null) {
				onOperationPerformedListener.onOperationPerformed(result);
			}
		}
	}
	
	/**
	 * Any exception from dismiss is ignored, so cleanup never fails the callback that calls it.
	 */
	private void cancelProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
				// Do nothing
			}
		}
	}
	
	protected void notifyErrorOcurred(int errorMsgRes, Exception e, boolean log, String tag) {
		if (log) {
			Log.e(tag, e.toString());
		}
		errorOcurred = true;
		errorMsg = context.getString(errorMsgRes);
	}
	
	protected void notifyErrorOcurred(int errorMsgRes) {
		errorOcurred = true;
		errorMsg = context.getString(errorMsgRes);
	}
	
	protected void notifyErrorOcurred() {
		errorOcurred = true;
	}

	/**
	 * Takes a string resource id and resolves it at once.
	 */
	public void setDialogMessage(int dialogMessage) {
		this.dialogMessage = context.getString(dialogMessage);
	}
	
	public void setErrorMsg(Integer errorMsg) {
		this.errorMsg = context.getString(errorMsg);
	}
	
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
}
