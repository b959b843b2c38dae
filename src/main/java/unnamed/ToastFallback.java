/*
 * Single-method callback that shows a message by another route.
 */
package unnamed;

public interface ToastFallback
{
	void show(CharSequence message);

}
