/*
 * A plain pair of industry id and industry name, set once in the constructor.
 */
package com.project.aimotech.phomemom110.db.table;

public class UserIndustryDo {

    public long industryId;
    public String industryName;

    public UserIndustryDo(long industryId, String industryName) {
        this.industryId = industryId;
        this.industryName = industryName;
    }
}
