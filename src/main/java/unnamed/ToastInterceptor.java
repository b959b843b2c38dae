/*
 * Tries to show a message on a toast and returns whether it did.
 */
package unnamed;

import android.widget.Toast;

public interface ToastInterceptor
{
	boolean tryShow(Toast toast, CharSequence message);
}
