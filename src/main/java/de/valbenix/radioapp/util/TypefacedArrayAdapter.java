/*
 * An ArrayAdapter that applies one shared Typeface to every item view and drop-down view each time
 * the adapter hands one out.
 */
package de.valbenix.radioapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TypefacedArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * Read on each getView and getDropDownView call, so a change reaches each view the next time
     * it is requested.
     */
    private Typeface typeface;

    // Constuctors and getter and setters
    public TypefacedArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public TypefacedArrayAdapter(Context context, int resource, List<T> itemList) {
        super(context, resource, itemList);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    // Override
    @Override
    public TextView getView(int position, View convertView, ViewGroup parent) {
        // With only a resource id, the base adapter treats the whole layout as the TextView, so
        // this cast holds for such layouts.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(typeface);
        return view;
    }

    @Override
    public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
        // Mirrors getView so drop-down rows use the same typeface as the closed view.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(typeface);
        return view;
    }
}
