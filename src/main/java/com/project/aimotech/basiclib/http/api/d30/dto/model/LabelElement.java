/*
 * Describes one element on a label as a type string, a location and text details; each new element
 * starts as a text element.
 */
package com.project.aimotech.basiclib.http.api.d30.dto.model;

import java.io.Serializable;

/**
 * Because the class is Serializable, Java serialization of an element also writes its location and
 * text objects, so their classes must be serializable too.
 */
public class LabelElement implements Serializable {

    // Element is single text.
    public final static String TYPE_ELEMENT_TEXT = "text";

    private String elementType;
    private LabelElementLocation location;
    private LabelTextInfo textInfo;

    /**
     * Fills all three fields, so the getters return non-null values until a setter stores null.
     */
    public LabelElement(){
        elementType = TYPE_ELEMENT_TEXT;
        location = new LabelElementLocation();
        textInfo = new LabelTextInfo();
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public LabelElementLocation getLocation() {
        return location;
    }

    public void setLocation(LabelElementLocation location) {
        this.location = location;
    }

    public LabelTextInfo getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(LabelTextInfo textInfo) {
        this.textInfo = textInfo;
    }
}
