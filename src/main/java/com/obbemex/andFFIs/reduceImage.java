/*
 * Shrinks an image from a content URI and returns it as Base64 JPEG text. getThumbnail reads the
 * stream twice: first for the dimensions only, then for a decode with a power-of-two sample size
 * taken from the longer side and the requested size. resize compresses that bitmap.
 */
package com.obbemex.andFFIs;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Android image processing.
 */
public class reduceImage {

    /**
     * Returns a Base64 JPEG at quality 100. Returns null on IOException or for data that is no image.
     */
    public static String resize(String imageUri, int imageSize) {
        String ret = null;
        try {
            Bitmap resized = getThumbnail(Uri.parse(imageUri), imageSize);
            if (resized == null) {
                return null;
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            resized.compress(Bitmap.CompressFormat.JPEG, 100 , stream);
            ret = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Bitmap getThumbnail(Uri uri, int THUMBNAIL_SIZE) throws FileNotFoundException, IOException{
        Context context = KonyMain.getAppContext();
        ContentResolver cr = context.getContentResolver();
        InputStream input = cr.openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();

        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither=true;//optional
        onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        // BitmapFactory reports -1 dimensions when the data is not an image.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))  {
            return null;
        }

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        double ratio = 1.0;
        if (originalSize > THUMBNAIL_SIZE) {
            // Both operands are ints, so the division truncates before widening: 3000 / 800 gives
            // 3, not 3.75. A size of 0 throws ArithmeticException, which resize does not catch.
            ratio = originalSize / THUMBNAIL_SIZE;
        }

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The ratio is floored to a power of two. With size 800, a 3000-pixel side gives ratio 3,
        // sample 2 and a 1500-pixel side. A 1000-pixel side gives ratio 1 and no reduction, so the
        // result can stay above the requested size.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither=true;//optional
        bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;

        // Reopened because the bounds pass used up the first stream.
        input = cr.openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;

    }

    private static int getPowerOfTwoForSampleRatio(double ratio){
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        // Zero only for a ratio below 1; 1 means no subsampling.
        if(k==0) return 1;
        else return k;

    }

}
