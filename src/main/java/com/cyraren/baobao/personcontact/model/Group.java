/*
 * A customer group, built either from a JSON object or as the synthetic all-groups entry.
 * isSelected is set by neither constructor and starts false.
 */
package com.cyraren.baobao.personcontact.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A customer group; also read by Gson from the groups list.
 */
public class Group implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    /** "true" for the server's default groups. */
    public String isDefault;
    public boolean isSelected;

    /**
     * The synthetic group "全部", whose id "-1" stands for no real group.
     */
    public Group(String name) {
        this.id = "-1";
        this.name = name;
    }

    /**
     * A null object gives a group with no fields set.
     */
    public Group(JSONObject obj) {
        if (obj != null) {
            // optString gives "" for a missing key.
            id = obj.optString("id");
            name = obj.optString("name");
            // Stays null when the key is missing or holds JSON null, rather than becoming "" or
            // "null".
            isDefault = obj.isNull("isDefault") ? null : obj.optString("isDefault");
        }
    }
}
