/*
 * Implements the mobile-data update by sending the device data to the server, but only once an
 * email and password are stored. It maps the outcome either to a retry, which the base class turns
 * into a delayed alarm, or to a local error broadcast.
 */
package com.fenvoza.mta.service.ims;

import android.util.Log;

import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.model.BaseRegistrationResponse;
import com.fenvoza.mta.model.ResponseStatus;
import com.fenvoza.mta.model.UpdateRegistrationDataRequest;
import com.fenvoza.mta.service.rpc.JsonRPCClient;
import com.fenvoza.mta.util.StringUtils;

public class IMSService extends AbstractIMSService {

    @Override
    protected void updateMobileData() {

        // Don't update the device data if the email or password is not set.
        String email = Preference.getEmail(this);
        String password = Preference.getPassword(this);
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
            Log.d(TAG, "The client is not registered at the IMS service!");
            return;
        }

        JsonRPCClient client = new JsonRPCClient();
        try {
            BaseRegistrationResponse response = client.updateDeviceData(new UpdateRegistrationDataRequest(this));
            if (response.success) {
                // Only ServerError and UnknownCompany are acted on; any other status code ends the
                // update silently.
                switch (ResponseStatus.getStatus(response.getResponseCode())) {
                    case ServerError:
                        retryUpdateMobileData();
                        return;
                    case UnknownCompany:
                        sendErrorMessage(R.string.err_service_title, getString(R.string.err_unknown_company_code));
                        return;
                }
            } else {
                sendErrorMessage(R.string.err_registration_title, getString(R.string.err_registration));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            retryUpdateMobileData();
        }
    }
}
