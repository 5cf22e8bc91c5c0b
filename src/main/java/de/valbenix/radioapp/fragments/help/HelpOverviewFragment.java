/*
 * Shows the help menu as a vertical list of rows built from help items loaded by HelpDAO. onCreate
 * sets the breadcrumb and starts the download once. Because the instance is retained, loaded items
 * survive view recreation, and onCreateView can rebuild the list straight away. When the download
 * finishes, the items are stored and init inflates one row per item, tags each row with the item's
 * tag, and animates the root view in. Clicks are routed by that tag: the home tag leaves help, the
 * radio tag opens the radio help, and any other tag is created as a fragment by name.
 */
package de.valbenix.radioapp.fragments.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.fragments.BaseTypefacedFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.tile.BaseTileFragment;
import de.valbenix.radioapp.help.model.HelpItemVO;
import de.valbenix.radioapp.help.model.dao.HelpDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;

import java.util.ArrayList;

/**
 * Diese Klasse zeigt die eigentlichen Hilfeitems an.
 */
public class HelpOverviewFragment extends BaseTypefacedFragment implements View.OnClickListener {
	
	/**
	 * Tags that onClick treats specially; any other tag is passed on as a fragment name.
	 */
	private final String TAG_HOME = "home";
	private final String TAG_WEBRADIO = "radio";
	
	private View rootView;
	private ArrayList<HelpItemVO> dataHelpItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps dataHelpItems when the view is recreated, so the list can be redrawn without
		// downloading again.
		setRetainInstance(true);
		
		if(getActivity() instanceof IMainActivity) {
			IMenuFragment menu = ((IMainActivity)getActivity()).getMenu();
			if(menu != null) {
				menu.clearBreadCrumb();
				menu.addItemToBreadCrumb(R.string.breadcrumb_label_hilfe);
				menu.showBreadCrumb();
			}
		}
		
