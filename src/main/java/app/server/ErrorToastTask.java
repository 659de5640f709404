package app.server;

import android.widget.Toast;

import com.android.myway.ostrich.AddServerActivity;
import com.victor.loading.rotate.RotateLoading;

import java.io.IOException;

/**
 * Posted to the UI thread after a failed request. It stops the loading view, then toasts
 * the exception message.
 */
public final class ErrorToastTask implements Runnable
{
	public final RotateLoading loading;

	public final AddServerActivity activity;

	public final IOException error;

	public ErrorToastTask(RotateLoading loading, AddServerActivity activity, IOException error)
	{
		this.loading = loading;
		this.activity = activity;
		this.error = error;
	}

	@Override
	public final void run()
	{
		RotateLoading loading = this.loading;
		AddServerActivity activity = this.activity;
		IOException error = this.error;
		loading.stop();
		Toast.makeText(activity.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
	}
}
