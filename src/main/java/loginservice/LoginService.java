/*
 * Base class for one provider's sign-in. login stores the caller's callback and starts the
 * provider's flow; the subclass later passes the answer to onLoginResult.
 */
package loginservice;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lordavia.opensdk.core.login.entiy.LoginResult;

/**
 * A third-party sign-in: it opens its provider's screen, which hands the result back through
 * onLoginResult to whoever asked.
 */
public abstract class LoginService {
    public interface LoginCallback {
        void onResult(@NonNull LoginResult result);

        void onFailure(int code, String msg);
    }

    protected final Context context;
    private LoginCallback callback;

    protected LoginService(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Package-private, so only code in this package can start a sign-in. A new call replaces any
     * callback that is still waiting.
     */
    void login(LoginCallback callback) {
        this.callback = callback;
        startLogin();
    }

    /**
     * Opens the provider's sign-in.
     */
    protected abstract void startLogin();

    public void logout() {
    }

    /**
     * The provider's answer, success or failure; it goes to the caller once.
     */
    public void onLoginResult(LoginResult result) {
        LoginCallback pending = callback;
        // Cleared before the call, so a repeated answer from the provider reaches no one.
        callback = null;
        if (pending != null) {
            pending.onResult(result);
        }
    }
}
