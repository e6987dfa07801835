/*
 * Holds one shared toast: each set replaces it and show displays whichever was set last, so set
 * must run before the first show, since toast starts null.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

/**
 * set prepares a toast, show shows the one prepared last.
 */
public class IToast
{
	private static Toast toast;

	/**
	 * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
	 */
	public static void set(Context context, CharSequence text, int duration)
	{
		toast = Toast.makeText(context, text, duration);
	}

	public static void show()
	{
		toast.show();
	}
}
