/*
 * Wraps the D30 label endpoints for callers that pass an ApiCallback. Most methods forward one
 * D30Service call to RetrofitKit.subscribe or subscribePager, and the printer serial is read from
 * the static PrinterInfo.serial each time a call is made. Saving a label takes two requests in
 * order. uploadPaperTemplateFile posts the screenshot and copies the returned image id and URL
 * into the LabelModel. saveUserPaperTemplate then writes the layout-filtered model JSON to a temp
 * file and posts it either as a saved template or as a print-history entry.
 * convertLabelModelToJson does the filtering by briefly swapping the model's element list.
 */
package com.project.aimotech.basiclib.http.api.d30;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.http.RetrofitKit;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.http.api.d30.dto.HistoryLabel;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelPager;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelSpec;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelTemplate;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.dto.ResultDto;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.printer.PrinterInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.ResourceObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * D30标签打印接口
 */

public class D30Api {

    /**
     * Created once in the constructor; every method on this instance shares it.
     */
    private D30Service mService;

    public D30Api() {
        mService = RetrofitKit.getService(ServerRepository.HOST_MAIN, D30Service.class);

    }

    public void queryPaperByGroupId(String sn, long groupId, ApiCallback<List<LabelPager>> callback) {
        RetrofitKit.subscribe(mService.queryPaperByGroupId(sn, groupId), callback);
    }

    public void queryAllPaperGroup(String sn, ApiCallback<List<LabelSpec>> callback) {
        RetrofitKit.subscribe(mService.queryAllPaperGroup(sn), callback);
    }

    public void queryUserPaperTemplate(int index, int size, ApiCallback<ResultPagerDto<List<HistoryLabel>>> callback) {
        // The serial that is current when this runs is sent, and index and size go out as the
        // pageNum and pageSize query parameters.
        RetrofitKit.subscribePager(mService.queryUserPaperTemplate(PrinterInfo.serial, index, size), callback);
    }

    public void queryUpPrintHistory(int index, int size, ApiCallback<ResultPagerDto<List<HistoryLabel>>> callback) {
        RetrofitKit.subscribePager(mService.queryUpPrintHistory(PrinterInfo.serial, index, size), callback);
    }

    public void deleteUpPrintHistory(List<String> ids, ApiCallback<Integer> callback) {
        // Each id becomes its own paperTemplateIds[] query parameter, so a list of three ids adds
        // three parameters.
        RetrofitKit.subscribe(mService.deleteUpPrintHistory(PrinterInfo.serial, ids), callback);
    }


    public void deletePaperTemplate(List<String> ids, ApiCallback<Integer> callback) {
        RetrofitKit.subscribe(mService.deletePaperTemplate(PrinterInfo.serial, ids), callback);
    }

    /**
     * 提交问题反馈及建议
     */
    public void uploadSuggestion(String suggestType, String contact, String suggestion, String urlListJson, ApiCallback<Integer> callback) {
        // The contact value is sent under the query name connect, as D30Service declares.
        RetrofitKit.subscribe(mService.saveSuggestInfo(PrinterInfo.serial, suggestType, contact, suggestion, urlListJson), callback);
    }


