/*
 * Builds the school cancellation box. The background step loads a SchulausfaelleVO through
 * SchulausfaelleDAO with small images. The UI step shows a headline and a count message, red when
 * reports exist and dark grey otherwise. Tapping the box opens the cancellation page through a
 * SmartLink, but only when the context is an IMainActivity.
 */
package de.valbenix.radioapp.fragments.service.data;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.traffic.SchulausfaelleVO;
import de.valbenix.radioapp.model.traffic.dao.SchulausfaelleDAO;
import de.valbenix.radioapp.network.DownloadContentTask;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.SmartLink;

public class SchulausfaelleDownloadTask extends DownloadContentTask<Void, SchulausfaelleVO>
{

	/**
	 * Page ID passed in the SmartLink that opens the cancellation page.
	 */
	private final String TAG_OPEN_SCHULAUSFAELLE = "schulausfaelle";
	private boolean m_fadeInView = false;

	public SchulausfaelleDownloadTask(Context context, ViewGroup p_parent, LayoutInflater p_infalter, int p_rootLayoutResId)
	{
		super(context, p_parent, p_infalter, p_rootLayoutResId);
	}

	public SchulausfaelleDownloadTask(Context context, ViewGroup p_parent, LayoutInflater p_infalter, int p_rootLayoutResId, boolean p_fadeInView)
	{
		super(context, p_parent, p_infalter, p_rootLayoutResId);
		m_fadeInView = p_fadeInView;
	}

	@Override
	public SchulausfaelleVO loadDataInBackground(boolean p_useCache, Void... p_params)
	{
		SchulausfaelleDAO dao = new SchulausfaelleDAO(getContext(), false, ScaledImageVO.ImageSize.SMALL);
		return dao.getData();
	}

	@Override
	public void updateGuiForData(SchulausfaelleVO data)
	{
		View rootView = getInflater().inflate(getLayoutResourceId(), null);

		rootView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openSchulausfaelle();
			}
		});

		((TextView) rootView.findViewById(R.id.schulausfaelleHeadline)).setText(getContext().getResources().getString(R.string.verkehr_schulausfaelle));
		// This count alone decides the message text and its colour below.
		int amountOfSchulausfaelle = data.getAmountOfSchulausfaelle();

		String amountOfMeldungen;
		int color;
		Resources res = getContext().getResources();

		// Picks wording and colour from the count: 1 gives the singular text, 4 gives the plural
		// text formatted with 4, and 0 or less gives the short no-reports text in dark grey.
		if (amountOfSchulausfaelle > 0)
		{
			color = res.getColor(R.color.ffh_red);

			if (amountOfSchulausfaelle == 1)
			{
				amountOfMeldungen = res.getString(R.string.schulausfaelle_meldungen_singular);
			}
			else
			{
				// The plural resource is a format string that receives the count.
				amountOfMeldungen = String.format(res.getString(R.string.schulausfaelle_meldungen_plural), amountOfSchulausfaelle);
			}
		}
		else
		{
			amountOfMeldungen = res.getString(R.string.schulausfaelle_keine_meldungen_short);
			color = res.getColor(R.color.ffh_dark_grey);
		}

		rootView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openSchulausfaelle();
			}
		});

		TextView meldungen = (TextView) rootView.findViewById(R.id.schulausfaelleMeldungen);

		meldungen.setText(amountOfMeldungen);
		meldungen.setTextColor(color);

		// When fading, the box is added invisible and then revealed by AnimationUtil; otherwise it
		// shows at once.
		rootView.setVisibility(m_fadeInView ? View.INVISIBLE : View.VISIBLE);
		this.getParentView().addView(rootView);

		if (m_fadeInView)
		{
			AnimationUtil.fadeInView(getContext(), rootView);
		}
	}

	private void openSchulausfaelle()
	{
		// Checked before the cast, so with any other context the tap does nothing.
		if(getContext() instanceof IMainActivity)
		{
			IMainActivity mainActivity = (IMainActivity)getContext();
			SmartLink smartLink = new SmartLink.Builder().setPageID(TAG_OPEN_SCHULAUSFAELLE).build();
			mainActivity.getFragmentController().openSmartLink(smartLink);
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
