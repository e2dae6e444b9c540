/*
 * DataObject subclass that records when its values were last changed and finds elements by id with
 * a linear scan over elements(). Reads through getElement2 return a new TypedDataElement built
 * from the stored element, so changing the returned object does not alter this one. Writes go
 * through setElementValue, which changes the stored element and refreshes the timestamp.
 */
package com.torberel.sc.avacar.connectivity.smoothdrive.element;

import com.mivanix.datlib.DataElement;
import com.mivanix.datlib.DataObject;
import com.torberel.sc.avacar.util.Logger;

import java.util.Date;
import java.util.Enumeration;

public class ElementDataObject extends DataObject {
    private static final String TAG = ElementDataObject.class.getSimpleName();
    private Date timestamp;

    /**
     * Runs from both constructors and sets the time only if none is set yet.
     */
    private void initTimestamp(){
        if (getTimestamp() == null) {
            updateTimestamp();
        }
    }

    @Override
    public boolean containsElement(int elementId) {
        DataElement element2 = getElement2(elementId);
        return (element2 != null);
    }

    /**
     * An unknown id is ignored and leaves the timestamp as it was.
     */
    public void setElementValue(int elementId, Object value) {
        DataElement element = findElement2(elementId);
        if (element != null) {
            element.setValue(value);
            updateTimestamp();
        }
    }

    /**
     * Returns the first element whose url equals the id, or null when none does.
     */
    public TypedDataElement getElement2(int elementId) {
		Enumeration en = elements();
		while(en.hasMoreElements()){
			DataElement elem = (DataElement) en.nextElement();
			if (elem.getUrl()==elementId){
				return new TypedDataElement(getUrl(), elem);
			}
		}
		return null;
	}

    private DataElement findElement2(int elementId) {
        Enumeration en = elements();
        while(en.hasMoreElements()){
            DataElement elem = (DataElement) en.nextElement();
            if (elem.getUrl()==elementId){
                return elem;
            }
        }
        return null;
    }

    /**
     * Yields 0 both when the element is absent and when reading its value throws a
     * NullPointerException.
     */
    public double getElementDouble(int soc) {
        TypedDataElement element = getElement2(soc);
        if (element != null) {
            try {
                return element.getDoubleValue();
            } catch (NullPointerException npe) {
                Logger.error(TAG, "Exception in getDoubleValue", npe);
            }
        }
        return 0;
    }

    public ElementDataObject(int url) {
        super(url);
        initTimestamp();
    }

    public ElementDataObject(DataObject o) {
        super(o);
        initTimestamp();
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void updateTimestamp() {
        this.timestamp = new Date(System.currentTimeMillis());
    }

    @Override
    public String toString() {
        return "";
    }

}
