package com.renbenix.pg_unity_view;

import java.io.File;

import us.renbenix.u3dengine.edit.GsonUtilKt;
import us.renbenix.u3dengine.edit.StyleMakeupParam;
import com.renbenix.pg_unity_view.unity.FileChecker;
import com.renbenix.pg_unity_view.unity.FileUtils;

/**
 * Holds fixed string keys and loads style parameters from disk. All fields are static, so the
 * single instance is only a way to reach shared values.
 */
public final class StyleMakeupLoader {

    public final static StyleMakeupLoader instance;

    private static String shadow = "yinying";
    private static String foreheadLines = "falingwen";
    private static String skinSmoothing = "mopi";
    private static String vFace = "xiaolian";
    private static String faceSlim = "shouxiae";
    private static String hairline = "fajixian";
    private static String whitening = "meibai";
    private static String brightEyes = "liangyan";
    private static String darkCircles = "heiyanquan";

    static {
        // Built during class initialization and the constructor is private, so this is the only
        // instance and it is non-null for any caller.
        instance = new StyleMakeupLoader();
    }

    private StyleMakeupLoader() {
    }

    public final String getFaceSlim() {
        return faceSlim;
    }

    public final String getBrightEyes() {
        return brightEyes;
    }

    public final String getForeheadLines() {
        return foreheadLines;
    }

    public final String getSkinSmoothing() {
        return skinSmoothing;
    }

    public final String getVFace() {
        return vFace;
    }

    public final String getShadow() {
        return shadow;
    }

    public final String getWhitening() {
        return whitening;
    }

    public final String getDarkCircles() {
        return darkCircles;
    }

    public final String getHairline() {
        return hairline;
    }

