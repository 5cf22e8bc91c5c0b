/*
 * Base layout for a grid tile that builds its child views once when constructed and refreshes them
 * whenever a TileVO is supplied. Construction sets the background, lets the subclass add its own
 * views through initGUI, then adds the shared headline and a hidden loading spinner; the layout
 * editor skips all of this. setTileContent stores the VO, then runs the subclass updateGUI before
 * updateBaseGUI writes the headline, so subclasses can read the VO through getTileVO during their
 * update.
 */
package de.valbenix.radioapp.view.tile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.tiles.TileVO;

public abstract class TileBaseView extends RelativeLayout {

	protected TextView title;
	/**
	 * Last id handed out by findUnusedId; it only grows, so one view never hands out the same id
	 * twice.
	 */
	private int fID = 0;
	private ProgressBar wheel;
	private TileVO tileVO;
    private static final String IMAGE_FOLDER = "tiles";

	public TileBaseView(Context context) {
		super(context);
		if (!isInEditMode()) {
			init();
		}
	}

	public TileBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init();
		}
	}

	public TileBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init();
		}
	}

    /**
     * Initializes the GUI
     */
    private void init() {
        setBackgroundColor(getColor(R.color.tile_transparent_background));

		// Subclass views are added before the headline and spinner, so in this RelativeLayout they
		// are drawn beneath them.
		this.initGUI();

		initBaseGUI();
	}

	/**
	 * HIER BAUEN WIR DIE VIEWS AUF
	 * override this
	 */
	protected abstract void initGUI();

	/**
	 * Initializes the GUI
	 */
	private void initBaseGUI() {
		initHeadline();
		initSpinningWheel();
	}

	/**
	 * View Object updobben mit neuen Infos
	 * override this.
	 */
	protected abstract void updateGUI();
	
	protected void updateBaseGUI() {
		setHeadlineText(tileVO.getHeadline());
	}

	/**
	 * Subclasses may call this from initGUI to create the title early; the later call from
	 * initBaseGUI then finds title set and adds nothing.
	 */
	protected void initHeadline() {
		LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// if the title is not initialized yet, we initialize it
		if (title == null) {
			LayoutInflater inf = LayoutInflater.from(getContext());
			View titleLayout = inf.inflate(R.layout.tile_title, this, false);
			title = (TextView) titleLayout.findViewById(R.id.tile_title);

			// we only add it if we haven't already done that.
			addView(titleLayout);
		}
		
	}

	private void initSpinningWheel() {
		LayoutParams wheelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		wheelLayoutParams.addRule(ALIGN_PARENT_TOP);
		wheelLayoutParams.addRule(ALIGN_PARENT_RIGHT);

		wheel = new ProgressBar(getContext());
		wheel.setLayoutParams(wheelLayoutParams);
		wheel.setVisibility(View.GONE);

		wheel.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The spinner's layout size is set to half of its measured width and height.
		wheel.getLayoutParams().width = wheel.getMeasuredWidth() / 2;
		wheel.getLayoutParams().height = wheel.getMeasuredHeight() / 2;


        wheel.setIndeterminate(true);
        wheel.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_spinning_wheel_small));


		addView(wheel);
	}

	private void setHeadlineText(String headline) {
		// A null or empty headline makes the title INVISIBLE rather than GONE, so it still takes
		// up its space in the layout.
		if (headline != null && !headline.equals("")) {
			title.setVisibility(View.VISIBLE);
			title.setText(headline);
		} else {
			title.setVisibility(View.INVISIBLE);
		}
	}

    public void hideSpinningWheel() {
        wheel.setVisibility(View.GONE);
    }

    public void showSpinningWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    public void setTileContent(TileVO tileVO) {
		// A null VO is ignored and the previous content stays on screen.
		if (tileVO != null) {
            this.tileVO = tileVO;
            this.updateGUI();
            this.updateBaseGUI();
		}
	}

    public TileVO getTileVO() {
        return tileVO;
    }

	protected int getColor(int id) {
		return getContext().getResources().getColor(id);
	}


	protected int getDimensionPixelSize(int id) {
		return getContext().getResources().getDimensionPixelSize(id);
	}


	
	protected int findUnusedId() {
		// Pre-increments before each lookup, so ids start at 1 and skip any id already found in
		// this view's hierarchy; for example, if children use ids 1 and 2, the first call returns
		// 3.
		while (findViewById(++fID) != null)
			;
		return fID;
	}

    public String getImageFolder() {
        return IMAGE_FOLDER;
    }
}
