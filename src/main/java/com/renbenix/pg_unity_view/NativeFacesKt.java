package com.renbenix.pg_unity_view;

import app.face.track.model.FaceDetectionResult;
import app.face.track.model.FaceInfo;
import us.renbenix.u3dengine.api.NativeFaceDataItem;
import us.renbenix.u3dengine.api.NativeFacesData;

public final class NativeFacesKt {
    private static final NativeFaceDataItem createFaceItem(FaceInfo $this$createFaceItem, boolean isFrontCamera) {
        NativeFaceDataItem item = new NativeFaceDataItem();
        item.setFaceID($this$createFaceItem.getId());
        item.setPitch($this$createFaceItem.getPitch());
        // Front camera negates yaw and roll, with roll offset by π/2. For roll 0, front gives -π/2
        // (about -1.571) and back gives 3π/2 (about 4.712).
        if (isFrontCamera) {
            item.setYaw(-$this$createFaceItem.getYaw());
            item.setRoll((float) (-($this$createFaceItem.getRoll() + 1.5707963267948966d)));
        } else {
            item.setYaw($this$createFaceItem.getYaw());
            item.setRoll((float) ($this$createFaceItem.getRoll() + 4.71238898038469d));
        }
        return item;
    }

    public static final NativeFacesData toNativeFacesData(FaceDetectionResult $this$toNativeFacesData, boolean isFrontCamera, boolean isPortrait) {
        NativeFacesData faceData = new NativeFacesData();
        // Each face has 106 landmarks with x and y, so 212 floats per face; 2 faces give 424. Each
        // face's points must fit in 212 slots and faces must not exceed faceCount, or indexing
        // goes out of bounds.
        float[] points = new float[(($this$toNativeFacesData.getFaceCount() * 106) * 2)];
        // Portrait divides x by width and y by height; landscape swaps them. With width 720, x =
        // 360 becomes 0.5.
        int fx = isPortrait ? $this$toNativeFacesData.getWidth() : $this$toNativeFacesData.getHeight();
        int fy = isPortrait ? $this$toNativeFacesData.getHeight() : $this$toNativeFacesData.getWidth();
        int index = 0;
        for (FaceInfo faceInfo : $this$toNativeFacesData.getFaces()) {
            int faceIndex = index;
            index++;
            float[] $this$forEachIndexed$iv = faceInfo.getPoints();
            int i = 0;
            for (float it : $this$forEachIndexed$iv) {
                int i$iv = i;
                i++;
                if (i$iv % 2 == 0) {
                    // Float division, so a zero dimension yields infinity or NaN rather than an
                    // exception.
                    points[((faceIndex * 106) * 2) + i$iv] = it / fx;
                } else {
                    points[((faceIndex * 106) * 2) + i$iv] = it / fy;
                }
            }
        }
        faceData.setFaceCount($this$toNativeFacesData.getFaceCount());
        faceData.setPointsPtr(points);
        // The cases fall through on purpose: a count of 3 fills face3, face2 and face1. A count of
        // 0 or more than 3 fills no face items, though points still hold every face.
        switch ($this$toNativeFacesData.getFaceCount()) {
            case 3:
                faceData.setFace3(createFaceItem($this$toNativeFacesData.getFaces()[2], isFrontCamera));
            case 2:
                faceData.setFace2(createFaceItem($this$toNativeFacesData.getFaces()[1], isFrontCamera));
            case 1:
                faceData.setFace1(createFaceItem($this$toNativeFacesData.getFaces()[0], isFrontCamera));
            default:
                return faceData;
        }
    }
}
