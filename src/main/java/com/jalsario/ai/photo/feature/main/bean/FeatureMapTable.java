/*
 * Plain data holder for two string-keyed maps, eyeshadow and glitter. Each map value splits into
 * an upper and a lower part, and each part pairs a template string with a list of integer color
 * indexes. The classes only store and return what their setters receive, with no validation,
 * copying or defaults, so every getter returns null until its setter runs. @Keep on each class
 * preserves its name and members through code shrinking.
 */
package com.jalsario.ai.photo.feature.main.bean;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class FeatureMapTable {

    /**
     * A missing key gives null from Map.get, so a chain such as
     * getEyeshadow().get(key).getUpper().getTemplate() can hit null at each step.
     */
    private Map<String, EyeshadowBean> eyeshadow;
    private Map<String, GlitterBean> glitter;

    public Map<String, EyeshadowBean> getEyeshadow() {
        return eyeshadow;
    }

    public Map<String, GlitterBean> getGlitter() {
        return glitter;
    }

    public void setEyeshadow(Map<String, EyeshadowBean> eyeshadow) {
        this.eyeshadow = eyeshadow;
    }

    public void setGlitter(Map<String, GlitterBean> glitter) {
        this.glitter = glitter;
    }

    /**
     * Its nested UpperBean and LowerBean are distinct types from GlitterBean's nested types with
     * the same names and shape. They are not interchangeable, so moving data between the two maps
     * means copying field by field.
     */
    @Keep
    public static class EyeshadowBean {

        private LowerBean lower;
        private UpperBean upper;

        public LowerBean getLower() {
            return lower;
        }

        public UpperBean getUpper() {
            return upper;
        }

        public void setLower(LowerBean lower) {
            this.lower = lower;
        }

        public void setUpper(UpperBean upper) {
            this.upper = upper;
        }

        @Keep
        public static class LowerBean {

            private String template;
            /**
             * Elements are boxed Integer and may be null; unboxing a null element into an int
             * throws NullPointerException.
             */
            private List<Integer> colorIndex;

            public String getTemplate() {
                return template;
            }

            public List<Integer> getColorIndex() {
                return colorIndex;
            }

            public void setTemplate(String template) {
                this.template = template;
            }

            public void setColorIndex(List<Integer> colorIndex) {
                this.colorIndex = colorIndex;
            }
        }

        @Keep
        public static class UpperBean {

            private String template;
            private List<Integer> colorIndex;

            public String getTemplate() {
                return template;
            }

            public List<Integer> getColorIndex() {
                return colorIndex;
            }

            public void setTemplate(String template) {
                this.template = template;
            }

            public void setColorIndex(List<Integer> colorIndex) {
                this.colorIndex = colorIndex;
            }
        }
    }

    /**
     * Same upper and lower shape as EyeshadowBean; only the order in which fields are declared
     * differs, which changes no behavior here.
     */
    @Keep
    public static class GlitterBean {

        private UpperBean upper;
        private LowerBean lower;

        public UpperBean getUpper() {
            return upper;
        }

        public LowerBean getLower() {
            return lower;
        }

        public void setUpper(UpperBean upper) {
            this.upper = upper;
        }

        public void setLower(LowerBean lower) {
            this.lower = lower;
        }

        @Keep
        public static class UpperBean {

            /**
             * Stored as given, and the getter returns that same list, so changes made through it
             * alter this bean.
             */
            private List<Integer> colorIndex;
            private String template;

            public List<Integer> getColorIndex() {
                return colorIndex;
            }

            public String getTemplate() {
                return template;
            }

            public void setColorIndex(List<Integer> colorIndex) {
                this.colorIndex = colorIndex;
            }

            public void setTemplate(String template) {
                this.template = template;
            }
        }

        @Keep
        public static class LowerBean {

            private List<Integer> colorIndex;
            private String template;

            public List<Integer> getColorIndex() {
                return colorIndex;
            }

            public String getTemplate() {
                return template;
            }

            public void setColorIndex(List<Integer> colorIndex) {
                this.colorIndex = colorIndex;
            }

            public void setTemplate(String template) {
                this.template = template;
            }
        }
    }
}
