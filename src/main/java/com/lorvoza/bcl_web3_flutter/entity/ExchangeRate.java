package com.lorvoza.bcl_web3_flutter.entity;

import java.io.Serializable;

/**
 * Serializable holder of a currency string and three public float rates.
 */
public class ExchangeRate implements Serializable {
    public String currency;
    public float USD;
    public float CNY;
    public float JPY;
}
