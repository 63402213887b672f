package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' api key (app indexing cannot be had): no content.
 */
public class Api {
}
