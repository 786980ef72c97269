package com.lorvoza.bcl_ble_flutter.model2;

import java.util.List;

/**
 * A device reply carrying a list of ScheduleEntry items; the list is stored and returned as given,
 * without a copy.
 */
public class EntryListRecord extends DeviceRecord {
    private List<ScheduleEntry> entries;

    public List<ScheduleEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<ScheduleEntry> entries) {
        this.entries = entries;
    }
}
