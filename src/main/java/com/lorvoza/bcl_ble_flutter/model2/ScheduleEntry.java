/*
 * Plain holder for one schedule entry, filled by a parser through setters. Which of the two forms
 * an entry uses shows in which fields were set; the others stay null.
 */
package com.lorvoza.bcl_ble_flutter.model2;

import java.util.List;

/**
 * One user's schedule (0x6060): either a start/end time pair (name/address) or three weekly time
 * slots (segments), with the user id (uuid) and secret (title, content = its length).
 */
public class ScheduleEntry {
    /**
     * false unless the parser sets it.
     */
    private boolean checked;
    private String name, address, uuid, title, content;
    /**
     * Stays null for an entry in the start/end form.
     */
    private List<TimeSlot> segments;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSegments(List<TimeSlot> segments) {
        this.segments = segments;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        // content is text, so the secret's length is stored in its string form.
        this.content = content;
    }
}
