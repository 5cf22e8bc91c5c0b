/*
 * Measures an image view so its height keeps the drawable's aspect ratio at the offered width,
 * which is taken as the width spec's size whatever its mode. For example, width 1080 with a
 * 600×400 drawable gives ceil(1080 × 400 / 600) = 720. Without a drawable, the standard ImageView
 * measuring applies.
 */
package de.valbenix.radioapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import de.ralnelin.android.logger.Log;

public class ResizableImageView extends AppCompatImageView {


    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable d = getDrawable();
        Log.v("[ResizableImageView] onMeasure w",View.MeasureSpec.toString(widthMeasureSpec));
        Log.v("[ResizableImageView] onMeasure h",View.MeasureSpec.toString(heightMeasureSpec));
        if(d != null){
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() /(float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
