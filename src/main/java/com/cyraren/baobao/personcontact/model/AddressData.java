/*
 * Serializable holder of one address's province, city, district and street parts. Its toString
 * gives the display text used for customer addresses.
 */
package com.cyraren.baobao.personcontact.model;

import android.text.TextUtils;

import java.io.Serializable;

public class AddressData implements Serializable {

    private static final long serialVersionUID = 1L;
    public String province;
    public String city;
    public String area;
    public String address;

    /**
     * The non-empty parts joined with spaces, e.g. "广东省 广州市 天河区 体育西路1号".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { province, city, area, address }) {
            // Null and empty parts are both skipped, so no doubled or leading spaces appear. When
            // every part is empty the result is "".
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
