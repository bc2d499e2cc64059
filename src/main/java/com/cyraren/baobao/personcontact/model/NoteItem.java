/*
 * One customer note as sent by the server, plus two fields the client fills in for display and
 * position.
 */
package com.cyraren.baobao.personcontact.model;

import java.io.Serializable;

public class NoteItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    public String content;
    /** Epoch milliseconds. */
    public String createTime;
    public String locationName;
    /** Client side: the time of day shown in the list, and the position in the note list. */
    public String createHour;
    public int index;
}
