/*
 * Holds a source and target pair with their texts, decoded by Gson; only sourceText and targetText
 * carry annotations.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UnionTranslate {
    /**
     * With no annotation, Gson's default naming policy matches this field and target by their Java
     * names, so renaming either changes which key is read.
     */
    private String source;
    @SerializedName("source_text")
    private String sourceText;
    private String target;
    @SerializedName("target_text")
    private String targetText;

    public String getSource() {
        return source;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getTarget() {
        return target;
    }

    public String getTargetText() {
        return targetText;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }
}
