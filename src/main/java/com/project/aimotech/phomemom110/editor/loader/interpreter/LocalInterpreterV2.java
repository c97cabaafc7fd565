/*
 * Turns a saved local template's JSON into a Templet. parse copies the page fields from the root
 * object, then readStates builds one State per element from the "states" array, and last the
 * background file is looked up by the template id. Missing root keys give 0 for numbers and null
 * for strings, through getInt and getString. LocalInterpreterV1 also calls readStates with its own
 * parsed root, so both local formats map type numbers to state classes in one place.
 */
package com.project.aimotech.phomemom110.editor.loader.interpreter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.editor.dragview.DragBarcode;
import com.project.aimotech.editor.dragview.DragFigure;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragIcon;
import com.project.aimotech.editor.dragview.DragImageView;
import com.project.aimotech.editor.dragview.DragLine;
import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragTextView;
import com.project.aimotech.editor.dragview.DragTime;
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
        // readStates adds to templet.states, so that list must already exist whenever the array
        // has entries.
        readStates(root.getAsJsonArray("states"), templet.states);

        File bgFile = FileManager.getTempletBgFile(id);
        // bgPath is set only when the background file exists; otherwise it keeps the Templet's
        // default.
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
        // A template without "states" leaves the list unchanged.
        if (array == null) {
            return;
        }
        // One Gson instance serves every state in the array.
        Gson gson = new Gson();
        for (JsonElement element : array) {
            // Each entry must be a JSON object; getAsJsonObject throws otherwise.
            JsonObject object = element.getAsJsonObject();
            // A missing or null type reads as 0 and is then matched like any other number.
            Class<? extends State> stateClass = getStateClass(getInt(object, "type"));
            if (stateClass != null) {
                // Entries are appended, so the states keep their file order after anything already
                // in the list.
                states.add(gson.fromJson(object, stateClass));
            }
        }
    }

    private static Class<? extends State> getStateClass(int type) {
        // Each element type constant picks one state class; text elements are read as
        // MultTextState.
        switch (type) {
            case DragTextView.TYPE:
                return MultTextState.class;
            case DragBarcode.TYPE:
                return BarcodeState.class;
            case DragQrcode.TYPE:
                return QrcodeState.class;
            case DragIcon.TYPE:
                return IconState.class;
            case DragGridLayout.TYPE:
                return GridState.class;
            case DragImageView.TYPE:
                return ImageState.class;
            case DragLine.TYPE:
                return LineState.class;
            case DragFigure.TYPE:
                return FigureState.class;
            case DragTime.TYPE:
                return TimeState.class;
            // A type with no case gives null, which readStates skips.
            default:
                return null;
        }
    }

    private static int getInt(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A missing key or a JSON null gives 0; a value that is not a number makes getAsInt throw.
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A missing key or a JSON null gives null; a number comes back as its text, e.g. 12
        // becomes "12".
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
