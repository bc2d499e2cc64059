/*
 * A customer's policy list and total premium, as the server returns them.
 */
package com.cyraren.baobao.personcontact.model;

import java.util.List;

/**
 * Gson target of a customer's policies response.
 */
public class InsuranceDetailData {

    public List<InsuranceManageItem> insurancePolicys;
    /** Total premium. */
    public String insuranceFree;
}
