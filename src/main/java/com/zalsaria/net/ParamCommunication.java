/*
 * Serializable pair of an address string and a port, set by the constructor and changeable through
 * setters without validation. The fixed serialVersionUID stops Java serialization from deriving
 * one from the class shape.
 */
package com.zalsaria.net;

import java.io.Serializable;

public class ParamCommunication implements Serializable {

    private static final long serialVersionUID = 1L;
    private String ipAddrsss = "";
    private int port = 0;

    public ParamCommunication(String ipAddress, int port) {
        this.ipAddrsss = ipAddress;
        this.port = port;
    }

    public String getIpAddrsss() {
        return ipAddrsss;
    }

    public void setIpAddrsss(String ipAddrsss) {
        this.ipAddrsss = ipAddrsss;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

}
