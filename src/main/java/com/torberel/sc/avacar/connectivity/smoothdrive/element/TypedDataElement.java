/*
 * DataElement subclass that adds lenient conversions: each getter tries the library's own
 * converter, then parses the value's string form, and falls back to 0.0 or false if both fail.
 */
package com.torberel.sc.avacar.connectivity.smoothdrive.element;

import com.mivanix.datlib.DataElement;

public class TypedDataElement extends DataElement {

    private String text = "";

    public TypedDataElement(int id, int url, Object value, int type, int rules, String msg) {
        super(url, 5, value, type, rules, msg);
    }

    /**
     * Copies url, precision, value, type, state and message from the given element.
     */
    public TypedDataElement(int url, DataElement e){
        super(e.getUrl(), e.getPrecision(), e.getValue(), e.getType(), e.getState(), e.getMsg());
    }

    /**
     * Example: if the library converter throws for the string "12.5", parsing gives 12.5; for
     * "abc" both attempts fail and 0.0 is returned.
     */
    public Double getDoubleValue() {
        Double value = 0d;
        try{
            value = super.getValueAsDouble();
        }catch(Exception e){
            try {
                value = Double.parseDouble("" + super.getValue());
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    public boolean getBooleanValue() {
        boolean value = false;
        try{
            value = super.getValueAsBoolean();
        }catch(Exception e){
            try {
                // Boolean.parseBoolean does not throw; it returns true only for "true" in any
                // letter case, so any other text yields false.
                value = Boolean.parseBoolean("" + super.getValue());
            } catch (Exception ignored) {
            }
        }
        return value;
    }
}
