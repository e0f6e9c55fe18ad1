/*
 * Holds the fixed names, category codes and editable settings for the makeup view, and loads a
 * style description from a directory's index.json. StyleMakeupLoader, MakeupCategory and
 * MakeupSettings each expose one eagerly built instance. All their values live in static fields,
 * so every caller reads and writes the same process-wide state. loadStyleParam is the only method
 * with logic: it checks the directory, reads the file and parses it with Gson, turning each
 * failure into null. The MakeupSettings setters that pair with a getter store any value given,
 * with no range or null check.
 */
package com.renbenix.pg_unity_view;

import java.io.File;

import us.renbenix.u3dengine.edit.GsonUtilKt;
import us.renbenix.u3dengine.edit.StyleMakeupParam;
import com.renbenix.pg_unity_view.unity.FileChecker;
import com.renbenix.pg_unity_view.unity.FileUtils;

public final class StyleMakeupLoader {

    /**
     * Created eagerly in the static block, and the private constructor keeps it the only instance;
     * since every field is static, the instance only serves as a handle for the getters.
     */
    public final static StyleMakeupLoader instance;

    /**
     * Fixed name strings returned unchanged by the getters below; they are static but nothing in
     * this class reassigns them.
     */
    private static String shadow = "yinying";
    private static String nasolabialFolds = "falingwen";
    private static String skinSmoothing = "mopi";
    private static String vFace = "xiaolian";
    private static String faceSlim = "shouxiae";
    private static String hairline = "fajixian";
    private static String whitening = "meibai";
    private static String brightEyes = "liangyan";
    private static String darkCircles = "heiyanquan";

