/*
 * Each lookup takes a Context, so an implementation can resolve the addresses from the app at call
 * time.
 */
package policy;

import android.content.Context;

/**
 * Where the maker's user agreement, privacy policy and network-compliance pages are.
 */
public interface AgreementUrlProvider {
    String getUserAgreementUrl(Context context);

    String getPrivacyPolicyUrl(Context context);

    String getComplianceUrl(Context context);
}
