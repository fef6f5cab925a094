/*
 * Callback for customer validation: it gets either the parsed CustomerResponse or the IOException
 * that ended the request.
 */
package se.valnovia.golf.interfaces;

import java.io.IOException;

import se.valnovia.golf.models.CustomerResponse;

public interface ValidateCustomerListener {
    void onResponse(CustomerResponse customerResponse);

    void onFailure(IOException e);
}
