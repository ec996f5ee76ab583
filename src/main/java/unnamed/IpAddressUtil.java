/*
 * Checks dotted IPv4 text by regular expression.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * IP address texts.
 */
public class IpAddressUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");

    /** dotted IPv4, e.g. "192.168.0.1" */
    public static boolean isIpv4Address(String address) {
        return address != null && IPV4.matcher(address).matches();
    }
}