    static {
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

    public final String getNasolabialFolds() {
        return nasolabialFolds;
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
        // Stays null unless the file is both read and parsed, so each failure path below falls
        // through to returning null.
        StyleMakeupParam result = null;

        if (!FileChecker.exists(indexFileDir)) {
            return null;
        } else {
            // Joins the directory and file name with the platform separator, e.g. "styles/a" gives
            // "styles/a/index.json" on Android.
            String jsonContent = FileUtils.readText(indexFileDir + File.separator + "index.json");

            // A null read result skips parsing, and the null result is returned.
            if (jsonContent != null) {
                StyleMakeupParam styleMakeupParam = null;

                try {
                    // Parses with the shared Gson instance; Gson yields null for empty text, so an
                    // empty index.json also comes back as null.
                    styleMakeupParam = GsonUtilKt.getCachedGson().fromJson(jsonContent, StyleMakeupParam.class);
                } catch (Exception e) {
                    // Parse errors are only printed, leaving styleMakeupParam at null for the
                    // return.
                    e.printStackTrace();
                }

                result = styleMakeupParam;
            }

            return result;
        }
    }

    /**
     * Fixed strength modes and module labels: soft skin is mode 2, makeup 3 and face shape 4. Each
     * label is a module name that enterModule may set.
     */
    public static final class MakeupCategory {
        /**
         * Eager single instance; creating it runs the constructor, which is what fills the static
         * fields below.
         */
        public final static MakeupCategory instance;

        /**
         * No initializers here: these stay 0 or null until the constructor runs. The static block
         * forces that during class initialization, so any getter reached through instance already
         * sees the final values.
         */
        private static int softSkinId;
        private static String makeupLabel ;
        private static String softSkinLabel;
        private static int makeupId;
        private static String clothesLabel;
        private static String backgroundLabel;
        private static int faceShapeId ;

        static {
            instance = new MakeupCategory();
        }

        /**
         * Only the static block calls this private constructor, so the shared values are assigned
         * once.
         */
        private MakeupCategory() {
            softSkinId = 2;
            softSkinLabel = "SoftSkin";
            makeupId = 3;
            clothesLabel = "Clothes";
            faceShapeId = 4;
            backgroundLabel = "Background";
            makeupLabel = "Makeup";

        }

        public final int getFaceShapeId() {
            return faceShapeId;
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

        public final int getMakeupId() {
            return makeupId;
        }

        public final String getBackgroundLabel() {
            return backgroundLabel;
        }
    }

    public static final class MakeupSettings {
        /**
         * Eager single instance; its getters and setters act on static fields, so values written
         * through it are seen by every reader in the process.
         */
        public final static MakeupSettings instance;

        /**
         * Strings start empty, not null; a setter given null stores null, and later getters return
         * it as is.
         */
        private static String moduleName = "";
        private static String makeupParams ="";
        private static String makeupPath = "";
        private static String clothePath = "";
        private static String clotheParams = "";
        private static int level = 0;
        /**
         * Kept as given until setBackgroundGradient replaces it; no parsing happens in this class.
         */
        private static String backgroundGradient = "1,000000,000000";

        /**
         * Defaults that are not zero: clotheX starts at 0.5, brightEyes at 0.18 and makeupStrength
         * at 1.0. The remaining floats and level start at 0, and the strings start empty.
         */
        private static float clotheX = 0.5f;
        private static float brightEyes = 0.18f;

        private static float makeupStrength = 1.0f;
        private static float clotheY = 0.0f;
        private static float clotheScale = 0.0f;
        /**
         * Image size starts at 0 by 0 until the setters supply dimensions; nothing ties width to
         * height.
         */
        private static int imageWidth = 0;
        private static int imageHeight = 0;

        private static float faceSlim = 0f;
        private static float darkCircles = 0.0f;
        private static float hairline = 0.0f;
        private static float nasolabialFolds = 0.0f;
        private static float vFace = 0.0f;
        private static float shadow = 0.0f;
        private static float whitening = 0.0f;
        private static float exposure = 0.0f;
        private static float skinSmoothing = 0.0f;

        static {
            // Runs after the field initializers above, because static initializers run in source
            // order, so the defaults are in place when instance exists.
            instance = new MakeupSettings();
        }

        private MakeupSettings() {

        }

        public final String getClotheParams() {
            return clotheParams;
        }

        /**
         * Stores the reference as given, with no null or format check.
         */
        public final void setClotheParams(String value) {
            clotheParams = value;
        }

        public final float getClotheY() {
            return clotheY;
        }

        public final void setClotheY(float value) {
            clotheY = value;
        }

        public final float getVFace() {
            return vFace;
        }

        public final void setVFace(float value) {
            vFace = value;
        }

        public final String getMakeupParams() {
            return makeupParams;
        }

        public final void setMakeupParams(String value) {
            makeupParams = value;
        }

        public final float getHairline() {
            return hairline;
        }

        public final void setHairline(float value) {
            hairline = value;
        }

        public final float getExposure() {
            return exposure;
        }

        public final void setExposure(float value) {
            exposure = value;
        }

        public final float getSkinSmoothing() {
            return skinSmoothing;
        }

        public final void setSkinSmoothing(float value) {
            skinSmoothing = value;
        }

        public final float getNasolabialFolds() {
            return nasolabialFolds;
        }

        public final void setNasolabialFolds(float value) {
            nasolabialFolds = value;
        }

        public final void setClotheHeight(int value) {
        }

        public final void setClotheWidth(int value) {
        }

        public final float getShadow() {
            return shadow;
        }

        public final void setShadow(float value) {
            shadow = value;
        }

        public final String getMakeupPath() {
            return makeupPath;
        }

        public final void setMakeupPath(String value) {
            makeupPath = value;
        }

        public final int getLevel() {
            return level;
        }

        /**
         * Accepts any int, negative included; no range is enforced here.
         */
        public final void setLevel(int value) {
            level = value;
        }

        public final String getClothePath() {
            return clothePath;
        }

        public final void setClothePath(String value) {
            clothePath = value;
        }

        public final float getFaceSlim() {
            return faceSlim;
        }

        public final void setFaceSlim(float value) {
            faceSlim = value;
        }

        public final void setFaceSlimAmount(float value) {
        }

        public final float getMakeupStrength() {
            return makeupStrength;
        }

        /**
         * Any float is kept, so strength can be set above the 1.0 default or below zero.
         */
        public final void setMakeupStrength(float value) {
            makeupStrength = value;
        }

        public final float getWhitening() {
            return whitening;
        }

        public final void setWhitening(float value) {
            whitening = value;
        }

        public final void setWhiteningAmount(float value) {
        }

        public final float getDarkCircles() {
            return darkCircles;
        }

        public final void setDarkCircles(float value) {
            darkCircles = value;
        }

        public final float getClotheX() {
            return clotheX;
        }

        public final void setClotheX(float value) {
            clotheX = value;
        }

        public final float getBrightEyes() {
            return brightEyes;
        }

        /**
         * Overwrites the 0.18 default; no clamp is applied, so a negative or NaN value is kept as
         * is.
         */
        public final void setBrightEyes(float value) {
            brightEyes = value;
        }

        public final float getClotheScale() {
            return clotheScale;
        }

        public final void setClotheScale(float value) {
            clotheScale = value;
        }

        public final int getImageWidth() {
            return imageWidth;
        }

        /**
         * Width and height are set by separate calls, so a reader between the two calls can see a
         * new width paired with the old height.
         */
        public final void setImageWidth(int value) {
            imageWidth = value;
        }

        public final int getImageHeight() {
            return imageHeight;
        }

        public final void setImageHeight(int value) {
            imageHeight = value;
        }

        public final String getModuleName() {
            return moduleName;
        }

        /**
         * Any string is kept, including one that matches none of the MakeupCategory labels.
         */
        public final void setModuleName(String value) {
            moduleName = value;
        }

        public final String getBackgroundGradient() {
            return backgroundGradient;
        }

        /**
         * Replaces the whole default string at once; a null or malformed value is stored and
         * returned unchanged.
         */
        public final void setBackgroundGradient(String value) {
            backgroundGradient = value;
        }
    }
}
