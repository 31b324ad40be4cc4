/*
 * Plain pair of channel pid and spw values; both fields are public and mutable.
 */
package com.dalrevex.sdk.pst.bean;

/**
 * A shown channel as logged by the channel screen.
 */
public class ChannelPid {
    public String pid;
    public String spw;

    public ChannelPid(String pid, String spw) {
        this.pid = pid;
        this.spw = spw;
    }
}
