package util;

import android.content.Context;

/**
 * Keeps strings by key in the app's private storage.
 */
public class FileUtils {
	private static final String NAME = "ostrich";

	/** Returns the string stored under key, or null when there is none. */
	public String loadString(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public void putString(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
