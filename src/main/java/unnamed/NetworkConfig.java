package unnamed;

/**
 * The device's network setting as NetworkUtil.getNetConfig reads it; "" where it found nothing.
 */
public class NetworkConfig {
    public String macAddress = "";
    public String ipv4Address = "";
    public String ipv6Address = "";
    public String ipv6PrefixLength = "";
    public String netmask = "";
    public String gateway = "";
    public String dns1 = "";
    public String dns2 = "";
}
