/*
 * Registry of sign-in modes, keyed by provider, through which login and logout reach the matching
 * LoginService. Modes must be added with addLoginMode after init, because init empties the map.
 */
package loginservice;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordavia.opensdk.core.login.entiy.ILordaviaLogin;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;

import java.util.EnumMap;
import java.util.Map;

/**
 * The third-party sign-ins the app registered, by provider.
 */
public class LoginManager implements ILordaviaLogin {
    private static final LoginManager instance = new LoginManager();
    /**
     * An EnumMap holds one mode per provider, so adding a second mode for the same provider
     * replaces the first.
     */
    private final Map<LoginMode.Mode, LoginMode> modes = new EnumMap<>(LoginMode.Mode.class);

    public static LoginManager getInstance() {
        return instance;
    }

    @Override
    public void init(@NonNull Application application) {
        modes.clear();
    }

    @Override
    public ILordaviaLogin addLoginMode(@NonNull LoginMode loginMode) {
        modes.put(loginMode.getMode(), loginMode);
        return this;
    }

    @Override
    public void login(@NonNull LoginMode.Mode mode, @Nullable LoginService.LoginCallback task) {
        // A provider that was never registered gets onFailure with CODE_NOT_INIT at once, and no
        // sign-in starts. With a null task the call simply returns.
        LoginService service = getLoginService(mode);
        if (service == null) {
            if (task != null) {
                task.onFailure(LoginResult.CODE_NOT_INIT, mode + " sign-in is not set up");
            }
            return;
        }
        service.login(task);
    }

    @Override
    public void logout(@NonNull LoginMode.Mode mode) {
        // Logging out of a provider that was never registered does nothing.
        LoginService service = getLoginService(mode);
        if (service != null) {
            service.logout();
        }
    }

    @Nullable
    @Override
    public LoginService getLoginService(LoginMode.Mode mode) {
        LoginMode loginMode = modes.get(mode);
        return loginMode == null ? null : loginMode.getLoginService();
    }
}
