package unnamed;

/**
 * A skin attribute given in code for a view made at run time (not read from layout XML).
 */
public class PoiInfo2 extends SkinAttr {
	public PoiInfo2(String attrName, int attrValueRefId) {
		super(attrName, attrValueRefId);
	}
}
