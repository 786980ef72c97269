package com.lorvoza.bcl_web3_flutter.entity;

import java.io.Serializable;

/**
 * Public fields with no accessors. A float rate that is absent stays 0, not null.
 */
public class ExchangeRate implements Serializable {
    public String currency;
    public float USD;
    public float CNY;
    public float JPY;
}
