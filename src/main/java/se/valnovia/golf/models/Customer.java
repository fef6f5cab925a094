/*
 * Read-only customer record with no setters or constructor of its own. getCustomerNo and
 * getPostCode expose the fields key1 and key2 under clearer names, so code that fills the record
 * must use the field names.
 */
package se.valnovia.golf.models;

public class Customer {
    private String id;
    // customer number
    private String key1;
    // post code
    private String key2;
    private String operator;
    private String country;

    public String getId() {
        return id;
    }

    public String getCustomerNo() {
        return key1;
    }

    public String getPostCode() {
        return key2;
    }

    public String getOperator() {
        return operator;
    }

    public String getCountry() {
        return country;
    }
}
