/*
 * Shows short messages through one shared toast created by init, which must run before show, or
 * show throws IllegalStateException. show first asks the interceptor, which succeeds only on the
 * main thread. Otherwise the fallback posts the message to the main looper, where show runs again
 * and the interceptor then handles it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils
{
	private static Toast toast;

	private static ToastInterceptor interceptor;

	private static ToastFallback fallback;

	/**
	 * The interceptor shows the message on the shared toast on the main thread; the fallback posts
	 * a message from another thread there.
	 */
	public static void init(Context context)
	{
		// The application context keeps the long-lived static toast from holding on to an
		// Activity.
		toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		interceptor = new ToastInterceptor()
		{
			@Override
			public boolean tryShow(Toast toast, CharSequence message)
			{
				if (Looper.myLooper() != Looper.getMainLooper())
				{
					return false;
				}
				toast.setText(message);
				toast.show();
				return true;
			}
		};
		fallback = new ToastFallback()
		{
			@Override
			public void show(final CharSequence message)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						ToastUtils.show(message);
					}
				});
			}
		};
	}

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
		if (toast == null)
		{
			throw new IllegalStateException("ToastUtils has not been initialized");
		}
	}
}
