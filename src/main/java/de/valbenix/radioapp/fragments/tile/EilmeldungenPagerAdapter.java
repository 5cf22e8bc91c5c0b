/*
 * Adapts one EilmeldungenVO for a ViewPager, one TextView page per message. The page count is the
 * size of the message list, so both the data and its list must be non-null. Tapping any page hands
 * the whole VO to the click listener, not just the tapped message. EilmeldungenManager wraps this
 * adapter in an infinite adapter and reads the data back through getData to decide whether to
 * start its timer.
 */
package de.valbenix.radioapp.fragments.tile;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.eilmeldungen.EilmeldungenVO;

public class EilmeldungenPagerAdapter extends PagerAdapter {

    private EilmeldungenVO eilmeldungenData;
    private Context context;
    public OnEilmeldungClickListener onEilmeldungenClickListener;

    public EilmeldungenPagerAdapter(EilmeldungenVO eilmeldungenVO) {
        eilmeldungenData = eilmeldungenVO;
    }

    public EilmeldungenVO getData(){
        return eilmeldungenData;
    }

    @Override
    public int getCount() {
        return eilmeldungenData.getMessages().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by the view itself, because instantiateItem returns the added view.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        context = container.getContext();
        // The context is taken from the container for the inflater, and each message-list entry is
        // cast to String.
        View newChild = createEilmeldungView(container, (String) eilmeldungenData.getMessages().get(position), eilmeldungenData.getLink());
        container.addView(newChild);
        return newChild;
    }

    private View createEilmeldungView(ViewGroup parent, String message, String link) {
        // Inflated with attachToRoot false because instantiateItem adds the page itself; the found
        // TextView is what gets returned, not the inflated root.
        View view = LayoutInflater.from(context).inflate(R.layout.item_eilmeldung, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.eilmeldung_text_view);
        if (textView != null) {
            textView.setText(message);
            // The listener field is read at click time, so a listener set later also reaches pages
            // already built.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onEilmeldungenClickListener != null) {
                        onEilmeldungenClickListener.onEilmedungClick(eilmeldungenData);
                    }
                }
            });
        }

        return textView;
    }

    public interface OnEilmeldungClickListener {
        void onEilmedungClick(EilmeldungenVO eilmeldungen);
    }

    public OnEilmeldungClickListener getOnEilmeldungenClickListener() {
        return onEilmeldungenClickListener;
    }

    public void setOnEilmeldungenClickListener(OnEilmeldungClickListener onEilmeldungenClickListener) {
        this.onEilmeldungenClickListener = onEilmeldungenClickListener;
    }
}
