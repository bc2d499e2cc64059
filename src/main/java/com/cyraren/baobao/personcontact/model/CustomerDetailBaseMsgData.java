/*
 * Serializable snapshot of a loaded customer detail, copied field by field so it can be handed to
 * the edit screen. Each address is kept twice: as display text from the detail's getters, and as
 * the structured AddressData the edit form needs. Groups are not carried over.
 */
package com.cyraren.baobao.personcontact.model;

import java.io.Serializable;

/**
 * The editable part of a customer's details, handed to the edit screen.
 */
public class CustomerDetailBaseMsgData implements Serializable {

    private static final long serialVersionUID = 1L;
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
    /** Display text of the addresses. */
    public String companyAddress;
    public String homeAddress;
    public AddressData companyAddressData;
    public AddressData homeAddressData;

    /**
     * A null argument (details not loaded yet) leaves every field null.
     */
    public CustomerDetailBaseMsgData(CustomerDetailData data) {
        if (data != null) {
            id = data.id;
            name = data.name;
            mobileNo = data.mobileNo;
            mobileNo2 = data.mobileNo2;
            headImgUrl = data.headImgUrl;
            sex = data.sex;
            birthday = data.birthday;
            companyName = data.companyName;
            position = data.position;
            landlinePhoneNo = data.landlinePhoneNo;
            carInfo = data.carInfo;
            // "" when the detail has no address object, otherwise the spaced parts from
            // AddressData.toString.
            companyAddress = data.getCompanyAddress();
            homeAddress = data.getHomeAddress();
            // These are the same AddressData objects as in data, not copies, so changes to them
            // show in both.
            companyAddressData = data.companyAddress;
            homeAddressData = data.homeAddress;
        }
    }
}
