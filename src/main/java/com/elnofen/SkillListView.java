/*
 * Shows a character's skills as a scrollable, filterable and sortable list, with a bar of category
 * toggles and sort toggles above it. setScale derives every gap, icon size and scroll style from
 * one scale factor, and the constructor runs it before creating the scroll pane that needs one of
 * those styles. setupSkillsListTable sorts the skill list, removes duplicates, filters by the
 * checked category buttons and caches one row table per skill. getSkillsListTable wraps those
 * cached rows in the frame and button bar, marking the row whose UID matches the shared
 * SelectedItem. Button clicks change the filters or sort, clear selection and scroll in that
 * SelectedItem, rebuild the rows and set its needRefresh flag, so the owner knows to fetch the
 * table again.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.MathUtils;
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

public class SkillListView implements Disposable {
    private static final String TAG = "SkillListView";
    private Library library;
    private Skin uiSkin;
    private float scale;
    private int width;
    private int height;
    private int smallGap;
    private int medGap;
    private int buttonSize;
    private int iconSize;
    private int smallIconSize;
    private int gap;
    private int valueWidth;
    private int frameSize;
    CharacterRenderer selectedCharacter = null;
    ArrayList<Skill> skills;
    /**
     * Selection and scroll state shared with the owner and with each SkillListItem; selectedId ""
     * means no row is highlighted.
     */
    SelectedItem si;
    Boolean selectable;
    ImageButton btnDefense;
    ImageButton btnOffense;
    ImageButton btnSupport;
    ImageButton btnArmor;
    ImageButton btnSortAlpha;
    ImageButton btnSortLevel;
    ScrollPane panelSkills;
    NinePatchDrawable background;
    ImageButton btnAdd;

    /**
     * Row tables and their skill UIDs are parallel lists: index i of one always matches index i of
     * the other, and getSkillsListTable depends on that to find the selected row.
     */
    ArrayList<Table> sliTables = new ArrayList<>();
    ArrayList<String> sliTableUIDs = new ArrayList<>();
    /**
     * Once true, getSkillsListTable reuses the cached rows; only setupSkillsListTable rebuilds
     * them.
     */
    Boolean sliTableSetup = false;

    private int numSkills = 0;

    private int scrollSliderSize;
    private String vScrollPaneStyle;
    private String hScrollPaneStyle;

    private int moneyLimit = -1;
    private String tooltipText = "";

    /**
     * These toggles and the sort settings are static, so every instance shares them and each
     * constructor call overwrites the values left by earlier views.
     */
    public static Boolean defenseToggle = true;
    public static Boolean offenseToggle = true;
    public static Boolean supportToggle = true;
    public static Boolean armorToggle = true;

    public enum sortTypes { ALPHA, LEVEL };
    public static sortTypes sorting = sortTypes.ALPHA;
    public static Boolean sortReverse = false;

    Table innerTable = new Table();

    NinePatchDrawable panelBackground;
    NinePatch patch;
    NinePatch panelPatch;
    Boolean showMultipliers = false;



    public enum viewTypes { ANY, ARMOR, OFFENSE, DEFENSE, SUPPORT};
    /**
     * ANY leaves all four category buttons usable; the other values lock the list to a single
     * category through setView.
     */
    viewTypes view = viewTypes.ANY;

    public SkillListView(Library library, Skin uiSkin, float scale, CharacterRenderer selectedCharacter, ArrayList<Skill> skills, Boolean showMultipliers, Boolean selectable, SelectedItem si, Boolean defenseToggle, Boolean offenseToggle, Boolean supportToggle, Boolean armorToggle, sortTypes sorting, Boolean sortReverse) {

        this.library = library;
        this.uiSkin = uiSkin;

        this.selectedCharacter = selectedCharacter;

        this.skills = skills;
        this.si = si;

        this.showMultipliers = showMultipliers;

        this.selectable = selectable;

        this.defenseToggle = defenseToggle;
        this.offenseToggle = offenseToggle;
        this.supportToggle = supportToggle;
        this.armorToggle = armorToggle;
        this.sorting = sorting;
        this.sortReverse = sortReverse;

        btnDefense = new ImageButton(uiSkin, "defend-toggle");
        btnOffense = new ImageButton(uiSkin, "weapon-toggle");
        btnSupport = new ImageButton(uiSkin, "support-toggle");
        btnArmor = new ImageButton(uiSkin, "armor-toggle");
        btnSortAlpha = new ImageButton(uiSkin, "sort-alpha-toggle");
        btnSortLevel = new ImageButton(uiSkin, "sort-level-toggle");
        btnAdd = new ImageButton(uiSkin, "right-button");

        btnDefense.setChecked(defenseToggle);
        btnOffense.setChecked(offenseToggle);
        btnSupport.setChecked(supportToggle);
        btnArmor.setChecked(armorToggle);

        btnSortAlpha.setChecked(sorting == sortTypes.ALPHA);
        btnSortLevel.setChecked(sorting == sortTypes.LEVEL);

        // Must run before the ScrollPane is built, because it sets vScrollPaneStyle, which the
        // pane's constructor reads.
        setScale(scale);

        panelSkills = new ScrollPane(innerTable, uiSkin, vScrollPaneStyle);
        panelSkills.setFadeScrollBars(false);
        panelSkills.setVariableSizeKnobs(false);

        // Horizontal scrolling is disabled and vertical scrolling left on, since rows are sized to
        // fit the pane's width.
        panelSkills.setScrollingDisabled(true, false);

        // Runs last, so the listeners capture buttons and the SelectedItem that are already
        // assigned.
        setupButtons();

    }

    public void setScale(float scale) {
        this.scale = scale;
        Log.i(TAG, "setScale(" + scale + ")");
        // Defaults to the large scroll bar; desktops with a window of 2200 pixels wide or less,
        // and other platforms with a scale below 0.9, switch to the 22-pixel fancy style.
        scrollSliderSize = 45;
        vScrollPaneStyle = "vertical-fancy-large";
        hScrollPaneStyle = "horizontal-fancy-large";
        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            if (Gdx.app.getGraphics().getWidth() <= 2200) {
                scrollSliderSize = 22;
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        } else {
            if (scale < 0.9f) {
                scrollSliderSize = 22;
                vScrollPaneStyle = "vertical-fancy";
                hScrollPaneStyle = "horizontal-fancy";
            }
        }
        // Each size is truncated to an int. At scale 1.5: smallGap 7, medGap 15, gap 22,
        // buttonSize and iconSize 96, smallIconSize 72, valueWidth 150, frameSize 111.
        smallGap = (int)(5 * scale);
        medGap = (int)(10 * scale);
        gap = (int)(15 * scale);
        buttonSize = (int)(64 * scale);
        iconSize = buttonSize;
        smallIconSize = (int)(48 * scale);
        valueWidth = (int)(100 * scale);
        frameSize = (int)(74 * scale);
    }

    /**
     * Checks and enables only the chosen category's button and unchecks and disables the other
     * three, whose click listeners then return at once. It changes neither the static toggle
     * fields nor the cached rows; a rebuild is needed for the list to reflect it.
     */
    public void setView(viewTypes view) {
        this.view = view;
        switch (view) {
            case ARMOR:
                btnArmor.setChecked(true);
                btnArmor.setDisabled(false);
                btnOffense.setChecked(false);
                btnOffense.setDisabled(true);
                btnDefense.setChecked(false);
                btnDefense.setDisabled(true);
                btnSupport.setChecked(false);
                btnSupport.setDisabled(true);
                break;
            case OFFENSE:
                btnArmor.setChecked(false);
                btnArmor.setDisabled(true);
                btnOffense.setChecked(true);
                btnOffense.setDisabled(false);
                btnDefense.setChecked(false);
                btnDefense.setDisabled(true);
                btnSupport.setChecked(false);
                btnSupport.setDisabled(true);
                break;
            case DEFENSE:
                btnArmor.setChecked(false);
                btnArmor.setDisabled(true);
                btnOffense.setChecked(false);
                btnOffense.setDisabled(true);
                btnDefense.setChecked(true);
                btnDefense.setDisabled(false);
                btnSupport.setChecked(false);
                btnSupport.setDisabled(true);
                break;
            case SUPPORT:
                btnArmor.setChecked(false);
                btnArmor.setDisabled(true);
                btnOffense.setChecked(false);
                btnOffense.setDisabled(true);
                btnDefense.setChecked(false);
                btnDefense.setDisabled(true);
                btnSupport.setChecked(true);
                btnSupport.setDisabled(false);
                break;
            case ANY:
                break;
        }
    }

    private void setupButtons() {

        // Frame drawn behind the scroll pane in getSkillsListTable, with 4-pixel borders that do
        // not stretch.
        panelPatch = new NinePatch(library.getUITR("small_frame_indented"), 4, 4, 4, 4);
        panelBackground = new NinePatchDrawable(panelPatch);

        // Each category listener records the new state in its static toggle, clears scroll and
        // selection, and rebuilds rows. The filter itself is read from the button's checked state,
        // which the button changes on click.
        btnDefense.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnDefense.isDisabled()) return;
                Log.i(TAG, "Defense toggle");
                defenseToggle = !defenseToggle;
                si.scrollX = 0f;
                si.scrollY = 0f;
                si.selectedId = "";
                setupSkillsListTable();
                si.needRefresh = true;
            }
        });

        btnOffense.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnOffense.isDisabled()) return;
                Log.i(TAG, "Offense toggle");
                offenseToggle = !offenseToggle;
                si.scrollX = 0f;
                si.scrollY = 0f;
                si.selectedId = "";
                setupSkillsListTable();
                si.needRefresh = true;
            }
        });

        btnSupport.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnSupport.isDisabled()) return;
                Log.i(TAG, "Support toggle");
                supportToggle = !supportToggle;
                si.scrollX = 0f;
                si.scrollY = 0f;
                si.selectedId = "";
                setupSkillsListTable();
                si.needRefresh = true;
            }
        });

        btnArmor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnArmor.isDisabled()) return;
                Log.i(TAG, "Armor toggle");
                armorToggle = !armorToggle;
                si.scrollX = 0f;
                si.scrollY = 0f;
                si.selectedId = "";
                setupSkillsListTable();
                si.needRefresh = true;
            }
        });

        // Clicking the sort that is already active flips its direction; clicking the other sort
        // switches to it in ascending order. For example, two clicks on alpha from ALPHA ascending
        // give descending, then ascending again.
        btnSortAlpha.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (btnSortAlpha.isDisabled()) return;
                Log.i(TAG, "Alpha sort");
                if (sorting == sortTypes.ALPHA) {
                    sortReverse = !sortReverse;
                } else {
                    sortReverse = false;
                }
                sorting = sortTypes.ALPHA;
                btnSortAlpha.setChecked(true);
                btnSortLevel.setChecked(false);
                si.scrollX = 0f;
                si.scrollY = 0f;
                si.selectedId = "";
                setupSkillsListTable();
                si.needRefresh = true;
            }
        });
        // Same rule as the alpha listener; the two sort buttons are kept mutually exclusive by
        // hand.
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
                si.scrollX = 0f;
                si.scrollY = 0f;
                si.selectedId = "";
                setupSkillsListTable();
                si.needRefresh = true;
            }
        });
    }

    public CharacterRenderer getSelectedCharacter() {
        return selectedCharacter;
    }

    /**
     * Clamps to 0..1, so 1.4 scrolls to the bottom and -0.2 to the top.
     */
    public void setScrollbar(float percent) {
        if (panelSkills != null) {
            panelSkills.setScrollPercentY(MathUtils.clamp(percent, 0, 1));
        }
    }

    public float getScrollbar() {
        if (panelSkills != null) {
            return panelSkills.getScrollPercentY();

        }
        return 0;
    }

    public int getNumSkills() {
        return numSkills;
    }

    public void deSelectSkill() {
        si.selectedId = "";
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    public void clearTooltip() {
        this.tooltipText = "";
    }


    /**
     * Only the stored width feeds row sizing in setupSkillsListTable; call it before rebuilding if
     * the available width changes.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setupSkillsListTable() {
        numSkills = 0;
        sliTables.clear();
        sliTableUIDs.clear();
        // This is the list passed to the constructor, not a copy, so the sorts below reorder the
        // caller's list.
        ArrayList<Skill> skills = this.skills;

//        sort skills
        if (btnSortAlpha.isChecked()) {
            if (!sortReverse) {
                Collections.sort(skills, Skill.NameComparator);
            } else {
                Collections.sort(skills, Skill.NameComparatorDESC);
            }
        } else {
            // Sorting by name first and then by level relies on Collections.sort being stable, so
            // skills of equal level stay in name order.
            Collections.sort(skills, Skill.NameComparator);
            if (!sortReverse) {
                Collections.sort(skills, Skill.LevelComparator);
            } else {
                Collections.sort(skills, Skill.LevelComparatorDESC);
            }
        }

        // Duplicates are removed after sorting, so each UID keeps the position of its first entry
        // in the sorted order.
        for (Skill skill : getUniqueSkills(skills)) {

//            Validate category
            Boolean validCategory = false;
            if (!skill.offense.equals("")) {
                if (btnOffense.isChecked()) {
                    validCategory = true;
                }
            }
            if (!skill.defense.equals("")) {
                if (btnDefense.isChecked()) {
                    validCategory = true;
                }
            }
            if (!skill.support.equals("")) {
                if (btnSupport.isChecked()) {
                    validCategory = true;
                }
            }
            if (!skill.armors.equals("")) {
                if (btnArmor.isChecked()) {
                    validCategory = true;
                }
            }

            int count = 0;
            if (showMultipliers) {
                // Counts every copy of this UID in the full list, so three entries with UID "x"
                // give one row showing 3. When multipliers are off, count stays 0.
                count = countSkillInstances(skills, skill.UID);
            }

            if (validCategory) {
                SkillListItem sli = new SkillListItem(skill, library, scale, uiSkin, si, selectedCharacter, selectable, panelSkills);
                // Row width leaves room for the gap, a 10-unit margin and the scroll bar. Width
                // 800 at scale 1 on the large slider gives 800 - 15 - 10 - 45 = 730.
                Table sliTable = sli.addSkillRow(new Table(), (int)(width - gap - scale * 10f - scrollSliderSize), count, selectedCharacter.stats.level);
                sliTables.add(sliTable);
                sliTableUIDs.add(skill.UID);
                numSkills++;
            }
        }
        sliTableSetup = true;
    }

    /**
     * Builds rows on the first call only, using the given size. Later calls lay out the frame with
     * the new width and height but keep the cached row widths until setupSkillsListTable runs
     * again.
     */
    public Table getSkillsListTable(Boolean debug, int width, int height) {
        Log.i(TAG, "getSkillsListTable()");
        if (!sliTableSetup) {
            setSize(width, height);
            setupSkillsListTable();
        }
        // Cleared here because this call produces the table that answers the pending refresh.
        si.needRefresh = false;
        Table superTable = new Table();
        if (debug) {
            superTable.debug();
        }
        superTable.pad(smallGap, smallGap, smallGap, smallGap);
        superTable.row();
        superTable.add(buttonBar().align(Align.left)).width(width - (medGap * 2)).height(smallIconSize);
        superTable.row();
        superTable.add().height(smallGap);

        // The inner table is reused across calls, so its old rows are removed before the cached
        // rows are added again.
        innerTable.clearChildren();
        int idx = 0;
        for (Table sliTable: sliTables) {
            // The selected row is wrapped in a table whose background is the highlighter chosen by
            // the library, which can change with a color-blind setting.
            if (si.selectedId.equals(sliTableUIDs.get(idx))) {
                Table selectedTable = new Table();
                patch = new NinePatch(library.getUITR(library.getColorBlindHighlighter()), 4, 4, 4, 4);
                background = new NinePatchDrawable(patch);
                selectedTable.row();
                selectedTable.add(sliTable);
                selectedTable.setBackground(background);
                innerTable.row();
                innerTable.add(selectedTable);
            } else {
                innerTable.row();
                innerTable.add(sliTable);
            }
            idx++;
        }
        innerTable.top();
        panelSkills.layout();
        // Copies the pane's scroll offsets into the SelectedItem on each event it sees. It returns
        // false so the event is not marked handled and still reaches the pane's own scrolling.
        panelSkills.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                si.scrollY = panelSkills.getScrollY();
                si.scrollX = panelSkills.getScrollX();
                return false;
            }
        });
        // With no rows, the pane shows a centered message in place of an empty list.
        if (sliTables.size() == 0) {
            innerTable.row();
            Label label = new Label("No Available Skills at Current Level", uiSkin, "simple-italic-small");
            label.setFontScale(scale * 1.5f);
            innerTable.add(label).center();
            innerTable.center();
        }
        // The list height leaves three gaps for the padding and the button bar. Height 600 at
        // scale 1 gives 555.
        int skillsHeight = height - gap * 3;
        superTable.row().top();
        Table frameWrapper = new Table();
        frameWrapper.setBackground(panelBackground);
        frameWrapper.pad(smallGap, smallGap, smallGap, smallGap);
        frameWrapper.add(panelSkills).width(width - gap * 2).height(skillsHeight).top();
        superTable.add(frameWrapper).expandY();

        updateTooltip();

        return superTable;
    }

    // Returns the skills with duplicate UIDs removed, keeping the first occurrence of each
    private ArrayList<Skill> getUniqueSkills(ArrayList<Skill> list) {
        ArrayList<Skill> uniqueSkills = new ArrayList<>();

        // Compares each skill against every kept skill, which is quadratic in list length, and
        // keeps list order.
        for (Skill temp : list) {
            boolean found = false;
            for (Skill person : uniqueSkills) {
                if (person.UID.equals(temp.UID)) {
                    found = true;
                }
            }
            if (!found) {
                uniqueSkills.add(temp);
            }
        }

        return uniqueSkills;
    }

    /**
     * Counts by UID equality across the whole list, duplicates included, and returns 0 when
     * nothing matches.
     */
    public int countSkillInstances(ArrayList<Skill> skills, String uid) {
        int count = 0;
        for (Skill skill : skills) {
            if (skill.UID.equals(uid)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Places the four category toggles, a double-width spacer, the two sort toggles and a trailing
     * spacer. The same button actors are added to a new table on each call, which moves them out
     * of the previous bar.
     */
    private Table buttonBar() {
        Table buttonBar = new Table();
        buttonBar.row();
        buttonBar.add(btnOffense).height(smallIconSize).width(smallIconSize);
        buttonBar.add().width(gap * 2);
        buttonBar.add(btnDefense).height(smallIconSize).width(smallIconSize);
        buttonBar.add().width(gap * 2);
        buttonBar.add(btnSupport).height(smallIconSize).width(smallIconSize);
        buttonBar.add().width(gap * 2);
        buttonBar.add(btnArmor).height(smallIconSize).width(smallIconSize);
        buttonBar.add().width(gap * 4);
        buttonBar.add(btnSortAlpha).height(smallIconSize).width(smallIconSize);
        buttonBar.add().width(gap * 2);
        buttonBar.add(btnSortLevel).height(smallIconSize).width(smallIconSize);
        buttonBar.add().width(smallIconSize);
        return buttonBar;
    }

    @Override
    public void dispose() {

    }

    public void updateTooltip() {
    }
}
