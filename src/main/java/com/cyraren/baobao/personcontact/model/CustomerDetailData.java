/*
 * Customer detail fields as read from the server response, including groups and two structured
 * addresses. The address getters turn those addresses into display text.
 */
package com.cyraren.baobao.personcontact.model;

import java.util.List;

/**
 * Gson target of the customer detail response.
 */
public class CustomerDetailData {

    public String id;
    public String name;
    public String mobileNo;
    public String mobileNo2;
    public String headImgUrl;
    public String sex;
    public String birthday;
    public String companyName;
    public String position;
    public String landlinePhoneNo;
    public String carInfo;
    public List<Group> groups;
    public AddressData companyAddress;
    public AddressData homeAddress;

    public String getCompanyAddress() {
        // Returns "" rather than null, so callers get text without a null check.
        return companyAddress == null ? "" : companyAddress.toString();
    }

    public String getHomeAddress() {
        return homeAddress == null ? "" : homeAddress.toString();
    }
}
