/*
 * Holds string code constants. CODE_3 and CODE_3_ALT both hold "3", so comparing values cannot
 * tell them apart.
 */
package unnamed;

public class ServiceTypes {
    public static final String CODE_10 = "10";
    public static final String CODE_2 = "2";
    public static final String CODE_3 = "3";
    public static final String CODE_5 = "5";
    public static final String CODE_7 = "7";
    public static final String CODE_11 = "11";
    public static final String CODE_8 = "8";
    public static final String CODE_3_ALT = "3";
}
