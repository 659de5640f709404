/*
 * Runnable that unregisters the given tracker callbacks from the application's activity lifecycle
 * callbacks at the moment it runs.
 */
package app.lifecycle;

import android.app.Application;

public class UnregisterCallbacksTask implements Runnable
{
	public final Application app;

	public final ActivityTracker.Callbacks callbacks;

	public UnregisterCallbacksTask(Application app, ActivityTracker.Callbacks callbacks)
	{
		this.app = app;
		this.callbacks = callbacks;
	}

	@Override
	public void run()
	{
		app.unregisterActivityLifecycleCallbacks(callbacks);
	}
}
