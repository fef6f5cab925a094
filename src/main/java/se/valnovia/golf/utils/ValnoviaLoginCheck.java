/*
 * Checks a customer number, post code and operator against the remote service through ValnoviaAPI
 * and reports one of three outcomes. The constructor fixes the values, and each validate call
 * sends them again. A response becomes onSuccess with its customer. A failure becomes onFailure
 * when it carries no IOException, and onError otherwise.
 */
package se.valnovia.golf.utils;

import java.io.IOException;

import se.valnovia.golf.interfaces.ValidateCustomerListener;
import se.valnovia.golf.models.Customer;
import se.valnovia.golf.models.CustomerResponse;
import se.valnovia.golf.networking.ValnoviaAPI;

/**
 * This class takes three parameters - customer number, post code and operator and checks
 * remote database if the customer is valid.
 *
 * @see se.valnovia.golf.networking.ValnoviaAPI
 */
public final class ValnoviaLoginCheck {

    private ValnoviaAPI valnoviaAPI;
    private String customerNo;
    private String postCode;
    private String operator;

    public interface LoginCheckListener {
        void onSuccess(Customer customer);
        void onFailure();
        void onError(IOException e);
    }

    public ValnoviaLoginCheck(String customerNo, String postCode, String operator) {

        valnoviaAPI = ValnoviaAPI.getInstance();
        this.customerNo = customerNo;
        this.postCode = postCode;
        this.operator = operator;

    }

    public void validate(final LoginCheckListener listener) {
        valnoviaAPI.validateCustomer(customerNo, postCode, operator, new ValidateCustomerListener() {
            @Override
            public void onResponse(CustomerResponse customerResponse) {

                // The response is not inspected here; whatever getCustomer returns is passed on as
                // it is.
                listener.onSuccess(customerResponse.getCustomer());
            }

            @Override
            public void onFailure(IOException e) {

                if (e == null)
                    listener.onFailure();
                else
                    listener.onError(e);



            }
        });
    }

}
