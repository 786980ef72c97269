package com.braletor.keyvoxstripeplugin;

/**
 * Event type carried by StripeManager's event subject; no member is read yet.
 */
public class StripeEvent {
}
