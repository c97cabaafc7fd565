/*
 * Holds one editable label design: save ids and time, category and label identity, a custom name,
 * preview and screenshot addresses, paper and layout settings, size and offsets in millimetres, a
 * dots-per-millimetre density and the list of elements on the label. Every field starts at a
 * default, so a new model already describes a 30 x 15 mm label with an empty element list. String
 * fields start as empty strings rather than null. getId and setId are aliases for the user saved
 * id, so both accessor pairs read and write the same field.
 */
package com.project.aimotech.basiclib.http.api.d30.dto.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LabelModel implements Serializable {


    /**
     * 工程列表记录的保存id
     */
    private String userSavedId = "";

    /**
     * 打印机上记录的id, 未保存的值为空字符串
     */
    private String printSavedId = "";

    /**
     * 保存的时间戳
     */
    private long savedTimestamp = 0;


    /**
     * Category and label ids are strings here, while HistoryLabel keeps labelId and listId as
     * longs, so values moved between the two need converting.
     */
    private String listId = "";                //对应的分类id
    private String listName = "";            //分类名
    private String labelId = "";                    //标签id
    private String labelName = "默认";        //标签的名字
    private String labelImgUrl = "";        //标签的云端预览地址
    /**
     * The default custom name matches the default 30 x 15 size; setting width or height does not
     * update it.
     */
    private String name = "默认 30x15";          //自定义标签名
    private String contentImgUrl = "";      //未打印时的预览图片, 标记对应的jpg地址
    private String screenShotImgId = "";    //保存时批量生成截图的ID-S3
    private String screenShotImgUrl = "";   //保存时批量生成截图的url

    // 纸张和间隙类型
    private int paperType = 2;


    // 是否套标
    private boolean isLevel = true;
    /**
     * Layout type defaults to 0 and is stored without any range check.
     */
    private int layoutType = 0;

    // 以毫米为单位
    private float labelWidth = 30;
    /**
     * Size is in millimetres, and nothing keeps it positive.
     */
    private float labelHeight = 15;

    // 四合一偏移
    private float topOffset = 1.5f;
    /**
     * Offsets default to 1.5 mm top and bottom, 1 mm left and right, and 2 mm middle, and none of
     * them is checked.
     */
    private float bottomOffset = 1.5f;
    private float leftOffset = 1.0f;
    private float rightOffset = 1.0f;
    private float middleOffset = 2.0f;

    // default dot per mm, use to convert to picture
    private int dotPerMM = 8;

    /**
     * The getter returns this same list, so changes made through it alter the model directly.
     */
    private ArrayList<LabelElement> elements;


    /**
     * Creating the list here means getElements is non-null for a new model, though setElements can
     * still store null.
     */
    public LabelModel(){
        elements = new ArrayList<>();
    }

    public String getUserSavedId() {
        return userSavedId;
    }

    public void setUserSavedId(String userSavedId) {
        this.userSavedId = userSavedId;
    }

    public String getPrintSavedId() {
        return printSavedId;
    }

    public void setPrintSavedId(String printSavedId) {
        this.printSavedId = printSavedId;
    }

    public long getSavedTimestamp() {
        return savedTimestamp;
    }

    public void setSavedTimestamp(long savedTimestamp) {
        this.savedTimestamp = savedTimestamp;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getLabelImgUrl() {
        return labelImgUrl;
    }

    public void setLabelImgUrl(String labelImgUrl) {
        this.labelImgUrl = labelImgUrl;
    }

    public String getContentImgUrl() {
        return contentImgUrl;
    }

    public void setContentImgUrl(String contentImgUrl) {
        this.contentImgUrl = contentImgUrl;
    }

    public String getScreenShotImgUrl() {
        return screenShotImgUrl;
    }

    public void setScreenShotImgUrl(String screenShotImgUrl) {
        this.screenShotImgUrl = screenShotImgUrl;
    }

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public boolean isLevel() {
        return isLevel;
    }

    public void setLevel(boolean level) {
        isLevel = level;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public float getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(float labelWidth) {
        this.labelWidth = labelWidth;
    }

    public float getLabelHeight() {
        return labelHeight;
    }

    public void setLabelHeight(float labelHeight) {
        this.labelHeight = labelHeight;
    }

    public float getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    public float getBottomOffset() {
        return bottomOffset;
    }

    public void setBottomOffset(float bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public float getLeftOffset() {
        return leftOffset;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public float getRightOffset() {
        return rightOffset;
    }

    public void setRightOffset(float rightOffset) {
        this.rightOffset = rightOffset;
    }

    public float getMiddleOffset() {
        return middleOffset;
    }

    public void setMiddleOffset(float middleOffset) {
        this.middleOffset = middleOffset;
    }

    public ArrayList<LabelElement> getElements() {
        return elements;
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to it show up in
     * the model.
     */
    public void setElements(ArrayList<LabelElement> elements) {
        this.elements = elements;
    }

    /**
     * At the default 8 dots per mm, the default 30 x 15 mm label is 30 x 8 = 240 dots wide and 15
     * x 8 = 120 dots high.
     */
    public int getDotPerMM() {
        return dotPerMM;
    }

    public void setDotPerMM(int dotPerMM) {
        this.dotPerMM = dotPerMM;
    }

    public void setScreenShotImgId(String screenShotImgId) {this.screenShotImgId = screenShotImgId;}
    public String getScreenShotImgId(){return screenShotImgId;}

    /**
     * Returns userSavedId, the same value as getUserSavedId.
     */
    public String getId() {
        return userSavedId;
    }

    /**
     * Writes userSavedId, so it overwrites anything set through setUserSavedId.
     */
    public void setId(String userSavedId) {
        this.userSavedId = userSavedId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
