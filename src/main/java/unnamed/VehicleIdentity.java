/*
 * Holds the parts of a decoded vehicle identification number as an immutable ZXing ParsedResult of
 * type VIN. The constructor stores the full number and its parts unchanged. getDisplayResult joins
 * them into two lines of text, and the getters return the stored values.
 */
package unnamed;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

public final  class VehicleIdentity extends ParsedResult {
    private final String vin;
    private final String wmi;
    private final String make;
    private final String model;
    private final String trim;
    private final String engine;
    private final int modelYear;
    private final char checkDigit;
    private final String serial;

    /**
     * parsedNumber is stored as the full VIN. Nothing is validated, so any field may be null.
     */
    public VehicleIdentity(String parsedNumber,
                           String wmi,
                           String make,
                           String model,
                           String trim,
                           String engine,
                           int modelYear,
                           char checkDigit,
                           String serial) {
        super(ParsedResultType.VIN);
        this.vin = parsedNumber;
        this.wmi = wmi;
        this.make = make;
        this.model = model;
        this.trim = trim;
        this.engine = engine;
        this.modelYear = modelYear;
        this.checkDigit = checkDigit;
        this.serial = serial;
    }

    @Override
    public String getDisplayResult() {
        // Builds "wmi make model\n", then an optional "trim ", then "modelYear checkDigit
        // serial\n". Example: with a null trim the second line begins with the year, e.g. "2010 X
        // 123456". Engine and the full VIN are not shown. Other null fields print as "null", and
        // the capacity of 50 grows as needed.
        StringBuilder result = new StringBuilder(50);
        result.append(wmi);
        result.append(' ');
        result.append(make);
        result.append(' ');
        result.append(model);
        result.append('\n');
        if (trim != null) {
            result.append(trim);
            result.append(' ');
        }
        result.append(modelYear);
        result.append(' ');
        result.append(checkDigit);
        result.append(' ');
        result.append(serial);
        result.append('\n');
        return result.toString();
    }

    public String getTrim() {
        return trim;
    }

    public int getModelYear() {
        return modelYear;
    }

    public char getCheckDigit() {
        return checkDigit;
    }

    public String getSerial() {
        return serial;
    }

    public String getVin() {
        return vin;
    }

    public String getEngine() {
        return engine;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getWmi() {
        return wmi;
    }

}
