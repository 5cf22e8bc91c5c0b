/*
 * Bitmap helpers for image files: masking a picture to a rounded rectangle, reading the EXIF
 * orientation and rotating to match, decoding at a reduced sample size, and working out the screen
 * width left for content. The rotate-from-EXIF methods chain getRotationAngleFromExifData, a
 * decode (full or through scaleBitmap) and rotateImage. Most of these methods catch exceptions and
 * return null, or -1 for the angle.
 */
package de.valbenix.radioapp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.view.Display;

import de.ellefen.app.android.radio.R;

import java.io.File;

public final class ImageUtil    {

    private static final String TAG = ImageUtil.class.getSimpleName();

    /**
     * Margins are fractions of the image size, applied on both sides so the rectangle is centred:
     * width 200 with marginToLeftPercent 0.1 gives left 20 and right 180. An opaque rounded
     * rectangle is drawn on a blank canvas, and the image is then drawn with SRC_IN, which keeps
     * image pixels only inside that shape and leaves the rest transparent. A file that cannot be
     * decoded gives null.
     */
    public static Bitmap applyRoundedRectangleLayerMask(File bitmapFile, int roundRectRadiusX, int roundRectRadiusY, float marginToLeftPercent, float marginToTopPercent) {

        try {
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getPath());

            // create a mutable bitmap - to draw into
            Bitmap mutableMap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(mutableMap);

            // setup the paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            int marginLeft = (int) (bitmap.getWidth() * marginToLeftPercent);
            int marginTop = (int) (bitmap.getHeight() * marginToTopPercent);
            int correctedRightBorder = (int) (bitmap.getWidth() - marginLeft);
            int correctedBottomBorder = (int) (bitmap.getHeight() - marginTop);

            // Draw the round-rect onto the mutable bitmap
            RectF roundRectangle = new RectF(marginLeft, marginTop, correctedRightBorder , correctedBottomBorder);

            paint.setColor(0xff000000);

            canvas.drawRoundRect(roundRectangle, roundRectRadiusX, roundRectRadiusY, paint);

            // MUST use SRC_IN if we actually want to use our roundRectangle as a cutout from our bitmap
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // draw the Bitmap eventually
            canvas.drawBitmap(bitmap, 0, 0, paint);

            // reset and clean-up
            paint.setXfermode(null);

            return  mutableMap;


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return  null;

    }

    /**
     * Decodes only the bounds. The percentages are divided by 100 and become the x and y corner
     * radii, so 10 on a 400-pixel-wide image gives 40; the margins pass on unchanged as fractions.
     * The int arguments select the other overload, which decodes the file again in full.
     */
    public static Bitmap applyRoundedRectangleLayerMask(File bitmapFile, float rectWidthPercent, float rectHeightPercent, float marginToLeftPercent, float marginToTopPercent) {
        try {
            BitmapFactory.Options sizeOpt = new BitmapFactory.Options();
            sizeOpt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), sizeOpt);

            int roundRectWidth = (int) (sizeOpt.outWidth * (rectWidthPercent / 100));
            int roundRectHeight = (int) (sizeOpt.outHeight * (rectHeightPercent / 100));

            return    applyRoundedRectangleLayerMask(bitmapFile, roundRectWidth,  roundRectHeight, marginToLeftPercent, marginToTopPercent);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return  null;
    }

    /**
     * An angle of -1, meaning the EXIF data could not be read, is treated as 0, so the image is
     * still returned.
     */
    public static Bitmap rotateImageFromExifData(File imageFile){
        try {
            int degrees =   getRotationAngleFromExifData(imageFile);
            degrees = degrees >= 0 ? degrees : 0;
            Bitmap bitmap =  BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            return rotateImage(bitmap, degrees);

        } catch (Exception ex) {
            return  null;
        }
    }



    /**
     * The desired size is compared with the stored, unrotated dimensions, because scaling happens
     * before rotation.
     */
    public static Bitmap rotateImageFromExifDataScaled(File imageFile, int desiredWidth, int desiredHeight){

        try {
            int degrees =   getRotationAngleFromExifData(imageFile);
            degrees = degrees >= 0 ? degrees : 0;
            Bitmap bitmap =  scaleBitmap(imageFile, desiredWidth, desiredHeight);
            return rotateImage(bitmap, degrees);

        } catch (Exception ex) {
            return  null;
        }
    }

    /**
     * Only the four plain rotations are mapped; flipped or transposed orientations and a missing
     * tag give 0, and -1 means the EXIF data could not be read.
     */
    public static int getRotationAngleFromExifData(File imageFile){
        try {
            ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degrees = 0;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;

            }
            return degrees;
        } catch (Exception ex){
            return -1;
        }

    }

    /**
     * Uses the larger per-axis ratio, rounded up, as inSampleSize: 4000x3000 into 1080x1920 gives
     * ceil(3.7)=4 and ceil(1.56)=2, so 4. If both ratios are at most 1, the image is decoded at
     * full size. The decoder may round non-power-of-two values down, which gives a larger result.
     */
    public static Bitmap scaleBitmap(File imageFile, int desiredWidth, int desiredHeight){
        if(imageFile!=null) {
            BitmapFactory.Options sizeOpt = new BitmapFactory.Options();
            sizeOpt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), sizeOpt);

            int imageWidth = sizeOpt.outWidth;
            int imageHeight = sizeOpt.outHeight;

            int scaleByWidth = (int) Math.ceil((float) imageWidth / desiredWidth);
            int scaleByHeight = (int) Math.ceil((float) imageHeight / desiredHeight);

            if (scaleByHeight>1 || scaleByWidth>1) {

                sizeOpt.inSampleSize = scaleByHeight> scaleByWidth? scaleByHeight : scaleByWidth;
            }

            sizeOpt.inJustDecodeBounds = false; // Now we actually load the data
            Bitmap scaledBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), sizeOpt);

            Log.i(TAG, "scaleBitmap(): scaled bitmap with in sample size of " + sizeOpt.inSampleSize);

            return scaledBitmap;
        } else {
            return null;
        }


    }

    /**
     * Rotates about the centre. createBitmap sizes the output to the rotated bounds, so 90 or 270
     * degrees swap width and height.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        if(source != null){
            try {
                int centerX = source.getWidth() / 2;
                int centerY = source.getHeight() / 2;

                Matrix matrix = new Matrix();
                matrix.reset();

                matrix.setRotate(angle, centerX, centerY);
                return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                        matrix, true);

            } catch (Exception ex){
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The context must be an Activity, since it is cast to reach the window manager. The margin is
     * subtracted from both sides: a 1080-pixel display with a 48-pixel margin gives 984.
     */
    public static int getContentWidth(Context context) {
        int screenWidth;

        if(Build.VERSION.SDK_INT <= 13) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();  // deprecated
        } else {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }

        return screenWidth - (context.getResources().getDimensionPixelSize(R.dimen.contentFragmentMarginLeftRight)*2);
    }
}
