/*
 * Stand-in for the platform's server distinguished name: the name of this (the only) SQM server.
 */
package com.caldazo.service;

public final class ServerDN {

    private static final ServerDN SERVER = new ServerDN("sqm");

    private final String name;

    private ServerDN(String name) {
        this.name = name;
    }

    /** This server's name. */
    public static ServerDN getServerDN() {
        return SERVER;
    }

    public String getName() {
        return name;
    }
}
