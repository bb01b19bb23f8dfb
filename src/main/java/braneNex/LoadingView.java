/*
 * Base for loading indicators that can start and stop spinning; detaching from the window stops
 * the spin before the normal detach, so no animation keeps running off-screen.
 */
package braneNex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class LoadingView extends View {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingView(Context context) {
		super(context);
	}

	public abstract void startSpinning();
	public abstract void stopSpinning();

	@Override
	protected void onDetachedFromWindow() {
		stopSpinning();
		super.onDetachedFromWindow();
	}
}
