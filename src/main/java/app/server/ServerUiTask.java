/*
 * ServerCallback builds these tasks with an untyped target whose expected type depends on the mode
 * and posts them to the UI thread.
 */
package app.server;

import android.content.Intent;
import android.widget.Toast;

import com.android.myway.ostrich.AddServerActivity;
import com.android.myway.ostrich.MainActivity;
import com.victor.loading.rotate.RotateLoading;

/**
 * UI-thread action picked by mode. Mode 0 opens MainActivity and finishes, modes 1 and 2 show
 * toasts, and any other mode stops a RotateLoading.
 */
public final class ServerUiTask implements Runnable
{
	/**
	 * Modes 0 to 2 need an AddServerActivity target and any other value needs a RotateLoading; a
	 * mismatch throws ClassCastException when run.
	 */
	public final int mode;

	public final Object target;

	public ServerUiTask(Object target, int mode)
	{
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void run()
	{
		AddServerActivity activity;
		switch(mode)
		{
			case 0:
				activity = (AddServerActivity) target;
				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				activity.startActivity(intent);
				// Finishing removes the add-server screen, so back from the main screen does not
				// return to it.
				activity.finish();
				break;
			case 1:
				activity = (AddServerActivity) target;
				Toast.makeText(activity.getApplicationContext(), "用户id不正确", Toast.LENGTH_LONG).show();
				break;
			case 2:
				activity = (AddServerActivity) target;
				Toast.makeText(activity.getApplicationContext(), "连接失败", Toast.LENGTH_LONG).show();
				break;
			default:
				((RotateLoading) target).stop();
		}
	}
}
