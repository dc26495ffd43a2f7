/*
 * Stand-in for android.media.FaceDetector under Robolectric, whose native detector is absent (it
 * finds no face ever). It really looks at the bitmap: the pixels of skin colour make at most one
 * face, with its mid point at their centre and its eye distance from the size of their region.
 * Named in robolectric.properties; not part of the app.
 */

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16) & 0xff, g = (pixels[i] >> 8) & 0xff, b = pixels[i] & 0xff;
            if (r > 95 && g > 40 && b > 20 && r > g + 15 && r > b && r - Math.min(g, b) > 15) {
                sumX += i % width;
                sumY += i / width;
                count++;
            }
        }
        // A face must cover at least 1% of the picture.
        if (count * 100 < pixels.length || faces.length == 0) return 0;
        FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                ClassParameter.from(FaceDetector.class, null));
        ReflectionHelpers.setField(face, "mMidPointX", (float) sumX / count);
        ReflectionHelpers.setField(face, "mMidPointY", (float) sumY / count);
        // A face about as wide as the side of a square of its area, the eyes 0.4 of that apart.
        ReflectionHelpers.setField(face, "mEyesDist", (float) Math.sqrt(count) * 0.4f);
        ReflectionHelpers.setField(face, "mConfidence", 0.5f);
        faces[0] = face;
        return 1;
    }
}
