/*
 * Builds the flight schedule box without loading any data. The UI step inflates the box and, if a
 * fragment controller is available, wires its title bar and its arrival and departure buttons to
 * open the "flightdata" screen.
 */
package de.valbenix.radioapp.fragments.service.data;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.network.DownloadContentTask;
import de.valbenix.radioapp.util.AnimationUtil;

public class FlugplanDownloadContentTask extends DownloadContentTask<Void, Boolean>
{

	/**
	 * Stays false when the constructor without a fade flag is used.
	 */
	private boolean m_fadeInView = false;

	public FlugplanDownloadContentTask(Context context, ViewGroup p_parent, LayoutInflater p_infalter, int p_rootLayoutResId,  boolean p_fadeInView, Void[] p_params)
	{
		super(context, p_parent, p_infalter, p_rootLayoutResId, p_params);
		m_fadeInView = p_fadeInView;
	}

	public FlugplanDownloadContentTask(Context context, ViewGroup p_parent, LayoutInflater p_infalter, int p_rootLayoutResId, Void[] p_params)
	{
		super(context, p_parent, p_infalter, p_rootLayoutResId, p_params);
	}

	@Override
	public Boolean loadDataInBackground(boolean p_useCache, Void... p_params)
	{
		// Nothing is fetched; the returned value only lets updateGuiForData run.
		return true;
	}

	@Override
	public void updateGuiForData(Boolean p_data)
	{
		// Inflates the flight layout resource directly and ignores p_data.
		View rootView = getInflater().inflate(R.layout.layout_box_flugplan, null);
		View titleBar = rootView.findViewById(R.id.flugplanTitleBar_sidebar);

		// The cast requires a MainActivity context. If there is no fragment controller, the box is
		// still shown but nothing in it reacts to clicks.
		MainActivity mainActivity = (MainActivity) getContext();
		IFragmentController fragmentController = null;

		if (mainActivity != null)
			fragmentController = mainActivity.getFragmentController();

		if (fragmentController != null)
		{
			// A final copy is needed by the anonymous listeners below.
			final IFragmentController fragmentController_ = fragmentController;

			titleBar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The title bar opens the screen with no arguments, unlike the two buttons
					// below.
					fragmentController_.createFragmentByName("flightdata", null, true);
				}
			});

			View box_button_ankunft = rootView.findViewById(R.id.flugplan_box_button_ankunft);
			View box_button_abflug = rootView.findViewById(R.id.flugplan_box_button_abflug);

			box_button_ankunft.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle args = new Bundle();
					// SHOW_ANKUNFT is true for the arrival button and false for the departure
					// button below.
					args.putBoolean("SHOW_ANKUNFT", true);

					fragmentController_.createFragmentByName("flightdata", args, true);
				}
			});
			box_button_abflug.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle args = new Bundle();
					args.putBoolean("SHOW_ANKUNFT", false);

					fragmentController_.createFragmentByName("flightdata", args, true);
				}
			});
		}

		// Uses the same fade handling as the other sidebar boxes: the box is added invisible when
		// fading and then revealed by AnimationUtil.
		rootView.setVisibility(m_fadeInView ? View.INVISIBLE : View.VISIBLE);
		this.getParentView().addView(rootView);

		if (m_fadeInView)
		{
			AnimationUtil.fadeInView(getContext(), rootView);
		}
	}

	@Override
	public String getProgressText()
	{
		return null;
	}

	@Override
	public void onFailed()
	{

	}
}
