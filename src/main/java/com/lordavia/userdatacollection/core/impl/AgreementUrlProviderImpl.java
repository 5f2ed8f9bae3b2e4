/*
 * Builds each page address by appending a fixed relative path to the manifest base URL. The base
 * URL is read again through ApiClient.baseUrl on every call.
 */
package com.lordavia.userdatacollection.core.impl;

import android.content.Context;

import com.lordavia.panotron.net.ApiClient;

import policy.AgreementUrlProvider;

/**
 * The pages on the maker's server, at the address of the API_BASE_URL setting.
 */
public class AgreementUrlProviderImpl implements AgreementUrlProvider {
    @Override
    public String getUserAgreementUrl(Context context) {
        // Plain concatenation, so the base URL must end in a slash for the paths to join.
        return ApiClient.baseUrl(context) + "pages/agreement.html";
    }

    @Override
    public String getPrivacyPolicyUrl(Context context) {
        return ApiClient.baseUrl(context) + "pages/privacy.html";
    }

    @Override
    public String getComplianceUrl(Context context) {
        return ApiClient.baseUrl(context) + "pages/compliance.html";
    }
}
