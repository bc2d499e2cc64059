/*
 * One day's heading text and the notes listed under it.
 */
package com.cyraren.baobao.personcontact.model;

import java.util.List;

/**
 * One day of notes.
 */
public class CustomerNoteItem {

    public String date;
    public String weekDay;
    public List<NoteItem> mNoteItems;
}
