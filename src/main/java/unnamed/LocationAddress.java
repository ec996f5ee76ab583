/*
 * One address text, set at construction and only read afterwards.
 */
package unnamed;

/**
 * 定位点附近的一个地址.
 */
public class LocationAddress {
    private String address;

    public LocationAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
