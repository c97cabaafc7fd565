package com.project.aimotech.phomemom110.editor.loader.interpreter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.phomemom110.editor.loader.Templet;
import com.project.aimotech.phomemom110.editor.loader.local.FlatTemplate;

import java.io.File;

/**
 * Reads older local files, kept at the path of their database row: a FlatTemplate page with flat
 * states. States of old versions lack later keys, such as the text size index; those keep the
 * defaults of their state class, so the index is derived from the raw text size.
 */
public class LocalInterpreterV1 {

    public Templet parse(long id, String json) {
        FlatTemplate template = new Gson().fromJson(json, FlatTemplate.class);
        Templet templet = new Templet();
        templet.id = id;
        templet.name = template.name;
        templet.width = template.width;
        templet.height = template.height;
        templet.degree = template.degree;
        templet.paperType = template.paperType;
        templet.excelName = template.excelName;

        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        LocalInterpreterV2.readStates(root.getAsJsonArray("states"), templet.states);

        File bgFile = FileManager.getTempletBgFile(id);
        if (bgFile.exists()) {
            templet.bgPath = bgFile.getAbsolutePath();
        }
        return templet;
    }
}
