// Stand-in for the logcat bridge of the on-device IDE that this code was written in.
// That IDE is not here, so onContext does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
	public static void onContext(Context context, String idePackage) {
	}
}
