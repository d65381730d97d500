/*
 * Plays the monster blast. The given monsters are enlarged by a zoom, then each one fires
 * fireballs along rows or columns chosen by its MatchType direction. The cells that the fireballs
 * cover are gathered into one shared removal list. When the fireball animation ends, the fireballs
 * are removed and each monster's size and position recorded in the constructor are restored. The
 * host's onFinish is then called once per monster as its size change is reported, or for each
 * monster straight after the zoom if no fireball was created.
 */
package com.welronor.xegg.main.operation;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.animation.FireballAnimation;
import com.welronor.xegg.main.animation.ZoomInAnimation;
import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.FireballView;

import java.util.ArrayList;
import java.util.HashMap;

public class MonsterEffect {
    private static final String LOG_TAG = "MonsterEffect";

    /**
     * Host hooks: x bounds for a y and y bounds for an x to limit fireball ranges, egg lookup by
     * cell index, view add, remove and raise, and a per-monster finish with the eggs to clear.
     */
    public interface OnEvent {
        int[] getXBoundary(int y);
        int[] getYBoundary(int x);        
        EggView getEggView(int x, int y);
		
        void onAddView(View view);
        void onRemoveView(View view);
        void onBring2FrontView(View view);
		
        void onFinish(EggView monster, ArrayList<EggView> removeList);
    }

    /**
     * Records each monster's width, height, x and y before start() enlarges it, so the fireball
     * finish handler can put them back exactly. The list and match map are kept by reference, and
     * every monster needs a MatchType entry.
     */
    public MonsterEffect(ArrayList<EggView> list,
                         HashMap<EggView, MatchType> matchTypeHashMap) {
        mList = list;
        mMatchTypeHashMap = matchTypeHashMap;
        mOrgHeightHashMap = new HashMap<>();
        mOrgWidthHashMap = new HashMap<>();
        mOrgXHashMap = new HashMap<>();
        mOrgYHashMap = new HashMap<>();

        for (EggView item :mList) {            
            mOrgHeightHashMap.put(item, item.getHeight());
            mOrgWidthHashMap.put(item, item.getWidth());
            mOrgXHashMap.put(item, item.getX());
            mOrgYHashMap.put(item, item.getY());
        }
    }

    /**
     * Sets the context and callback that every later handler reads, so it must be called before
     * any animation callback can run.
     */
    public void start(Context context, OnEvent callback) {
        mContext = context;
        mCallback = callback;

        ArrayList<View> list = new ArrayList<>();

        for (EggView item : mList) {
            MatchType mt = mMatchTypeHashMap.get(item);

            // Only MONSTER_PLUS_SHAPE_MONSTER upgrades a monster; for example MONSTER_C becomes
            // MONSTER_C2. Any other type in this switch, and every other direction, keeps its
            // type.
            if (mt.getDirection()==MatchType.DIRECTION.MONSTER_PLUS_SHAPE_MONSTER) {
                switch (item.getType()) {
                    case MONSTER_A :
                        item.setType(EggView.EGG_TYPE.MONSTER_A2);
                        break;
                    case MONSTER_B :
                        item.setType(EggView.EGG_TYPE.MONSTER_B2);
                        break;
                    case MONSTER_C :
                        item.setType(EggView.EGG_TYPE.MONSTER_C2);
                        break;
                    case MONSTER_D :
                        item.setType(EggView.EGG_TYPE.MONSTER_D2);
                        break;
                    case MONSTER_E :
                        item.setType(EggView.EGG_TYPE.MONSTER_E2);
                        break;
                    case MONSTER_F :
                        item.setType(EggView.EGG_TYPE.MONSTER_F2);
                        break;
                    case MONSTER_G :
                        item.setType(EggView.EGG_TYPE.MONSTER_G2);
                        break;
                    case MONSTER_H :
                        item.setType(EggView.EGG_TYPE.MONSTER_H2);
                        break;
                }
            }

            // Raising each monster keeps its zoomed view above its neighbours.
            mCallback.onBring2FrontView(item);
            list.add(item);
        }

        ZoomInAnimation animation = new ZoomInAnimation(list, mMonsterZoomInAnimationEvent, 1.0f, 3.0f);
        animation.startWithWait(1000, 200);

        Utility.playAudio(mContext, R.raw.effect_n6);
    }

    // ==========================================

    private ArrayList<EggView> mList = null;
    /**
     * Original geometry per monster, filled in by the constructor and read after the fireballs
     * finish to undo the zoom.
     */
    private HashMap<EggView, Integer> mOrgWidthHashMap = null;
    private HashMap<EggView, Integer> mOrgHeightHashMap = null;
    private HashMap<EggView, Float> mOrgXHashMap = null;
    private HashMap<EggView, Float> mOrgYHashMap = null;
    private HashMap<EggView, MatchType> mMatchTypeHashMap = null;
    private Context mContext = null;
    private OnEvent mCallback = null;

