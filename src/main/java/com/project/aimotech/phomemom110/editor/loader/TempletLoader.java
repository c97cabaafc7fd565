/*
 * Moves templates between the local template table, template JSON files and the resource server,
 * and rebuilds a stored template inside the editor. The static upload methods query rows by tag
 * and can skip forward to a resume id, then send each row through ResourceApi; the last row's
 * callback reports completion. A failed send is recorded as a row with a fail tag, and resume ids
 * and completion flags live in the "basic_info_sp" preferences. The retry mode sends the
 * fail-tagged rows again and deletes those that succeed. loader resolves a row's JSON file, picks
 * a parser from the row tag and the file's newVersion flag, then adds one drag view per state,
 * reporting each stage to a LoadCompleteListener.
 */
package com.project.aimotech.phomemom110.editor.loader;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.excel.ExcelParser;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.UploadResult;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.editor.dragview.DragBarcode;
import com.project.aimotech.editor.dragview.DragFigure;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragIcon;
import com.project.aimotech.editor.dragview.DragImageView;
import com.project.aimotech.editor.dragview.DragLine;
import com.project.aimotech.editor.dragview.DragQrcode;
import com.project.aimotech.editor.dragview.DragTextView;
import com.project.aimotech.editor.dragview.DragTime;
import com.project.aimotech.editor.layout.EditorLayout;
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
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.loader.interpreter.InternetInterpreter;
import com.project.aimotech.phomemom110.editor.loader.interpreter.LocalInterpreterV1;
import com.project.aimotech.phomemom110.editor.loader.interpreter.LocalInterpreterV2;
import com.project.aimotech.phomemom110.editor.loader.interpreter.TempletToStandardTemplateInterpreter;
import com.project.aimotech.phomemom110.editor.loader.interpreter.UnifiedInterpreter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从数据库加载模板的加载器
 */
public class TempletLoader {

    /**
     * Target of load(); only the instance method loader uses it, the static upload helpers never
     * do.
     */
    private EditorLayout mEditor;

    public TempletLoader(EditorLayout editor) {
        mEditor = editor;
    }

