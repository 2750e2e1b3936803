/*
 * Builds a scrollable, filterable list of abilities for a scene2d UI, with toggle buttons for the
 * offense, defense and support categories and two sort buttons. The constructor stores the options
 * and the sizes derived from the scale, then wires the button handlers. setupAbilitiesListTable
 * sorts the ability list in place, filters it by the checked category buttons, and builds one
 * AbilityListItem row per match, keeping each row's ability UID in a parallel list.
 * getAbilitiesListTable then lays out the button bar and a framed scroll pane around those
 * prebuilt rows. A SelectedItem shared with every row holds the selected UID, the scroll position
 * and a refresh flag, which the handlers set after a rebuild and getAbilitiesListTable clears.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Collections;

public class AbilityListView implements Disposable {
    private static final String TAG = "AbilityListView";
    private Library library;
    Skin uiSkin;
    public enum sortTypes {ALPHA, LEVEL};
    private String tooltipText="";

    CharacterRenderer selectedCharacter=null;
	/**
	 * Passed to every AbilityListItem, so a selection made in any row is seen here when the
	 * highlight is drawn.
	 */
	SelectedItem si=new SelectedItem();
	private float scale;

    private String vScrollPaneStyle;
    private String hScrollPaneStyle;

	private int numAbilities=0;
    private int scrollSliderSize;

    ArrayList<AbilityPointer> abilities;
	/**
	 * Parallel to aliTableUIDs: both are cleared together and appended together, so index i in one
	 * matches index i in the other.
	 */
	ArrayList<Table> aliTables=new ArrayList<Table>();
    ArrayList<String> aliTableUIDs=new ArrayList<>();
    /**
     * Stays false until the first rebuild, so the first getAbilitiesListTable call knows it must
     * size and build the rows.
     */
    Boolean aliTableSetup=false;

    ImageButton btnDefense;
    ImageButton btnOffense;
    ImageButton btnSupport;
    ImageButton btnSortAlpha;
    ImageButton btnSortLevel;
    ImageButton btnAdd;
    ScrollPane panelAbilities;

    Boolean selectable;

    NinePatchDrawable background;
    NinePatch patch;
    NinePatchDrawable panelBackground;
    NinePatch panelPatch;

    private int width;
    private int height;

    private int gap;
    private int medGap;
    private int buttonSize;
    private int valueWidth;
    private int smallGap;
    private int smallIconSize;
    private int frameSize;
    private int iconSize;

    private int moneyLimit = -1;

    /**
     * These settings are static, so every instance shares them and they outlive a single view; the
     * constructor overwrites them on each creation.
     */
    public static Boolean defenseToggle=true;
    public static Boolean offenseToggle=true;
    public static Boolean supportToggle=true;

    public static sortTypes sorting=sortTypes.ALPHA;
    public static Boolean sortReverse=false;

	Table innerTable=new Table();

    public AbilityListView(    Library library,
                               Skin uiSkin,
                               float scale,
                               CharacterRenderer selectedCharacter,
                               ArrayList<AbilityPointer> abilities,
                               Boolean selectable,
                               Boolean defenseToggle,
                               Boolean offenseToggle,
                               Boolean supportToggle,
                               sortTypes sorting,
                               Boolean sortReverse) {
        this.library=library;
        this.uiSkin=uiSkin;
        this.selectedCharacter=selectedCharacter;
        this.abilities=abilities;
        this.selectable=selectable;

        this.defenseToggle=defenseToggle;
        this.offenseToggle=offenseToggle;
        this.supportToggle=supportToggle;
        this.sorting=sorting;
        this.sortReverse=sortReverse;

        btnDefense=new ImageButton(uiSkin,"defend-toggle");
        btnOffense=new ImageButton(uiSkin,"weapon-toggle");
        btnSupport=new ImageButton(uiSkin,"support-toggle");
        btnSortAlpha=new ImageButton(uiSkin,"sort-alpha-toggle");
        btnSortLevel=new ImageButton(uiSkin,"sort-level-toggle");
        btnAdd=new ImageButton(uiSkin,"right-button");

        btnDefense.setChecked(defenseToggle);
        btnOffense.setChecked(offenseToggle);
        btnSupport.setChecked(supportToggle);
        btnSortAlpha.setChecked(sorting==sortTypes.ALPHA ? true : false);
        btnSortLevel.setChecked(sorting==sortTypes.LEVEL ? true : false);

        // Must run before the ScrollPane is built, because it chooses vScrollPaneStyle.
        setScale(scale);

        panelAbilities = new ScrollPane(innerTable, uiSkin, vScrollPaneStyle);
        panelAbilities.setFadeScrollBars(false);
        panelAbilities.setVariableSizeKnobs(false);
        panelAbilities.setScrollingDisabled(true,false);

        setupButtons();
    }

    public void setScale(float scale) {
        this.scale = scale;

        scrollSliderSize = 45;
        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy-large";
        // The scroll bar is 45 wide on large desktop screens and on mobile at scale 0.9 or more,
        // and 22 wide otherwise, with the matching skin style.
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200) {
                // Narrower desktop screen so smaller bar.

                scrollSliderSize = 22;
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            if (scale < 0.9f) {
                // Small scale on mobile needs a smaller scroll bar
                Log.i(TAG, "AbilityListView: scale=" + scale);

                scrollSliderSize = 22;
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }


        // Casting truncates, so at scale 0.5 the gap is 7 (from 7.5) and the icons are 32.
        gap = (int) (15f * scale);
        buttonSize = (int) (64f * scale);
        valueWidth = (int) (100f * scale);

        smallGap = (int) (5f * scale);
        medGap = (int) (10f * scale);
        frameSize = (int) (74f * scale);
        iconSize = (int) (64f * scale);
        smallIconSize = (int) (48f * scale);
    }

    private void setupButtons() {
        panelPatch = new NinePatch(library.getUITR("small_frame_indented"), 4, 4, 4, 4);
        panelBackground = new NinePatchDrawable(panelPatch);

        // Each filter handler flips the shared flag, clears the scroll position and the selection,
        // rebuilds the rows, and then sets needRefresh; the rebuild reads the button's checked
        // state rather than the flag.
        btnDefense.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnDefense.isDisabled()) return;

                Log.i(TAG, "Defense toggle");
                defenseToggle = !defenseToggle;
                si.scrollX = 0;
                si.scrollY = 0;
                si.selectedId = "";
                setupAbilitiesListTable();
                si.needRefresh = true;
            }
        });
        btnOffense.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnOffense.isDisabled()) return;

                Log.i(TAG, "Offense toggle");
                offenseToggle = !offenseToggle;
                si.scrollX = 0;
                si.scrollY = 0;
                si.selectedId = "";
                setupAbilitiesListTable();
                si.needRefresh = true;
            }
        });
        btnSupport.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnSupport.isDisabled()) return;

                Log.i(TAG, "Support toggle");
                supportToggle = !supportToggle;
                si.scrollX = 0;
                si.scrollY = 0;
                si.selectedId = "";
                setupAbilitiesListTable();
                si.needRefresh = true;
            }
        });
        btnSortAlpha.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnSortAlpha.isDisabled()) return;

                Log.i(TAG, "Alpha sort");
                // Clicking the sort that is already active reverses its direction, while switching
                // to the other sort starts it ascending again; the two buttons' checked states are
                // kept exclusive because the rebuild reads btnSortAlpha.
                if (sorting == sortTypes.ALPHA) {
                    sortReverse = !sortReverse;
                } else {
                    sortReverse = false;
                }
                sorting = sortTypes.ALPHA;
                btnSortAlpha.setChecked(true);
                btnSortLevel.setChecked(false);

                si.scrollX = 0;
                si.scrollY = 0;
                si.selectedId = "";
                setupAbilitiesListTable();
                si.needRefresh = true;
            }
        });
        btnSortLevel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnSortLevel.isDisabled()) return;

                Log.i(TAG, "Level sort");
                if (sorting == sortTypes.LEVEL) {
                    sortReverse = !sortReverse;
                } else {
                    sortReverse = false;
                }
                sorting = sortTypes.LEVEL;
                btnSortLevel.setChecked(true);
                btnSortAlpha.setChecked(false);

                si.scrollX = 0;
                si.scrollY = 0;
                si.selectedId = "";
                setupAbilitiesListTable();
                si.needRefresh = true;
            }
        });
    }

    public CharacterRenderer getSelectedCharacter() {
        return selectedCharacter;
    }

    /**
     * Has no effect until the scroll pane exists; updateVisualScroll moves the pane to the new
     * position at once instead of easing toward it.
     */
    public void setScrollbar(float percentage) {
        if (panelAbilities != null) {
            si.scrollY = percentage;
            panelAbilities.setScrollPercentY(percentage);
            panelAbilities.updateVisualScroll();
        }
    }

    /**
     * Returns 0 when there is no scroll pane.
     */
    public float getScrollbar() {
        if (panelAbilities!=null) return panelAbilities.getScrollPercentY(); else return 0f;
    }

    /**
     * Clearing the UID means no row matches it, so the next layout draws no highlight.
     */
    public void deSelectAbility() {
        si.selectedId = "";
    }

    public String getTooltipText() {
	    return tooltipText;
    }

    public int getNumAbilities() {
        return numAbilities;
    }

    public void setTooltipText(String text) {
        tooltipText = text;
    }

    public void clearTooltip() {
        tooltipText = "";
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void updateTooltip() {

    }


    /**
     * Counts every pointer in the list, not only the rows that pass the category filter;
     * setupAbilitiesListTable counts the filtered rows instead.
     */
    public void countAbilities() {
        numAbilities=abilities.size();
    }

    public void setupAbilitiesListTable() {
        // The row lists are rebuilt from scratch on each call, so their contents always reflect
        // the current toggles and sort.
        numAbilities = 0;
        aliTables.clear();
        aliTableUIDs.clear();

        // This is the same list passed to the constructor, so the sort below reorders the caller's
        // list.
        ArrayList<AbilityPointer> alAbilities=abilities;

        if (alAbilities.size() > 0) {
            if (btnSortAlpha.isChecked()) {
                if (!sortReverse)
                    Collections.sort(alAbilities, AbilityPointer.NameComparator);
                else
                    Collections.sort(alAbilities, AbilityPointer.NameComparatorDESC);
            } else {
                // Collections.sort is stable, so sorting by name first leaves abilities of equal
                // level in name order after the level sort.
                Collections.sort(alAbilities, AbilityPointer.NameComparator);
                if (!sortReverse)
                    Collections.sort(alAbilities, AbilityPointer.LevelComparator);
                else
                    Collections.sort(alAbilities, AbilityPointer.LevelComparatorDESC);
            }
        }
        for (AbilityPointer abilityPointer : alAbilities) {
            Ability a=abilityPointer.getAbility();
            // Pointers with no ability are skipped and produce no row.
            if (a != null) {
                Boolean add=false;
                // An ability is shown if any of its category flags matches a checked button, so
                // one that is both offense and support stays visible while either toggle is on.
                if (a.offense && btnOffense.isChecked()) add=true;
                if (a.defense && btnDefense.isChecked()) add=true;
                if (a.support && btnSupport.isChecked()) add=true;

                if (add) {
                    AbilityListItem ali = new AbilityListItem(a,
                            abilityPointer.getFactor(), scale, uiSkin, si, selectedCharacter, selectable, panelAbilities);
                    // The row width leaves room for the side padding and the scroll bar; for
                    // example, a width of 600 at scale 1 with the 45 bar gives 600 - 10 - 45 =
                    // 545.
                    aliTables.add(ali.addAbilityRow(new Table(), (int) (width - (scale * 10f) - scrollSliderSize)));
                    aliTableUIDs.add(a.UID);
                    numAbilities++;
                }
            }
        }
        aliTableSetup=true;
    }

    public Table getAbilitiesListTable(Boolean debug, int width, int height) {
        Log.i(TAG, "getAbilitiesListTable()");

        // Width and height are taken only on the first call; later calls reuse the rows built at
        // the stored width, and the handlers rebuild them with that stored size.
        if (!aliTableSetup) {
            setSize(width,height);
            setupAbilitiesListTable();
        }


        int index=0;
        // Cleared here so the flag set by a handler's rebuild marks only the changes since the
        // last layout.
        si.needRefresh = false;

        Table t = new Table();
        if (debug) t.debug();
        t.pad(smallGap, smallGap, smallGap, smallGap);

        t.row();
        t.add(buttonBar().align(Align.left)).width(width-(2*medGap)).height(smallIconSize);
        t.row();
        t.add().height(smallGap);

        // The inner table is reused across calls, so it is emptied before the current rows are
        // added again.
        innerTable.clearChildren();
        for (Table aliTable : aliTables) {
            // index walks aliTableUIDs in step with aliTables, so the row whose UID equals the
            // selected one is wrapped in a table with the highlight background.
            if (si.selectedId.equals(aliTableUIDs.get(index))) {
                Table t2 = new Table();
                patch = new NinePatch(library.getUITR(library.getColorBlindHighlighter()), 4, 4, 4, 4);
                background = new NinePatchDrawable(patch);
                t2.row();
                t2.add(aliTable);
                t2.setBackground(background);
                innerTable.row();
                innerTable.add(t2);
            } else {
                innerTable.row();
                innerTable.add(aliTable);
            }
            index++;
        }
        innerTable.top();

        // For example, a height of 800 at scale 1 gives 800 - 45 = 755 for the list frame.
        final int panelHeight = height - (gap * 3);
        panelAbilities.layout();
        // Records the pane's pixel scroll offsets into the shared SelectedItem on every event, and
        // returns false so the event is not treated as handled.
        panelAbilities.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                si.scrollY = panelAbilities.getScrollY();
                si.scrollX = panelAbilities.getScrollX();
                return false;
            }
        });

        // With no matching rows, a placeholder label is shown and the inner table is centered
        // instead of top-aligned.
        if (aliTables.size() == 0) {
            innerTable.row();
            Label label = new Label("No Available Abilities", uiSkin, "simple-italic-small");
            label.setFontScale(scale * 1.5f);
            innerTable.add(label).left();
            innerTable.center();
        }

        t.row().top();
        Table panelFrame = new Table();
        panelFrame.setBackground(panelBackground);
        panelFrame.pad(smallGap, smallGap, smallGap, smallGap);
        panelFrame.add(panelAbilities)
                .width(width - (gap * 2))
                .height(panelHeight)
                .top();
        t.add(panelFrame);
        updateTooltip();

        return t;
    }

    /**
     * Lays out offense, defense and support with small spacers, then a wider spacer before the two
     * sort buttons, and ends with an icon-wide blank.
     */
    private Table buttonBar() {
        Table t = new Table();
        t.row();
        t.add(btnOffense).height(smallIconSize).width(smallIconSize);
        t.add().width(gap * 2);
        t.add(btnDefense).height(smallIconSize).width(smallIconSize);
        t.add().width(gap * 2);
        t.add(btnSupport).height(smallIconSize).width(smallIconSize);
        t.add().width(gap * 4);
        t.add(btnSortAlpha).height(smallIconSize).width(smallIconSize);
        t.add().width(gap * 2);
        t.add(btnSortLevel).height(smallIconSize).width(smallIconSize);
        t.add().width(smallIconSize);

        return t;
    }

    @Override
    public void dispose() {
    }
}
