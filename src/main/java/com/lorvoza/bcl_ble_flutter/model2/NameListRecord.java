package com.lorvoza.bcl_ble_flutter.model2;

import java.util.List;

/**
 * A reply listing names, with a total that is stored on its own and need not equal the list's
 * size.
 */
public class NameListRecord extends DeviceRecord {
    private int total;
    private List<String> names;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }
}
