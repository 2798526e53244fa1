// Stand-in for the lohan start-up hook that onCreate calls first; it has nothing to do here.
package lohan;

import android.content.Context;

public class SmaliHook {
	public static void sm(Context context) {
	}
}
