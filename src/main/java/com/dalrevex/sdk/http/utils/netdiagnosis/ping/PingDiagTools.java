/*
 * Parses ping output text into a PingDiagResult with two regexes, one for the packet counts and
 * one for the round-trip times.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.ping;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the summary of the ping command's output.
 */
public class PingDiagTools {

    /**
     * The optional 'packets ' word lets this match both '4 packets transmitted, 4 received' and '4
     * packets transmitted, 4 packets received'.
     */
    private static final Pattern PACKETS = Pattern.compile("(\\d+) packets transmitted, (\\d+) (?:packets )?received");
    /**
     * Matches the first a/b/c after '= ': for '= 10.1/12.5/15.0/1.2 ms' it gives min 10.1, avg
     * 12.5 and max 15.0, and ignores the fourth value.
     */
    private static final Pattern RTT = Pattern.compile("= ([\\d.]+)/([\\d.]+)/([\\d.]+)");

    /**
     * Count and loss from the "packets transmitted" line, min/avg/max from the "rtt" line; what
     * the output lacks stays 0.
     */
    public static PingDiagResult parseResult(String pingOutput) {
        PingDiagResult result = new PingDiagResult();
        // A null input gives an all-zero result instead of an exception.
        if (pingOutput == null) {
            return result;
        }
        Matcher packets = PACKETS.matcher(pingOutput);
        if (packets.find()) {
            int sent = Integer.parseInt(packets.group(1));
            result.setCount(sent);
            // Loss is sent minus received, so 4 and 3 give 1; a count too large for an int makes
            // parseInt throw NumberFormatException.
            result.setLoss(sent - Integer.parseInt(packets.group(2)));
        }
        Matcher rtt = RTT.matcher(pingOutput);
        if (rtt.find()) {
            result.setMin(Double.parseDouble(rtt.group(1)));
            result.setAvg(Double.parseDouble(rtt.group(2)));
            result.setMax(Double.parseDouble(rtt.group(3)));
        }
        return result;
    }
}
