package com.AltaBex.MobileACS.Digest;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.protocol.HttpContext;

/**
 * httpclient's digest scheme, logging a failed authentication against the device's MAC.
 */
public class DigestScheme extends org.apache.http.impl.auth.DigestScheme {

    /**
     * Returns the Authorization header for request; a failure is logged under the device's MAC.
     */
    @SuppressWarnings("deprecation")
    public Header authenticate(Credentials credentials, HttpRequest request, HttpContext context,
            String mac) throws AuthenticationException {
        try {
            return authenticate(credentials, request);
        } catch (AuthenticationException e) {
            DataManager.addErrorLog(CommonUtilities.getActivatedContext(), "01", e.getMessage(), mac,
                    getClass().getName());
            throw e;
        }
    }
}
