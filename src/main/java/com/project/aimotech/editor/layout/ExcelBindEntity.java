/*
 * Holds a table of ExcelColumnEntity rows and a set of IProgress objects. The package-private
 * constructor starts both empty, so the getters return non-null collections unless a setter stores
 * null, and the setters swap in the given collection by reference.
 */
package com.project.aimotech.editor.layout;

import com.project.aimotech.editor.abs.IProgress;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExcelBindEntity {

    private List<List<ExcelColumnEntity>> excelData;
    private Set<IProgress> excelProgress;

    ExcelBindEntity() {
        this.excelData = new ArrayList<>();
        this.excelProgress = new HashSet<>();
    }

    public List<List<ExcelColumnEntity>> getExcelData() {
        return excelData;
    }

    public void setExcelData(List<List<ExcelColumnEntity>> excelData) {
        this.excelData = excelData;
    }

    public Set<IProgress> getExcelProgress() {
        return excelProgress;
    }

    public void setExcelProgress(Set<IProgress> excelProgress) {
        this.excelProgress = excelProgress;
    }
}
