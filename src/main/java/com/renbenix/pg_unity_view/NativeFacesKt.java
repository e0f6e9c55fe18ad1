/*
 * Turns a face detection result into the engine's native face data. Every face's landmark
 * coordinates are scaled to fractions of the image size and packed into one flat array. The first
 * three faces also get an item with id and head angles, which toNativeFacesData builds through
 * createFaceItem.
 */
package com.renbenix.pg_unity_view;

import app.face.track.model.FaceDetectionResult;
import app.face.track.model.FaceInfo;
import us.renbenix.u3dengine.api.NativeFaceDataItem;
import us.renbenix.u3dengine.api.NativeFacesData;

public final class NativeFacesKt {
    private static final NativeFaceDataItem createFaceItem(FaceInfo faceInfo, boolean isFrontCamera) {
        NativeFaceDataItem item = new NativeFaceDataItem();
        item.setFaceID(faceInfo.getId());
        item.setPitch(faceInfo.getPitch());
        // Front camera: yaw is negated and roll becomes -(roll + π/2), so a roll of 0 gives about
        // -1.571.
        if (isFrontCamera) {
            item.setYaw(-faceInfo.getYaw());
            item.setRoll((float) (-(faceInfo.getRoll() + 1.5707963267948966d)));
        } else {
            // Back camera keeps yaw and adds 3π/2 to roll, so a roll of 0 gives about 4.712.
            item.setYaw(faceInfo.getYaw());
            item.setRoll((float) (faceInfo.getRoll() + 4.71238898038469d));
        }
        return item;
    }

    public static final NativeFacesData toNativeFacesData(FaceDetectionResult result, boolean isFrontCamera, boolean isPortrait) {
        NativeFacesData faceData = new NativeFacesData();
        // Holds 106 points per face, x then y, so face k starts at offset k*212.
        float[] points = new float[((result.getFaceCount() * 106) * 2)];
        // In landscape, width and height swap roles, so x values are divided by the height.
        int fx = isPortrait ? result.getWidth() : result.getHeight();
        int fy = isPortrait ? result.getHeight() : result.getWidth();
        int index = 0;
        for (FaceInfo faceInfo : result.getFaces()) {
            int faceIndex = index;
            index++;
            int i = 0;
            for (float it : faceInfo.getPoints()) {
                int pointIndex = i;
                i++;
                // Even indices are x and odd ones are y; for example, x 360 with fx 720 stores
                // 0.5.
                if (pointIndex % 2 == 0) {
                    points[((faceIndex * 106) * 2) + pointIndex] = it / fx;
                } else {
                    points[((faceIndex * 106) * 2) + pointIndex] = it / fy;
                }
            }
        }
        faceData.setFaceCount(result.getFaceCount());
        faceData.setPointsPtr(points);
        // The cases fall through: a count of 3 fills face3, face2 and face1, while a count of 0 or
        // above 3 sets no item.
        switch (result.getFaceCount()) {
            case 3:
                faceData.setFace3(createFaceItem(result.getFaces()[2], isFrontCamera));
            case 2:
                faceData.setFace2(createFaceItem(result.getFaces()[1], isFrontCamera));
            case 1:
                faceData.setFace1(createFaceItem(result.getFaces()[0], isFrontCamera));
            default:
                return faceData;
        }
    }
}
