// Stand-in support shared by the ad SDK stand-ins in stubs/sdk (TT, GDT, shanhu, discovery): the
// refused-slot setting, delivery on the main looper, the plain ad view, URLs on the kandian.server setting.
package stubsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class StandIn {
    /**
     * Slot / position ids every stand-in SDK refuses: a load for one answers with that SDK's error
     * callback (code NO_AD). Tests add ids and clear the set afterwards.
     */
    public static final Set<String> REFUSED_SLOTS = Collections.synchronizedSet(new HashSet<String>());
    public static final int NO_AD = 40004;
    /** How long a splash counts down, and how long a played video stays before it closes. */
    public static final long SHOW_MS = 3000;

    private StandIn() {
    }

    /** The error message for a refused slot, or null when the slot is served. */
    public static String refusal(String slotId) {
        return REFUSED_SLOTS.contains(slotId) ? "no ad for slot " + slotId : null;
    }

    public static String title(String slotId, int index) {
        return "Ad " + slotId + " #" + (index + 1);
    }

    /** A path on the app server: the kandian.server setting, else the first commit's host. */
    public static String url(String path) {
        String server = System.getProperty("kandian.server");
        return (server == null ? "http://api.newsapp.example:808" : server) + path;
    }

    public static void post(Runnable r) {
        postDelayed(r, 0);
    }

    public static void postDelayed(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    public static TextView adView(Context context, String title) {
        TextView view = new TextView(context);
        int p = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(p, p, p, p);
        view.setMinHeight(p * 5);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFFF2F2F2);
        view.setTextColor(0xFF333333);
        view.setText("广告 (stand-in)\n" + title);
        return view;
    }

    /** Posts r once, when the view is first on screen (attached to a window). */
    public static void whenShown(View view, Runnable r) {
        if (view.isAttachedToWindow()) {
            post(r);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** Shows the ad view in a dialog the user closes (back or a tap outside); onDismiss is posted then. */
    public static void showDialog(Activity activity, View view, Runnable onDismiss) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(d -> post(onDismiss));
        dialog.show();
    }
}
