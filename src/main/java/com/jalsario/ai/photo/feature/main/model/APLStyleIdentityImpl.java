/*
 * Identifies a makeup style for the APLMakeupAppProvide library, either by a string key or by raw
 * style bytes whose Md5Utils.md5Hex digest becomes the key. Equality compares only the classify
 * type and the key. hashCode also mixes in an Md5Utils code of the bytes when they are present.
 */
package com.jalsario.ai.photo.feature.main.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

import app.config.Md5Utils;

@Keep
public class APLStyleIdentityImpl implements APLMakeupAppProvide.APLStyleIdentity {
    /**
     * This is the key that originalStyleIdentity builds and that isOriginalStyleIdentity tests
     * for.
     */
    public static final String HOTSYTLE_ORIGINAL_KEY = "Style/-1/-1.txt";

    /**
     * Every factory here uses only the HotStyle value.
     */
    public enum StyleClassifyType {
        HotStyleClassifyType_HotStyle,
        HotStyleClassifyType_TestMyStyle,
        HotStyleClassifyType_TestJson,
        HotStyleClassifyType_P365MyStyle,
    }

    public StyleClassifyType m_classifyType;
    public String m_key;

    /**
     * Set only by the byte-array constructor and null for key-based identities. It is not part of
     * equals.
     */
    public byte[] contentByte;

    private APLStyleIdentityImpl(StyleClassifyType type, String key) {
        m_classifyType = type;
        m_key = key;
    }

    /**
     * Keeps the bytes and uses their md5Hex string as the key, so two identities built from
     * identical bytes compare equal.
     */
    public static APLStyleIdentityImpl byteIntensity(byte[] byteArray) {
        return new APLStyleIdentityImpl(StyleClassifyType.HotStyleClassifyType_HotStyle, byteArray);
    }

    public static APLStyleIdentityImpl hotStyleIdentity(String key) {
        return new APLStyleIdentityImpl(StyleClassifyType.HotStyleClassifyType_HotStyle, key);
    }


    public static APLStyleIdentityImpl originalStyleIdentity() {
        return hotStyleIdentity(APLStyleIdentityImpl.HOTSYTLE_ORIGINAL_KEY);
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof APLStyleIdentityImpl)) {
            return false;
        }
        APLStyleIdentityImpl o = (APLStyleIdentityImpl) obj;
        if (m_classifyType == o.m_classifyType) {
            if (m_key != null) {
                return TextUtils.equals(m_key, o.m_key);
            } else {
                return o.m_key == null;
            }
        } else {
            return false;
        }
    }

    /**
     * A null key hashes to 0. Otherwise the result is 31 times md5Code of the bytes (0 when
     * contentByte is null) plus the key's hash, so a key-only identity whose key hashes to h gives
     * h.
     */
    @Override
    public int hashCode() {
        if (m_key == null)
            return 0;

        int tempId = 0;
        if (contentByte != null) {
            tempId = Md5Utils.md5Code(contentByte);
        }
        tempId = 31 * tempId + m_key.hashCode();
        return tempId;
    }


    @Override
    public boolean isOriginalStyleIdentity() {
        // Both the HotStyle type and the original key are required.
        return m_classifyType == StyleClassifyType.HotStyleClassifyType_HotStyle && m_key.equals(HOTSYTLE_ORIGINAL_KEY);
    }

    private APLStyleIdentityImpl(StyleClassifyType classifyType, byte[] byteArray) {
        this.m_key = Md5Utils.md5Hex(byteArray);
        this.m_classifyType = classifyType;
        this.contentByte = byteArray;
    }
}
