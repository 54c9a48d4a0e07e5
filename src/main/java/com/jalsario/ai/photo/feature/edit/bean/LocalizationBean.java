/*
 * Holds one display string per language code and picks the one to show from the language id that
 * LocaleUtils reports. Instances are filled from serialized data or copied field by field from
 * another instance with setValues.
 */
package com.jalsario.ai.photo.feature.edit.bean;

import androidx.annotation.Keep;

import com.SelneTix.tools.LocaleUtils;

import java.io.Serializable;

@Keep
public class LocalizationBean implements Serializable {
    /**
     * Fallback text, returned for any language id that has no branch of its own, for example ids
     * 1, 4 or 5.
     */
    private String en;
    private String de;
    private String es;
    private String fr;
    private String id;
    private String in;
    private String it;
    private String jp;
    private String kr;
    private String pt;
    private String ru;
    private String ct;
    private String cs;

    // Picks the text for the current language id, English otherwise
    public String getName() {
        // Each branch maps one id to one field: id 0 returns cs and id 14 returns in. A null field
        // is returned as null and does not fall back to en.
        if (LocaleUtils.getLanguageId() == 0) {
            return cs;
        } else if (LocaleUtils.getLanguageId() == 2) {
            return jp;
        } else if (LocaleUtils.getLanguageId() == 3) {
            return kr;
        } else if (LocaleUtils.getLanguageId() == 11) {
            return fr;
        } else if (LocaleUtils.getLanguageId() == 7) {
            return de;
        } else if (LocaleUtils.getLanguageId() == 8) {
            return it;
        } else if (LocaleUtils.getLanguageId() == 10) {
            return es;
        } else if (LocaleUtils.getLanguageId() == 6) {
            return pt;
        } else if (LocaleUtils.getLanguageId() == 9) {
            return ru;
        } else if (LocaleUtils.getLanguageId() == 12) {
            return ct;
        } else if (LocaleUtils.getLanguageId() == 14) {
            return in;
        } else if (LocaleUtils.getLanguageId() == 13) {
            return id;
        } else {
            return en;
        }
    }

    /**
     * Replaces every language field with d's value; d must not be null.
     */
    public void setValues(LocalizationBean d) {
        en = d.en;
        de = d.de;
        es = d.es;
        fr = d.fr;
        id = d.id;
        in = d.in;
        it = d.it;
        jp = d.jp;
        kr = d.kr;
        pt = d.pt;
        ru = d.ru;
        ct = d.ct;
        cs = d.cs;
    }
}
