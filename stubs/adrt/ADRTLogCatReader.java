package adrt;

import android.content.Context;

/**
 * Stand-in for the on-device IDE's log-cat reader, which ships with that IDE's runtime and cannot be
 * had here. The real one streams the app's log to the IDE named by the package; this one does nothing.
 */
public class ADRTLogCatReader
{
	public static void onContext(Context context, String ide)
	{
	}
}
