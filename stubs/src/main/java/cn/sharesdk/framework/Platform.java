// Stand-in for ShareSDK's Platform (a sign-in and share service): authorize/showUser report the account
// named by the system properties tcards.share.uid / tcards.share.name (tcards.share.icon for the
// avatar) and cancel when no uid is set; share completes. The listener is called on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    static final int ACTION_SHARE = 9;

    public static class ShareParams {
        String title, text, url, imageUrl;
        int shareType;

        public void setTitle(String title) { this.title = title; }

        public void setText(String text) { this.text = text; }

        public void setUrl(String url) { this.url = url; }

        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

        public void setShareType(int shareType) { this.shareType = shareType; }
    }

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty in this stub, unlike the real Platform, where SSOSetting(true) turns off sign-in
     * through the platform's installed client app.
     */
    public void SSOSetting(boolean disable) {}

    public void removeAccount() {
        db.userId = db.userName = db.userIcon = null;
    }

    public void removeAccount(boolean clearCookies) {
        removeAccount();
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /**
     * The account argument is ignored in this stub; the real showUser fetches that account's info,
     * or the signed-in user's for null.
     */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        report(ACTION_SHARE, true);
    }

    private void signIn(int action) {
        String uid = System.getProperty("tcards.share.uid");
        boolean ok = uid != null && !uid.isEmpty();
        if (ok) {
            db.userId = uid;
            db.userName = System.getProperty("tcards.share.name", uid);
            db.userIcon = System.getProperty("tcards.share.icon", "");
        }
        report(action, ok);
    }

    private void report(final int action, final boolean ok) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    res.put("id", db.userId);
                    res.put("nickname", db.userName);
                    listener.onComplete(Platform.this, action, res);
                } else {
                    listener.onCancel(Platform.this, action);
                }
            }
        });
    }
}
