/*
 * Exercises the RewardListenerRegistry singleton under key "9001": a later listener replaces the
 * earlier one, adding null leaves the current one in place, and removal makes the lookup return
 * null.
 */
package braneNex;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tencent.ep.shanhuad.adpublic.adbuilder.RewardVideo;

import org.junit.Test;

import java.lang.reflect.Proxy;

public class RewardListenerRegistryTest {

    static RewardVideo.RVListener listener() {
        // A JDK dynamic proxy gives a distinct RVListener whose every method returns null, so
        // assertSame can tell the two instances apart.
        return (RewardVideo.RVListener) Proxy.newProxyInstance(RewardVideo.RVListener.class.getClassLoader(),
                new Class<?>[]{RewardVideo.RVListener.class}, (proxy, method, args) -> null);
    }

    @Test
    public void keepsReplacesAndRemovesListeners() {
        RewardListenerRegistry registry = RewardListenerRegistry.getInstance();
        RewardVideo.RVListener first = listener();
        RewardVideo.RVListener second = listener();
        registry.addListener("9001", first);
        assertSame(first, registry.getListener("9001"));
        registry.addListener("9001", second);
        registry.addListener("9001", null);
        assertSame(second, registry.getListener("9001"));
        registry.removeListener("9001");
        assertNull(registry.getListener("9001"));
    }
}
