/*
 * Stand-in for the Baidu OCR SDK's recognition result (no registry serves the SDK).
 */
package com.baidu.ocr.sdk.model;

import java.util.List;

public class GeneralResult {

    private final List<Word> wordList;

    public GeneralResult(List<Word> wordList) {
        this.wordList = wordList;
    }

    public List<? extends WordSimple> getWordList() {
        return wordList;
    }
}
