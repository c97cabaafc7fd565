/*
 * Declares LabelInfo with no fields or methods, so it holds no data.
 */
package com.project.aimotech.basiclib.http.api.d30.dto.model;

public class LabelInfo {
}
