package com.project.aimotech.phomemom110.d30.ui.editor.adapter.item;

import java.io.Serializable;

/**
 * One recently printed text, kept in the recent-text list.
 */
public class HistoryRecordBean implements Serializable {

    private String text;

    public HistoryRecordBean(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
