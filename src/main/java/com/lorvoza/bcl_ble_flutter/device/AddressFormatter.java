/*
 * Converts between plain device addresses and their colon-separated form. DEFAULT inserts a colon
 * between character pairs, and its plainAddress returns input unchanged.
 */
package com.lorvoza.bcl_ble_flutter.device;

import android.text.TextUtils;

public interface AddressFormatter {
    AddressFormatter DEFAULT = new AddressFormatter() {
        @Override
        public String formatAddress(String address) {
            if (!TextUtils.isEmpty(address) && !address.contains(":")) {
                StringBuffer str = new StringBuffer(address);
                // Inserting from the end keeps earlier indexes valid. "AABBCCDDEEFF" gets colons
                // at 10, 8, 6, 4 and 2, giving "AA:BB:CC:DD:EE:FF"; odd-length "ABCDE" gives
                // "A:BC:DE".
                for (int a = str.length() - 2; a > 0; a -= 2) {
                    str.insert(a, ':');
                }
                return str.toString();
            } else {
                return address;
            }
        }

        @Override
        public String plainAddress(String address) {
            return address;
        }
    };
    String plainAddress(String address);
    String formatAddress(String address);
}
