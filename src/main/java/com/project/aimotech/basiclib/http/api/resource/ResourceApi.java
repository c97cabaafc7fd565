/*
 * Wraps the material and user endpoints of ResourceService in callback-style methods for icons,
 * typefaces, industries, templates, search and file uploads. Most methods build the request
 * arguments, usually adding the static PrinterInfo.serial as the sn value read at call time. They
 * then hand the resulting Observable and the caller's callback to a RetrofitKit subscribe variant.
 * Form bodies come from getRequestBody, which joins a string map, and uploads come from a
 * multipart form built from local file paths. Two methods instead call execute() on a Call and
 * return the result directly, blocking the calling thread.
 */
package com.project.aimotech.basiclib.http.api.resource;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;

import com.project.aimotech.basiclib.http.RetrofitKit;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.http.api.resource.dto.App;
import com.project.aimotech.basiclib.http.api.resource.dto.Facial;
import com.project.aimotech.basiclib.http.api.resource.dto.HotPropertyValue;
import com.project.aimotech.basiclib.http.api.resource.dto.Icon;
import com.project.aimotech.basiclib.http.api.resource.dto.IconSort;
import com.project.aimotech.basiclib.http.api.resource.dto.Industry;
import com.project.aimotech.basiclib.http.api.resource.dto.PropertyFilterGroup;
import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.http.api.resource.dto.TypefaceSort;
import com.project.aimotech.basiclib.http.api.resource.dto.UploadResult;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.http.dto.ResultDto;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.printer.PrinterInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

public class ResourceApi {
    /**
     * Retrofit proxy for ResourceService on the main host; it is created once in the constructor
     * and shared by every call made through this instance.
     */
    private ResourceService mService;

    public ResourceApi() {
        this.mService = RetrofitKit.getService(ServerRepository.HOST_MAIN, ResourceService.class);
    }


    public void getIconSortList(ApiCallback<List<IconSort>> callback) {
        // PrinterInfo.serial is read when the request is built, so the serial current at that
        // moment is the one sent.
        RetrofitKit.subscribe(mService.getIconSortList(PrinterInfo.serial), callback);
    }

    public void getIconList(long materialGroupId, ApiCallback<List<Icon>> callback) {
        // The long group id becomes a decimal query value next to sn.
        RetrofitKit.subscribe(mService.getIconList(PrinterInfo.serial, materialGroupId), callback);
    }

    public void getTypefaceWithGroup(ApiCallback<List<TypefaceSort>> callback) {
        RetrofitKit.subscribe(mService.getListTypefaceWithGroup(PrinterInfo.serial), callback);
    }

    /**
     * Each id is written as a JSON string, so ids 3 and 7 give the array ["3","7"], and a null or
     * empty list still sends the text []. That array text goes unencoded into the form field
     * materialGroupIdListStr, beside sn.
     */
    public void saveUserIndustry(List<Long> materialGroupIdList, ApiCallback<String> callback) {
        JSONArray json = new JSONArray();
        if (materialGroupIdList != null && materialGroupIdList.size() != 0) {
            for (Long id : materialGroupIdList) {
                json.put(id + "");
            }
        }
        Log.e("saveUserIndustry", "saveUserIndustry:" + json.toString());
        HashMap<String, String> params = new HashMap<>();
        params.put("sn", PrinterInfo.serial);
        params.put("materialGroupIdListStr", json.toString());
        RequestBody body = getRequestBody(params);
        RetrofitKit.subscribe(mService.saveUserIndustry(body), callback);
    }

    /**
     * Adds one files[] part per path, named after the file's last path segment. The list must not
     * be null, and an empty list leaves the builder with no parts, which OkHttp's build() rejects
     * by throwing. File contents are read only when the request is written, so a missing path
     * fails at send time rather than here.
     */
    public void uploadIndustryCollectionFile(List<String> filePathList, ApiCallback<String> callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (int i = 0; i < filePathList.size(); i++) {
            File file = new File(filePathList.get(i));
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart("files[]", file.getName(), body);
        }
        // Sets the multipart/form-data type, because OkHttp's builder otherwise uses
        // multipart/mixed.
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();
        RetrofitKit.subscribe(mService.uploadIndustryCollectionFile(multipartBody), callback);
    }

