/*
 * Supplies a traffic camera box to DownloadContentTask. loadDataInBackground keeps only the first
 * entry of the StaucamDAO list. updateGuiForData turns that entry into an inflated box whose
 * current image loads asynchronously with a placeholder, and makes the parent view open the camera
 * page. The fade-in flag fixed at construction decides whether the box appears at once or is
 * animated in.
 */
package de.valbenix.radioapp.fragments.service.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.model.traffic.StaucamVO;
import de.valbenix.radioapp.model.traffic.dao.StaucamDAO;
import de.valbenix.radioapp.network.DownloadContentTask;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.SmartLink;

import java.util.List;

public class StaucamDownloadContentTask extends DownloadContentTask<Void, StaucamVO> {
	
	private boolean m_fadeInView;

	public StaucamDownloadContentTask(Context pContext, ViewGroup pParentView, LayoutInflater pInflater, int pLayoutResourceId, Void... pParams) {
		super(pContext, pParentView, pInflater, pLayoutResourceId, pParams);
		m_fadeInView = false;
	}
	
	public StaucamDownloadContentTask(Context pContext, ViewGroup pParentView, LayoutInflater pInflater, int pLayoutResourceId, boolean pFadeInView, Void... pParams) {
		this(pContext, pParentView, pInflater, pLayoutResourceId, pParams);		
		m_fadeInView = pFadeInView;
	}

	@Override
	public StaucamVO loadDataInBackground(boolean pForceReload, Void... pArg0) {
		StaucamDAO dao = new StaucamDAO(getContext(), isTablet());
		List<StaucamVO> resultList = dao.getData();
		
		// An empty list yields null, which updateGuiForData treats as nothing to show.
		if (resultList.size() > 0) {
			return resultList.get(0);
		}
		
		return null;
	}

	@Override
	public void updateGuiForData(StaucamVO vo) {
		if (vo != null) {
			View v = getInflater().inflate(R.layout.layout_box_staucam, null);
			ImageView camImage = (ImageView) v.findViewById(R.id.staucam_camImage);			
			DownloadImageAsyncHelper.loadImageAsync(getContext(), camImage, vo.getCurrentImageName(), R.drawable.placeholder_staucam);
			// The listener goes on the parent view, not the inflated box, so a tap anywhere in the
			// parent opens the page; it does nothing unless the context is an IMainActivity.
			getParentView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (getContext() instanceof IMainActivity) {
						IMainActivity mainActivity = (IMainActivity) getContext();
						SmartLink s = (new SmartLink.Builder()).setPageID("cctvcameras").build();
						mainActivity.getFragmentController().openSmartLink(s);
					}					
				}
			});
			
			// When fading, the box is added invisible so it is not shown fully before
			// AnimationUtil.fadeInView runs.
			v.setVisibility(m_fadeInView ? View.INVISIBLE : View.VISIBLE);
			getParentView().addView(v);
			if (m_fadeInView) {
				AnimationUtil.fadeInView(getContext(), v);
			}
		}
	}

	@Override
	public void onFailed() {
		
	}

	@Override
	public String getProgressText() {
		return null;
	}
}
