/*
 * Immutable weekly time window; the constructor fixes all three values and nothing changes them
 * later.
 */
package com.lorvoza.bcl_ble_flutter.model2;

/**
 * A daily time window in minutes with a bit mask of weekdays (bit 0 = day 1).
 */
public class TimeSlot {
    private final int start;
    private final int end;
    /**
     * Only bits 0..6 are read; getAvailableDays never tests bit 7.
     */
    private final byte days;

    public TimeSlot(int start, int end, byte days) {
        this.start = start;
        this.end = end;
        this.days = days;
    }

    /**
     * The numbers of the days whose bits are set, e.g. mask 0x05 gives "1,3".
     */
    public String getAvailableDays() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // days is a signed byte, and the shift sign-extends it, but only the low seven bits
            // are tested, so mask 0xFF still gives 1..7.
            if ((days >> i & 1) != 0) {
                // A comma goes only before the second and later days; mask 0 gives an empty
                // string.
                sb.append(sb.length() > 0 ? "," : "").append(i + 1);
            }
        }
        return sb.toString();
    }
}