    /**
     * Runs when the monster zoom ends. Its fireball and removal lists are rebuilt on each call and
     * shared by addFireball, setRemoveList and the nested fireball handler.
     */
    private ZoomInAnimation.OnEvent mMonsterZoomInAnimationEvent = new ZoomInAnimation.OnEvent() {
		private ArrayList<FireballView> mFireballList = null; 
		private ArrayList<EggView> mRemoveList = null;
		
        // Adapts the host's boundary queries to the form FireballView.createFireball expects.
        private FireballView.Boundary mFireballViewBoundary = new FireballView.Boundary() {
            @Override
            public int[] x(int y) {
                return mCallback.getXBoundary(y);
            }

            @Override
            public int[] y(int x) {
                return mCallback.getYBoundary(x);
            }
        };
		
        private FireballAnimation.OnEvent mFireballAnimationEvent = new FireballAnimation.OnEvent() {
            // Monsters still waiting for their restored size to be applied. Each one is taken out
            // when its size-change callback fires.
            private ArrayList<EggView> mRecoverList = null;
			
            private EggView.OnSizeChanged mEggViewOnSizeChanged = new EggView.OnSizeChanged() {
                @Override
                public void onSizeChanged(EggView view, int w, int h) {
                    // This runs once per restored monster, so the host's onFinish fires once for
                    // each monster with the shared removal list.
                    mRecoverList.remove(view);
                    mCallback.onFinish(view, mRemoveList);
                }
            };
			
            @Override
            public void onFinish() {
                // The fireball views go first. Then every monster gets back the width, height, x
                // and y saved in the constructor, and the invalidate call carries the listener
                // that reports its finish.
                for (FireballView view : mFireballList) {
                    mCallback.onRemoveView(view);
                }

                mRecoverList = new ArrayList<>();

                for (EggView item : mList) {
                    mRecoverList.add(item);

                    item.setLayoutParams(new ConstraintLayout.LayoutParams(
                            mOrgWidthHashMap.get(item), mOrgHeightHashMap.get(item)));
                    item.setX(mOrgXHashMap.get(item));
                    item.setY(mOrgYHashMap.get(item));

                    item.invalidate(mEggViewOnSizeChanged);
                }
            }
        };
		
        @Override
        public void onFinish(ArrayList<View> list) {
            mFireballList = new ArrayList<>();
			mRemoveList = new ArrayList<>();
			
			// Each monster fires from the cells beside it. VERTICAL and SHAPE shoot left and right
			// from the neighbouring columns, HORIZONTAL shoots up and down, and
			// MONSTER_PLUS_MONSTER shoots all four ways. Other directions add nothing.
			for (View view : list) {
                EggView item = (EggView)view;
                MatchType matchType = mMatchTypeHashMap.get(item);
                int id[] = item.getIndex();
                    
                switch (matchType.getDirection()) {
                    case VERTICAL:
                    case SHAPE:
                        addFireball(id[0]-1, id[1], FireballView.DIRECTION.LEFT);
                        addFireball(id[0]+1, id[1], FireballView.DIRECTION.RIGHT);
                        break;
                    case HORIZONTAL:
                        addFireball(id[0], id[1]-1, FireballView.DIRECTION.TOP);
                        addFireball(id[0], id[1]+1, FireballView.DIRECTION.BOTTOM);
                        break;
                    case MONSTER_PLUS_MONSTER:
                        addFireball(id[0]-1, id[1], FireballView.DIRECTION.LEFT);
                        addFireball(id[0]+1, id[1], FireballView.DIRECTION.RIGHT);
                        addFireball(id[0], id[1]-1, FireballView.DIRECTION.TOP);
                        addFireball(id[0], id[1]+1, FireballView.DIRECTION.BOTTOM);
                        break;
                    case MONSTER_PLUS_SHAPE_MONSTER:
                        // Twelve fireballs, three per side, from the cells at offsets -1, 0 and +1
                        // along that side. A monster at {4,4} therefore shoots left from {3,3},
                        // {3,4} and {3,5}.
                        addFireball(id[0]-1, id[1]-1, FireballView.DIRECTION.LEFT);					
                        addFireball(id[0]-1, id[1], FireballView.DIRECTION.LEFT);
                        addFireball(id[0]-1, id[1]+1, FireballView.DIRECTION.LEFT);
                        addFireball(id[0]+1, id[1]-1, FireballView.DIRECTION.RIGHT);
                        addFireball(id[0]+1, id[1], FireballView.DIRECTION.RIGHT);
                        addFireball(id[0]+1, id[1]+1, FireballView.DIRECTION.RIGHT);
                        addFireball(id[0]-1, id[1]-1, FireballView.DIRECTION.TOP);
                        addFireball(id[0], id[1]-1, FireballView.DIRECTION.TOP);
                        addFireball(id[0]+1, id[1]-1, FireballView.DIRECTION.TOP);
                        addFireball(id[0]-1, id[1]+1, FireballView.DIRECTION.BOTTOM);
                        addFireball(id[0], id[1]+1, FireballView.DIRECTION.BOTTOM);
                        addFireball(id[0]+1, id[1]+1, FireballView.DIRECTION.BOTTOM);					
                        break;
                }
            }

            // With no fireball there is no animation to wait for, so each monster is reported
            // finished at once with an empty removal list.
            if (mFireballList.size()>0) {
                FireballAnimation animate = new FireballAnimation(mFireballAnimationEvent, mFireballList);
                animate.start();
            }
            else {
                for (EggView item : mList) {
                    mCallback.onFinish(item, mRemoveList);
                }
            }
        }

        // createFireball returns either null or a range {x1,y1,x2,y2} of cell indexes. A fireball
        // counts only if its view could be placed, and only then are the cells it covers queued
        // for removal.
        private void addFireball(int x, int y, FireballView.DIRECTION direction) {
            int r[] = FireballView.createFireball(new int[]{x, y}, direction, mFireballViewBoundary);

            if (r!=null) {
                Log.d(LOG_TAG, String.format("Fireball range = (%d,%d) to (%d,%d)", r[0], r[1], r[2], r[3]));

                FireballView fireball = addFireballView(r[0], r[1], r[2], r[3], direction);
                if (fireball != null) {
                    mFireballList.add(fireball);
                    setRemoveList(r[0], r[1], r[2], r[3]);
                }
            }
        }

        // Returns null without adding a view when CellData gives no position for the start cell.
        // Otherwise the view is 1.5 cells wide and high: with a cell size of 80, w and h are 120
        // and the view is shifted 20 left and 20 up from the cell's corner.
        private FireballView addFireballView(int x1, int y1, int x2, int y2, FireballView.DIRECTION direction) {
            FireballView fireView = new FireballView(mContext);
            float pos[] = CellData.getRefLeftTop(x1, y1);

            if (pos != null) {
                int w = CellData.getCellSize()*3/2;
                int h = CellData.getCellSize()*3/2;

                fireView.setLayoutParams(new ConstraintLayout.LayoutParams(w, h));

                // center the enlarged fireball over the cell
                fireView.setX(pos[0]-(w-CellData.getCellSize())/2);
                fireView.setY(pos[1]-(h-CellData.getCellSize())/2);

                int idStart[] = new int[2];
                int idEnd[] = new int[2];
                idStart[0] = x1;
                idStart[1] = y1;
                idEnd[0] = x2;
                idEnd[1] = y2;
                fireView.setPos(idStart, idEnd, direction);

                mCallback.onAddView(fireView);            	
            }
            else {
                fireView = null;
            }

            return fireView;        	
        }

        // Collects every egg in the inclusive rectangle between the two corners, whichever order
        // they come in, so a range from (5,2) to (1,2) scans x 1..5 at y 2. Empty cells, every EYE
        // type, eggs already listed and the monsters themselves are skipped. Overlapping
        // fireballs, such as the twelve of MONSTER_PLUS_SHAPE_MONSTER, therefore add each egg
        // once.
        private void setRemoveList(int x1, int y1, int x2, int y2) {
            int minX = Math.min(x1, x2);
            int maxX = Math.max(x1, x2);
            int minY = Math.min(y1, y2);
            int maxY = Math.max(y1, y2);

            for (int x=minX;x<=maxX;x++) {
                for (int y=minY;y<=maxY;y++) {
                    EggView item = mCallback.getEggView(x, y);

                    if (item!=null) {
                        if ((item.getType() != EggView.EGG_TYPE.EYE_A) &&
                                (item.getType() != EggView.EGG_TYPE.EYE_B) &&
                                (item.getType() != EggView.EGG_TYPE.EYE_C) &&
                                (item.getType() != EggView.EGG_TYPE.EYE_D) &&
                                (item.getType() != EggView.EGG_TYPE.EYE_E) &&
                                (item.getType() != EggView.EGG_TYPE.EYE_F) &&
                                (item.getType() != EggView.EGG_TYPE.EYE_G) &&
                                (item.getType() != EggView.EGG_TYPE.EYE_H) &&
                                !mRemoveList.contains(item) &&
                                !mList.contains(item)) {
                            mRemoveList.add(item);
                        }
                    }
                }
            }	            		
        }
    };
}
