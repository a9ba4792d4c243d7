package com.lanridor.yosot.object;

/**
 * {"Message":"Number of pincode(s) found:1","Status":"Success",
 * "PostOffice":[
 * {"Name":"Nr Post Office",
 * "Description":null,
 * "BranchType":"Sub Post Office",
 * "DeliveryStatus":"Non-Delivery",
 * "Circle":"MAHARASHTRA",
 * "District":"Pune",
 * "Division":"Pune North East",
 * "Region":"Pune",
 * "State":"Maharashtra",
 * "Country":"India",
 * "Pincode":"411018"}]}
 */

public class PostOfficeObject {

    /**
     * Field names match the JSON keys exactly, capitals included, so renaming one stops it being
     * filled.
     */
    public String Name;
    public String Description;
    public String BranchType;
    public String DeliveryStatus;
    public String Circle;
    public String District;
    public String Division;
    public String Region;
    /**
     * Block is not in the example response above; when a response lacks it, it stays null.
     */
    public String Block;
    public String State;
    public String Country;
    public String Pincode;

}
