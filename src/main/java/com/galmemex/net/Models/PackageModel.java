/*
 * Holds one membership package as strings. id, amount, monthlypayment, decriptions and name can be
 * read back, while status and valid_days have setters only.
 */
package com.galmemex.net.Models;

/** A membership package offered on the upgrade screen. */
public class PackageModel {

    private String id;
    /**
     * Amount and monthly payment are strings, so any arithmetic needs parsing first, and parsing
     * throws on null or non-numeric text.
     */
    private String amount;
    private String monthlypayment;
    private String decriptions;
    private String name;
    private String status;
    private String valid_days;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMonthlypayment() {
        return monthlypayment;
    }

    public void setMonthlypayment(String monthlypayment) {
        this.monthlypayment = monthlypayment;
    }

    public String getDecriptions() {
        return decriptions;
    }

    public void setDecriptions(String decriptions) {
        this.decriptions = decriptions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setValid_days(String valid_days) {
        this.valid_days = valid_days;
    }
}
