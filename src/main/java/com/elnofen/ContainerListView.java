/*
 * Builds the scene2d panel that lists the items stored in one container, with a title, a portrait,
 * a bar of three filter toggles and three sort toggles, and a vertically scrolling list of item
 * rows. The constructor and init store the model and scale, size every spacing from the scale and
 * pre-generate missing armor thumbnails. The button listeners only change filter or sort state and
 * set si.needRefresh. The list is rebuilt only when getInventoryListTable is called again, which
 * re-sorts, re-filters and re-adds every row. The SelectedItem si is shared with every row, and
 * the tooltip text follows its selectedId.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class ContainerListView implements Disposable {
	private static final String TAG = "ContainerListView";

	private static final int PORTRAITWIDTH = 74;
	/**
	 * Only the height enters layout: scaled by scale, it is added to buttonSize for the header
	 * height and subtracted from the scroll area's height.
	 */
	private static final int PORTRAITHEIGHT = 60;
	private String firstItemID = "";
	/**
	 * Counts every non-null item of the last built list, including items hidden by the filter
	 * toggles, so it can exceed the number of visible rows.
	 */
	private int numItems = 0;

	private enum sortTypes {ALPHA, MONEY, CATEGORY};

	private String overrideLabel = "";
	CharacterRenderer statsOverrideCharacter = null;
	/**
	 * Passed to every InventoryListItem row, so a row's selection, the listeners' needRefresh flag
	 * and updateTooltip all read and write this one object.
	 */
	SelectedItem si = new SelectedItem();
	/**
	 * Applied with setScrollX and setScrollY after each rebuild, so the list keeps this scroll
	 * offset.
	 */
	float iPanelScrollbarPctX = 0f;
	float iPanelScrollbarPctY = 0f;
	private String tooltipText = "";
	private int moneyLimit = -1;
	private float sellRatio = 0.8f;
	private float repairRatio = 1.0f;
	Table innerTable = new Table();
	/**
	 * Mirror the filter buttons for the tooltip text only; listing and getNextInventoryItem read
	 * the buttons' checked state instead.
	 */
	Boolean armorToggle = true;
	Boolean weaponToggle = true;
	Boolean miscToggle = true;
	/**
	 * Set to false when a different sort button is chosen, and flipped when the active one is
	 * clicked again.
	 */
	Boolean sortReverse = false;
	sortTypes sorting = sortTypes.ALPHA;
	private Library library;
	private Skin uiSkin;
	private ObjectItem container;
	private float scale;
	private ObjectList objects;

	ImageButton btnArmor;
	ImageButton btnWeapon;
	ImageButton btnMisc;
	ImageButton btnSortAlpha;
	ImageButton btnSortMoney;
	ImageButton btnSortCategory;

	/**
	 * Subtracted from the scroll area's height; it is 36 only on non-desktop platforms with a
	 * scale below 1, and 72 otherwise.
	 */
	private int scrollSliderSize;
	private String vScrollPaneStyle;
	private String hScrollPaneStyle;
	private int gap;
	private int buttonSize;
	private int valueWidth;
	private int smallGap;
	private int medGap;
	private int frameSize;
	private int iconSize;
	private int smallIconSize;
	ScrollPane panelInventory;

	/**
	 * Its 4-pixel borders stay unscaled while the centre stretches behind the scroll pane.
	 */
	NinePatch patch;
	NinePatchDrawable background;

	public ContainerListView(Library library, Skin uiSkin, float scale, ObjectItem container,
						 ObjectList objects, float sellRatio, float repairRatio, String overrideLabel)
	{
		this.library = library;
		this.uiSkin = uiSkin;
		this.container = container;
		this.scale = scale;
		this.objects = objects;
		this.sellRatio = sellRatio;
		this.repairRatio = repairRatio;
		this.overrideLabel = overrideLabel;

		btnArmor = new ImageButton(uiSkin, "armor-toggle");
		btnWeapon = new ImageButton(uiSkin, "weapon-toggle");
		btnMisc = new ImageButton(uiSkin, "misc-toggle");
		btnSortAlpha = new ImageButton(uiSkin, "sort-alpha-toggle");
		btnSortMoney = new ImageButton(uiSkin, "sort-money-toggle");
		btnSortCategory = new ImageButton(uiSkin, "sort-category-toggle");

		// pick the scroll bar size and style from the platform, resolution and UI scale
		scrollSliderSize = 72;
		vScrollPaneStyle = "vertical-fancy-large";
		hScrollPaneStyle = "horizontal-fancy";
		// On desktop only the screen width picks the style, keeping the large vertical style above
		// 2200 pixels; elsewhere a scale below 1 selects the small style and halves the slider
		// size. The horizontal style is "horizontal-fancy" in every branch.
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			if (Gdx.app.getGraphics().getWidth() > 2200) {
				vScrollPaneStyle = "vertical-fancy-large";
				hScrollPaneStyle = "horizontal-fancy";
			} else {
				vScrollPaneStyle = "vertical-fancy";
				hScrollPaneStyle = "horizontal-fancy";
			}
		}
		else {
			if (scale < 1f) {
				scrollSliderSize = 36;
				vScrollPaneStyle = "vertical-fancy";
				hScrollPaneStyle = "horizontal-fancy";
			}
		}

		// Every size is truncated to an int after scaling, e.g. at scale 0.8 the gap is (int)12.0
		// = 12 and buttonSize is (int)76.8 = 76.
		gap = (int)(15f * scale);
		buttonSize = (int)(96f * scale);
		valueWidth = (int)(100f * scale);
		smallGap = (int)(5f * scale);
		medGap = (int)(10f * scale);
		frameSize = (int)(74f * scale);
		iconSize = (int)(82f * scale);
		smallIconSize = (int)(64f * scale);

		panelInventory = new ScrollPane(innerTable, uiSkin, vScrollPaneStyle);
		panelInventory.setFadeScrollBars(false);
		panelInventory.setVariableSizeKnobs(false);
		// Horizontal scrolling is disabled and vertical kept, and the bars neither fade nor change
		// knob size, so the list only moves up and down.
		panelInventory.setScrollingDisabled(true, false);

		// All three filters start on and alphabetical sorting is selected, matching the field
		// defaults.
		btnArmor.setChecked(true);
		btnWeapon.setChecked(true);
		btnMisc.setChecked(true);
		btnSortAlpha.setChecked(true);
		btnSortMoney.setChecked(false);
		btnSortCategory.setChecked(false);

		patch = new NinePatch(library.getUITR("small_frame_indented"), 4, 4, 4, 4);
		background = new NinePatchDrawable(patch);

		// The button's own click handling already flips its checked state, which the listing
		// reads; this listener keeps armorToggle in step, drops the selection and asks for a
		// rebuild.
		this.btnArmor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (btnArmor.isDisabled())
					return;

				Log.i(TAG, "Armor toggle");
				armorToggle = !armorToggle;
				si.needRefresh = true;
				// Clearing the selection stops the tooltip from describing an item that the new
				// filter may hide.
				si.selectedId = "";
				setTooltipText(armorToggle ? "Displaying armor in list" : "Not displaying armor in list");
			}
		});

		this.btnWeapon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (btnWeapon.isDisabled())
					return;

				Log.i(TAG, "Weapon toggle");
				weaponToggle = !weaponToggle;
				si.selectedId = "";
				si.needRefresh = true;
				setTooltipText(weaponToggle ? "Displaying weapons in list" : "Not displaying weapons in list");
			}
		});

		this.btnMisc.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (btnMisc.isDisabled())
					return;

				Log.i(TAG, "Misc toggle");
				miscToggle = !miscToggle;
				si.selectedId = "";
				si.needRefresh = true;
				setTooltipText(miscToggle ? "Displaying junk items in list" : "Not displaying junk items in list");
			}
		});

		this.btnSortAlpha.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (btnSortAlpha.isDisabled())
					return;

				Log.i(TAG, "Alpha sort");
				// Clicking the active sort again reverses it; switching to another sort starts
				// unreversed.
				if (sorting == sortTypes.ALPHA)
					sortReverse = !sortReverse;
				else
					sortReverse = false;
				sorting = sortTypes.ALPHA;
				// The button's own handling would toggle only this one button, so all three states
				// are forced here to leave exactly one sort button checked.
				btnSortAlpha.setChecked(true);
				btnSortMoney.setChecked(false);
				btnSortCategory.setChecked(false);
				si.needRefresh = true;
				setTooltipText("Sorting by item name");
			}
		});

		this.btnSortMoney.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (btnSortMoney.isDisabled())
					return;

				Log.i(TAG, "Money sort");
				if (sorting == sortTypes.MONEY)
					sortReverse = !sortReverse;
				else
					sortReverse = false;
				sorting = sortTypes.MONEY;
				btnSortAlpha.setChecked(false);
				btnSortMoney.setChecked(true);
				btnSortCategory.setChecked(false);
				si.needRefresh = true;
				setTooltipText("Sorting by item value");
			}
		});

		this.btnSortCategory.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (btnSortCategory.isDisabled())
					return;

				Log.i(TAG, "Category sort");
				if (sorting == sortTypes.CATEGORY)
					sortReverse = !sortReverse;
				else
					sortReverse = false;
				sorting = sortTypes.CATEGORY;
				btnSortMoney.setChecked(false);
				btnSortAlpha.setChecked(false);
				btnSortCategory.setChecked(true);
				si.needRefresh = true;
				setTooltipText("Sorting by category");
			}
		});

		// Runs after the listeners are attached so that armor thumbnails exist before the first
		// list is built.
		fillInventoryList();
	}

	/**
	 * Reuses this view for another container and the current scale, keeping the existing buttons,
	 * listeners and scroll pane. The scroll pane keeps the style it was built with; only the
	 * stored style names and sizes are recomputed.
	 */
	public void init(Library library, Skin uiSkin, float scale, ObjectItem container,
					 ObjectList objects, float sellRatio, float repairRatio, String overrideLabel)
	{
		this.library = library;
		this.uiSkin = uiSkin;
		this.container = container;
		this.scale = scale;
		this.objects = objects;
		this.sellRatio = sellRatio;
		this.repairRatio = repairRatio;
		this.overrideLabel = overrideLabel;

		// pick the scroll bar size and style from the platform, resolution and UI scale
		scrollSliderSize = 72;
		vScrollPaneStyle = "vertical-fancy-large";
		hScrollPaneStyle = "horizontal-fancy";
		if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
			if (Gdx.app.getGraphics().getWidth() > 2200) {
				vScrollPaneStyle = "vertical-fancy-large";
				hScrollPaneStyle = "horizontal-fancy";
			} else {
				vScrollPaneStyle = "vertical-fancy";
				hScrollPaneStyle = "horizontal-fancy";
			}
		}
		else {
			if (scale < 1f) {
				scrollSliderSize = 36;
				vScrollPaneStyle = "vertical-fancy";
				hScrollPaneStyle = "horizontal-fancy";
			}
		}

		gap = (int)(15f * scale);
		buttonSize = (int)(96f * scale);
		valueWidth = (int)(100f * scale);
		smallGap = (int)(5f * scale);
		medGap = (int)(10f * scale);
		frameSize = (int)(74f * scale);
		iconSize = (int)(82f * scale);
		smallIconSize = (int)(64f * scale);

		// Resets the buttons to the same state as construction: all filters on and sorted by name.
		btnArmor.setChecked(true);
		btnWeapon.setChecked(true);
		btnMisc.setChecked(true);
		btnSortAlpha.setChecked(true);
		btnSortMoney.setChecked(false);
		btnSortCategory.setChecked(false);

		fillInventoryList();
	}

	/**
	 * Takes a fraction of the scroll range; e.g. 1.3 is clamped to 1, the bottom of the list.
	 */
	public void setScrollbar (float percent)
	{
		if (panelInventory != null)
			panelInventory.setScrollPercentY(MathUtils.clamp(percent, 0f, 1f));
	}

	public float getScrollbar() {
		if (panelInventory != null)
			return panelInventory.getScrollPercentY();

		return 0;
	}

	public int getNumItems() { return numItems; }

	/**
	 * Returns the item with libId if the container still holds an instance of it, walking the
	 * container's items in the sort order below. When it is gone, the result is the last item in
	 * that order that passes the filters and is not libId. An empty libId returns null at once.
	 */
	public InventoryItem getNextInventoryItem (String libId)
	{
		String last = "";
		InventoryItem out = null;

		if (libId.equals(""))
			return out;

		ArrayList <ObjectItem> uniqueItemsAtSpot = objects.getContainerItems(container);
		ArrayList <InventoryItem> listItems = new ArrayList<>();
		for (ObjectItem item : uniqueItemsAtSpot) {
			listItems.add(item.item);
		}

		// Each branch uses the opposite comparator to the one getInventoryListTable picks for the
		// same sort button and sortReverse value.
		if (btnSortAlpha.isChecked()) {
			if (sortReverse)
				Collections.sort(listItems, InventoryItem.NameComparator);
			else
				Collections.sort(listItems, InventoryItem.NameComparatorDESC);
		}
		else if (btnSortMoney.isChecked()) {
			if (sortReverse)
				Collections.sort(listItems, InventoryItem.CostComparatorDESC);
			else
				Collections.sort(listItems, InventoryItem.CostComparator);
		}
		else {
			if (sortReverse)
				Collections.sort(listItems, InventoryItem.CategoryComparatorDESC);
			else
				Collections.sort(listItems, InventoryItem.CategoryComparator);
		}

		Boolean found = false;

		for (InventoryItem item : listItems) {
			Boolean show = false;

			// The same rule as the listing: weapons and armor follow their toggles, and an item
			// with neither follows the misc toggle.
			if (item.weapon != null && btnWeapon.isChecked()) show = true;

			if (item.armor != null && btnArmor.isChecked()) show = true;

			if (item.weapon == null && item.armor == null && btnMisc.isChecked()) show = true;

			// An entry for libId whose count is zero falls through without returning and is also
			// kept out of the fallback, because the else branch is skipped.
			if (item.getLibraryId().equals(libId) || found) {
				if (objects.countContainerItemInstances(container, item.getLibraryId()) > 0) {
					return item;
				}
			}
			else {
				// Only the first of a run of adjacent entries with the same library id becomes the
				// fallback.
				if (show && !item.getLibraryId().equals(last)) {
					last = item.getLibraryId();
					out = item;
				}
			}
		}

		if (out != null)
			Log.i(TAG, "next inventory item is " + out.getId() + " " + out.getName());
		else
			Log.i(TAG, "next inventory item not found");

		return out;
	}

	/**
	 * Scans every object in the list, not only this container's, and builds the normal thumbnail
	 * of each armor item that lacks one. It also builds the alternate thumbnail when the armor
	 * uses one. The colour set is made from the armor's own base, dark and light sets and ids.
	 */
	public void fillInventoryList()
	{
		for (ObjectItem oi : objects.getObjects()) {
			if (oi.item != null && oi.item.armor != null) {
				if (oi.item.armor.getThumbnail(false) == null) {
					Palette.ColorSet colorSet = ScreenManager.getInstance().getSpriterRenderer().
							palette.new ColorSet(oi.item.armor.colorBaseSet, oi.item.armor.colorDarkSet,
							oi.item.armor.colorLightSet, oi.item.armor.colorBaseID, oi.item.armor.colorDarkID,
							oi.item.armor.colorLightID);
					oi.item.armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
				}
				if (oi.item.armor.usesAltThumbnail() && oi.item.armor.getThumbnail(true) == null) {
					Palette.ColorSet colorSet = ScreenManager.getInstance().getSpriterRenderer().
							palette.new ColorSet(oi.item.armor.colorBaseSet, oi.item.armor.colorDarkSet,
							oi.item.armor.colorLightSet, oi.item.armor.colorBaseID, oi.item.armor.colorDarkID,
							oi.item.armor.colorLightID);
					oi.item.armor.generateThumbnailAlt(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
				}
			}
		}
	}

	public void setStatsOverrideCharacter (CharacterRenderer cr)
	{statsOverrideCharacter = cr; }

	/**
	 * Index -1 marks no selection. The tooltip text is left as it is, because updateTooltip does
	 * nothing when the id is empty.
	 */
	public void deSelectInventoryItem()
	{
		si.selectedId = "";
		si.selectedIndex = -1;
	}

	public String getTooltipText () { return tooltipText; }

	public void setTooltipText (String text) { tooltipText = text; }

	/**
	 * Only acts when an item is selected, and then always overwrites the tooltip, setting it to an
	 * empty string if the id no longer matches an object. With a comparison character the text
	 * reads e.g. "[name] 12 x details", with the details priced at sellRatio. Without one, the
	 * details use no character and a ratio of 1.0.
	 */
	public void updateTooltip ()
	{
		if (!si.selectedId.equals("")) {
			Log.i(TAG, "updating tooltip");
			String tt = "";
			ObjectItem oi = objects.getObjectItemFromInventoryId(si.selectedId);
			if (oi != null) {
				InventoryItem ii = oi.item;
				int count = objects.countContainerItemInstances(container, oi.getLibraryId());
				if (ii != null) {
					// Stacks of fewer than 10 show no count, e.g. 9 gives no prefix and 12 gives
					// "12 x ".
					if (count >= 10)
						// show the quantity for larger stacks
						tt += count + " x ";

					if (statsOverrideCharacter != null) {
						tt += ii.getFullDetails(statsOverrideCharacter, library, sellRatio);
						tt = "[" + statsOverrideCharacter.stats.getCharacterName() + "] " + tt;
					}
					else
						// no character to compare against, so pass null and a ratio of 1.0
						tt += ii.getFullDetails(null, library, 1.0f);
				}
			}

			setTooltipText(tt);
		}
	}

	public void clearTooltip ()
	{
		tooltipText = "";
	}

	/**
	 * Rebuilds the whole panel and returns a new outer table. The three filter and three sort
	 * buttons and the scroll pane are the same objects each time and are moved into the new table.
	 * The width and height are the space the caller gives the panel; the scroll area is sized from
	 * them.
	 */
	public Table getInventoryListTable(Boolean debug, int width, int height)
	{
		int itemIndex = 0;
		// Cleared first so that a click during this build still sets it again for the next
		// rebuild.
		si.needRefresh = false;

		Table table = new Table();
		if (debug)
			table.debug();

		Table leftPanel = new Table();
		Table rightPanel = new Table();

		// top buttons
		leftPanel.row();

		// The override label wins over the tile description, and "Storage" is used when both are
		// empty. Underscores become spaces first so that the " yellow", " short" and similar
		// removals can match, e.g. "chest_red_tall" becomes "chest red tall" and then "chest".
		String label = container.getMapTileDescription(library);
		if (!overrideLabel.equals(""))
			label = overrideLabel;
		if (label.equals(""))
			label = "Storage";
		label = label.replace("_", " ");
		label = label.replace(" yellow", "");
		label = label.replace(" green", "");
		label = label.replace(" red", "");
		label = label.replace(" blue", "");
		label = label.replace(" short", "");
		label = label.replace(" tall", "");
		label = label.replace("empty", "");
		label = label.replace("  ", " ");

		label = Library.toTitleCase(label);

		Label labelName = new Label(label, uiSkin, "large-red");
		labelName.setFontScale(scale);

		leftPanel.add().width(gap);
		// With scale 1 the header is 96 + 60 = 156 pixels tall, and the label is smallGap shorter,
		// i.e. 151.
		leftPanel.add(labelName).height(buttonSize + (scale * PORTRAITHEIGHT) - smallGap).left();

		// The cropped tile region is wrapped in a new TextureRegion, and the UI "chest" region is
		// used when the tile gives none.
		TextureRegion trPortrait = container.getCroppedMapTileTexture(library);
		if(trPortrait == null)
			trPortrait = library.getUITR("chest");
		else
			trPortrait = new TextureRegion(trPortrait);
		Image imgPortrait = new Image(new TextureRegionDrawable(trPortrait));

		rightPanel.row();
		rightPanel.add(imgPortrait).height(buttonSize + (scale * PORTRAITHEIGHT)).width(buttonSize + (scale * PORTRAITHEIGHT)).right();

		// button bar
		leftPanel.row();
		leftPanel.add().height(smallIconSize); // empty cell before the button bar
		leftPanel.add(buttonBar()).colspan(2).height(smallIconSize).left();

		table.row();
		table.add().height(smallGap);
		table.add(leftPanel).left();
		table.add(rightPanel).right();

		// Old rows are removed before new ones are added, because innerTable is the same table the
		// scroll pane was built around.
		innerTable.clearChildren();

		ArrayList <ObjectItem> uniqueItemsAtSpot = objects.getUniqueItemsAtSpot(container.gridX, container.gridY);

		Log.i(TAG, "----------------------------------------");
		Log.i(TAG, uniqueItemsAtSpot.size() + " items listed for container");
		Log.i(TAG, "Setting retail prices for container items, sellRatio=" + sellRatio);
		// Every item in the spot gets its quest flag and retail price set before sorting and
		// before rows are built, using the current sellRatio, repairRatio and comparison
		// character.
		for(ObjectItem item : uniqueItemsAtSpot) {
			if(item.item != null) {
				String s = "";
				s += "# id=" + item.id + " ";
				s += item.mapTileId + " ";
				s += item.item.getName();
				item.item.getPrimaryObject().questItem = library.checkIfQuestItem(item.item);
				Log.i(TAG, s);
				item.item.setRetailPrice(sellRatio, repairRatio, 1, statsOverrideCharacter);
			}
		}

		// sort
		if (btnSortAlpha.isChecked()) {
			if (!sortReverse)
				Collections.sort(uniqueItemsAtSpot, ObjectItem.NameComparator);
			else
				Collections.sort(uniqueItemsAtSpot, ObjectItem.NameComparatorDESC);
		}
		else if (btnSortMoney.isChecked()) {
			// Unreversed, the money and category sorts use the DESC comparators, while the name
			// sort uses the ascending one.
			if (!sortReverse)
				Collections.sort(uniqueItemsAtSpot, ObjectItem.CostComparatorDESC);
			else
				Collections.sort(uniqueItemsAtSpot, ObjectItem.CostComparator);
		}
		else {
			if (!sortReverse)
				Collections.sort(uniqueItemsAtSpot, ObjectItem.CategoryComparatorDESC);
			else
				Collections.sort(uniqueItemsAtSpot, ObjectItem.CategoryComparator);
		}

		Log.i(TAG, "========================================");
		// Reset before the loop so that it counts only this build.
		numItems = 0;

		for(ObjectItem item : uniqueItemsAtSpot) {
			if(item.item != null) {
				numItems++;

				Boolean display = false;

				// weapon
				if (item.item.weapon != null && btnWeapon.isChecked())
					display = true;

				// armor
				if (item.item.armor != null && btnArmor.isChecked())
					display = true;

				// misc
				if (item.item.weapon == null && item.item.armor == null && btnMisc.isChecked())
					display = true;

				// The count comes from the container as a whole, while weapons and armor other
				// than torches are shown as a single item.
				int count = objects.countContainerItemInstances(container, item.getLibraryId());
				// weapons and armor other than torches are listed with a count of 1
				if (item.item != null && (item.item.weapon != null || item.item.armor != null)) {
					if (!item.item.isTorch())
						count = 1;
				}

				// Hidden items still counted toward numItems above, but they get no row and no row
				// index.
				if (display) {

					// regenerate the thumbnail now if it is missing
					if (item.item.getItemThumbnail(false) == null) {
						Log.i(TAG, "generating missing thumbnail for " + item.item.getName());
						if (item.item.armor != null) {
							// requireNonNull throws if the renderer has no palette, rather than
							// failing later inside the ColorSet construction.
							Palette.ColorSet colorSet = Objects.requireNonNull(ScreenManager.getInstance().getSpriterRenderer().
									palette).new ColorSet(item.item.armor.colorBaseSet, item.item.armor.colorDarkSet,
									item.item.armor.colorLightSet, item.item.armor.colorBaseID, item.item.armor.colorDarkID,
									item.item.armor.colorLightID);
							item.item.armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
							if (item.item.armor.usesAltThumbnail())
								item.item.armor.generateThumbnailAlt(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
						}
						else if (item.item.weapon != null) {
							Palette.ColorSet colorSet = Objects.requireNonNull(ScreenManager.getInstance().getSpriterRenderer().
									palette).new ColorSet(item.item.weapon.colorBaseSet, item.item.weapon.colorDarkSet,
									item.item.weapon.colorLightSet, item.item.weapon.colorBaseID, item.item.weapon.colorDarkID,
									item.item.weapon.colorLightID);
							item.item.weapon.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(), colorSet);
						}
					}

					// Rows are 10 pixels narrower than the width given to this method.
					int thissize = width - 10;

					// Each row is built with 1.25 times the view's scale and the shared si.
					// addInventoryRow's result is stored back, so the next row goes into the table
					// it returns.
					innerTable = (new InventoryListItem(item.item, library, scale * 1.25f, uiSkin,
							si, panelInventory, itemIndex, sellRatio, 0.5f, statsOverrideCharacter, false, 1)
							.addInventoryRow(statsOverrideCharacter, innerTable, thissize, moneyLimit, count, false));

					// Row indices run from 0 over the displayed rows only, so they stay contiguous
					// when filters hide items.
					itemIndex += 1;
				}
			}
			else
				Log.i(TAG, "oi.item is null for " + item.mapTileId);
		}

		innerTable.top();
		// Laying out first makes the scroll limits reflect the new rows, since the scroll setters
		// clamp to the pane's current maximum.
		panelInventory.layout();
		panelInventory.setScrollX(iPanelScrollbarPctX);
		panelInventory.setScrollY(iPanelScrollbarPctY);

		table.row().top();
		Table backContainerTable = new Table();
		backContainerTable.setBackground(background);
		backContainerTable.pad(smallGap, smallGap, smallGap, smallGap);
		// For example, at scale 1 on a desktop 2200 pixels wide or less, with height 800, the list
		// is 800 - 45 - 64 - 60 - 72 = 559 pixels tall, and it is the width minus 30 wide.
		backContainerTable.add(panelInventory).width(width- (gap*2)).height(height-(gap*3)-smallIconSize-(scale*PORTRAITHEIGHT)-scrollSliderSize).top();
		// Spans the three columns of the header row: the small gap cell, the left panel and the
		// portrait panel.
		table.add(backContainerTable).colspan(3);

		// Runs after prices are set, so a selected item's tooltip shows the prices computed in
		// this build.
		updateTooltip();

		return table;
	}

	/**
	 * The three filter toggles come first, then a double gap, then the three sort toggles, each a
	 * square of smallIconSize.
	 */
	private Table buttonBar()
	{
		Table table = new Table();

		table.row();
		table.add(this.btnArmor).height(smallIconSize).width(smallIconSize);
		table.add().width(gap);
		table.add(this.btnWeapon).height(smallIconSize).width(smallIconSize);
		table.add().width(gap);
		table.add(this.btnMisc).height(smallIconSize).width(smallIconSize);
		table.add().width(gap * 2);
		table.add(this.btnSortAlpha).height(smallIconSize).width(smallIconSize);
		table.add().width(gap);
		table.add(this.btnSortMoney).height(smallIconSize).width(smallIconSize);
		table.add().width(gap);
		table.add(this.btnSortCategory).height(smallIconSize).width(smallIconSize);

		return table;
	}

	@Override
	public void dispose() {
	}

}