		// Started in onCreate rather than onStart, so with a retained instance the items are
		// fetched once per fragment, not once per view.
		initDownloadTask();
		
	}
	
	private void initDownloadTask() {
		AsyncDownloadTask<Void, Void, ArrayList<HelpItemVO>> downloadTask = new AsyncDownloadTask<>(getActivity(), new DownloadTask());
		downloadTask.execute();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Resets the breadcrumb to the single help entry on each start without calling
		// showBreadCrumb.
		IMenuFragment menu = ((IMainActivity)getActivity()).getMenu();
		if(menu != null) {
			menu.clearBreadCrumb();
			menu.addItemToBreadCrumb(R.string.breadcrumb_label_hilfe);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_help_overview, container, false);
		// Stays hidden until init runs the content animation.
		rootView.setVisibility(View.INVISIBLE);
		
		makeViewGroupsHeightMatchParent(rootView);
		
		// Covers items that are already loaded, for example after a retained instance gets a new
		// view; otherwise init is called from updateGuiForData.
		if(dataHelpItems != null) {
			init();
		}
		
		// Tracking
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_help);
		
		return rootView;
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void init() {
		initItems();
		
		rootView.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams lp = rootView.getLayoutParams();
		// Layout params can be null before the view has a parent, so MATCH_PARENT params are
		// created; otherwise only the height is forced to MATCH_PARENT.
		if(lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		rootView.setLayoutParams(lp);

        // Animation

		startContentAnimation(rootView, null);
	}
	
	/**
	 * Hier werden die HelpItems des Quelldokuments ausgelesen und als Visuelle Liste
	 * aufgebaut. 
	 */
	private void initItems() {

		if(dataHelpItems != null) {
			
			// Wrapper fuer die gesamten Hilfelisteneintraege
			LinearLayout helpOverviewElementsWrapper = (LinearLayout) rootView.findViewById(R.id.helpOverviewItemWrapper);
			// Clears earlier rows so that a second init does not duplicate the list.
			helpOverviewElementsWrapper.removeAllViews();
			
			LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
            for(int i = 0; i < dataHelpItems.size(); i++) {
				
				// Inflate new general list item
				ViewGroup entryItem = (ViewGroup) inflater.inflate(R.layout.general_list_item, helpOverviewElementsWrapper, false);
				
				// View fuer Eintrag - Eintrag
				View rowLayout = entryItem.findViewById(R.id.generalListItem);
				
				// Views fuer Eintrag - Ueberschrift, Beschreibung
				TextView headlineView = (TextView) entryItem.findViewById(R.id.generalListItemHeadline);
				TextView descriptionView = (TextView) entryItem.findViewById(R.id.generalListItemDescription);
				
				RelativeLayout arrowContainer = (RelativeLayout) entryItem.findViewById(R.id.generalListItemArrow);
				
				// Ueberschrift zuweisen
				headlineView.setText(dataHelpItems.get(i).getTitle());
						
				// Setze OnClickListener fuer Eintrag mit Target = Tag des Items
				rowLayout.setTag(dataHelpItems.get(i).getTag());
				// The row and its arrow both carry the item's tag, so a click on either reaches
				// onClick with the same tag.
				rowLayout.setOnClickListener(this);
				
				// Beschreibung zuweisen
				descriptionView.setText(dataHelpItems.get(i).getDescription());
				
				// Fuege OnClickListener fuer den rechten Abschnitt hinzu
				arrowContainer.setTag(dataHelpItems.get(i).getTag());
				arrowContainer.setOnClickListener(this);
                // Entferne den Trenner vom letzten Item
                if (i == (dataHelpItems.size() - 1)) {
                    // Only the final row loses its last child; with four items, only the row at i
                    // == 3 does.
                    entryItem.removeViewAt(entryItem.getChildCount() - 1);
                }

                // Fuege Eintrag in Liste
                helpOverviewElementsWrapper.addView(entryItem);

			}

		}

	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View itemView) {
		
		String tag = itemView.getTag().toString();
		
		// An empty tag triggers no action.
		if(tag != null && !tag.equals("")) {
			
			IMainActivity mainActivity = (IMainActivity) getActivity();
			if(mainActivity != null) {
				
				IFragmentController fragmentController = getFragmentController();
				if(fragmentController != null) {
					
					// Hilfe verlassen
					if(tag.equals(TAG_HOME)) {
						
						// Erzwinge Hilfeanzeige der Home-Startseite
						BaseTileFragment.forceShowHelp = true;
						
						// Breadcrumb loeschen
						IMenuFragment menu = mainActivity.getMenu();
						if(menu != null) {
							menu.clearBreadCrumb();
							menu.hideBreadCrumb();
						}
						fragmentController.clearBackStack(null, true);
						
					} else if(tag.equals(TAG_WEBRADIO)) {
						// Spezialfall: Webradio-Hilfe
						fragmentController.showRadioHelp();
					} else {
						Bundle args = new Bundle();
						// Every other tag is created as a fragment by name, with showHelp set to
						// true in its arguments.
						args.putBoolean("showHelp", true);
						fragmentController.createFragmentByName(tag, args, true);
					}
				}
			}
		}
	}
	
	private class DownloadTask implements IAsyncDownloadTaskCallbacks<Void, ArrayList<HelpItemVO>> {
		
		public void onFailed() {
			displayErrorPage();
		}
		
		@Override
		public ArrayList<HelpItemVO> loadDataInBackground(boolean isOnline, Void... param) {
			HelpDAO helpDAO = new HelpDAO(getActivity());
			return helpDAO.loadHelpOverviewItems();
		}

		@Override
		public void updateGuiForData(ArrayList<HelpItemVO> helpItems) {
			
			if(!isAdded()) {
				return;
			}
			
			// Only null leads to the error page; an empty list still reaches init and draws no
			// rows.
			if(helpItems != null) {
				dataHelpItems = helpItems;
				init();
			} else {
				displayErrorPage();
			}
		}

		@Override
		public String getProgressText() {
			return "";
		}
	}
}
