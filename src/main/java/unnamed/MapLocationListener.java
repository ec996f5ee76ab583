package unnamed;

/**
 * Receives the location fix that LocationHelper has found, or null.
 */
public interface MapLocationListener {
    void locFinish(LocationData location);
}
