/*
 * Body asking for content to be translated from sourceLanguage to targetLanguage; the language
 * values pass through unchanged and are not checked here.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks for a translation of content into the target language.
 */
public class TranslateInfo extends UnionReqBody {
    private String sourceLanguage;
    private String targetLanguage;
    private String content;

    public TranslateInfo(String sourceLanguage, String targetLanguage, String content) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.content = content;
    }
}
