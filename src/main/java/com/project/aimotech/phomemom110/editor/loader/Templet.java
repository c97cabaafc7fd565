/*
 * Plain data holder filled by the template parsers: page size, degree, paper type, background
 * path, element states in load order, linked excel name and a download flag.
 */
package com.project.aimotech.phomemom110.editor.loader;

import com.project.aimotech.editor.state.State;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板：名称、宽高、状态等基础配置
 */
public class Templet {
    public long id;
    public String name;
    public int width;
    public int height;
    public int degree;
    public int paperType;
    public String bgPath;

    public List<State> states = new ArrayList<>();

    public String excelName;

    public boolean isDownload;
}