    /**
     * Reads and parses index.json from the given directory; returns null if the
     * directory is missing, the file can't be read or the JSON can't be parsed.
     */
    public final StyleMakeupParam loadStyleParam(String indexFileDir) {
        StyleMakeupParam result = null;

        // Only the directory is checked here; whether index.json itself exists is not tested
        // before reading.
        if (!FileChecker.exists(indexFileDir)) {
            return null;
        } else {
            // File.separator gives the platform's separator, e.g. "/data/style" becomes
            // "/data/style/index.json".
            String jsonContent = FileUtils.readText(indexFileDir + File.separator + "index.json");

            if (jsonContent != null) {
                StyleMakeupParam styleMakeupParam = null;

                try {
                    // A parse failure is caught below and leaves styleMakeupParam null, so callers
                    // get null instead of an exception. Gson also returns null for empty text.
                    styleMakeupParam = GsonUtilKt.getCachedGson().fromJson(jsonContent, StyleMakeupParam.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result = styleMakeupParam;
            }

            return result;
        }
    }

    /**
     * Fixed category ids and labels: SoftSkin is 2, Clothes 3 and Background 4. Makeup has a label
     * but no id.
     */
    public static final class MakeupCategory {
        public final static MakeupCategory instance;

        private static int softSkinId;
        private static String makeupLabel ;
        private static String softSkinLabel;
        private static int clothesId;
        private static String clothesLabel;
        private static String backgroundLabel;
        private static int backgroundId ;

        static {
            instance = new MakeupCategory();
        }

        /**
         * These static fields are set only here, and this runs once from the static block. Getters
         * need that instance, so callers always see the values already assigned.
         */
        private MakeupCategory() {
            softSkinId = 2;
            softSkinLabel = "SoftSkin";
            clothesId = 3;
            clothesLabel = "Clothes";
            backgroundId = 4;
            backgroundLabel = "Background";
            makeupLabel = "Makeup";

        }

        public final int getBackgroundId() {
            return backgroundId;
        }

        public final String getMakeupLabel() {
            return makeupLabel;
        }

        public final String getClothesLabel() {
            return clothesLabel;
        }

        public final int getSoftSkinId() {
            return softSkinId;
        }

        public final String getSoftSkinLabel() {
            return softSkinLabel;
        }

        public final int getClothesId() {
            return clothesId;
        }

        public final String getBackgroundLabel() {
            return backgroundLabel;
        }
    }

    /**
     * Process-wide makeup state. Every field is static, so a setter called through instance
     * changes the value every other caller reads.
     */
    public static final class MakeupSettings {
        public final static MakeupSettings instance;

        private static String styleName = "";
        private static String eyeColor ="";
        private static String hairColor = "";
        private static String lipColor = "";
        private static String cheekColor = "";
        private static int level = 0;
        /**
         * Kept as given until setRgbGain replaces it; no parsing happens in this class.
         */
        private static String rgbGain = "1,000000,000000";

        /**
         * Defaults that are not zero: intensity starts at 0.5, brightness at 0.18 and saturation
         * at 1.0. The remaining floats and level start at 0, and the color strings start empty.
         */
        private static float intensity = 0.5f;
        private static float brightness = 0.18f;

        private static float saturation = 1.0f;
        private static float contrast = 0.0f;
        private static float sharpness = 0.0f;
        private static int imageWidth = 0;
        private static int imageHeight = 0;

        private static float lipTint = 0f;
        private static float tint = 0.0f;
        private static float grain = 0.0f;
        private static float blush = 0.0f;
        private static float eyeSize = 0.0f;
        private static float gloss = 0.0f;
        private static float skinTone = 0.0f;
        private static float exposure = 0.0f;
        private static float vignette = 0.0f;

        static {
            instance = new MakeupSettings();
        }

        private MakeupSettings() {

        }

        public final String getCheekColor() {
            return cheekColor;
        }

        public final void setCheekColor(String value) {
            cheekColor = value;
        }

        public final float getContrast() {
            return contrast;
        }

        public final void setContrast(float value) {
            contrast = value;
        }

        public final float getEyeSize() {
            return eyeSize;
        }

        public final void setEyeSize(float value) {
            eyeSize = value;
        }

        public final String getEyeColor() {
            return eyeColor;
        }

        public final void setEyeColor(String value) {
            eyeColor = value;
        }

        public final float getGrain() {
            return grain;
        }

        public final void setGrain(float value) {
            grain = value;
        }

        public final float getExposure() {
            return exposure;
        }

        public final void setExposure(float value) {
            exposure = value;
        }

        public final float getVignette() {
            return vignette;
        }

        public final void setVignette(float value) {
            vignette = value;
        }

        public final float getBlush() {
            return blush;
        }

        public final void setBlush(float value) {
            blush = value;
        }

        public final void setBlushLevel(int value) {
        }

        public final void setBlushStrength(int value) {
        }

        public final float getGloss() {
            return gloss;
        }

        public final void setGloss(float value) {
            gloss = value;
        }

        public final String getHairColor() {
            return hairColor;
        }

        public final void setHairColor(String value) {
            hairColor = value;
        }

        public final int getLevel() {
            return level;
        }

        public final void setLevel(int value) {
            level = value;
        }

        public final String getLipColor() {
            return lipColor;
        }

        public final void setLipColor(String value) {
            lipColor = value;
        }

        public final float getLipTint() {
            return lipTint;
        }

        public final void setLipTint(float value) {
            lipTint = value;
        }

        public final void setLipTintAmount(float value) {
        }

        public final float getSaturation() {
            return saturation;
        }

        public final void setSaturation(float value) {
            saturation = value;
        }

        public final float getSkinTone() {
            return skinTone;
        }

        public final void setSkinTone(float value) {
            skinTone = value;
        }

        public final void setSkinToneAmount(float value) {
        }

        public final float getTint() {
            return tint;
        }

        public final void setTint(float value) {
            tint = value;
        }

        public final float getIntensity() {
            return intensity;
        }

        public final void setIntensity(float value) {
            intensity = value;
        }

        public final float getBrightness() {
            return brightness;
        }

        public final void setBrightness(float value) {
            brightness = value;
        }

        public final float getSharpness() {
            return sharpness;
        }

        public final void setSharpness(float value) {
            sharpness = value;
        }

        public final int getImageWidth() {
            return imageWidth;
        }

        public final void setImageWidth(int value) {
            imageWidth = value;
        }

        public final int getImageHeight() {
            return imageHeight;
        }

        public final void setImageHeight(int value) {
            imageHeight = value;
        }

        public final String getStyleName() {
            return styleName;
        }

        public final void setStyleName(String value) {
            styleName = value;
        }

        public final String getRgbGain() {
            return rgbGain;
        }

        public final void setRgbGain(String value) {
            rgbGain = value;
        }
    }
}
