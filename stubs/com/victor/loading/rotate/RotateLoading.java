package com.victor.loading.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the RotateLoading view library, which no registry here serves: a plain View (its
 * layout gives it a colour) with the one member the app calls.
 */
public class RotateLoading extends View {
	public RotateLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Stops the loading view and hides it. */
	public void stop() {
		setVisibility(GONE);
	}
}
