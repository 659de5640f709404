package app.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import androidx.core.view.KeyEventDispatcher;

/**
 * Plain Activity that exposes its own LifecycleRegistry and routes key events through
 * KeyEventDispatcher.
 */
public class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {
	public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Done before the superclass saves state, not after it.
		lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Lifecycle getLifecycle() {
		return lifecycleRegistry;
	}
	@SuppressLint("RestrictedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReportFragment.injectIfNeededIn(this);
	}

	// The decor view gets the event first; otherwise it goes through the dispatcher.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		View decorView = getWindow().getDecorView();
		if (decorView != null && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
			return true;
		}
		return KeyEventDispatcher.dispatchKeyEvent(this, decorView, this, event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		final View decorView = getWindow().getDecorView();
		if (decorView != null && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
			return true;
		}
		// Shortcuts the decor view leaves unhandled fall back to the default Activity handling,
		// not to KeyEventDispatcher.
		return super.dispatchKeyShortcutEvent(event);
	}

	/**
	 * Lets KeyEventDispatcher reach the default Activity dispatch without re-entering the override
	 * above.
	 */
	@Override
	public boolean superDispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
}
