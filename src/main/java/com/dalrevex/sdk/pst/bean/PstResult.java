/*
 * Serializable, as is its nested channel type, so the whole answer can be serialized together.
 */
package com.dalrevex.sdk.pst.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Backend answer to checkPst: the payment mode ("2" web pay, "3" channel screen) and the channels
 * the channel screen offers.
 */
public class PstResult implements Serializable {
    public String psts;
    public List<PstChannel> pstChannelList;

    /**
     * One payment channel. cft 1 pays through Google Play in the SDK, cft 2 through a third-party
     * page with pay way pw.
     */
    public static class PstChannel implements Serializable {
        public String icon;
        public String name;
        public String ad;
        public String pid;
        public String spw;
        public String pw;
        /**
         * cft is an int, so an absent value reads as 0, which matches neither 1 nor 2.
         */
        public int cft;
    }
}
