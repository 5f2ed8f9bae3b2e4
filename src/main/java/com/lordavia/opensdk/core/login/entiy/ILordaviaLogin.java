/*
 * Contract for a login facade: call init with the Application, register each LoginMode through
 * chained addLoginMode calls, then log in or out per Mode; getLoginService may return null for an
 * unregistered mode.
 */
package com.lordavia.opensdk.core.login.entiy;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import loginservice.LoginService;

public interface ILordaviaLogin {
    void init(       @NonNull Application application);

    ILordaviaLogin addLoginMode(@NonNull LoginMode loginMode);

    void login(@NonNull LoginMode.Mode mode,   @Nullable LoginService.LoginCallback task);

    void logout(@NonNull LoginMode.Mode mode);

    @Nullable
    LoginService getLoginService(LoginMode.Mode mode);
}
