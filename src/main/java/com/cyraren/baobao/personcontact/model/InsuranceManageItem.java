/*
 * One insurance policy with its name, trading time, premium and reminder lead time. The trading
 * time may arrive as epoch milliseconds and is formatted for display.
 */
package com.cyraren.baobao.personcontact.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InsuranceManageItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String tradingTime;
    public String premium;
    /** Days ahead to remind, "0" for none. */
    public String remindTime;

    /**
     * tradingTime as yyyy-MM-dd; an all-digit value is read as epoch milliseconds.
     */
    public String getTradingTimeFormat() {
        if (tradingTime != null && tradingTime.matches("\\d+")) {
            // Uses the default time zone and locale, with a new formatter on every call.
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(tradingTime)));
        }
        // A value containing any non-digit, such as an already formatted date, is returned
        // unchanged, and null stays null.
        return tradingTime;
    }
}
