// Stand-in for a bitmap load request: holds the callback that receives the bitmap.
package app.imaging;

import android.graphics.Bitmap;

public class BitmapRequest {
    public interface Callback {
        void onBitmap(Bitmap bitmap);
    }

    public Callback callback;
}
