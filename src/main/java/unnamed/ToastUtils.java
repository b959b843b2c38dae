package unnamed;

import android.widget.Toast;

public final class ToastUtils
{
	private static Toast toast;

	private static ToastInterceptor interceptor;

	private static ToastFallback fallback;

	/**
	 * Synchronized so only one message goes through the interceptor and fallback at a time.
	 */
	public static synchronized void show(CharSequence message)
	{
		checkInitialized();
		if (interceptor.tryShow(toast, message))
		{
			return;
		}
		fallback.show(message);
	}

	private static void checkInitialized()
	{
		// Only toast is checked here.
		if (toast == null)
		{
			throw new IllegalStateException("ToastUtils has not been initialized");
		}
	}
}
