/*
 * Describes one blur template with an id, name, localized name, thumbnail, image and pro flag. The
 * constructor sets only the id; the other fields are read through getters or copied with
 * setValues.
 */
package com.jalsario.ai.photo.feature.edit.bean.blur;

import androidx.annotation.Keep;

import com.jalsario.ai.photo.feature.edit.bean.LocalizationBean;

import java.io.Serializable;

@Keep
public class BlurTemplateBean implements Serializable {
    private String id;
    private String name;
    private LocalizationBean localizationName;
    private String thumb;
    private String image;
    private boolean isPro;


    public BlurTemplateBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public LocalizationBean getLocalizationName() {
        return localizationName;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isPro() {
        return isPro;
    }

    /**
     * Copies every field from d. localizationName is assigned by reference, so both beans then
     * share one LocalizationBean and a change to it shows in both.
     */
    public void setValues(BlurTemplateBean d) {
        id = d.id;
        name = d.name;
        localizationName = d.localizationName;
        thumb = d.thumb;
        image = d.image;
        isPro = d.isPro;
    }
}
