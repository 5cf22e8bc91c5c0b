/*
 * Builds the car-park box. The background step loads a ParkhausVO through ParkhaeuserDAO, passing
 * whether the device is a tablet. The UI step publishes that result to the ParkhausStore singleton
 * and then lists every car park with its fill percentage. The title bar opens the "parking"
 * screen, and each row opens a ParkhausDetailFragment for that car park's key.
 */
package de.valbenix.radioapp.fragments.service.data;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.fragments.service.ParkhausDetailFragment;
import de.valbenix.radioapp.model.parkhaeuser.ParkhausItemVO;
import de.valbenix.radioapp.model.parkhaeuser.ParkhausVO;
import de.valbenix.radioapp.model.parkhaeuser.dao.ParkhaeuserDAO;
import de.valbenix.radioapp.model.parkhaeuser.dao.ParkhausStore;
import de.valbenix.radioapp.network.DownloadContentTask;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.FontUtil;

import java.util.List;

public class ParkhaeuserDownloadContentTask extends DownloadContentTask<Void, ParkhausVO>
{

	private boolean m_fadeInView = false;

	public ParkhaeuserDownloadContentTask(Context context, ViewGroup p_parent, LayoutInflater p_infalter, int p_rootLayoutResId)
	{
		super(context, p_parent, p_infalter, p_rootLayoutResId);
	}

	public ParkhaeuserDownloadContentTask(Context context, ViewGroup p_parent, LayoutInflater p_infalter, int p_rootLayoutResId, boolean p_fadeInView)
	{
		super(context, p_parent, p_infalter, p_rootLayoutResId);
		m_fadeInView = p_fadeInView;
	}

	@Override
	public ParkhausVO loadDataInBackground(boolean p_useCache, Void... p_params)
	{
		ParkhaeuserDAO dao = new ParkhaeuserDAO(getContext(), isTablet());
		return dao.getData();
	}

	@Override
	public void updateGuiForData(ParkhausVO data)
	{
		// Stored first so that other code reading ParkhausStore sees the same data shown here.
		ParkhausStore.getInstance().setParkhaus(data);

		View rootView = getInflater().inflate(getLayoutResourceId(), null);

		LinearLayout itemWrapper = (LinearLayout) rootView.findViewById(R.id.parkhausItemWrapper);

		View titleBar = rootView.findViewById(R.id.parkhausTitleBar_sidebar);
		titleBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The controller is looked up at click time; with a null context or no controller,
				// the click does nothing.
				MainActivity mainActivity = (MainActivity) getContext();
				IFragmentController fragmentController = null;

				if (mainActivity != null)
				{
					fragmentController = mainActivity.getFragmentController();
				}

				if (fragmentController != null)
				{
					fragmentController.createFragmentByName("parking", null, true);
				}
			}
		});

		List<ParkhausItemVO> list = data.getList();
		int amountOfPructs = list.size();

		// One row per car park, in list order; an empty list leaves the wrapper empty.
		for (int i = 0; i < amountOfPructs; i++)
		{
			itemWrapper.addView(createListItem(list.get(i), i, amountOfPructs));
		}

		rootView.setVisibility(m_fadeInView ? View.INVISIBLE : View.VISIBLE);
		this.getParentView().addView(rootView);

		if (m_fadeInView)
		{
			AnimationUtil.fadeInView(getContext(), rootView);
		}
	}

	/**
	 * Only the last row (index p_amountOfProducts - 1) hides its dotted line and gets no bottom
	 * gap. For example, with 3 rows, rows 0 and 1 get a 1 pixel bottom margin and row 2 loses the
	 * line.
	 */
	private View createListItem(final ParkhausItemVO item, int p_index, int p_amountOfProducts)
	{
		View convertView = getInflater().inflate(R.layout.verkehr_parkhaus_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		if (p_index < p_amountOfProducts - 1)
		{
			params.setMargins(0, 0, 0, 1);
		}
		else
		{
			View dotLine = convertView.findViewById(R.id.dottedLine);
			dotLine.setVisibility(View.GONE);
		}

		convertView.setLayoutParams(params);

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle args = new Bundle();
				// The detail fragment receives the car park's key under "CHILD".
				args.putString("CHILD", item.getKey());
				startNewFragment(new ParkhausDetailFragment(), args);
			}
		});

		TextView title = (TextView) convertView.findViewById(R.id.parkhausTitle);
		title.setTypeface(FontUtil.getRobotoBoldFont(getContext()));
		title.setText(item.getName());

		TextView percentage = (TextView) convertView.findViewById(R.id.parkhausPercentage);
		percentage.setTypeface(FontUtil.getRobotoBoldFont(getContext()));
		percentage.setText(item.getPercentage() + "%");
		// The colour follows the same percentage that is shown in the text.
		percentage.setTextColor(getColorResourceByValue(item.getPercentage()));

		TextView content = (TextView) convertView.findViewById(R.id.parkhausContent);
		content.setTypeface(FontUtil.getRobotoFont(getContext()));

		return convertView;
	}

	/**
	 * Picks a colour from the percentage: 20 and above is high, 5 to 19 is medium, and below 5 is
	 * low. For example, 12 gives percentage_medium. It returns a resolved colour, not a resource
	 * id.
	 */
	private int getColorResourceByValue(int p_percentage)
	{
		int colorResource = R.color.percentage_low;

		if (p_percentage >= 20)
		{
			colorResource = R.color.percentage_high;
		}
		else if (p_percentage >= 5)
		{
			colorResource = R.color.percentage_medium;
		}

		return getContext().getResources().getColor(colorResource);
	}

	private void startNewFragment(Fragment p_fragment, Bundle p_bundle)
	{
		// Arguments are set before the fragment is handed to the controller.
		p_fragment.setArguments(p_bundle);
		MainActivity mainActivity = (MainActivity) getContext();

		if (mainActivity != null)
		{
			mainActivity.getFragmentController().createFragment(p_fragment, true);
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
