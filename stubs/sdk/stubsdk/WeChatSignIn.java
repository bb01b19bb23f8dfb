// Stand-in for WeChat sign-in (the WeChat SDK's authorisation and its user-info call): it asks no one and
// answers, on the main looper, with a WeChat identity derived from this device (openid, unionid, nickname, avatar).
package stubsdk;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class WeChatSignIn {

    /** The identity WeChat sign-in hands back. */
    public static class Identity {
        public final String openid;
        public final String unionid;
        public final String nickname;
        public final String avatar;

        Identity(String openid, String unionid, String nickname, String avatar) {
            this.openid = openid;
            this.unionid = unionid;
            this.nickname = nickname;
            this.avatar = avatar;
        }
    }

    public interface Callback {
        void onSignIn(Identity identity);
    }

    private WeChatSignIn() {
    }

    public static void signIn(Context context, Callback callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = android.os.Build.FINGERPRINT;
        }
        String union = md5("wechat:" + device);
        Identity identity = new Identity(md5(context.getPackageName() + ":" + union), union,
                "微信用户" + union.substring(0, 4), StandIn.url("/one-wave-news/images/1.png"));
        StandIn.post(() -> callback.onSignIn(identity));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
