package com.mivanix.datlib;

import java.util.Locale;

/** A datatype to encapsulate data in different representations. A DataElement can have an
 * associated URL, value, type, precision, state and message. <br>
 * The type is one of the type constants of this class.
 * */

public class DataElement {
    /** Status: No error. */
    public static final int STATE_OK      = 0;
    /** Status: Error occured. */
    public static final int STATE_ERROR   = 2;
    /** Status: no data yet. */
    public static final int STATE_NODATA  = 4;
 
    /** DataElement type: absolute. */
    public static final int ABSOLUTE    = 0;
    /** DataElement type: activity. */
    public static final int ACTIVITY    = 1;
    /** DataElement type: alternative. */
    public static final int ALTERNATIVE = 2;
    /** DataElement type: binary. */
    public static final int BINARY      = 3;
    /** DataElement type: enumeration. */
    public static final int ENUMERATION = 4;
    /** DataElement type: listentity. */
    public static final int LISTENTITY  = 5;
    /** DataElement type: object. */
    public static final int OBJECTENTITY= 6;
    /** DataElement type: relative. */
    public static final int RELATIVE    = 7;
    /** DataElement type: text. */
    public static final int TEXT        = 8;
    /** DataElement type: time. */
    public static final int TIME        = 9;
    
    /**
     * Stays 0 in the copy constructor, which never assigns it.
     */
    private int precision=0;
    private Object value;
    private int url;
    /**
     * state holds one of the STATE_ constants, and type holds one of the type constants.
     */
    private int state, type;
    private String msg;


    /** Constructs a DataElement with its values.*/
    public DataElement(int url, int precision,  Object value,
                       int type, int state, String msg){
        this.url = url;
        this.type = type;
        this.msg  = msg;
        this.precision=precision;
        
        // setValue resets state to STATE_OK, so state must be assigned after it. Swapping these
        // two lines would lose the state argument.
        setValue(value);
        this.state = state;
    }
    

    /** Constructs a DataElement with Values from the given DataElement. The precision is not copied. */
    public DataElement(DataElement de) {
        // value is shared by reference, not cloned. precision stays 0, so a copy of a Double
        // element with precision 2 does not equal its source.
        url     =de.getUrl();
        state   =de.getState();
        value   =de.getValue();
        type    =de.getType();
        msg     =de.getMsg();
    }
    
    /**
     * Compares url, state, value, type and precision of both elements.
     * 
     * @return true if url is set, both states are STATE_OK and these fields are equal, else false;
     */
    public final boolean equals(final Object obj) {

        if(this== obj) {
            return true;
        }
        if(obj== null ||getClass()!= obj.getClass()) {
            return false;
        }

        final DataElement other= DataElement.class.cast(obj);
        
        // an element without url never equals another one
        if(getUrl() ==-1) {
            return false;
        }

        // Equality needs this state to be STATE_OK (0) and non-null values on both sides. An
        // element in error or without a value is equal only to itself, through the identity check.
        if((getUrl() ==other.getUrl() &&getState() ==0) &&(getState() ==other.getState())
                &&value!=null &&other.value!=null &&type==other.getType()
                &&getPrecisionChk()== other.getPrecisionChk()) {
            // This uses the value's own equals, so Integer 5 and Long 5 are not equal.
            return value.equals(other.value);
        } else {
            return false;
        }
    }

    /** Hash code based on url and type, which equal elements share. */
    public final int hashCode() {
        return 31 * url + type;
    }

    /** Gets the info message in the DataElement initialization. */
    public final String getMsg() {
        return msg;
    }

    /** Gets the precision of this DataElement. */
    public final int getPrecision() {
        return precision;
    }

    /**
     * Gets the precision of this DataElement, or 0 if this DataElement has an error or the
     * value is not a Double.
     * 
     * @return Precision of this DataElement value.
     */
    public final int getPrecisionChk() {
        // A Double value with precision 3 gives 3. An Integer value with precision 3 gives 0.
        return (state== STATE_OK &&value instanceof Double) ?precision :0;
    }

    /**
     * Gets the state of this DataElement for the user, if there is an error or was the value
     * updated.
     * @see DataElement#STATE_OK
     * @see DataElement#STATE_ERROR
     * @see DataElement#STATE_NODATA
     * 
     * @return The state of this DataElement.
     */
    public final int getState() {
        return state;
    }

    /**
     * Gets the DataElement type. Is accessible by the DataElement class static constants.
     * 
     * @return integer Type of DataElement
     */
    public final int getType() { return type; }

    /**
     * Gets the url of this DataElement.
     * @return the url value.
     */
    public final int getUrl() {
        return url;
    }

    /**
     * Gets the uninterpreted value object.
     * @see DataElement#getValueAsBoolean
     * @see DataElement#getValueAsDouble
     * @see DataElement#getValueAsInteger
     * @see DataElement#getValueAsLong
     * @see DataElement#getValueAsString
     * 
     * @return The uninterpreted value.
     */
    public final Object getValue() {
        return value;
    }

