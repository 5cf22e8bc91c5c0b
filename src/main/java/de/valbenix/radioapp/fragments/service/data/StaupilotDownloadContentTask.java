/*
 * Loads the current traffic report through VerkehrDAO and builds a sidebar box from it. The box
 * holds a title bar, an optional traffic-light icon, up to a set number of report items with
 * headline, text and two icons, and a button counting the reports left over. Tapping the box, its
 * title bar or the button opens the traffic fragment through openStaupilot. The item layout, item
 * limit and fade-in flag come from the constructors, and the finished box is appended to the
 * parent view.
 */
package de.valbenix.radioapp.fragments.service.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.model.traffic.MeldungVO;
import de.valbenix.radioapp.model.traffic.VerkehrVO;
import de.valbenix.radioapp.model.traffic.dao.VerkehrDAO;
import de.valbenix.radioapp.network.DownloadContentTask;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.FileLoader;
import de.valbenix.radioapp.util.FontUtil;

import java.util.List;

public class StaupilotDownloadContentTask extends DownloadContentTask<Void, VerkehrVO> {

	private final String AMPEL_GREEN = "green";
	private final String AMPEL_YELLOW = "yellow";
	private final String AMPEL_RED = "red";
	private int mItemLayoutResId;
	/**
	 * The default of 3 is always replaced by the constructor argument; it caps how many reports
	 * are rendered as items.
	 */
	private int mAmountOfItems = 3;
	private boolean mFadeInView = false;

	public StaupilotDownloadContentTask(Context pContext, ViewGroup pParentView, LayoutInflater pInflater, int pLayoutResourceId, int itemLayoutResId, int amountOfItems) {
		super(pContext, pParentView, pInflater, pLayoutResourceId);
		mItemLayoutResId = itemLayoutResId;
		mAmountOfItems = amountOfItems;
	}
	
	public StaupilotDownloadContentTask(Context pContext, ViewGroup pParentView, LayoutInflater pInflater, int pLayoutResourceId, int itemLayoutResId, int amountOfItems, boolean fadeInView) {
		this(pContext, pParentView, pInflater, pLayoutResourceId, itemLayoutResId, amountOfItems);
		mFadeInView = fadeInView;
	}

	@Override
	public VerkehrVO loadDataInBackground(boolean pForceReload, Void... params) {
		VerkehrDAO dao = new VerkehrDAO(getContext(), false);
		return dao.getData();
	}

	@Override
	public void onFailed() {
	}

