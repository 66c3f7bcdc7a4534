// Host stand-in for YuvImage's native JPEG encoder, which Robolectric lacks: NV21 to ARGB in Java,
// then Bitmap.compress(JPEG). Compiled with the tests, not with the app.
package yuv;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YuvImage.class)
public class JavaYuvImageShadow {
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height,
            int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        // NV21 is the only format encoded here, and YUY2 makes this return false, whereas
        // Android's YuvImage encodes both formats.
        if (format != ImageFormat.NV21) return false;
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = yuv[offsets[0] + j * strides[0] + i] & 0xff;
                int uv = offsets[1] + (j / 2) * strides[1] + (i / 2) * 2;
                int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        return bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int x) { return x < 0 ? 0 : (x > 255 ? 255 : x); }
}
