/*
 * Shared constants naming the http and https schemes and one fixed HTTP port number.
 */
package com.AltaBex.MobileACS.properites;

/**
 * Protocol and port general property
 */
public class GeneralProperty {
    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_HTTPS = "https";
    public static final int PORT_HTTP = 8069;
}
