/*
 * A searched string stamped with its creation time in epoch milliseconds.
 */
package com.project.aimotech.phomemom110.db.table;

public class SearchHistoryDo {
    public String value;
    public long time;

    public SearchHistoryDo(String value) {
        this.value = value;
        this.time = System.currentTimeMillis();
    }
}
