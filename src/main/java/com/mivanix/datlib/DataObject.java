package com.mivanix.datlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Defines a Kpi-Dataobject as an Object that groups {@link DataElement}s.
 */
public class DataObject {
    private int url;
    private ArrayList<DataElement> elements;

    /** Constructs an empty DataObject with no URL. */
    public DataObject() {
        // -1 stands for no URL.
        url=-1;
        elements=new ArrayList<DataElement>();
    }


    /** Constructs an empty DataObject with an URL. */
    public DataObject(int url) {
        this.url=url;
        elements=new ArrayList<DataElement>();
    }


    /** Constructs a DataObject based on the given DataObject. */
    public DataObject(final DataObject dataObj) {
        // The list is new, but its elements are shared. Adding to one object leaves the other
        // unchanged, while changing an element shows in both.
        elements= new ArrayList<DataElement>(dataObj.elements);
        url= dataObj.getUrl();
    }


    /** Adds a DataElement to this DataObject. */
    public void addElement(DataElement dataElement){
        elements.add(dataElement);
    }
    

    /**
     * Checks if DataObject includes a DataElement with the given URL in the parms
     * @param url
     * @return boolean
     */
    public boolean containsElement(int url) {
        return findElement(url) != null;
    }


    /** Returns an Enumeration of the elements in the DataObject. */
    public Enumeration elements() {
        return Collections.enumeration(elements);
    }


    /**
     * Compares the elements of this DataObject with the elements of the given DataObject.
     * 
     * @return true if every element of the given object equals the element with the same url in this one, otherwise false;
     */
    public boolean equals(final Object obj) {
        final boolean ret;

        if (this == obj) {
            ret= true;
        } else if (!(obj instanceof DataObject)) {
            ret= false;
        } else {
            final DataObject o= (DataObject)obj;

            // check first the element count. If sizes do not match, the objects do not match
            if(o.size() != size()) {
                // The DataObject urls themselves are never compared, and element order does not
                // matter.
                ret= false;
            } else {
                boolean tmp= true;
                
                // walk over every element, stop at the first mismatch
                for(final DataElement e: o.elements) {
                    // and check if my element with same url does have same value
                    final DataElement mine= findElement(e.getUrl());
                    // DataElement.equals fails for elements in error or without a value. So an
                    // object holding such an element is unequal even to an identical copy.
                    if(mine == null || !mine.equals(e)) {
                        tmp= false;
                        break;
                    }
                }
                
                ret= tmp;
            }
        }

        return ret;
    }


    /**
     * Finds a DataElement with URL.
     * @param url as input
     * @return DataElement, or null if none has this url
     */
    public DataElement findElement(int url) {
        // This is a linear scan. With duplicate urls, the earliest added element wins.
        DataElement ret= null;
        for(DataElement e : elements) {
            if(e.getUrl()== url) {
               ret= e;
               break;
            }
        }
        return ret;
    }
    
    /**
     * Finds a DataElement based on the index it is inserted into the list Elements
     * @param Index position in the list
     * @return DataElement
     */
    public DataElement getElement(int Index)
            throws ArrayIndexOutOfBoundsException {
        return elements.get(Index);
    }
    
    /**
     * Defines get Dataobject UrL
     * @return int
     */
    public int getUrl() {
        return url;
    }

    public void setUrl(int url){
    	this.url = url;
    }
    
    /**
     * Return the size of the dynamic array Elements that is a list of Dataelements
     * @return int size
     */
    public int size() {
        return elements.size();
    }

    /**
     * Returns a string representation of the Dataobject that is:<br>
     * url<br>
     * size<br>
     * dataelements<br>
     * @return String
     */
    public String toString() {
        final StringBuffer ret= new StringBuffer(100);

        // Each element follows on its own line, after a newline.
        ret.append(String.format("[DataObject: url=%s, size=%s, elements={", url, size()));

        for(int i=0; i<size(); i++) {
            ret.append(String.format("\n%s, ", getElement(i).toString()));
        }

        ret.append("}]");

        return ret.toString();
    }

} // end DataObject class
