/*
 * Carries one saved-label record as plain data: label and category ids and names, template name
 * and addresses, screenshot ids and urls, size and five offsets, paper type, print flags, layout
 * type, machine serial, save time and a selection flag. Each field is read and written only
 * through its own getter and setter. There are no checks, no parsing and no fields derived from
 * others. A field never set keeps the Java default, so strings read back as null, numbers as 0 and
 * flags as false.
 */
package com.project.aimotech.basiclib.http.api.d30.dto;

public class HistoryLabel {

    /**
     * Record id, kept as text; nothing in this class ties it to labelId or jsonId.
     */
    private String id;
    //纸张对端列表id
    private long labelId;
    //纸张对端列表名称
    private String labelName;
    //纸张对端列表预览图
    private String labelUrl;
    //	分类id
    private long listId;
    //	分类名称
    private String listName;
    //	标签模板名称
    private String templateName;
    //标签宽度
    private String width;
    //标签高度
    private String height;
    //	保存云端模板id
    private String jsonId;
    //	模板地址
    private String templateUrl;
    //	保存时批量生成截图的ID-S3
    private long screenShotImgId;
    //	保存时批量生成截图的url
    private String screenShotImgUrl;
    //	保存时批量生成默认截图的ID-  S3
    private long contentImgId;
    //	保存时批量生成默认截图的url
    private String contentImgUrl;
    //	顶部偏移
    private String topOffset;
    //  底部
    private String bottomOffset;
    //	左边
    private String leftOffset;
    //	右边
    private String rightOffset;
    //	中间
    private String middleOffset;
    //	纸张类型id
    private long paperTypeId;
    //	是否支持热敏打印，默认为false
    private boolean supportHeatSensitive;
    //是否套标
    private boolean isLevel;
    //	标签布局类型
    private int layoutType;
    //	机器sn
    private String sn;
    //	本次保存的 时间戳
    private String createTime;

    //是否为选中数据
    private boolean isCheck;


    /**
     * Returns the selection flag, which stays false until setCheck(true) is called; no other
     * method in this class reads or changes it.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }


    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getLabelUrl() {
        return labelUrl;
    }

    public void setLabelUrl(String labelUrl) {
        this.labelUrl = labelUrl;
    }

    public long getListId() {
        return listId;
    }

    /**
     * Takes an int and widens it into the long field, so this setter can only store listId values
     * within int range, while getListId returns a long.
     */
    public void setListId(int listId) {
        this.listId = listId;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Width and height are held as strings exactly as given, with no unit or numeric check; a
     * caller that needs numbers, such as the float millimetres in LabelModel, must parse them
     * itself.
     */
    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getJsonId() {
        return jsonId;
    }

    public void setJsonId(String jsonId) {
        this.jsonId = jsonId;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public long getScreenShotImgId() {
        return screenShotImgId;
    }

    /**
     * Like setListId, this accepts an int into a long field, so stored ids are limited to int
     * range.
     */
    public void setScreenShotImgId(int screenShotImgId) {
        this.screenShotImgId = screenShotImgId;
    }

    public String getScreenShotImgUrl() {
        return screenShotImgUrl;
    }

    public void setScreenShotImgUrl(String screenShotImgUrl) {
        this.screenShotImgUrl = screenShotImgUrl;
    }

    public long getContentImgId() {
        return contentImgId;
    }

    /**
     * Uses the same int-to-long widening as setScreenShotImgId.
     */
    public void setContentImgId(int contentImgId) {
        this.contentImgId = contentImgId;
    }

    public String getContentImgUrl() {
        return contentImgUrl;
    }

    public void setContentImgUrl(String contentImgUrl) {
        this.contentImgUrl = contentImgUrl;
    }

    /**
     * All five offsets are stored as unparsed text, unlike the float offsets of LabelModel.
     */
    public String getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(String topOffset) {
        this.topOffset = topOffset;
    }

    public String getBottomOffset() {
        return bottomOffset;
    }

    public void setBottomOffset(String bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public String getLeftOffset() {
        return leftOffset;
    }

    public void setLeftOffset(String leftOffset) {
        this.leftOffset = leftOffset;
    }

    public String getRightOffset() {
        return rightOffset;
    }

    public void setRightOffset(String rightOffset) {
        this.rightOffset = rightOffset;
    }

    public String getMiddleOffset() {
        return middleOffset;
    }

    public void setMiddleOffset(String middleOffset) {
        this.middleOffset = middleOffset;
    }

    public long getPaperTypeId() {
        return paperTypeId;
    }

    /**
     * Accepts an int for the long paperTypeId, so values beyond int range cannot be set here.
     */
    public void setPaperTypeId(int paperTypeId) {
        this.paperTypeId = paperTypeId;
    }

    public boolean isSupportHeatSensitive() {
        return supportHeatSensitive;
    }

    public void setSupportHeatSensitive(boolean supportHeatSensitive) {
        this.supportHeatSensitive = supportHeatSensitive;
    }

    /**
     * The accessor pair for the level flag keeps the field's "is" prefix, which gives the names
     * isIsLevel and setIsLevel.
     */
    public boolean isIsLevel() {
        return isLevel;
    }

    public void setIsLevel(boolean isLevel) {
        this.isLevel = isLevel;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Save time is kept as a string, with no format enforced.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
