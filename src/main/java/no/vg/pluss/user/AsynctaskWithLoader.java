/*
 * Base background task that shows a progress dialog before it runs and dismisses it once it
 * finishes; doInBackground does no work and returns null.
 */
package no.vg.pluss.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.dialog.ProgressDialogFragment;

public class AsynctaskWithLoader extends AsyncTask<Void, Void, Intent>
{
	
	private Context ctx;
	private ProgressDialogFragment progressDialog;
	
	public AsynctaskWithLoader(Context ctx)
	{
		this.ctx = ctx;
	}

	@Override
	protected Intent doInBackground(Void... params)
	{
		return null;		
	}
	
	@Override
	protected void onPostExecute(Intent result)
	{	
		// The dialog is created in onPreExecute, so this relies on that having run first on the
		// same task.
		progressDialog.dismiss();
		
		
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute()
	{	
		// The stored context must be an Activity, or this cast throws.
		progressDialog = DialogHandler.showProgressDialog((Activity)ctx);
		super.onPreExecute();
	}
}