    /**
     * All four fields go through encodeValue before joining, so a suggestion of "a b&c" becomes
     * a+b%26c and its ampersand cannot split the form into an extra field.
     */
    public void saveIndustryInfo(String email, String suggestion, String url_List_Json, String which_Industry, ApiCallback<String> callback) {
        // These values are percent-encoded here, because getRequestBody does not encode
        // them.
        HashMap<String, String> params = new HashMap<>();

        params.put("email", encodeValue(email));
        params.put("suggestion", encodeValue(suggestion));
        params.put("url_List_Json", encodeValue(url_List_Json));
        params.put("which_Industry", encodeValue(which_Industry));

        RequestBody body = getRequestBody(params);
        RetrofitKit.subscribe(mService.saveIndustryInfo(body), callback);
    }

    /**
     * Percent-encodes a value as UTF-8 form text. A null stays null, which getRequestBody then
     * writes as the letters null. If UTF-8 were reported unsupported, the raw value is returned
     * unencoded.
     */
    private static String encodeValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    public void queryUserIndustry(ApiCallback<List<Industry>> callback) {
        RetrofitKit.subscribe(mService.queryUserIndustry(PrinterInfo.serial), callback);
    }

    public void getIndustryList(ApiCallback<List<Industry>> callback) {
        RetrofitKit.subscribe(mService.getIndustryList(PrinterInfo.serial), callback);
    }

    public void getSubIndustryList(ApiCallback<List<Industry>> callback) {
        RetrofitKit.subscribe(mService.getSubIndustryList(PrinterInfo.serial), callback);
    }

    /**
     * Reads all template groups through the service's getTempletList; the items are typed as
     * Industry.
     */
    public void getAllTempletList(ApiCallback<List<Industry>> callback) {
        RetrofitKit.subscribe(mService.getTempletList(PrinterInfo.serial), callback);
    }

    public void queryTemplateByGroupId(long materialGroupId, ApiCallback<List<Templet>> callback) {
        RetrofitKit.subscribe(mService.getTemplateByGroupId(PrinterInfo.serial, materialGroupId), callback);
    }

    /**
     * Takes pageSize before pageNum, matching the service signature, and uses subscribePager
     * because the response is a ResultPagerDto rather than a ResultDto.
     */
    public void getHotwordList(int pageSize, int pageNum, ApiCallback<ResultPagerDto<List<HotPropertyValue>>> callback) {
        RetrofitKit.subscribePager(mService.listHotPropertyValue(PrinterInfo.serial, pageSize, pageNum), callback);
    }

    public void matchSearchKeyWord(String keyWord, ApiCallback<Map<String, String[]>> callback) {
        RetrofitKit.subscribe(mService.matchSearchKeyWord(PrinterInfo.serial, keyWord), callback);
    }

