/*
 * Builds a traffic sidebar from an ordered list of box kinds. For each kind it adds a FrameLayout
 * to a given parent view and gives that frame to the matching download task, whose UI step later
 * adds its inflated box into it. The nested Boxes enum also converts between sets of box kinds and
 * a long bit mask. Boxes appear in list order. All building happens inside the constructor, so the
 * box list and parent view must be assigned before initData runs.
 */
package de.valbenix.radioapp.fragments.service;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.fragments.service.data.BlitzerDownloadContentTask;
import de.valbenix.radioapp.fragments.service.data.FlugplanDownloadContentTask;
import de.valbenix.radioapp.fragments.service.data.ParkhaeuserDownloadContentTask;
import de.valbenix.radioapp.fragments.service.data.SchulausfaelleDownloadTask;
import de.valbenix.radioapp.fragments.service.data.StaucamDownloadContentTask;
import de.valbenix.radioapp.fragments.service.data.StaupilotDownloadContentTask;
import de.valbenix.radioapp.view.BaseSidebarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class VerkehrsSidebarView extends BaseSidebarView
{
	/**
	 * Each constant owns one distinct bit, NONE included, so any set of boxes packs into a single
	 * long without collisions.
	 */
	public enum Boxes
	{
		NONE(1 << 0),
		STAUCAMS(1 << 1),
		STAUPILOT(1 << 2),
		BLITZER(1 << 3),
		PARKHAEUSER(1 << 4),
		SCHULAUSFAELLE(1 << 5),
		FLUGPLAN(1 << 6);

		private final long boxFlagValue;

		private Boxes(long p_flagWeatherValue)
		{
			boxFlagValue = p_flagWeatherValue;
		}

		/**
		 * Keeps each box whose whole bit is set in the mask. For example, a mask of 10 (binary
		 * 1010) yields STAUCAMS and BLITZER, and a mask of 0 yields an empty set.
		 */
		public static EnumSet<Boxes> getBoxFlags(long p_statusFlags)
		{
			EnumSet<Boxes> flags = EnumSet.noneOf(Boxes.class);
			for(Boxes status : Boxes.values())
			{
				long value = status.getBoxFlagValue();
				if((value & p_statusFlags) == value)
				{
					flags.add(status);
				}
			}

			return flags;
		}

		/**
		 * ORs together the bits of every box in the set, which is the inverse of getBoxFlags. An
		 * empty set gives 0.
		 */
		public static long getStatusValue(Set<Boxes> p_boxenStatus)
		{
			long statusFlag = 0;
			for(Boxes weatherFlag : p_boxenStatus)
			{
				long flagDayValue = weatherFlag.getBoxFlagValue();
				statusFlag = statusFlag | flagDayValue;
			}

			return statusFlag;
		}

		public long getBoxFlagValue()
		{
			return this.boxFlagValue;
		}
	}

	private ViewGroup mParentView;
	private List<Boxes> mBoxes;
	private boolean fadeInViews = false;

	protected VerkehrsSidebarView(ViewGroup p_parentView, Context context, AttributeSet attrs, List<Boxes> p_boxes)
	{
		this(p_parentView, context, attrs, p_boxes, false);
	}

	protected VerkehrsSidebarView(ViewGroup p_parentView, Context context, AttributeSet attrs, List<Boxes> p_boxes, boolean p_fadeInViews)
	{
		super(context, attrs);
		mBoxes = p_boxes;
		mParentView = p_parentView;
		fadeInViews = p_fadeInViews;

		// The fields are assigned before this call because initData reads mBoxes and mParentView.
		if (!isInEditMode())
		{
			initData();
		}
	}

	public static VerkehrsSidebarView createSidebar(ViewGroup p_parentView, Context context, Fragment p_fragment, Boxes... p_boxes)
	{
		return createSidebar(p_parentView, context, p_fragment, false, p_boxes);
	}

	public static VerkehrsSidebarView createSidebar(ViewGroup p_parentView, Context context, Fragment p_fragment, boolean fadeInViews, Boxes... p_boxes)
	{
		// Copies the varargs into a mutable list. Boxes are created inside the constructor, so the
		// fragment is attached only after every frame is already in the parent.
		List<Boxes> boxes = new ArrayList<Boxes>(Arrays.asList(p_boxes));
		VerkehrsSidebarView verkehrSidebarView = new VerkehrsSidebarView(p_parentView, context, null, boxes, fadeInViews);
		verkehrSidebarView.attachFragment(p_fragment);

		return verkehrSidebarView;
	}

	@Override
	protected void initData()
	{

		// The counter is 1-based so that it equals size on the last box. With three boxes, the
		// first two get general_element_margin below them and the last gets none.
		int counter = 1;
		int size = mBoxes.size();

		for (Boxes box : mBoxes)
		{
			FrameLayout frameLayout = new FrameLayout(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			if (counter == size)
			{
				params.bottomMargin = 0;
			}
			else
			{
				params.bottomMargin = (int) getContext().getResources().getDimension(R.dimen.general_element_margin);
			}
			counter++;
			frameLayout.setLayoutParams(params);

			// One task per box, with the frame as the task's parent view. NONE matches no branch,
			// so it only adds an empty frame. A repeated kind gets its own frame and its own task.
			if (box == Boxes.STAUPILOT)
			{
				new StaupilotDownloadContentTask(getContext(), frameLayout, getInflater(), R.layout.verkehr_view_staupilot, R.layout.layout_box_staupilot_item, 2, fadeInViews);
			}

			if (box == Boxes.PARKHAEUSER)
			{
				new ParkhaeuserDownloadContentTask(getContext(), frameLayout, getInflater(), R.layout.layout_box_parkhaueser, fadeInViews);
			}

			if (box == Boxes.BLITZER)
			{
				new BlitzerDownloadContentTask(getContext(), frameLayout, getInflater(), R.layout.verkehr_view_blitzer, R.layout.layout_box_blitzer_item, 2, fadeInViews);
			}

			if (box == Boxes.STAUCAMS)
			{
				new StaucamDownloadContentTask(getContext(), frameLayout, getInflater(), R.layout.layout_box_staucam, fadeInViews, null);
			}

			if (box == Boxes.FLUGPLAN)
			{
				new FlugplanDownloadContentTask(getContext(), frameLayout, getInflater(), R.layout.layout_box_flugplan, fadeInViews, null);
			}

			if (box == Boxes.SCHULAUSFAELLE)
			{
				new SchulausfaelleDownloadTask(getContext(), frameLayout, getInflater(), R.layout.layout_box_schulausfaelle, fadeInViews);
			}

			// Frames go into mParentView, not into this view itself.
			mParentView.addView(frameLayout);
		}
	}

	@Override
	protected void updateGui()
	{
		//do nothing
	}

}
