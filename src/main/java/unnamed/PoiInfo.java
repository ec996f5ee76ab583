package unnamed;

import java.io.Serializable;

/**
 * A point of interest near a location fix, as the location SDK reports it.
 */
public class PoiInfo implements Serializable {
    public String id;
    public String name;
    /** The SDK's relevance rank; lower is nearer the fix. */
    public int rank;

    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setRank(int rank) { this.rank = rank; }
}
