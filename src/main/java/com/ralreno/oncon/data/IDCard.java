/*
 * Holds the fields of a citizen identity card and converts them to and from JSON. parseFromJSON
 * fills each field from the key of the same name. toJSON writes the fields back under those same
 * keys. toJSON4JS writes only a subset, under different key names, plus a constant status entry.
 * In each direction an exception is logged and swallowed, so the caller still gets an object back
 * even if it is only partly filled.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class IDCard {

    public String	name				;
    public String	gender				;
    public String	ethnicGroup			;
    public String	dateOfBirth			;
    public String	address				;
    public String	citizenIDNo			;
    public String	issuingAuthority	;
    public String	validPeriod			;

    /**
     * An absent key yields "" rather than null. If a lookup throws, the fields after it keep their
     * earlier values and the exception is only logged.
     */
    public void parseFromJSON(JSONObject jobj) {
        try {
            name            	=   jobj.has("name"            	)?jobj.getString("name"            	):"";
            gender          	=   jobj.has("gender"          	)?jobj.getString("gender"          	):"";
            ethnicGroup     	=   jobj.has("ethnicGroup"     	)?jobj.getString("ethnicGroup"     	):"";
            dateOfBirth     	=   jobj.has("dateOfBirth"     	)?jobj.getString("dateOfBirth"     	):"";
            address         	=   jobj.has("address"         	)?jobj.getString("address"         	):"";
            citizenIDNo     	=   jobj.has("citizenIDNo"     	)?jobj.getString("citizenIDNo"     	):"";
            issuingAuthority	=   jobj.has("issuingAuthority")?jobj.getString("issuingAuthority"):"";
            validPeriod     	=   jobj.has("validPeriod"     	)?jobj.getString("validPeriod"     	):"";
        } catch (Throwable e) {
            Log.error(e);
        }
    }
    /**
     * A field that is still null is left out of the result, because put with a null value stores
     * no key.
     */
    public JSONObject toJSON() {
        JSONObject jobj		=	new JSONObject();
        try {
            jobj.put("name"           	,  name           );
            jobj.put("gender"         	,  gender         );
            jobj.put("ethnicGroup"    	,  ethnicGroup    );
            jobj.put("dateOfBirth"    	,  dateOfBirth    );
            jobj.put("address"        	,  address        );
            jobj.put("citizenIDNo"    	,  citizenIDNo    );
            jobj.put("issuingAuthority"	,  issuingAuthority);
            jobj.put("validPeriod"    	,  validPeriod    );
        } catch (Throwable e) {
            Log.error(e);
        }
        return jobj;
    }
    /**
     * Only five card fields are included, renamed, for example citizenIDNo becomes idNum and
     * ethnicGroup becomes idNation. Date of birth, issuing authority and valid period are not
     * sent. The status entry is always "1".
     */
    public JSONObject toJSON4JS() {
        JSONObject jobj		=	new JSONObject();
        try {
            jobj.put("idNum"   ,  citizenIDNo     );
            jobj.put("idName"  ,  name            );
            jobj.put("idAddress"  ,  address            );
            jobj.put("idNation",  ethnicGroup     );
            jobj.put("idSex"   ,  gender          );
            jobj.put("status"  , "1"              );
        } catch (Throwable e) {
            Log.error(e);
        }
        return jobj;
    }

}
