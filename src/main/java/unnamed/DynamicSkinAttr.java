package unnamed;

/**
 * A skin attribute given in code for a view made at run time (not read from layout XML).
 */
public class DynamicSkinAttr extends SkinAttr {
	public DynamicSkinAttr(String attrName, int attrValueRefId) {
		super(attrName, attrValueRefId);
	}
}
