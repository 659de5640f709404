/*
 * Runnable that, when run, writes its stored value into the value field of the given tracker
 * callbacks.
 */
package app.lifecycle;

public class AssignTask implements Runnable
{
	public final ActivityTracker.Callbacks target;

	public final Object value;

	public AssignTask(ActivityTracker.Callbacks target, Object value)
	{
		this.target = target;
		this.value = value;
	}

	@Override
	public void run()
	{
		target.value = value;
	}
}
