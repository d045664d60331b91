/*
 * Holds one user-data value with an unknown flag and a validity flag, recomputed after each change
 * of value or flag. Strings map to values through addMapping and are applied with
 * setValueFromString.
 */
package com.obderen.clientapi;

import java.util.HashMap;
import java.util.Map;

public class UserDataProp<T> {
    T value;

    boolean unknownFlag;
    boolean validFlag;

    Map<String, T> mappings = new HashMap<String, T>();

    public void setValue (T value) {
        this.value = value;
        validate();
    }

    /**
     * A string with no mapping sets the value to null, which leaves the property invalid unless it
     * is marked unknown.
     */
    public void setValueFromString(String valueAsString) {
        if(mappings.containsKey(valueAsString)) {
            setValue(mappings.get(valueAsString));
        } else {
            setValue(null);
        }
    }

    public T getValue () {
        return this.value;
    }

    public boolean isNullValue () {
        return this.value == null;
    }

    public void setValueUnknown (boolean unknownFlag) {
        this.unknownFlag = unknownFlag;
        validate();
    }

    public boolean isUnknownValue () {
        return this.unknownFlag;
    }

    /**
     * Valid means a non-null value or the unknown flag; e.g. a null value with unknown true is
     * valid, and a null value with unknown false is not.
     */
    protected void validate () {
        setIsValidValue((!isNullValue() || isUnknownValue()));
    }

    protected void setIsValidValue (boolean validFlag) {
        this.validFlag = validFlag;
    }

    public boolean isValidValue () {
        return this.validFlag;
    }

    public void addMapping(String mappingValName, T mappingVal) {
        if (mappingValName != null)
            mappings.put(mappingValName, mappingVal);
    }

}