    /**
     * @throws ValueException Is thrown when the type of the value isn't ACTIVITY(1) or the
     * value is neither Boolean nor Numeric.
     * @return Boolean Interprets value as Boolean, or null if there is no value.
     */
    public final Boolean getValueAsBoolean() throws ValueException {
        final Boolean ret;

        // hasValue is checked before the type. A null value or any non-OK state returns null and
        // never throws.
        if(!hasValue()) {
            ret= null;
        } else  if(getType() != DataElement.ACTIVITY) {
           throw new ValueException("Value isn't Activity", value);
        } else if(value instanceof Boolean) {
            ret= (Boolean)value;
        } else if(value instanceof Number) {
            // Any nonzero number counts as true, NaN included. 0 and -0.0 give false.
            final double d= ((Number)value).doubleValue();
            ret= d!=0;
        } else {
           throw new ValueException("Value isn't Boolean or Numeric", value);
        }

        return ret;
    }

    /**
     * Interprets value as Double if <b>type</b> == ABSOLUTE or RELATIVE.
     * @throws ValueException Is thrown when the type of the value isn't any numeric
     * - ( Relative(7) or Absolute(0) )
     * ValueException Is thrown when the value isn't on Numeric mapping classes.
     * - ( Double, Float etc.. )
     * @return Double the proper formatted value to Double.
     */
    public final Double getValueAsDouble() throws ValueException {
        final Double ret;

        if(!hasValue()) {
            ret= null;
        } else if(getType() == DataElement.RELATIVE || getType() == DataElement.ABSOLUTE) {
            if(value instanceof Number) {
                ret= ((Number)value).doubleValue();
            } else {
                throw new ValueException("Value isn't Numeric", value);
            }
        } else {
            throw new ValueException("Value isn't Absolute or Relative", value);
        }

        return ret;
    }

    /**
     * Interprets value as rounded Integer if <b>type</b> == ABSOLUTE or RELATIVE.
     * 
     * @throws ValueException Is thrown when the type of the value isn't Absolute or Relative.
     * @return Integer the rounded value.
     */
    public final Integer getValueAsInteger() throws ValueException {
        final Integer ret;

        if(!hasValue()) {
            ret= null;
        } else if(getType() == DataElement.ABSOLUTE || getType() == DataElement.RELATIVE) {
            // Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2. A rounded value outside
            // int range keeps only its low 32 bits.
            ret= (int)Math.round(getValueAsDouble());
        } else {
            throw new ValueException("Value isn't Absolute or Relative", value);
        }

        return ret;
    }

    /**
     * Interprets value as rounded Long if <b>type</b> == ABSOLUTE or RELATIVE.
     * 
     * @throws ValueException Is thrown when the type of the value isn't Absolute or Relative.
     * @return Long the rounded value.
     */
    public final Long getValueAsLong() throws ValueException {
        final Long ret;

        if(!hasValue()) {
            ret= null;
        }else if(getType() == DataElement.ABSOLUTE || getType() == DataElement.RELATIVE) {
           // NaN rounds to 0.
           ret= Math.round(getValueAsDouble());
        } else {
           throw new ValueException("Value isn't Absolute or Relative", value);
        }

        return ret;
    }

    /**
     * Interprets value as String independent of <b>type</b>.
     * 
     * @return String, or null if there is no value
     */
    public final String getValueAsString() throws ValueException {
        // The type is not checked, so nothing is thrown here. A Double prints in full, ignoring
        // precision.
        return (!hasValue()) ?null : value.toString();
    }

    /**
     * Checks if DataElement contains a value.
     * The hasValue is depending to the value that existst or not in the DataElement and
     * if all update ok.
     * 
     * @return Boolean
     */
    public final boolean hasValue() {
        return value != null && getState() == STATE_OK;
    }

    /**
     * Any set clears an error state. A null value leaves state OK, but hasValue stays false.
     */
    public final void setValue(final Object value) {
        this.value= value;
        state= STATE_OK;
    }

    /**
     * If "Boolean" is set, type becomes ACTIVITY.
     * @see DataElement#setValue
     */
    public final void setValueByBoolean(final Boolean value) {
        setValue(value);
        // The type is set after the value, so these setters always override the type given to the
        // constructor.
        type= DataElement.ACTIVITY;
    }

    /**
     * If "Double" is set, type becomes ABSOLUTE.
     * @see DataElement#setValue
     */
    public final void setValueByDouble(final Double value) {
        setValue(value);
        type= DataElement.ABSOLUTE;
    }

    /**
     * If "Integer" is set, type becomes Absolute
     * @see DataElement#setValue
     */
    public final void setValueByInteger(final Integer value) {
        setValue(value);
        type= DataElement.ABSOLUTE;
    }

    /**
     * If "Long" is set, type becomes Absolute
     * @see DataElement#setValue
     */
    public final void setValueByLong(final Long value) {
        setValue(value);
        type= DataElement.ABSOLUTE;
    }

    /**
     * If "String" is set, type becomes TEXT
     * @see DataElement#setValue
     */
    public final void setValueByString(final String value) {
        setValue(value);
        type= DataElement.TEXT;
    }

    public final String toString() {
        // A negative precision or a non-OK state prints with 0 decimals. A precision above 99 is
        // capped at 99. Value 3.14159 with precision 2 prints "3.14".
        final int p= (state == STATE_OK && precision >= 0)
                ?precision
                :0;
        final String pStr= String.valueOf((p > 99)?99:p);
        final String vStr= (value instanceof Double)
                ? String.format(Locale.ENGLISH, "%."+pStr+"f", value)
                : String.valueOf(value);
        // The raw precision field is shown here, not the clamped p.
        final Object[] oo= {url, type, vStr, precision, state, msg};
        
        return String.format("[DataElement: "
                + "url=%s, type=%s, value=%s, precision=%s, state=%s, msg='%s']"
                , oo);
    }

}