	@Override
	public void updateGuiForData(VerkehrVO vo) {
		// The layout id passed at construction forms the box, and a tap anywhere on it opens the
		// traffic fragment.
		View v = getInflater().inflate(getLayoutResourceId(), null);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openStaupilot();
			}
		});

		TextView titleView = (TextView) v.findViewById(R.id.staupilotTitle);
		titleView.setText(getContext().getResources().getString(R.string.verkehr_staupilot_title_sidebar));
		
		final View titelBarView = v.findViewById(R.id.staupilotTitleBar_sidebar);
		titelBarView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openStaupilot();
			}
		});
		
	    Resources res = getContext().getResources();
	    ImageView stauampel = (ImageView) v.findViewById(R.id.stauampel);
	    
	    // The traffic light shows only if the context is an IMainActivity whose target handler
	    // enables traffic lights; any other context hides it.
	    boolean isAmpelVisible = ((titelBarView.getContext() instanceof IMainActivity) ? ((IMainActivity) titelBarView.getContext()).getTargetHandler().isTrafficLightsEnabled() : false);
	    if(isAmpelVisible) {
		    String color = vo.getStauampel().getStatus();
		    // Green is the fallback, so a status other than green, yellow or red still shows the
		    // green icon; yellow maps to the orange drawable.
		    Drawable ampel = res.getDrawable(R.drawable.ic_green_enabled_title);
		    if(color.equals(AMPEL_GREEN)) {
		    	ampel = res.getDrawable(R.drawable.ic_green_enabled_title);
			} else if(color.equals(AMPEL_YELLOW)) {
				ampel = res.getDrawable(R.drawable.ic_orange_enabled_title);
			} else if(color.equals(AMPEL_RED)) {
				ampel = res.getDrawable(R.drawable.ic_red_enabled_title);
			}	
		    stauampel.setImageDrawable(ampel);
		    stauampel.setVisibility(View.VISIBLE);
	    } else {		
	    	// The null check lets layouts without a stauampel view skip hiding it.
	    	if(stauampel != null) {
	    		stauampel.setVisibility(View.GONE);
	    	}		    
	    } 

		LinearLayout wrapper = (LinearLayout) v.findViewById(R.id.staupilotItemWrapper);
		// Cleared first so the wrapper holds only the items added below, whatever the layout
		// predefines.
		wrapper.removeAllViews();

		List<MeldungVO> alleMeldungen = vo.getMeldungen();
		// The loop stops at the smaller of the report count and the item limit: with 5 reports and
		// a limit of 3, items 0 to 2 are shown.
		for (int i = 0; (i< alleMeldungen.size() && i < mAmountOfItems); i++) {
			View vItem = getInflater().inflate(mItemLayoutResId, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 1-pixel bottom margin separates stacked items.
			params.setMargins(0, 0, 0, 1);		
			vItem.setLayoutParams(params);
			
			((TextView) vItem.findViewById(R.id.staupilotTitle)).setText(alleMeldungen.get(i).getHeadline());
			TextView contentTextView = (TextView) vItem.findViewById(R.id.staupilotContent);
			contentTextView.setTypeface(FontUtil.getRobotoFont(getContext()));
			contentTextView.setText(alleMeldungen.get(i).getContent());
			
            ImageView typeIconImageView = (ImageView) vItem.findViewById(R.id.typeIcon);
            // Icons are files named by the report and fetched from the verkehr folder via
            // FileLoader; decodeFile returns null if a file cannot be decoded, and a null bitmap
            // leaves the image empty.
            Bitmap typeBitmap = BitmapFactory.decodeFile(FileLoader.getFile(getContext(), "verkehr", alleMeldungen.get(i).getTypeIcon()).getAbsolutePath());
            // Density 320 marks the bitmap as xhdpi, so Android scales it against the screen
            // density when drawing it.
            if (typeBitmap != null) typeBitmap.setDensity(320);
            typeIconImageView.setImageBitmap(typeBitmap);
            
            ImageView streetIconImageView = (ImageView) vItem.findViewById(R.id.streetIcon);
            Bitmap streetBitmap = BitmapFactory.decodeFile(FileLoader.getFile(getContext(), "verkehr", alleMeldungen.get(i).getStreetIcon()).getAbsolutePath());
            if (streetBitmap != null) streetBitmap.setDensity(320);
            streetIconImageView.setImageBitmap(streetBitmap);
			
			wrapper.addView(vItem);
		}

		// Counts the reports not shown as items, floored at zero: 5 reports with a limit of 3 give
		// 2, and 2 reports give 0.
		int weitereMeldungenAnzahl = alleMeldungen.size() - mAmountOfItems;
		if (weitereMeldungenAnzahl < 0) {
			weitereMeldungenAnzahl = 0;
		}
        String weitereMeldungenHeadline = "";
		Button weitereMeldungenButton = (Button) v.findViewById(R.id.staupilotWeitereMeldungen);
       
        // Exactly one leftover uses the singular string, and any other count, 0 included, uses the
        // plural one; either text may be rewritten by the target handler when the context is an
        // IMainActivity.
        if (weitereMeldungenAnzahl == 1) {
          weitereMeldungenHeadline = String.valueOf(weitereMeldungenAnzahl) + " " + res.getString(R.string.kacheln_staupilot_general1_text_single);
          if(weitereMeldungenButton.getContext() instanceof IMainActivity) {
      		IMainActivity mainActivity = (IMainActivity) weitereMeldungenButton.getContext();
      		weitereMeldungenHeadline = mainActivity.getTargetHandler().interceptHeadline(weitereMeldungenHeadline);
      	  } 
          weitereMeldungenButton.setText(weitereMeldungenHeadline);
        } else {
          weitereMeldungenHeadline = String.valueOf(weitereMeldungenAnzahl) + " " + res.getString(R.string.kacheln_staupilot_general1_text_multiple);
          if(weitereMeldungenButton.getContext() instanceof IMainActivity) {
      		IMainActivity mainActivity = (IMainActivity) weitereMeldungenButton.getContext();
      		weitereMeldungenHeadline = mainActivity.getTargetHandler().interceptHeadline(weitereMeldungenHeadline);
      	  } 
          weitereMeldungenButton.setText(weitereMeldungenHeadline);
        }

        weitereMeldungenButton.setTypeface(FontUtil.getGroteskFont(getContext()));
        weitereMeldungenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStaupilot();
			}
		});
        
		// When fading, the box is added invisible so it is not shown fully before the fade-in
		// runs.
		v.setVisibility(mFadeInView ? View.INVISIBLE : View.VISIBLE);
		getParentView().addView(v);
		if (mFadeInView) {
			AnimationUtil.fadeInView(getContext(), v);
		}
	}

	@Override
	public String getProgressText() {
		return null;
	}
	
	/**
	 * The context is cast straight to MainActivity, so another context type throws
	 * ClassCastException, while a null context or a null controller makes the tap do nothing.
	 */
	private void openStaupilot() {
		MainActivity mainActiv = (MainActivity) getContext();
		IFragmentController fragCont = (mainActiv == null ? null : mainActiv.getFragmentController());
		if (fragCont != null) {
			fragCont.createFragmentByName("traffic", null, true);
		}		
	}
}
