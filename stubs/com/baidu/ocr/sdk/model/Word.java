/*
 * Stand-in for the Baidu OCR SDK's word with detail (no registry serves the SDK). The app only
 * reads the text, which WordSimple holds.
 */
package com.baidu.ocr.sdk.model;

public class Word extends WordSimple {

    public Word(String words) {
        super(words);
    }
}
