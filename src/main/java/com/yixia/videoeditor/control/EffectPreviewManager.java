/*
 * Builds a row of preview thumbnails for one effect category at a time and tracks which item is
 * chosen in each category. Each category keeps a map from item index to its default and pressed
 * drawable ids. A Preview call fills the shared LinearLayout with one clickable ImageView per item
 * and layers the pressed image over the chosen one. Selection changes go through setSelect, which
 * updates the current SelectSet, restores the image of the previously chosen view and recomputes
 * randSel, the preset index that matches every current choice. The container and click listener
 * must be set before any preview method runs.
 */
package com.yixia.videoeditor.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class EffectPreviewManager {

    // 滤镜类型
    public final static int FILTER_TYPE = 1;
    // 边框类型
    public final static int FRAME_TYPE = 2;
    // 动画特效类型
    public final static int ANI_TYPE = 3;
    // 随机效果\分类选择
    public final static int RAND_TYPE = 4;
    // 变声类型
    public final static int CHNSOUND_TYPE = 5;
    // 配音类型
    public final static int DUB_TYPE = 6;

    /**
     * Each category has five items; these totals size the id arrays in initResId and set how many
     * entries fillId creates.
     */
    public final static int FILTER_TOTAL = 5;
    public final static int FRAME_TOTAL = 5;
    public final static int ANIM_TOTAL = 5;
    public final static int RAND_TOTAL = 5;
    public final static int CHGSOUND_TOTAL = 5;
    public final static int DUB_TOTAL = 5;

    private LinearLayout effectPreViewContainer = null;
    private Context context = null;
    View.OnClickListener clickListener = null;

    /**
     * Holds the current choice per category and is updated in place by setSelect, setFilterSelect
     * and ApplySelectSet.
     */
    private SelectSet curSelectSet = null;
    /**
     * Index of the preset in selectSetMap that equals curSelectSet, or -1 when no preset matches;
     * RandPreview highlights this position.
     */
    private int randSel = -1;
    
    /**
     * For each category, the view that shows the layered selected image, so it can be reset when
     * another item is chosen.
     */
    private View lastFilterSelView = null;
    private View lastFrameSelView = null;
    private View lastAniSelView = null;
    private View lastChgsoundSelView = null;
    private View lastDubSelView = null;
    private View lastRandSelView = null;
    
    /**
     * Drawable id used to restore the matching last-selected view above to its plain image.
     */
    private int lastFilterSelBg = 0;
    private int lastFrameSelBg = 0;
    private int lastAniSelBg = 0;
    private int lastChgsoundSelBg = 0;
    private int lastDubSelBg = 0;
    private int lastRandSelBg = 0;

    private HashMap<Integer, ItemResId> filterMap = new HashMap<Integer, EffectPreviewManager.ItemResId>();
    private HashMap<Integer, ItemResId> frameMap = new HashMap<Integer, EffectPreviewManager.ItemResId>();
    private HashMap<Integer, ItemResId> aniMap = new HashMap<Integer, EffectPreviewManager.ItemResId>();
    private HashMap<Integer, ItemResId> randMap = new HashMap<Integer, EffectPreviewManager.ItemResId>();
    private HashMap<Integer, ItemResId> chgSoundMap = new HashMap<Integer, EffectPreviewManager.ItemResId>();
    private HashMap<Integer, ItemResId> dubMap = new HashMap<Integer, EffectPreviewManager.ItemResId>();

    /**
     * Presets keyed 0 to 4; preset n chooses item n in every category.
     */
    private HashMap<Integer, SelectSet> selectSetMap = new HashMap<Integer, EffectPreviewManager.SelectSet>();

    /**
     * A value of -1 in any field means no item is chosen in that category.
     */
    public final static class SelectSet {

        public int filterSel = -1;
        public int frameSel = -1;
        public int aniSel = -1;
        public int chgsoundSel = -1;
        public int dubSel = -1;
    }

    /**
     * Drawable ids for one item's normal and pressed images, plus its category and position.
     * Preview sets it as the tag of each thumbnail so the click listener can read which item was
     * tapped.
     */
    public class ItemResId {
        public int type = 0;
        public int index = 0;
        public int defaultId = 0;
        public int pressId = 0;
        public ItemResId() {
            defaultId = 0;
            pressId = 0;
        }

        public ItemResId(int def, int pre) {
            defaultId = def;
            pressId = pre;
        }

    }

    /**
     * Item maps and presets are built here, but the container and click listener must still be
     * supplied through their setters before previewing.
     */
    public EffectPreviewManager(Context context) {
        this.context = context;
        this.curSelectSet = new SelectSet();
        this.initResId();

        this.initSelectSetMap();
    }

    /**
     * Every preset uses one index for all five categories; for example, preset 2 chooses item 2 in
     * filter, frame, animation, sound change and dub.
     */
    private void initSelectSetMap() {

        // 0
        SelectSet set = new SelectSet();
        set.filterSel = 0;
        set.frameSel = 0;
        set.aniSel = 0;
        set.chgsoundSel = 0;
        set.dubSel = 0;
        selectSetMap.put(0, set);
        // 1
        set = new SelectSet();
        set.filterSel = 1;
        set.frameSel = 1;
        set.aniSel = 1;
        set.chgsoundSel = 1;
        set.dubSel = 1;
        selectSetMap.put(1, set);
        // 2
        set = new SelectSet();
        set.filterSel = 2;
        set.frameSel = 2;
        set.aniSel = 2;
        set.chgsoundSel = 2;
        set.dubSel = 2;
        selectSetMap.put(2, set);
        // 3
        set = new SelectSet();
        set.filterSel = 3;
        set.frameSel = 3;
        set.aniSel = 3;
        set.chgsoundSel = 3;
        set.dubSel = 3;
        selectSetMap.put(3, set);
        // 4
        set = new SelectSet();
        set.filterSel = 4;
        set.frameSel = 4;
        set.aniSel = 4;
        set.chgsoundSel = 4;
        set.dubSel = 4;
        selectSetMap.put(4, set);

    }

    /**
     * Allocates a default and a pressed id array per category and hands each pair to fillId, which
     * stores the items in the map for that type.
     */
    private void initResId() {
        // filter res id array 
        int filterIdArr_def[] = new int[FILTER_TOTAL];
        int filterIdArr_pre[] = new int[FILTER_TOTAL];

        int frameIdArr_def[] = new int[FRAME_TOTAL];
        int frameIdArr_pre[] = new int[FRAME_TOTAL];

        int chgsoundArr_def[] = new int[CHGSOUND_TOTAL];
        int chgsoundArr_pre[] = new int[CHGSOUND_TOTAL];

        int dubArr_def[] = new int[DUB_TOTAL];
        int dubArr_pre[] = new int[DUB_TOTAL];

        for (int i = 0; i < FILTER_TOTAL; i++) {
            // add all the filter effect to the filterMap
            fillId(filterIdArr_def, filterIdArr_pre, FILTER_TOTAL, FILTER_TYPE);
        }

        // add all the frame effect to the frameMap
        fillId(frameIdArr_def, frameIdArr_pre, FRAME_TOTAL, FRAME_TYPE);

        // add all the change sound effect to the chgSoundMap
        fillId(chgsoundArr_def, chgsoundArr_pre, CHGSOUND_TOTAL,
                CHNSOUND_TYPE);

        // add all the dub effect to the dubMap
        fillId(dubArr_def, dubArr_pre, DUB_TOTAL, DUB_TYPE);
    }

    /**
     * Creates one ItemResId per index from 0 to amount-1 by reading the same index in both arrays,
     * so each array needs at least amount entries. An unknown type builds the items but stores
     * none of them.
     */
    private void fillId(int[] idDef, int[] idPre, int amount, int type) {
        ItemResId item = null;
        for (int i = 0; i < amount; i++) {
            item = new ItemResId();
            item.defaultId = idDef[i];
            item.pressId = idPre[i];
            item.index = i;
            item.type = type;
            switch (type) {
            case FILTER_TYPE:
                filterMap.put(i, item);
                break;
            case FRAME_TYPE:
                frameMap.put(i, item);
                break;
            case ANI_TYPE:
                aniMap.put(i, item);
                break;
            case RAND_TYPE:
                randMap.put(i, item);
                break;
            case CHNSOUND_TYPE:
                chgSoundMap.put(i, item);
                break;
            case DUB_TYPE:
                dubMap.put(i, item);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Clears the container and adds one thumbnail per map entry, each with a 10 pixel left and
     * bottom margin, its ItemResId as tag and the shared click listener. selectedIndex is compared
     * with a counter of views in the map's iteration order, not with the key. The matching view
     * shows the pressed image layered over the default image and is recorded through
     * setLastSelect, so a later choice can restore it. A value of -1 highlights nothing. A null
     * container throws a NullPointerException at the first line.
     */
    private void Preview(HashMap<Integer, ItemResId> effectMap,
            int selectedIndex, int type) {
        effectPreViewContainer.removeAllViews();
        Set<Integer> key = effectMap.keySet();
        int size = effectMap.size();

        int index = 0;

        for (Iterator<Integer> it = key.iterator(); it.hasNext();) {
            Object next = it.next();
            final Object value = effectMap.get(next);

            ImageView image = new ImageView(this.context);
            image.setTag(value);
            image.setOnClickListener(clickListener);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.bottomMargin = 10;
            param.leftMargin = 10;

            effectPreViewContainer.addView(image, param);

            Drawable normal = this.context.getResources().getDrawable(
                    ((ItemResId) (value)).defaultId);

            image.setImageDrawable(normal);

            if (selectedIndex != -1) {
                if (index == selectedIndex) {
                    final Drawable[] pressedWithNormalBG = new Drawable[2];
                    pressedWithNormalBG[0] = this.context.getResources()
                            .getDrawable(((ItemResId) (value)).defaultId);
                    pressedWithNormalBG[1] = this.context.getResources()
                            .getDrawable(((ItemResId) (value)).pressId);

                    LayerDrawable layerDrawable = new LayerDrawable(
                            pressedWithNormalBG);
                    image.setImageDrawable(layerDrawable);
                    this.setLastSelect(type, image, ((ItemResId) (value)).defaultId);
                }
            }

            index++;
        }

    }

    /**
     * Records which view is highlighted for a category and the default drawable id that restores
     * it; an unknown type is ignored.
     */
    public void setLastSelect(int type, View view, int defId) {
        switch (type) {
        case FILTER_TYPE:
            this.lastFilterSelView = view;
            this.lastFilterSelBg = defId;
            break;
        case FRAME_TYPE:
            this.lastFrameSelView = view;
            this.lastFrameSelBg = defId;
            break;
        case ANI_TYPE:
            this.lastAniSelView = view;
            this.lastAniSelBg = defId;
            break;
        case RAND_TYPE:
            this.lastRandSelView = view;
            this.lastRandSelBg = defId;
            break;
        case CHNSOUND_TYPE:
            this.lastChgsoundSelView = view;
            this.lastChgsoundSelBg = defId;
            break;
        case DUB_TYPE:
            this.lastDubSelView = view;
            this.lastDubSelBg = defId;
            break;
        default:
            break;
        }
    }
    
    /**
     * Copies the fields one by one instead of keeping the reference, so later changes to
     * curSelectSet never alter a preset held in selectSetMap.
     */
    public void ApplySelectSet(SelectSet set) {
        this.curSelectSet.filterSel = set.filterSel;
        this.curSelectSet.frameSel = set.frameSel;
        this.curSelectSet.aniSel = set.aniSel;
        this.curSelectSet.chgsoundSel = set.chgsoundSel;
        this.curSelectSet.dubSel = set.dubSel;
    }

    /**
     * Looks up the preset with the given key and copies it into curSelectSet; an unknown key
     * leaves the selection unchanged. The parameter hides the randSel field, and this method does
     * not update that field.
     */
    public void GetSelectSet(int randSel, SelectSet outSelSet) {
        SelectSet selectSet = null;
        selectSet = selectSetMap.get(randSel);
        if (null != selectSet) {
            this.ApplySelectSet(selectSet);
        }
    }
    
    /**
     * Walks the presets and stops at the first one whose five fields all equal selSet, storing
     * that iteration position in randSel. For example, all choices at 3 match preset 3. If the
     * filter is 1 and the rest are 0, no preset matches and randSel becomes -1.
     */
    public void updateSelectSetIndex(SelectSet selSet) {
        SelectSet selectSet = null;
        Set<Integer> key = selectSetMap.keySet();
        
        int index = 0;

        for (Iterator<Integer> it = key.iterator(); it.hasNext();) {
            Object next = it.next();
            selectSet = selectSetMap.get(next);
            if (selectSet.filterSel != selSet.filterSel) {
                index++;
                continue;
            }
            if (selectSet.frameSel != selSet.frameSel) {
                index++;
                continue;
            }
            if (selectSet.aniSel != selSet.aniSel) {
                index++;
                continue;
            }
            if (selectSet.chgsoundSel != selSet.chgsoundSel) {
                index++;
                continue;
            }
            if (selectSet.dubSel != selSet.dubSel) {
                index++;
                continue;
            }
            this.randSel = index;
            return;
        }
        this.randSel = -1;
    }

    public void FilterPreview() {
        Preview(filterMap, this.curSelectSet.filterSel, FILTER_TYPE);
    }

    public void FramePreview() {
        Preview(frameMap, this.curSelectSet.frameSel, FRAME_TYPE);
    }

    public void AniPreview() {
        Preview(aniMap, this.curSelectSet.aniSel, ANI_TYPE);
    }

    /**
     * Uses randSel instead of a SelectSet field, so the preset that matches the current choices is
     * highlighted.
     */
    public void RandPreview() {
        Preview(randMap, this.randSel, RAND_TYPE);
    }

    public void ChgSoundPreview() {
        Preview(chgSoundMap, this.curSelectSet.chgsoundSel, CHNSOUND_TYPE);
    }

    public void DubPreview() {
        Preview(dubMap, this.curSelectSet.dubSel, DUB_TYPE);
    }

    public void setEffectPreViewLinearLayout(LinearLayout layout) {
        this.effectPreViewContainer = layout;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Changes only the stored filter choice and randSel; no thumbnail is redrawn.
     */
    public void setFilterSelect(int select) {
        this.curSelectSet.filterSel = select;
        this.updateSelectSetIndex(this.curSelectSet);
    }

    /**
     * Stores the choice for the given category, moves the highlight to the tapped view, then
     * recomputes randSel. For RAND_TYPE the value stored first is replaced by that recomputed
     * preset index.
     */
    public void setSelect(int select, int type, View view, int bgResId) {

        switch (type) {
        case FILTER_TYPE:
            this.curSelectSet.filterSel = select;
            break;
        case FRAME_TYPE:
            this.curSelectSet.frameSel = select;
            break;
        case ANI_TYPE:
            this.curSelectSet.aniSel = select;
            break;
        case RAND_TYPE:
            this.randSel = select;
            break;
        case CHNSOUND_TYPE:
            this.curSelectSet.chgsoundSel = select;
            break;
        case DUB_TYPE:
            this.curSelectSet.dubSel = select;
            break;
        default:
            break;
        }
        this.setSelectState(type, view, bgResId);
        this.updateSelectSetIndex(this.curSelectSet);
    }

    /**
     * Sets the image of the view to a LayerDrawable built from bgResId; the view must be an
     * ImageView, otherwise the cast fails.
     */
    public void setSelectState(View view, int bgResId) {

        final Drawable[] pressedWithNormalBG = new Drawable[2];
        pressedWithNormalBG[0] = this.context.getResources().getDrawable((bgResId));

        LayerDrawable layerDrawable = new LayerDrawable(pressedWithNormalBG);
        ((ImageView) view).setImageDrawable(layerDrawable);
    }
    /**
     * For the given category, when the view differs from the last selected one, the old view gets
     * back its stored default image and the new view gets the layered image. The new view and
     * bgResId are then remembered. Choosing the same view again does nothing. Since bgResId
     * becomes the restore id for the next change, callers pass the item's default drawable id,
     * just as Preview does through setLastSelect.
     */
    public void setSelectState(int type, View view, int bgResId) {
        switch(type) {
        case FILTER_TYPE:
            if (this.lastFilterSelView != view) {
                if (this.lastFilterSelView != null) {
                    final Drawable normal = this.context.getResources().getDrawable((this.lastFilterSelBg));
                    ((ImageView) this.lastFilterSelView).setImageDrawable(normal);
                }
                this.setSelectState(view, bgResId);
                this.lastFilterSelView = view;
                this.lastFilterSelBg = bgResId;
            }
            break;
        case FRAME_TYPE:
            if (this.lastFrameSelView != view) {
                if (this.lastFrameSelView != null) {
                    ((ImageView) this.lastFrameSelView).setImageDrawable(
                            this.context.getResources().getDrawable((this.lastFrameSelBg)));
                }
                this.setSelectState(view, bgResId);
                this.lastFrameSelView = view;
                this.lastFrameSelBg = bgResId;
            }
            break;
        case ANI_TYPE:
            if (this.lastAniSelView != view) {
                if (this.lastAniSelView != null) {
                    ((ImageView) this.lastAniSelView).setImageDrawable(
                            this.context.getResources().getDrawable((this.lastAniSelBg)));
                }
                this.setSelectState(view, bgResId);
                this.lastAniSelView = view;
                this.lastAniSelBg = bgResId;
            }
            break;
        case RAND_TYPE:
            if (this.lastRandSelView != view) {
                if (this.lastRandSelView != null) {
                    ((ImageView) this.lastRandSelView).setImageDrawable(
                            this.context.getResources().getDrawable((this.lastRandSelBg)));
                }
                this.setSelectState(view, bgResId);
                this.lastRandSelView = view;
                this.lastRandSelBg = bgResId;
            }
            break;
        case CHNSOUND_TYPE:
            if (this.lastChgsoundSelView != view) {
                if (this.lastChgsoundSelView != null) {
                    ((ImageView) this.lastChgsoundSelView).setImageDrawable(
                            this.context.getResources().getDrawable((this.lastChgsoundSelBg)));
                }
                this.setSelectState(view, bgResId);
                this.lastChgsoundSelView = view;
                this.lastChgsoundSelBg = bgResId;
            }
            break;
        case DUB_TYPE:
            if (this.lastDubSelView != view) {
                if (this.lastDubSelView != null) {
                    ((ImageView) this.lastDubSelView).setImageDrawable(
                            this.context.getResources().getDrawable((this.lastDubSelBg)));
                }
                this.setSelectState(view, bgResId);
                this.lastDubSelView = view;
                this.lastDubSelBg = bgResId;
            }
            break;
        default:
            break;
        }
    }
}
