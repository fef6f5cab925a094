/*
 * Wraps a Customer in the field data, next to message and status; of these three, only the
 * customer has a getter.
 */
package se.valnovia.golf.models;

public class CustomerResponse {
    private Customer data;
    private String message;
    private String status;

    public Customer getCustomer() {
        return data;
    }
}