    /**
     * Builds the search form. valueIdsStr is present only when ids are given, written as JSON
     * numbers, so ids 3 and 7 give [3,7]. The keyword is percent-encoded, so it must not be null.
     * If UTF-8 were reported unsupported, the keyword is left out of the form entirely.
     */
    public void search(String keyword, List<Long> valueIds, int pageNum, int pageSize, ApiCallback<ResultPagerDto<List<Templet>>> callback) {
        HashMap<String, String> params = new HashMap<>();
        if (valueIds != null && valueIds.size() != 0) {
            JSONArray array = new JSONArray();
            for (Long id : valueIds) {
                array.put(id);
            }
            params.put("valueIdsStr", array.toString());
        }
        params.put("sn", PrinterInfo.serial);
        try {
            params.put("keyword", URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        RequestBody body = getRequestBody(params);
        RetrofitKit.subscribePager(mService.search(body), callback);
    }

    public void getFilterList(ApiCallback<List<PropertyFilterGroup>> callback) {
        RetrofitKit.subscribe(mService.getFilterList(PrinterInfo.serial), callback);
    }


    public void downloadTemplate(long materialId, ApiCallback<String> callback) {
        // materialId is sent as decimal text alongside sn in the query.
        RetrofitKit.subscribe(mService.downloadTemplate(PrinterInfo.serial, materialId + ""), callback);
    }

    /**
     * This two-argument call reaches the api/material/deleteDownloadTemplate endpoint with sn. The
     * one-argument overload used by deleteDownloadTemplateWithLoading reaches deleteDownTemplate
     * instead.
     */
    public void deleteDownloadTemplate(long materialId, ApiCallback<String> callback) {
        RetrofitKit.subscribe(mService.deleteDownloadTemplate(PrinterInfo.serial, materialId + ""), callback);
    }

    public void templateClick(long id, ApiCallback<String> callback) {
        // Only the id is sent; no printer serial goes with this request.
        RetrofitKit.subscribe(mService.templateClick(id + ""), callback);
    }

    //获取模板，并带上dialog
    public void getTemplateDetailWithDialog(Dialog dialog, long templateId, int templateSign, ApiCallbackWithErrorMessage<Templet> callback) {
        // Same request as getTemplateDetail, but passed together with the dialog to
        // subscribeWithLoading. templateSign travels as the sign query value.
        RetrofitKit.subscribeWithLoading(dialog, mService.getTemplateDetail(templateId + "", templateSign, PrinterInfo.serial), callback);
    }

    public void getTemplateDetail(long templateId, int templateSign, ApiCallbackWithErrorMessage<Templet> callback) {
        RetrofitKit.subscribeWithErrorMsg(mService.getTemplateDetail(templateId + "", templateSign, PrinterInfo.serial), callback);
    }

    public void generateTemplateTag(long materialId, int templateSign, ApiCallback<String> callback) {
        // materialId is sent as text, followed by sn and templateSign, in the order the service
        // method declares.
        RetrofitKit.subscribe(mService.generateTemplateTag(materialId + "", PrinterInfo.serial, templateSign), callback);
    }

    //通过分享码获取模板
    public void getTemplateDetailByShareCode(Dialog dialog, String shareCode, ApiCallbackWithErrorMessage<Templet> callback) {
        // The share code is sent as the tag query value together with sn.
        RetrofitKit.subscribeWithLoading(dialog, mService.getTemplateDetailByShareCode(shareCode, PrinterInfo.serial), callback);
    }

    public void saveDownloadTemplate(String materialId, ApiCallbackWithErrorMessage<Integer> callback) {
        //如果已经登录，保存下载记录；未登录则不需要保存
        if (TextUtils.isEmpty(UniRequestInterceptor.token)) {
            // Without a login token the method returns at once and the callback is never invoked,
            // so callers must not wait on it in that case.
            return;
        }
        RetrofitKit.subscribeWithErrorMsg(mService.saveDownloadTemplate(materialId), callback);
    }

    public void getDownloadTemplateList(int pageNum, int pageSize, ApiCallback<ResultPagerDto<List<Templet>>> callback) {
        // Receives pageNum first but passes pageSize first, because the service declares pageSize
        // before pageNum.
        RetrofitKit.subscribePager(mService.queryUserDownLoadTemplate(pageSize, pageNum), callback);
    }

    //分页获取下载的模板
    public void getDownloadTemplateListWithLoading(Dialog dialog, int pageNum, int pageSize, ApiCallback<ResultPagerDto<List<Templet>>> callback) {
        RetrofitKit.subscribePagerWithLoading(dialog, mService.queryUserDownLoadTemplate(pageSize, pageNum), callback);
    }

    //删除下载的模板
    public void deleteDownloadTemplateWithLoading(Dialog dialog, String materialId, ApiCallbackWithErrorMessage<Integer> callback) {
        // Uses the one-argument deleteDownloadTemplate overload, which targets
        // api/material/deleteDownTemplate and sends no sn.
        RetrofitKit.subscribeWithLoading(dialog, mService.deleteDownloadTemplate(materialId), callback);
    }

    //分页获取用户保存的素材
    public void getUserTemplateListWithLoading(Dialog dialog, int pageNum, int pageSize, ApiCallback<ResultPagerDto<List<Templet>>> callback) {
        // Same query as getUserTemplateList, routed through subscribePagerWithLoading together
        // with the dialog.
        RetrofitKit.subscribePagerWithLoading(dialog, mService.queryUserTemplate(pageSize, pageNum), callback);
    }

    //分页获取用户保存的素材
    public void getUserTemplateList(int pageNum, int pageSize, ApiCallback<ResultPagerDto<List<Templet>>> callback) {
        RetrofitKit.subscribePager(mService.queryUserTemplate(pageSize, pageNum), callback);
    }


    //删除用户自己保存的模板
    public void deleteSaveTemplateWithLoading(Dialog dialog, String templateId, ApiCallbackWithErrorMessage<Integer> callback) {
        RetrofitKit.subscribeWithLoading(dialog, mService.deleteSaveTemplate(templateId), callback);
    }


    public void getAppInfo(ApiCallback<App> callback) {
        RetrofitKit.subscribe(mService.getAppInfo(), callback);
    }

    /**
     * Uploads only one file: the first non-empty path among bgImagePath, sImagePath and excelPath,
     * under the part name bgImage, sImage or excel. For example, an empty background path and a
     * set Excel path send only the excel part. If all three are empty, no request is made and the
     * callback is never called.
     */
    public void uploadTemplateFile(String bgImagePath, String sImagePath, String excelPath, ApiCallback<UploadResult> callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        File file = null;
        String key = "";
        if (!TextUtils.isEmpty(bgImagePath)) {
            file = new File(bgImagePath);
            key = "bgImage";
        } else if (!TextUtils.isEmpty(sImagePath)) {
            file = new File(sImagePath);
            key = "sImage";
        } else if (!TextUtils.isEmpty(excelPath)) {
            file = new File(excelPath);
            key = "excel";
        }
        if (file != null) {
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart(key, file.getName(), body);
            builder.setType(MultipartBody.FORM);
            MultipartBody multipartBody = builder.build();
            RetrofitKit.subscribe(mService.uploadTemplateFile(multipartBody), callback);
        }
    }

    //同步上传模板
    public UploadResult uploadTemplateFileSync(String bgImagePath, String sImagePath, String excelPath) {
        // Chooses the file the same way as uploadTemplateFile, then blocks on execute(). It
        // returns null when all paths are empty, when anything in the call throws, or when the
        // body or its data is missing.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        File file = null;
        String key = "";
        if (!TextUtils.isEmpty(bgImagePath)) {
            file = new File(bgImagePath);
            key = "bgImage";
        } else if (!TextUtils.isEmpty(sImagePath)) {
            file = new File(sImagePath);
            key = "sImage";
        } else if (!TextUtils.isEmpty(excelPath)) {
            file = new File(excelPath);
            key = "excel";
        }
        if (file != null) {
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart(key, file.getName(), body);
            builder.setType(MultipartBody.FORM);
            MultipartBody multipartBody = builder.build();
            try {
                // execute() runs the request on the calling thread, so this must not be called
                // from Android's main thread.
                ResultDto<UploadResult> result = mService.uploadTemplateFileSync(multipartBody).execute().body();
                if (result != null && result.getData() != null) {
                    return result.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //通过素材ID同步获取图标地址
    public String getIconUrlSync(long facialId) {
        // Blocks on execute() and starts from an empty string, which is returned when an
        // IOException is thrown, the body is null or it has no data. A null facialUrl inside the
        // data is returned as null.
        String url = "";
        try {
            ResultDto<Facial> result = mService.getFacial(facialId).execute().body();
            Facial facial = result != null ? result.getData() : null;
            url = facial != null ? facial.getFacialUrl() : "";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * Sends the HTML file as the part named file. A zero material_templateId or userSaveTemplateId
     * becomes null, which Retrofit leaves out of the query, so ids 0 and 42 send only
     * userSaveTemplateId=42.
     */
    public void saveUserTemplate(String htmlfilePath, long material_templateId, long userSaveTemplateId, ApiCallback<Templet> callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        File file = new File(htmlfilePath);
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        builder.addFormDataPart("file", file.getName(), body);
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();
        RetrofitKit.subscribe(mService.saveUserTemplate(multipartBody, material_templateId == 0 ? null : String.valueOf(material_templateId),
                userSaveTemplateId == 0 ? null : String.valueOf(userSaveTemplateId)), callback);
    }

    /**
     * Unlike saveUserTemplate, template_materialId is sent even when it is zero. cDTime is the
     * device clock in milliseconds at the moment of the call.
     */
    public void saveUserPrintHistory(String htmlfilePath, long template_materialId, int printCount, ApiCallback<Templet> callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        File file = new File(htmlfilePath);
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        builder.addFormDataPart("file", file.getName(), body);
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();


        RetrofitKit.subscribe(mService.saveUserPrintHistory(multipartBody, template_materialId, printCount,
                System.currentTimeMillis(), PrinterInfo.serial), callback);
    }


    /**
     * Joins every entry as key=value, separated by &, in HashMap iteration order, which is
     * unspecified; for example, {pageNum=1, sn=A} may give pageNum=1&sn=A. Values are not encoded,
     * and a null or empty map gives an empty body.
     */
    public RequestBody getRequestBody(HashMap<String, String> params) {
        StringBuffer paramsDetail = new StringBuffer();
        if (params != null && params.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                paramsDetail.append(key);
                paramsDetail.append("=");
                paramsDetail.append(value);
                paramsDetail.append("&");
            }
        }

        // 去掉末尾的 "&"
        String newParams = paramsDetail.length() > 0 ? paramsDetail.substring(0, paramsDetail.length() - 1) : "";

        // The content type names UTF-8, so OkHttp writes the joined text as UTF-8 bytes.
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), newParams);

    }

}