    /**
     * retrofit2.0 上传多文件的API用法
     * 上传图片文件（多文件）
     **/
    public void uploadFiles(List<String> files, final ApiCallback<String> callback) {
        // 创建 RequestBody，用于封装构建RequestBody
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // Each path becomes one part named files[], keeping list order and using the file's own
        // name as the part filename.
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            // OkHttp reads a File body when the request is written, so each file has to exist
            // until the upload runs.
            RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart("files[]", file.getName(), imageBody);
        }
        builder.setType(MultipartBody.FORM);
        // With an empty list no part is added, and OkHttp's build() throws IllegalStateException
        // because a multipart body needs at least one part.
        MultipartBody body = builder.build();
        RetrofitKit.subscribe(mService.uploadFile(body), callback);
    }


    //    上传标签
    public void uploadPaperTemplateFile(String path, LabelModel item, int printCount, final ApiCallback<LabelModel> callback) {
        // First step of the save chain: it posts only the screenshot, and the callback receives
        // the LabelModel from the second request. With a null or empty path nothing is sent and
        // the callback is not called.
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        File screenShotFile = null;
        String tempKey = "";
//        模板截图
        if (!TextUtils.isEmpty(path)) {
            screenShotFile = new File(path);
            // The part name screenShot is set only when a screenshot path is given; it stays empty
            // otherwise.
            tempKey = "screenShot";
        }

        final File finalScreenShotFile = screenShotFile;

        if (finalScreenShotFile != null) {
            builder.setType(MultipartBody.FORM);
            //            模板截图
            RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), finalScreenShotFile);
            builder.addFormDataPart(tempKey, finalScreenShotFile.getName(), imageBody);
            MultipartBody body = builder.build();

            try {
                // The request starts only on subscription, on the io scheduler; results come back
                // on the Android main thread.
                Observable<ResultDto<LabelTemplate>> observable = mService.uploadPaperTemplateFile(PrinterInfo.serial, body);
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ResourceObserver<ResultDto<LabelTemplate>>() {
                            @Override
                            public void onNext(ResultDto<LabelTemplate> resultDto) {
                                // When item or the returned data is null, the chain stops here;
                                // a non-2000 status is reported through onFailed.
                                if (item != null && resultDto.getData() != null) {
                                    // The screenshot id, the URL and a fresh timestamp are written
                                    // onto the caller's item before it is serialized, so the saved
                                    // JSON carries them.
                                    LabelTemplate labelTemplate = resultDto.getData();
                                    item.setScreenShotImgId(labelTemplate.getScreenShotImgId());
                                    item.setScreenShotImgUrl(labelTemplate.getScreenShotUrl());
                                    item.setSavedTimestamp(System.currentTimeMillis());
                                    // Passes the same callback along, so success or failure of the
                                    // whole chain is reported from the second request.
                                    saveUserPaperTemplate(item, printCount, callback);
                                } else if (resultDto.getStatus() != 2000) {
                                    callback.onFailed(resultDto.getStatus());
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                callback.onException(t);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

            } catch (Exception e) {
                // An exception thrown while building or subscribing is only printed; the callback
                // is not told.
                e.printStackTrace();
            } finally {
                // This finally runs as soon as subscribeWith returns, before the upload finishes,
                // and deleteOnExit defers deletion to VM exit, so the screenshot is still on disk
                // while the request runs.
                File file = new File(path);
                if (file.exists()) {
                    file.deleteOnExit();
                }
            }
        }

    }

    /**
     * 将json对象写入文件后保存
     */
    private void saveUserPaperTemplate(LabelModel positions, int printCount, final ApiCallback<LabelModel> callback) {
        // Second step of the save chain. It writes the layout-filtered JSON to a file named by the
        // current time, posts it as a multipart part named file, and on a saved-template success
        // rewrites the full model to a file named by the server id.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        File file = FileManager.getD30TemplateFile(System.currentTimeMillis());
        Gson gson = new Gson();
        // Only the elements picked by layout type go into the uploaded JSON; see
        // convertLabelModelToJson.
        String json = convertLabelModelToJson(positions);
        try {
            FileWriter fileOutputStream = new FileWriter(file);
            try {
                fileOutputStream.write(json);
                fileOutputStream.flush();
            } finally {
                // Closing in finally releases the writer even if write or flush throws; that
                // IOException then reaches the outer catch.
                fileOutputStream.close();
            }
            final File finalFile = file;
            builder.setType(MultipartBody.FORM);
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart("file", file.getName(), fileBody);
            MultipartBody body = builder.build();
            Observable<ResultDto<LabelTemplate>> observable;
            //判断是否是快捷打印
            if (printCount == 0) {
                // A printCount of zero means a saved template; the model's current id is sent as
                // templateId.
                observable = mService.saveUserPaperTemplate(PrinterInfo.serial, body, positions.getId());
            } else {
                // Any nonzero printCount is a print-history entry, and that count is sent along.
                observable = mService.saveUpPrintHistory(PrinterInfo.serial, printCount, body);
            }
            // Same threading as the screenshot upload: network work runs on io, and the handlers
            // run on the main thread.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ResourceObserver<ResultDto<LabelTemplate>>() {
                        @Override
                        public void onNext(ResultDto<LabelTemplate> integerResultDto) {
                            // Only status 2000 takes this branch; any other status deletes the
                            // temp file on exit and is reported through onFailed.
                            if (integerResultDto.getStatus() == 2000) {
                                //判断是否是快捷打印
                                if (printCount == 0) {
                                    LabelTemplate data = integerResultDto.getData();
                                    // The callback is reached only when the temp file still exists
                                    // and the response carries data.
                                    if (finalFile.exists() && data != null) {
                                        finalFile.deleteOnExit();
                                        File newFile = FileManager.getD30TemplateFile(data.getId());
                                        // The server id replaces the model's id, so the caller
                                        // receives the model with that id, and the new local file
                                        // is named by it.
                                        positions.setId(data.getId());
                                        // This copy serializes the whole model, so the local file
                                        // keeps every element, while the uploaded JSON held only
                                        // the layout's subset.
                                        String json = gson.toJson(positions);
                                        try {
                                            FileWriter fileOutputStream = new FileWriter(newFile);
                                            try {
                                                fileOutputStream.write(json);
                                                fileOutputStream.flush();
                                            } finally {
                                                fileOutputStream.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        callback.onSuccess(positions);
                                    }
                                }
                            } else {
                                if (finalFile.exists()) {
                                    finalFile.deleteOnExit();
                                }
                                callback.onFailed(integerResultDto.getStatus());
                            }

                        }

                        @Override
                        public void onError(Throwable t) {
                            // Transport errors schedule the temp file for deletion. The
                            // callback is notified through onException.
                            if (finalFile.exists()) {
                                finalFile.deleteOnExit();
                            }
                            callback.onException(t);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } catch (IOException e) {
            // If writing the temp file fails, no request is sent and the error goes to onException.
            e.printStackTrace();
            callback.onException(e);
        }

    }

    /**
     * 按布局类型筛选元素后转为json，之后恢复原有元素列表
     */
    public static String convertLabelModelToJson(LabelModel labelModel) {
        // Filters by layout type. Type 0 keeps element 0 when at least one exists. Type 1 keeps
        // elements 1 and 2 when there are at least three. Any other type keeps elements 3 and 4
        // only when there are exactly five. Example: type 1 with elements e0 to e4 serializes [e1,
        // e2]; type 2 with four elements serializes an empty list. The model must not be read
        // elsewhere while this runs, because its list is cleared and refilled.
        int layoutType = labelModel.getLayoutType();
        ArrayList allItems = labelModel.getElements();
        // This copy holds the original elements so they can be put back after serializing.
        ArrayList tempList = new ArrayList<>(allItems);
        allItems.clear();
        if (layoutType == 0) {
            if (tempList.size() >= 1) {
                allItems.add(tempList.get(0));
            }
        } else if (layoutType == 1) {
            if (tempList.size() >= 3) {
                allItems.add(tempList.get(1));
                allItems.add(tempList.get(2));
            }
        } else {
            if (tempList.size() == 5) {
                allItems.add(tempList.get(3));
                allItems.add(tempList.get(4));
            }
        }
        Gson gson = new Gson();
        String json = gson.toJson(labelModel);
        // The list returned by getElements is refilled in its original order, so the model ends up
        // with the same elements after the call.
        allItems.clear();
        allItems.addAll(tempList);
        return json;
    }


}