    /**
     * 按模板标签上传下载模板
     */
    public static void uploadDownloadTemplets(int type, long startId, TemplateUploadListener listener) {
        // The same preferences file holds the completion flags and resume ids for both the
        // download and the user template uploads; mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = LibraryKit.getContext().getSharedPreferences("basic_info_sp", 0);

        ResourceApi api = new ResourceApi();

        // Any type other than TYPE_RE_UPLOAD, including TYPE_UPLOAD, takes the first-upload branch
        // below, which is the only place startId is read.
        if (type == TYPE_RE_UPLOAD) {
            // Once a retry pass has found no failed rows, the flag stays true and later retries
            // stop here without a query; the first-upload branch clears it whenever a send fails.
            if (sp.getBoolean("uploadDownloadTempletsComplete", false)) {
                return;
            }

            //按标签查询出下载的模板，保存到服务器
            AppDatabase.getInstance(LibraryKit.getContext())
                    .templetDao()
                    .getTempletByTag(TempletDo.TAG_DOWNLOADED_UPLOADED_FAIL)
                    .subscribeOn(Schedulers.io())
                    .subscribe(templetDos -> {
                        // An empty failed-row list is the only case that sets this flag, and the
                        // listener is not called then.
                        if (templetDos.size() == 0) {
                            sp.edit().putBoolean("uploadDownloadTempletsComplete", true).apply();
                            return;
                        }

                        for (int i = 0; i < templetDos.size(); i++) {
                            TempletDo templetDo = templetDos.get(i);
                            // isLast is fixed per row before the asynchronous send, so the
                            // listener fires from the last row's own callback and does not wait
                            // for earlier rows to finish.
                            boolean isLast = i == templetDos.size() - 1;
                            // Download templates are sent by row id alone, as a string; no file is
                            // read for them.
                            api.saveDownloadTemplate(String.valueOf(templetDo.id),
                                    new ApiCallbackWithErrorMessage<Integer>(){
                                        @Override
                                        public void onSuccess(Integer result) {
                                            // A successful retry removes the failed row, so the
                                            // next pass does not send it again; on failure the row
                                            // stays for a later pass.
                                            deleteTempletDo(templetDo);
                                            if (isLast && listener != null) {
                                                listener.onUploadComplete();
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code, String errorMessage) {
                                            if (isLast && listener != null) {
                                                listener.onUploadComplete();
                                            }
                                        }

                                        @Override
                                        public void onException(Throwable throwable) {
                                            if (isLast && listener != null) {
                                                listener.onUploadComplete();
                                            }
                                        }
                                    });
                        }
                    });
        } else {
            //按标签查询出下载的模板，保存到服务器
            AppDatabase.getInstance(LibraryKit.getContext())
                    .templetDao()
                    .getTempletByTag(TempletDo.TAG_DOWNLOADED)
                    .subscribeOn(Schedulers.io())
                    .subscribe(templetDos -> {
                        // With no downloaded rows, the method returns without calling the listener
                        // or touching the resume id.
                        if (templetDos.size() == 0) {
                            return;
                        }

                        // startId <= 0 starts at the first row; otherwise rows are skipped until
                        // the one whose id equals startId, which is itself sent. Example: ids 5,
                        // 8, 9 with startId 8 sends 8 and 9. If no id matches, nothing is sent and
                        // the listener is never called.
                        boolean start = startId <= 0;
                        for (int i = 0; i < templetDos.size(); i++) {
                            final TempletDo templetDo = templetDos.get(i);
                            if (!start && startId == templetDo.id) {
                                start = true;
                            }

                            if (!start) {
                                continue;
                            }

                            // The index is taken in the full list, so skipped rows do not shift
                            // it.
                            boolean isLast = i == templetDos.size() - 1;

                            // Records the row about to be sent; a later call passing this value as
                            // startId begins at this row. It goes back to -1 only in the last
                            // row's success callback.
                            sp.edit().putLong("lastDownloadTempletId", templetDo.id).apply();
                            api.saveDownloadTemplate(String.valueOf(templetDo.id),
                                    new ApiCallbackWithErrorMessage<Integer>(){
                                        @Override
                                        public void onSuccess(Integer result) {
                                            if (isLast) {
                                                sp.edit().putLong("lastDownloadTempletId", -1L).apply();
                                                if (listener != null) {
                                                    listener.onUploadComplete();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code, String errorMessage) {
                                            // A failed send inserts a new
                                            // TAG_DOWNLOADED_UPLOADED_FAIL row keyed by the
                                            // current time in milliseconds. Only id is set on this
                                            // Templet, so the row's name is null and width, height
                                            // and degree are stored as "0".
                                            Templet t = new Templet();
                                            t.id = System.currentTimeMillis();
                                            saveTemplet(t, TempletDo.TAG_DOWNLOADED_UPLOADED_FAIL);

                                            if (isLast && listener != null) {
                                                listener.onUploadComplete();
                                            }

                                            // Clearing the flag lets the next TYPE_RE_UPLOAD call
                                            // get past its early return, so the new failed row is
                                            // sent again.
                                            if (sp.getBoolean("uploadDownloadTempletsComplete", false)) {
                                                sp.edit().putBoolean("uploadDownloadTempletsComplete", false).apply();
                                            }
                                        }

                                        @Override
                                        public void onException(Throwable throwable) {
                                            throwable.printStackTrace();
                                            // Handled like onFailed after printing the stack
                                            // trace: a timestamp-keyed fail row is inserted and
                                            // the completion flag cleared.
                                            Templet t = new Templet();
                                            t.id = System.currentTimeMillis();
                                            saveTemplet(t, TempletDo.TAG_DOWNLOADED_UPLOADED_FAIL);

                                            if (isLast && listener != null) {
                                                listener.onUploadComplete();
                                            }

                                            if (sp.getBoolean("uploadDownloadTempletsComplete", false)) {
                                                sp.edit().putBoolean("uploadDownloadTempletsComplete", false).apply();
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * 模板上传状态监听
     */
    public interface TemplateUploadListener {
        void onUploadComplete();
    }

    /**
     * 按模板标签重新保存下载模板
     */
    public static void reUploadFailDownloadTemplet(int type, TemplateUploadListener listener) {
        // With TYPE_RE_UPLOAD the start id is ignored; with any other type, 0 means every
        // downloaded row is sent from the first.
        uploadDownloadTemplets(type, 0, listener);
    }

    /**
     * 按模板标签重新保存用户模板
     */
    public static void reUploadFailUserTemplet(int type, TemplateUploadListener listener) {
        // Same as above for user templates: startId 0 means no row is skipped in the first-upload
        // branch.
        uploadOldUserTemplets(type, 0, listener);
    }

    /**
     * 上传本地旧的用户模板
     */
    public static void uploadOldUserTemplets(int type, long startId, TemplateUploadListener listener) {
        SharedPreferences sp = LibraryKit.getContext().getSharedPreferences("basic_info_sp", 0);
        // Unlike uploadDownloadTemplets, this retry branch runs even when
        // uploadUserTempletsComplete is already true. The flag is set only when no failed rows
        // remain, and cleared when a first upload fails.
        if (type == TYPE_RE_UPLOAD) {
            AppDatabase.getInstance(LibraryKit.getContext())
                    .templetDao()
                    .getTempletByTag(TempletDo.TAG_SAVED_UPLOADED_FAIL)
                    .subscribeOn(Schedulers.io())
                    .subscribe(templetDos -> {
                        if (templetDos.size() == 0) {
                            sp.edit().putBoolean("uploadUserTempletsComplete", true).apply();
                            return;
                        }

                        // One ResourceApi instance serves both the synchronous thumbnail upload
                        // and the template save for every row.
                        ResourceApi api2 = new ResourceApi();
                        for (int i = 0; i < templetDos.size(); i++) {
                            boolean isLast = i == templetDos.size() - 1;

                            TempletDo templetDo = templetDos.get(i);

                            String templetPath = templetDo.templatePath;
                            File templetFile;
                            // File lookup: an empty templatePath means the file is found by id,
                            // first with getTemplateFile and then with getOldTemplateFile if that
                            // does not exist; otherwise the stored path is used as is.
                            if (StringUtil.isEmpty(templetPath)) {
                                templetFile = FileManager.getTemplateFile(templetDo.id);
                                if (!templetFile.exists()) {
                                    templetFile = FileManager.getOldTemplateFile(templetDo.id);
                                }
                            } else {
                                templetFile = new File(templetPath);
                            }

                            // Rows without a file are skipped. If the last row is skipped,
                            // onUploadComplete is called directly instead.
                            if (templetFile.exists()) {
                                String jsonStr = readToString(templetFile);
                                Templet templet;
                                // The parser is chosen by whether templatePath is null, a
                                // different test from the isEmpty check used to locate the file. A
                                // non-null path selects LocalInterpreterV1 and a null path selects
                                // LocalInterpreterV2.
                                if (templetDo.templatePath != null) {
                                    templet = new LocalInterpreterV1().parse(templetDo.id, jsonStr);
                                } else {
                                    templet = new LocalInterpreterV2().parse(templetDo.id, jsonStr);
                                }

                                TempletToStandardTemplateInterpreter interpreter = new TempletToStandardTemplateInterpreter();

                                //上传缩略图
                                UploadResult uploadResult = api2.uploadTemplateFileSync(null, FileManager.getTempletThumbPath(templetDo.id), null);
                                // The converted JSON is written to a file that saveUserTemplate
                                // sends by path; each callback below deletes that file afterwards.
                                File standardJsonFile = FileManager.writeUploadJsonToFile(templetDo.id,
                                        interpreter.convert(templetDo.id, templet, uploadResult));

                                api2.saveUserTemplate(standardJsonFile.getPath(), 0, 0, new ApiCallback<com.project.aimotech.basiclib.http.api.resource.dto.Templet>() {
                                    @Override
                                    public void onSuccess(com.project.aimotech.basiclib.http.api.resource.dto.Templet result) {
                                        // Success removes the failed row, so only rows that still
                                        // fail keep their fail tag for the next retry.
                                        deleteTempletDo(templetDo);
                                        if (isLast && listener != null) {
                                            listener.onUploadComplete();
                                        }
                                        standardJsonFile.delete();
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        if (isLast && listener != null) {
                                            listener.onUploadComplete();
                                        }
                                        standardJsonFile.delete();
                                    }

                                    @Override
                                    public void onException(Throwable throwable) {
                                        if (isLast && listener != null) {
                                            listener.onUploadComplete();
                                        }
                                        standardJsonFile.delete();
                                    }
                                });
                            } else if (isLast && listener != null) {
                                listener.onUploadComplete();
                            }
                        }
                    });
        } else {
            AppDatabase.getInstance(LibraryKit.getContext())
                    .templetDao()
                    .getTempletByTag(TempletDo.TAG_SAVED)
                    .subscribeOn(Schedulers.io())
                    .subscribe(templetDos -> {
                        // Nothing to upload: the resume id is cleared, but the listener is not
                        // called.
                        if (templetDos.size() == 0) {
                            sp.edit().putLong("lastUserTempletsId", -1L).apply();
                            return;
                        }

                        ResourceApi api = new ResourceApi();
                        // Same resume rule as the download upload: rows before the one matching
                        // startId are skipped, and startId <= 0 starts at the first row.
                        boolean start = startId <= 0;
                        for (int i = 0; i < templetDos.size(); i++) {
                            boolean isLast = i == templetDos.size() - 1;

                            TempletDo templetDo = templetDos.get(i);

                            if (!start && startId == templetDo.id) {
                                start = true;
                            }

                            if (!start) {
                                continue;
                            }

                            // Rows are located and parsed exactly as in the retry branch above.
                            String templetPath = templetDo.templatePath;
                            File templetFile;
                            if (StringUtil.isEmpty(templetPath)) {
                                templetFile = FileManager.getTemplateFile(templetDo.id);
                                if (!templetFile.exists()) {
                                    templetFile = FileManager.getOldTemplateFile(templetDo.id);
                                }
                            } else {
                                templetFile = new File(templetPath);
                            }

                            if (templetFile.exists()) {
                                String jsonStr = readToString(templetFile);
                                Templet templet;
                                if (templetDo.templatePath != null) {
                                    templet = new LocalInterpreterV1().parse(templetDo.id, jsonStr);
                                } else {
                                    templet = new LocalInterpreterV2().parse(templetDo.id, jsonStr);
                                }

                                TempletToStandardTemplateInterpreter interpreter = new TempletToStandardTemplateInterpreter();

                                //上传缩略图
                                UploadResult uploadResult = api.uploadTemplateFileSync(null, FileManager.getTempletThumbPath(templetDo.id), null);
                                File standardJsonFile = FileManager.writeUploadJsonToFile(templetDo.id,
                                        interpreter.convert(templetDo.id, templet, uploadResult));

                                // The resume id is written only for rows whose file exists, just
                                // before their send; the last row's success resets it to -1.
                                sp.edit().putLong("lastUserTempletsId", templetDo.id).apply();
                                api.saveUserTemplate(standardJsonFile.getPath(), 0, 0, new ApiCallback<com.project.aimotech.basiclib.http.api.resource.dto.Templet>() {
                                    @Override
                                    public void onSuccess(com.project.aimotech.basiclib.http.api.resource.dto.Templet result) {
                                        standardJsonFile.delete();
                                        if (isLast) {
                                            sp.edit().putLong("lastUserTempletsId", -1L).apply();
                                            if (listener != null) {
                                                listener.onUploadComplete();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        // Unlike the download path, the parsed templet itself is
                                        // stored, so the fail row keeps its name, width, height
                                        // and degree but gets a fresh timestamp id. The original
                                        // TAG_SAVED row is left in place.
                                        templet.id = System.currentTimeMillis();
                                        saveTemplet(templet, TempletDo.TAG_SAVED_UPLOADED_FAIL);

                                        // Resets the flag that the retry branch sets when it finds
                                        // no failed rows.
                                        if (sp.getBoolean("uploadUserTempletsComplete", false)) {
                                            sp.edit().putBoolean("uploadUserTempletsComplete", false).apply();
                                        }

                                        if (isLast && listener != null) {
                                            listener.onUploadComplete();
                                        }
                                        standardJsonFile.delete();
                                    }

                                    @Override
                                    public void onException(Throwable throwable) {
                                        templet.id = System.currentTimeMillis();
                                        saveTemplet(templet, TempletDo.TAG_SAVED_UPLOADED_FAIL);

                                        if (sp.getBoolean("uploadUserTempletsComplete", false)) {
                                            sp.edit().putBoolean("uploadUserTempletsComplete", false).apply();
                                        }

                                        if (isLast && listener != null) {
                                            listener.onUploadComplete();
                                        }
                                        standardJsonFile.delete();
                                    }
                                });
                            } else if (isLast && listener != null) {
                                listener.onUploadComplete();
                            }
                        }
                    });
        }
    }

    /**
     * 从数据库中删除模板
     */
    public static void deleteTempletDo(TempletDo templetDo) {
        // Deletes on the io scheduler and returns at once; nothing reports completion or failure
        // back to the caller.
        Observable.create((ObservableOnSubscribe<Void>) e -> {
            AppDatabase.getInstance(LibraryKit.getContext())
                    .templetDao()
                    .deleteTemplet(templetDo);
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * 将模板保存到数据库中
     */
    public static void saveTemplet(Templet templet, int tag) {
        // Inserts on the io scheduler without waiting. Only id, name, width, height, degree and
        // the tag are passed, with the three numbers stored as strings; states, bgPath, paperType
        // and excelName of the templet are not passed, and the other constructor arguments are
        // null.
        Observable.create((ObservableOnSubscribe<Void>) e -> {
            AppDatabase.getInstance(LibraryKit.getContext()).templetDao().insert(
                    new TempletDo(templet.id, templet.name, null, null,
                            String.valueOf(templet.width),
                            String.valueOf(templet.height),
                            String.valueOf(templet.degree),
                            tag, null, null));

        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * 加载模板
     *
     * @param id 模板ID
     */
    public void loader(long id, LoadCompleteListener listener) {
        AppDatabase db = AppDatabase.getInstance(LibraryKit.getContext());
        db.templetDao().getTemplet(id)
                .subscribeOn(Schedulers.io())
                .subscribe(templetDo -> {
                    String templetPath = templetDo.templatePath;
                    File templetFile;
                    // Same file lookup as the upload methods: by id when templatePath is empty,
                    // with the older-file fallback, otherwise the stored path.
                    if (StringUtil.isEmpty(templetPath)) {
                        templetFile = FileManager.getTemplateFile(templetDo.id);
                        if (!templetFile.exists()) {
                            templetFile = FileManager.getOldTemplateFile(templetDo.id);
                        }
                    } else {
                        templetFile = new File(templetPath);
                    }

                    // Without the JSON file the load ends with onLoadPageError and a log line; the
                    // row is left untouched.
                    if (templetFile.exists()) {
                        String jsonStr = readToString(templetFile);

                        // newVersion defaults to false. JSONException covers both unparsable text
                        // and a missing or non-boolean key, since JSONObject.getBoolean throws for
                        // those.
                        boolean isNewVersion = false;
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            isNewVersion = jsonObject.getBoolean("newVersion");
                        } catch (JSONException ignored) {

                        }
                        Templet templet;

                        // Parser choice by row tag. TAG_SAVED and TAG_HISTORY use
                        // UnifiedInterpreter when newVersion is set, and otherwise V1 or V2 by
                        // whether templatePath is null. TAG_SAVED_UPLOADED always uses
                        // UnifiedInterpreter. Every other tag falls to the default branch.
                        switch (templetDo.tag) {
                            case TempletDo.TAG_SAVED:
                            case TempletDo.TAG_HISTORY:
                                if (isNewVersion) {
                                    templet = new UnifiedInterpreter().parse(id, jsonStr);
                                    templet.id = id;
                                } else {
                                    if (templetDo.templatePath != null) {
                                        templet = new LocalInterpreterV1().parse(id, jsonStr);
                                    } else {
                                        templet = new LocalInterpreterV2().parse(id, jsonStr);
                                    }
                                    templet.id = id;
                                }
                                break;
                            case TempletDo.TAG_SAVED_UPLOADED:
                                templet = new UnifiedInterpreter().parse(id, jsonStr);
                                templet.id = id;
                                break;
                            default:
                                // New-format rows in the default branch keep the requested id and
                                // are flagged isDownload, which is later passed to onLoadComplete.
                                if (isNewVersion) {
                                    templet = new UnifiedInterpreter().parse(id, jsonStr);
                                    templet.isDownload = true;
                                    templet.id = id;
                                } else {
                                    // Older-format rows here get the current time in milliseconds
                                    // as id instead of the requested id, and isDownload is left as
                                    // the parser produced it.
                                    templet = new InternetInterpreter().parse(id, jsonStr);
                                    templet.id = System.currentTimeMillis();
                                }
                                break;
                        }

                        // The row's name replaces any name the parser read from the JSON.
                        templet.name = templetDo.name;

                        // Fires before the element views are added, and can still be followed by
                        // onLoadPageError when the linked excel file is missing.
                        listener.onLoadPageComplete(templet);

                        // A template linked to a spreadsheet loads only when
                        // FileManager.getExcelFile finds that file; its rows are then read with
                        // ExcelParser before the elements are added.
                        if (!StringUtil.isEmpty(templet.excelName)) {
                            File excelFile = FileManager.getExcelFile(templet.excelName);
                            if (excelFile.exists()) {
                                List<List<String>> excelStrList = ExcelParser.readExcel(excelFile.getAbsolutePath());
                                // setExcel is posted to the main looper and so runs later; load
                                // and onLoadComplete below do not wait for it.
                                new Handler(Looper.getMainLooper()).post(() -> mEditor.setExcel(templet.excelName, excelStrList));
                                load(templet.states);
                                listener.onLoadComplete(templet.isDownload);
                            } else {
                                listener.onLoadPageError();
                            }
                        } else {
                            load(templet.states);
                            listener.onLoadComplete(templet.isDownload);
                        }
                    } else {
                        listener.onLoadPageError();
                        Log.i("Templet", "找不到JSON文件");
                    }
                }, e -> {
                    // An error from the row query is reported as onLoadPageError.
                    listener.onLoadPageError();
                    Log.i("Templet", "数据库中找不到模板");
                });
    }

    /**
     * Mode values for the upload methods; only TYPE_RE_UPLOAD is compared, so any other value
     * behaves like TYPE_UPLOAD.
     */
    public static final int TYPE_UPLOAD = 1;
    public static final int TYPE_RE_UPLOAD = 2;

    /**
     * Adds one drag view per state in list order. The state's type picks both the factory and the
     * cast, so a state whose class does not match its type throws ClassCastException, and types
     * not listed are skipped.
     */
    private void load(List<State> states) {
        for (State s : states) {
            switch (s.type) {
                case DragTextView.TYPE:
                    mEditor.addTempletView(DragTextView.getViewByState(mEditor.getContext(), (MultTextState) s));
                    break;
                case DragBarcode.TYPE:
                    mEditor.addTempletView(DragBarcode.getViewByState(mEditor.getContext(), (BarcodeState) s));
                    break;
                case DragQrcode.TYPE:
                    mEditor.addTempletView(DragQrcode.getViewByState(mEditor.getContext(), (QrcodeState) s));
                    break;
                case DragIcon.TYPE:
                    mEditor.addTempletView(DragIcon.getViewByState(mEditor.getContext(), (IconState) s));
                    break;
                case DragGridLayout.TYPE:
                    mEditor.addTempletView(DragGridLayout.getViewByState(mEditor.getContext(), (GridState) s));
                    break;
                case DragImageView.TYPE:
                    mEditor.addTempletView(DragImageView.getViewByState(mEditor.getContext(), (ImageState) s));
                    break;
                case DragLine.TYPE:
                    mEditor.addTempletView(DragLine.getViewByState(mEditor.getContext(), (LineState) s));
                    break;
                case DragFigure.TYPE:
                    mEditor.addTempletView(DragFigure.getViewByState(mEditor.getContext(), (FigureState) s));
                    break;
                case DragTime.TYPE:
                    mEditor.addTempletView(DragTime.getViewByState(mEditor.getContext(), (TimeState) s));
                    break;
            }
        }
    }

    /**
     * 将文件内容读取为字符串
     *
     * @param file 待读取文件
     * @return 文件内容字符串
     */
    private static String readToString(File file) {
        // The whole file goes into one buffer sized from file.length(), narrowed to int.
        int len = Long.valueOf(file.length()).intValue();
        byte[] buffer = new byte[len];

        try {
            FileInputStream inputStream = new FileInputStream(file);
            // Open and read errors are only printed, so decoding below still runs on whatever the
            // buffer holds.
            inputStream.read(buffer);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String encoding = "UTF-8";
        try {
            // Decoded as UTF-8; null is returned only if that charset is unsupported.
            return new String(buffer, encoding);
        } catch (UnsupportedEncodingException e) {
            System.err.println("The OS does not support " + encoding);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Callbacks for loader. onLoadPageComplete receives the parsed template before its views are
     * added. onLoadComplete follows once they are, carrying the template's isDownload value.
     * onLoadPageError covers a failed row query, a missing JSON file or a missing excel file.
     */
    public interface LoadCompleteListener {
        void onLoadPageComplete(Templet templet);

        void onLoadPageError();

        void onLoadComplete(boolean isDownloadTemplet);
    }
}
