/*
 * Reads help definitions from JSON assets through JSONLoader and turns them into model objects,
 * resolving each resource reference by name against the activity's package.
 * loadHelpScreenCategoryFromJson walks helpCategories, then the requested category, then its
 * screens array, building one HelpScreenVO per entry with its target and its text or image
 * contents. loadHelpOverviewItems reads a flat array into HelpItemVO items. Both return an empty
 * list when loading fails with an IOException or a key is absent, and a JSONException ends the
 * walk early but keeps what was built before it.
 */
package de.valbenix.radioapp.help.model.dao;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import de.valbenix.radioapp.configuration.HelpConfiguration.EHelpCategory;
import de.valbenix.radioapp.configuration.HelpConfiguration.EHelpPage;
import de.valbenix.radioapp.help.HelpManager.Mode;
import de.valbenix.radioapp.help.IHelpDecidable;
import de.valbenix.radioapp.help.model.ContentVO.EContentType;
import de.valbenix.radioapp.help.model.HelpItemVO;
import de.valbenix.radioapp.help.model.HelpScreenCategoryVO;
import de.valbenix.radioapp.help.model.HelpScreenVO;
import de.valbenix.radioapp.help.model.ImageVO;
import de.valbenix.radioapp.help.model.ImageVO.EGravity;
import de.valbenix.radioapp.help.model.TargetVO;
import de.valbenix.radioapp.help.model.TextVO;
import de.valbenix.radioapp.util.JSONLoader;
import de.valbenix.radioapp.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpDAO {

	private static final String KEY_HELP_CATEGORIES = "helpCategories";
	private static final String KEY_HELP_TARGET = "target";
	private static final String KEY_HELP_LAYOUT_ID = "layoutID";
	private static final String KEY_HELP_RES = "res";
	private static final String KEY_HELP_VIEW = "view";
	private static final String KEY_HELP_NAME = "name";
	private static final String KEY_HELP_SCREENS = "screens";
	private static final String KEY_HELP_CONTENT = "content";
	private static final String KEY_HELP_TYPE = "type";
	private static final String KEY_HELP_IMAGE = "image";
	private static final String KEY_HELP_WEIGHT = "weight";
	private static final String KEY_HELP_TEXT = "text";
	private static final String KEY_HELP_DECIDABLE = "decidable";
	private static final String KEY_HELP_MODE = "mode";
	private static final String KEY_HELP_SHOWONLYFIRSTTIME = "showOnlyFirstTime";

	private static final String KEY_HELP_TAG = "tag";
	private static final String KEY_HELP_TITLE = "title";
	private static final String KEY_HELP_DESCRIPTION = "description";
	private static final String KEY_HELP_GRAVITY = "gravity";
	private static final String KEY_HELP_TARGET_DRAWABLE = "drawable";

	/**
	 * Needs to be an Activity rather than a plain Context, because target views are looked up with
	 * findViewById in the activity's current view hierarchy.
	 */
	private Activity context;

	public HelpDAO(Activity context) {
		this.context = context;
	}

	public HelpScreenCategoryVO loadHelpScreenCategoryFromJson(EHelpCategory category) {
		// Screens that carry a decidable key get a null decidable through this overload.
		return loadHelpScreenCategoryFromJson(category, null);
	}

	public HelpScreenCategoryVO loadHelpScreenCategoryFromJson(EHelpCategory category, IHelpDecidable helpDecidable) {
		// asset type 2: help screens
		JSONObject jsonObject = loadHelpJsonObject(2);
		HelpScreenCategoryVO helpScreenCategory = new HelpScreenCategoryVO();
		helpScreenCategory.setCategory(category);
		ArrayList<HelpScreenVO> helpScreens = new ArrayList<HelpScreenVO>();
		if (jsonObject != null) {
			try {
				if (jsonObject.has(KEY_HELP_CATEGORIES)) {
					JSONObject jsonCategoryObject = jsonObject.getJSONObject(KEY_HELP_CATEGORIES);
					// The key is the category's toString() value; with the default enum toString,
					// DEFAULT looks up helpCategories.DEFAULT.screens.
					if (jsonCategoryObject.has(category.toString())) {
						JSONObject jsonCategory = jsonCategoryObject.getJSONObject(category.toString());
						if (jsonCategory.has(KEY_HELP_SCREENS)) {
							Resources res = context.getResources();
							JSONArray jsonScreens = jsonCategory.getJSONArray(KEY_HELP_SCREENS);
							for (int i = 0; i < jsonScreens.length(); i++) {
								// Each screen starts from the HelpScreenVO defaults (DEFAULT page,
								// Mode NEXT, no target, no decidable), so any key absent from the
								// JSON keeps that value.
								HelpScreenVO helpScreen = new HelpScreenVO();
								JSONObject jsonScreen = jsonScreens.getJSONObject(i);
								if (jsonScreen.has(KEY_HELP_NAME)) {
									// The name has to match an EHelpPage constant exactly, case
									// included, for valueOf to accept it.
									helpScreen.setPage(EHelpPage.valueOf(jsonScreen.getString(KEY_HELP_NAME)));
								}
								if (jsonScreen.has(KEY_HELP_MODE)) {
									helpScreen.setMode(Mode.valueOf(jsonScreen.getString(KEY_HELP_MODE)));
								}
								if (jsonScreen.has(KEY_HELP_TARGET)) {
									JSONObject jsonTarget = jsonScreen.getJSONObject(KEY_HELP_TARGET);
									// A target is set only when res, view and layoutID are all
									// present; otherwise the screen keeps a null target. Here res
									// names an ETargetHighlighter constant, not a resource.
									if (jsonTarget.has(KEY_HELP_RES) && jsonTarget.has(KEY_HELP_VIEW) && jsonTarget.has(KEY_HELP_LAYOUT_ID)) {
										TargetVO target = new TargetVO();
										target.setHighlighter(TargetVO.ETargetHighlighter.valueOf(jsonTarget.getString(KEY_HELP_RES)));
										int viewID = getIdentifier(context, "id", jsonTarget.getString(KEY_HELP_VIEW));
										// findViewById gives null when no such view is in the
										// activity's current layout, and hasTarget is then false.
										target.setView(context.findViewById(viewID));
										target.setLayoutID(getIdentifier(context, "layout", jsonTarget.getString(KEY_HELP_LAYOUT_ID)));
										if (jsonTarget.has(KEY_HELP_TARGET_DRAWABLE)) {
											// Resolved the same way getIdentifier does it; an
											// unknown name yields 0, not the -1 default.
											target.setTargetDrawable(context.getResources().getIdentifier(jsonTarget.getString(KEY_HELP_TARGET_DRAWABLE), "drawable",
													context.getPackageName()));
										}
										helpScreen.setTarget(target);
									}
								}
								if (jsonScreen.has(KEY_HELP_CONTENT)) {
									JSONArray jsonContents = jsonScreen.getJSONArray(KEY_HELP_CONTENT);
									for (int j = 0; j < jsonContents.length(); j++) {
										JSONObject jsonContent = jsonContents.getJSONObject(j);
										if (jsonContent.has(KEY_HELP_TYPE)) {
											// Entries without a type are skipped. TEXT needs a
											// text key and IMAGE needs an image object, or the
											// entry adds nothing.
											EContentType type = EContentType.valueOf(jsonContent.getString(KEY_HELP_TYPE));
											if (type == EContentType.TEXT) {
												if (jsonContent.has(KEY_HELP_TEXT)) {
													// The text key holds a string resource name; the
													// resolved string, not its ID, goes into the TextVO.
													int resID = getIdentifier(context, "string", jsonContent.getString(KEY_HELP_TEXT));
													TextVO textVO = new TextVO(res.getString(resID));
													helpScreen.addContent(textVO);
												}
											} else if (type == EContentType.IMAGE) {
												if (jsonContent.has(KEY_HELP_IMAGE)) {
													JSONObject jsonImage = jsonContent.getJSONObject(KEY_HELP_IMAGE);
													if (jsonImage.has(KEY_HELP_RES) && jsonImage.has(KEY_HELP_WEIGHT)) {
														ImageVO imageVO = new ImageVO();
														// In an image, res names a drawable, and weight
														// names a dimen resource whose float value becomes
														// the image's weight.
														int resID = getIdentifier(context, "drawable", jsonImage.getString(KEY_HELP_RES));
														imageVO.setResID(resID);
														resID = getIdentifier(context, "dimen", jsonImage.getString(KEY_HELP_WEIGHT));
														TypedValue outValue = new TypedValue();
														// getIdentifier returns 0 for an unknown name. In
														// that case the weight keeps the ImageVO default of
														// 1f, and only a debug line naming the page is
														// logged.
														if (resID > 0) {
															res.getValue(resID, outValue, true);
															imageVO.setWeight(outValue.getFloat());
														} else {
															Log.d("HELP", "resID == 0: " + helpScreen.getPage().toString());
														}
														if (jsonImage.has(KEY_HELP_GRAVITY)) {
															// Gravity is optional; without it the ImageVO
															// constructor's LEFT stays.
															imageVO.setGravity(EGravity.valueOf(jsonImage.getString(KEY_HELP_GRAVITY)));
														}
														helpScreen.addContent(imageVO);
													}
												}
											}
										}
									}
								}
								// Only the key's presence counts and its value is ignored, so
								// every flagged screen shares the one helpDecidable passed in.
								if (jsonScreen.has(KEY_HELP_DECIDABLE)) {
									helpScreen.setDecidable(helpDecidable);
								}
								if (jsonScreen.has(KEY_HELP_SHOWONLYFIRSTTIME)) {
									helpScreen.setShowOnlyFirstTime(jsonScreen.getBoolean(KEY_HELP_SHOWONLYFIRSTTIME));
								}
								// Screens keep their JSON array order, which is the order that
								// index lookups on the category see.
								helpScreens.add(helpScreen);
							}
						}
					}
				}
			} catch (JSONException e) {
				// A malformed entry ends the loop here, but screens added before it stay in the
				// list.
				e.printStackTrace();
			}
		}
		// Attached after the try block, so the category always has a list, even an empty one when
		// nothing parsed.
		helpScreenCategory.setHelpScreens(helpScreens);
		return helpScreenCategory;
	}
	
	/**
	 * Unlike the screens asset, helpCategories here is an array. Each entry yields a HelpItemVO
	 * whose title and description are resolved from string resource names and whose tag is copied
	 * as written.
	 */
	public ArrayList<HelpItemVO> loadHelpOverviewItems() {
		// asset type 3: help overview
		JSONObject jsonObject = loadHelpJsonObject(3);
		ArrayList<HelpItemVO> helpItems = new ArrayList<HelpItemVO>();
		if (jsonObject != null) {
			if (jsonObject.has(KEY_HELP_CATEGORIES)) {
				try {
					JSONArray jsonItems = jsonObject.getJSONArray(KEY_HELP_CATEGORIES);
					Resources res = context.getResources();
					for (int i = 0; i < jsonItems.length(); i++) {
						JSONObject jsonObjItem = jsonItems.getJSONObject(i);
						HelpItemVO item = new HelpItemVO();
						item.setTitle(res.getString(getIdentifier(context, "string", jsonObjItem.optString(KEY_HELP_TITLE))));
						item.setDescription(res.getString(getIdentifier(context, "string", jsonObjItem.optString(KEY_HELP_DESCRIPTION))));
						item.setTag(jsonObjItem.optString(KEY_HELP_TAG));
						helpItems.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return helpItems;
	}

	/**
	 * Returns null when JSONLoader throws IOException, and both loaders treat that as no data. The
	 * type number picks the asset, as the callers' notes say.
	 */
	private JSONObject loadHelpJsonObject(int type) {
		JSONObject jsonObject = null;
		try {
			JSONLoader jsonLoader = new JSONLoader(context);
			jsonObject = jsonLoader.getJSONFromAssets(type);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("HELP", "IOException. Couldnt load help.json");
		}
		return jsonObject;
	}

	/**
	 * Looks up a resource ID by type and name in the app's own package, e.g. type string and name
	 * x resolve to R.string.x; Resources.getIdentifier returns 0 when nothing matches.
	 */
	private int getIdentifier(Context context, String pType, String pName) {
		return context.getResources().getIdentifier(pName, pType, context.getPackageName());
	}
}
