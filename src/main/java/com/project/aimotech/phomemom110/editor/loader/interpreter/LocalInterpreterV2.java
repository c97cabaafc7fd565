package com.project.aimotech.phomemom110.editor.loader.interpreter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.editor.state.BarcodeState;
import com.project.aimotech.editor.state.FigureState;
import com.project.aimotech.editor.state.GridState;
import com.project.aimotech.editor.state.IconState;
import com.project.aimotech.editor.state.ImageState;
import com.project.aimotech.editor.state.LineState;
import com.project.aimotech.editor.state.MultTextState;
import com.project.aimotech.editor.state.QrcodeState;
import com.project.aimotech.editor.state.State;
import com.project.aimotech.editor.state.TimeState;
import com.project.aimotech.phomemom110.editor.loader.Templet;

import java.io.File;
import java.util.List;

/**
 * Reads the local format that Saver.save writes: the Templet written by Gson, each state with all
 * fields of its own class. The background was copied to the template's background file.
 */
public class LocalInterpreterV2 {

    public Templet parse(long id, String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        Templet templet = new Templet();
        templet.id = id;
        templet.name = getString(root, "name");
        templet.width = getInt(root, "width");
        templet.height = getInt(root, "height");
        templet.degree = getInt(root, "degree");
        templet.paperType = getInt(root, "paperType");
        templet.excelName = getString(root, "excelName");
        readStates(root.getAsJsonArray("states"), templet.states);

        File bgFile = FileManager.getTempletBgFile(id);
        if (bgFile.exists()) {
            templet.bgPath = bgFile.getAbsolutePath();
        }
        return templet;
    }

    /**
     * Reads each state into the class of its type, keeping the order; unknown types are skipped.
     * Keys a state lacks keep the defaults of its class.
     */
    static void readStates(JsonArray array, List<State> states) {
        if (array == null) {
            return;
        }
        Gson gson = new Gson();
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            Class<? extends State> stateClass = getStateClass(getInt(object, "type"));
            if (stateClass != null) {
                states.add(gson.fromJson(object, stateClass));
            }
        }
    }

    private static Class<? extends State> getStateClass(int type) {
        switch (type) {
            case 0:
                return MultTextState.class;
            case 1:
                return BarcodeState.class;
            case 2:
                return QrcodeState.class;
            case 3:
                return IconState.class;
            case 4:
                return GridState.class;
            case 5:
                return ImageState.class;
            case 6:
                return LineState.class;
            case 8:
                return FigureState.class;
            case 9:
                return TimeState.class;
            default:
                return null;
        }
    }

    private static int getInt(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
