/*
 * Process-wide registry of reward-video listeners keyed by position id. getInstance lazily creates
 * the single instance under the class lock, and every map access is synchronized on the map
 * itself.
 */
package braneNex;

import com.tencent.ep.shanhuad.adpublic.adbuilder.RewardVideo;

import java.util.HashMap;
import java.util.Map;

public class RewardListenerRegistry {
    private static RewardListenerRegistry instance;

    private Map<String, RewardVideo.RVListener> listeners = new HashMap<>();

    private RewardListenerRegistry() {
    }

    public static synchronized RewardListenerRegistry getInstance() {
        if (instance == null) {
            instance = new RewardListenerRegistry();
        }
        return instance;
    }

    public RewardVideo.RVListener getListener(String position_id) {
        synchronized (listeners) {
            // A null id returns null without a lookup.
            return position_id != null ? listeners.get(position_id) : null;
        }
    }

    public void removeListener(String position_id) {
        synchronized (listeners) {
            if (position_id != null) {
                listeners.remove(position_id);
            }
        }
    }

    public void addListener(String position_id, RewardVideo.RVListener listener) {
        synchronized (listeners) {
            // A null listener is ignored; a repeated position_id replaces the earlier listener.
            if (listener != null) {
                listeners.put(position_id, listener);
            }
        }
    }
}
