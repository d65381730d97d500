/*
 * Resolves one batch of matched eggs on the board in stages. First, setMatchList runs on a
 * background thread: it drops match lists that share an egg with an earlier list, records which
 * eggs turn into monsters or eyes, and builds mEggList, the set of eggs that will disappear. Next,
 * start runs on the UI thread and launches special effects for qualifying eggs in that set. Each
 * effect's onFinish can add newly hit eggs through updateList and launch further effects, so
 * chains grow. The shared counter mAnimationCnt tracks running effects, and
 * checkDisappearAnimation moves on only when it returns to zero. The flow then goes disappear,
 * optional monster animation, refill, and finally OnEvent.onFinish.
 */
package com.welronor.xegg.main.operation;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.animation.DisappearAnimation;
import com.welronor.xegg.main.animation.MonsterAnimation;
import com.welronor.xegg.main.animation.RefillAnimation;
import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.view.BackgroundView;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.LightingView;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public class MatchOperation {

    private static final String LOG_TAG = "MatchOperation";

    /**
     * Each time the score crosses a multiple of this value, one refilled egg is reset with the
     * coin flag in startRefillAnimation.
     */
    private static final int COIN_SCORE = 50;

    private Context mContext = null;
    /**
     * Holds the first egg of each 4-long horizontal or vertical match; these eggs are held back in
     * onRemoveViews for the monster animation instead of being refilled.
     */
    private ArrayList<EggView> mMonsterList = null;
    /**
     * Holds the first egg of each SHAPE match; these are promoted to the second monster kind.
     */
    private ArrayList<EggView> mMonster2List = null;
    /**
     * Holds the first egg of each horizontal or vertical match of five or more; these are promoted
     * to eyes.
     */
    private ArrayList<EggView> mEyeList = null;
    /**
     * Match lists kept by removeDuplicatedList, in input order; no egg appears in two kept lists.
     */
    private ArrayList<ArrayList<EggView>> mList = null;
    /**
     * Eggs that will disappear. Effects extend it through updateList, which ignores eggs already
     * present, so each egg appears once; the monster-shape handler can also take eggs out through
     * keepList.
     */
    private ArrayList<EggView> mEggList = null;
    private OnEvent mCallback = null;
    private int mLastScore = 0;
    private CellData mCellData = null;
    /**
     * Maps each egg to the MatchType that governs it. Effect runners read the direction here, and
     * updateList replaces the entry when a chained egg is registered.
     */
    private HashMap<EggView, MatchType> mMatchTypeHashMap = null;
    /**
     * Maps each promoted egg to the egg type it becomes; it is handed to MonsterAnimation.
     */
    private HashMap<EggView, EggView.EGG_TYPE> mMonsterTypeHashMap = null;
    /**
     * Eggs whose effect has already been started, which stops any runner from triggering them
     * twice. Effect handlers remove finished eggs, and whatever is left when the refill ends is
     * reported to OnEvent.onFinish.
     */
    private ArrayList<EggView> mEffectList = null;
    private OnInitialized mInitCallback = null;
    /**
     * Counts unfinished effects. runEffectMonster adds one per target, while the eye, eye2 and
     * shape runners each add one per effect they start. Every effect onFinish subtracts one, and
     * checkDisappearAnimation does nothing while the count is non-zero.
     */
    private int mAnimationCnt = 0;

    /**
     * Receives the eggs removed by DisappearAnimation and runs the rest of the pipeline: an
     * optional monster animation, then the refill, then the host callback.
     */
    private DisappearAnimation.OnEvent mDisappearAnimationEvent = new DisappearAnimation.OnEvent() {

        // Board indices of eggs that were removed and not held back; startRefillAnimation resets
        // exactly these.
        ArrayList<int[]> mRemovedId = new ArrayList<>();
        // Looks up a removed egg by a packed index key. For example, index (2,3) gives
        // (2+10)*100+(3+10) = 1213.
        HashMap<Integer,EggView> mRemoveIdMap = new HashMap<>();

        // Runs after the promoted eggs have animated, and only then starts the refill so that both
        // steps never overlap.
        private MonsterAnimation.OnEvent mMonsterAnimationEvent = new MonsterAnimation.OnEvent() {
            @Override
            public void onFinish() {
                Log.d(LOG_TAG, "mMonsterAnimationEvent.onFinish() -> startRefillAnimation()");
                startRefillAnimation();
            }

            @Override
            public void onViewAdd(LightingView eggView) {
                mCallback.onViewAdd(eggView);
            }

            @Override
            public void onViewRemove(LightingView eggView) {
                mCallback.onViewRemove(eggView);
            }
        };

        // Runs last. It plays a sound and pushes the refill direction, then wraps each egg still
        // in mEffectList in a one-egg MatchType that keeps its recorded direction. listEffect is
        // null when no such egg remains.
        private RefillAnimation.OnEvent mRefillAnimationEvent = new RefillAnimation.OnEvent() {
            @Override
            public void onFinish(ArrayList<EggView> listResult) {
                Utility.playAudio(mContext, R.raw.initial_n1);
                mCallback.onRefillDirectionPush();
                ArrayList<MatchType> matchTypeList = null;
                if ( mEffectList.size() > 0 ) {
                    matchTypeList = new ArrayList<>();
                    for ( EggView view : mEffectList ) {
                        MatchType matchType = new MatchType();
                        matchType.setDirection(mMatchTypeHashMap.get(view).getDirection());
                        matchType.addEgg(view);
                        matchTypeList.add(matchType);
                    }
                }
                mCallback.onFinish(listResult, matchTypeList);
            }
        };

        @Override
        public void onRemoveViews(ArrayList<EggView> removeList, ArrayList<EggView> monsterList, ArrayList<EggView> monster2List, ArrayList<EggView> eyeList) {

            Log.d(LOG_TAG, String.format("monsters.size() = %d", monsterList.size()));
            Log.d(LOG_TAG, String.format("monsters2.size() = %d", monster2List.size()));
            Log.d(LOG_TAG, String.format("eyes.size() = %d", eyeList.size()));

            ArrayList<EggView> designatedList = new ArrayList<>();
            mRemovedId.clear();
            designatedList.clear();

            Log.d(LOG_TAG, String.format("lists.size() = %d", removeList.size()));

            // The score is taken before promoted eggs are pulled out, so they count too. For
            // example, 5 removed eggs with 1 monster give a score of 5, and 4 eggs are refilled.
            int score = removeList.size();

            // An egg moves to designatedList only if it was actually in removeList, because remove
            // returns true only in that case.
            for ( EggView view : monsterList ) {
                if ( removeList.remove(view) ) { designatedList.add(view); }
            }
            for ( EggView view : monster2List ) {
                if ( removeList.remove(view) ) { designatedList.add(view); }
            }
            for ( EggView view : eyeList ) {
                if ( removeList.remove(view) ) { designatedList.add(view); }
            }
            for ( EggView view : removeList ) {

                int[] id = view.getIndex();
                mRemovedId.add(id);
                // The +10 offsets keep both parts non-negative for indices down to -10. The key
                // stays unique while the offset column stays below 100. startRefillAnimation must
                // build the key the same way.
                int key = (id[0] + 10) * 100 + (id[1] + 10);
                mRemoveIdMap.put(key, view);

                Log.d(LOG_TAG, String.format("Add %d,%d into remove list with key = %d", id[0], id[1], key));
            }

            // The score is updated before the refill step, which compares mLastScore against
            // onScoreGet() to decide on a coin.
            mCallback.onScoreUpdate(score);

            // With no promoted eggs, the refill starts at once; otherwise MonsterAnimation's
            // onFinish starts it.
            if ( designatedList.size() > 0 ) {
                Log.d(LOG_TAG, String.format("monsterList.size() = %d", designatedList.size()));
                new MonsterAnimation(mContext, designatedList, mMonsterTypeHashMap, mMonsterAnimationEvent).start();
            } else {
                Log.d(LOG_TAG, "mDisappearAnimationEvent.onRemoveViews() -> startRefillAnimation()");
                startRefillAnimation();
            }
        }

        // Resets every removed egg, then animates them back in from the current refill direction.
        private void startRefillAnimation() {

            // Restore each EggView to destination
            for ( int[] id : mRemovedId ) {

                int key = (id[0] + 10) * 100 + (id[1] + 10);
                EggView view = mRemoveIdMap.get(key);

                // After one egg gets the coin, mLastScore catches up with onScoreGet(), so the
                // remaining eggs get no coin. For example, going from 120 to 155 crosses 150
                // (120/50=2, 155/50=3), so one coin is given. Going from 90 to 205 crosses two
                // boundaries but still gives one coin.
                if ( mLastScore / COIN_SCORE != mCallback.onScoreGet() / COIN_SCORE ) {
                    Log.d(LOG_TAG, String.format("ADD COIN : mLastScore = %d, onScoreGet() = %d", mLastScore, mCallback.onScoreGet()));
                    mLastScore = mCallback.onScoreGet();
                    mCellData.resetEggView(view, (mCallback == null ? null : mCallback.onRefillDirectionGet()), true, mLastScore);
                } else {
                    Log.d(LOG_TAG, String.format("No add coin -> reset egg %d,%d (%s)", id[0], id[1], (view == null ? "NULL" : "EXIST")));
                    mCellData.resetEggView(view, (mCallback == null ? null : mCallback.onRefillDirectionGet()), false, mLastScore);
                }
            }

            Log.d(LOG_TAG, String.format("Start RefillAnimation(%d)", mRemovedId.size()));
            // The refill receives the whole egg grid plus the removed indices, so it can tell
            // which cells to fill.
            new RefillAnimation(mContext, mCellData.getEggObject(), mCallback.onRefillDirectionGet(), mRemovedId, mRefillAnimationEvent).start();
        }
    };

    /**
     * Gives MonsterEffect grid lookups and overlay handling. Its onFinish registers the eggs a
     * monster hit so they disappear, and those eggs may chain further effects.
     */
    private MonsterEffect.OnEvent mMonsterEffectEvent = new MonsterEffect.OnEvent() {
        @Override
        public EggView getEggView(int row, int col) {
            return CellData.getEggView(mCellData.getEggObject(), row, col);
        }

        @Override
        public int[] getXBoundary(int endIdx) {
            return CellData.getBoundaryIdX(mCellData.getEggObject(), endIdx);
        }

        @Override
        public int[] getYBoundary(int endIdx) {
            return CellData.getBoundaryIdY(mCellData.getEggObject(), endIdx);
        }

        @Override
        public void onAddView(View effectView) {
            mCallback.onViewAdd(effectView);
        }

        @Override
        public void onRemoveView(View effectView) {
            mCallback.onViewRemove(effectView);
        }

        @Override
        public void onFinish(EggView triggerEggView, ArrayList<EggView> listMatched) {

            // Runs once per trigger egg, which matches runEffectMonster adding one per target.
            mAnimationCnt--;

            Log.d(LOG_TAG, String.format("mAnimationCnt @ mMonsterEffectEvent = %d", mAnimationCnt));

            // Eggs already set to disappear are dropped, so only newly hit eggs get registered and
            // chained. Note that the caller's listMatched is modified.
            for ( EggView view : mEggList ) {
                listMatched.remove(view);
            }
            // The trigger is done, so it is left out of the leftover effects reported after the
            // refill.
            mEffectList.remove(triggerEggView);
            MatchType matchType = mMatchTypeHashMap.get(triggerEggView);

            int[] triggerId = triggerEggView.getIndex();

            // For a plain line monster, every hit egg inherits the trigger's direction. A hit
            // monster egg therefore fires its own line when runEffectMonster sees it.
            switch (matchType.getDirection()) {
                case VERTICAL:
                    updateDisappearList(listMatched, MatchType.DIRECTION.VERTICAL);
                    break;
                case HORIZONTAL:
                    updateDisappearList(listMatched, MatchType.DIRECTION.HORIZONTAL);
                    break;
                // An egg that already had a match type is registered as NONE and dropped, so it
                // disappears without firing its own effect. Other eggs get VERTICAL if they share
                // the trigger's first index and HORIZONTAL if they share its second. When both
                // apply, VERTICAL wins because updateList ignores repeats. An egg matching neither
                // index is left unregistered.
                case MONSTER_PLUS_MONSTER:
                    for ( int x = 0 ; x < listMatched.size() ; ) {
                        if ( mMatchTypeHashMap.get(listMatched.get(x)) != null ) {
                            // If the egg in the list is combined with match operation before
                            updateList(listMatched.get(x), MatchType.DIRECTION.NONE);
                            listMatched.remove(x);
                        } else {
                            // Get the id of each egg in list
                            int[] nIdx = listMatched.get(x).getIndex();
                            if (nIdx[0] == triggerId[0]) updateList(listMatched.get(x), MatchType.DIRECTION.VERTICAL);
                            if (nIdx[1] == triggerId[1]) updateList(listMatched.get(x), MatchType.DIRECTION.HORIZONTAL);
                            x++;
                        }
                    }
                    break;
                // The nested tests reduce to one rule: an egg within one step of the trigger's
                // first index that does not share its second index becomes HORIZONTAL, and every
                // other egg becomes VERTICAL. For a trigger at (4,4): (5,7) and (3,5) become
                // HORIZONTAL, while (7,4) and (4,9) become VERTICAL.
                case MONSTER_PLUS_SHAPE_MONSTER:
                    for ( int x = 0 ; x < listMatched.size() ; ) {

                        if ( mMatchTypeHashMap.get(listMatched.get(x)) != null ) {
                            // If the egg in the list is combined with match operation before
                            updateList(listMatched.get(x), MatchType.DIRECTION.NONE);
                            listMatched.remove(x);
                        } else {
                            int[] nIdx = listMatched.get(x).getIndex();

                            if ( nIdx[0] >= triggerId[0] - 1 && nIdx[0] <= triggerId[0] + 1 && nIdx[1] != triggerId[1] ) {
                                if ( nIdx[1] >= triggerId[1] - 1 && nIdx[1] <= triggerId[1] + 1 && nIdx[0] != triggerId[0] ) {
                                    if ( nIdx[0] == triggerId[0] + 1 && nIdx[1] == triggerId[1] - 1 ||
                                            nIdx[0] == triggerId[0] - 1 && nIdx[1] == triggerId[1] - 1 ||
                                            nIdx[0] == triggerId[0] + 1 && nIdx[1] == triggerId[1] + 1 ||
                                            nIdx[0] == triggerId[0] - 1 && nIdx[1] == triggerId[1] + 1 ) {
                                        updateList(listMatched.get(x), MatchType.DIRECTION.HORIZONTAL);
                                    }
                                } else {
                                    updateList(listMatched.get(x), MatchType.DIRECTION.HORIZONTAL);
                                }
                            } else {
                                updateList(listMatched.get(x), MatchType.DIRECTION.VERTICAL);
                            }
                            x++;
                        }
                    }
                    break;
                default:
                    break;
            }

            // The newly registered eggs pass through the same four runners, in the same order, as
            // in start. Only the shape runner reports whether it started something.
            runEffectEye2(listMatched);
            runEffectEye(listMatched);
            runEffectMonster(listMatched);
            boolean isMonster2Running = runEffectMonsterShape(listMatched);

            Log.d(LOG_TAG, String.format("mMonsterEffectEvent.onFinish() -> checkDisappearAnimation(%s)", Boolean.toString(isMonster2Running)));
            // This only proceeds once the last running effect has finished, so whichever handler
            // finishes last starts the disappearance.
            checkDisappearAnimation(isMonster2Running);
        }

        @Override
        public void onBring2FrontView(View eggView) {
            eggView.bringToFront();
            eggView.invalidate();
        }

        // Registers every hit egg with one shared direction.
        private void updateDisappearList(ArrayList<EggView> listMatched, MatchType.DIRECTION direction) {
            Log.d(LOG_TAG, String.format("updateDisappearList(%s)", direction.toString()));
            for ( EggView view : listMatched ) {
                updateList(view, direction);
            }
        }
    };

    /**
     * Receives the eggs caught by an eye effect and registers each one according to its own
     * monster direction, so caught monsters can chain.
     */
    private EyeEffect.OnEvent mEyeEffectEvent = new EyeEffect.OnEvent() {
        @Override
        public void onAddView(View eggView) {
            mCallback.onViewAdd(eggView);
        }

        @Override
        public void onRemoveView(View eggView) {
            mCallback.onViewRemove(eggView);
        }

        @Override
        public void onBring2TopView(View eggView) {
            eggView.bringToFront();
            eggView.invalidate();
        }

        @Override
        public void onFinish(ArrayList<EggView> listEye, ArrayList<EggView> targetList) {

            Log.d(LOG_TAG, String.format("mEyeEffectEvent.onFinish(%d)", targetList.size()));

            mAnimationCnt--;
            Log.d(LOG_TAG, String.format("mAnimationCnt @ mEyeEffectEvent = %d", mAnimationCnt));

            int x = 0;
            // Eggs already set to disappear are dropped from targetList so that their match types
            // stay unchanged.
            for ( EggView view : mEggList ) {
                targetList.remove(view);
            }
            // The eye eggs themselves are finished; they stay in mEggList but are neither
            // re-registered nor retriggered.
            for ( EggView view : listEye ) {
                mEffectList.remove(view);
                targetList.remove(view);
            }
            // Every entry after the first in each eye's match list leaves mEffectList and joins
            // the targets. Reassigning the loop variable here does not affect the outer iteration.
            for ( EggView view : listEye ) {
                MatchType matchType = mMatchTypeHashMap.get(view);
                ArrayList<EggView> list = matchType.getList();
                for (x = 1 ; x < list.size() ; x++) {
                    view = list.get(x);
                    mEffectList.remove(view);
                    if ( !targetList.contains(view) ) targetList.add(view);
                }
            }

            // A caught egg's own monster direction picks its new direction; SHAPE maps to
            // SHAPE_MONSTER_BY_EYE, and NONE or any other value gives NONE. Eggs already in
            // mEggList keep their entry because updateList ignores them.
            for ( EggView view : targetList ) {
                switch (view.getMonsterDirection()) {
                    case VERTICAL:
                        updateList(view, MatchType.DIRECTION.VERTICAL);
                        break;
                    case HORIZONTAL:
                        updateList(view, MatchType.DIRECTION.HORIZONTAL);
                        break;
                    case SHAPE:
                        updateList(view, MatchType.DIRECTION.SHAPE_MONSTER_BY_EYE);
                        break;
                    case NONE:
                    default:
                        updateList(view, MatchType.DIRECTION.NONE);
                        break;
                }
            }

            runEffectEye2(targetList);
            runEffectEye(targetList);
            runEffectMonster(targetList);
            boolean isMonster2Running = runEffectMonsterShape(targetList);

            Log.d(LOG_TAG, String.format("mEyeEffectEvent.onFinish() -> checkDisappearAnimation(%s)", Boolean.toString(isMonster2Running)));
            checkDisappearAnimation(isMonster2Running);
        }

        @Override
        public EggView[] onEggViewList() {
            return mCellData.getEggObject();
        }
    };

    /**
     * Receives the results of a shape-monster effect and registers the eggs it hit.
     */
    private MonsterShapeEffect.OnEvent mMonsterShapeEffectEvent = new MonsterShapeEffect.OnEvent() {
        @Override
        public void onFinish(ArrayList<EggView> listEffect, ArrayList<EggView> targetList, ArrayList<EggView> keepList) {

            mAnimationCnt--;
            Log.d(LOG_TAG, String.format("mAnimationCnt @ mMonsterShapeEffectEvent = %d", mAnimationCnt));

            // Eggs in keepList are taken out of the disappear set, so the disappear step leaves
            // them on the board unless a later effect registers them again.
            for ( EggView view : keepList ) {
                Log.d(LOG_TAG, String.format("Keep %d,%d", view.getIndex()[0], view.getIndex()[1]));
                mEggList.remove(view);
            }

            for ( EggView view : mEggList ) {
                targetList.remove(view);
            }
            // For a shape-plus-shape combination, the partner eggs after the first are registered
            // as NONE and dropped from the targets, so they disappear without triggering.
            for ( EggView view : listEffect ) {
                mEffectList.remove(view);
                targetList.remove(view);
                MatchType matchType = mMatchTypeHashMap.get(view);
                if ( matchType == null ) continue;
                if ( matchType.getDirection() == MatchType.DIRECTION.SHAPE_MONSTER_PLUS_SHAPE_MONSTER ) {
                    ArrayList<EggView> list = matchType.getList();
                    for ( int x = 1 ; x < list.size() ; x++ ) {
                        view = list.get(x);
                        updateList(view, MatchType.DIRECTION.NONE);
                        targetList.remove(view);
                    }
                }
            }

            // Every remaining target is registered as NONE. None of the four runners treats NONE
            // as a trigger, so these eggs disappear without firing effects of their own.
            for ( EggView view : targetList ) {
                updateList(view, MatchType.DIRECTION.NONE);
            }

            runEffectEye2(targetList);
            runEffectEye(targetList);
            runEffectMonster(targetList);
            boolean isMonster2Running = runEffectMonsterShape(targetList);

            Log.d(LOG_TAG, String.format("mMonsterShapeEffectEvent.onFinish() -> checkDisappearAnimation(%s)", Boolean.toString(isMonster2Running)));
            checkDisappearAnimation(isMonster2Running);
        }

        @Override
        public EggView getEggView(int row, int col) {
            return CellData.getEggView(mCellData.getEggObject(), row, col);
        }

        @Override
        public void onViewAdd(View eggView) {
            mCallback.onViewAdd(eggView);
        }

        @Override
        public void onViewRemove(View eggView) {
            mCallback.onViewRemove(eggView);
        }

        @Override
        public void onBring2FrontView(View eggView) {
            eggView.bringToFront();
            eggView.invalidate();
        }
    };

    /**
     * Runs when an eye2 effect ends. It clears every working list and starts the disappearance
     * directly with the effect's own result, without consulting mAnimationCnt or
     * checkDisappearAnimation.
     */
    private Eye2Effect.OnEvent mEye2EffectEvent = new Eye2Effect.OnEvent() {

        @Override
        public void onFinish(ArrayList<EggView> listResult) {

            mAnimationCnt--;
            Log.d(LOG_TAG, String.format("mAnimationCnt @ mEye2EffectEvent = %d", mAnimationCnt));

            mEggList.clear();
            mMonsterList.clear();
            mMonster2List.clear();
            mEyeList.clear();
            mEffectList.clear();
            Log.d(LOG_TAG, String.format("Start DisappearAnimation() by mEye2EffectEvent.onFinish(%d)", listResult.size()));
            // The monster, shape-monster and eye lists are passed in just after being cleared.
            new DisappearAnimation(mContext, listResult, mMonsterList, mMonster2List, mEyeList, mDisappearAnimationEvent).start();
        }

        @Override
        public void onViewAdd(View view) {
            mCallback.onViewAdd(view);
        }

        @Override
        public void onViewRemove(View view) {
            mCallback.onViewRemove(view);
        }

        @Override
        public EggView[] getList() {
            return mCellData.getEggObject();
        }
    };

    /**
     * Leaves every list null, so start does nothing until setMatchList has built mEggList and the
     * callback and cell data are set.
     */
    public MatchOperation(@NotNull Context context) {
        mContext = context;
        mLastScore = 0;
    }

    /**
     * Also begins the background setup; callback.finish signals when start may be used.
     */
    public MatchOperation(@NotNull Context context, @NotNull ArrayList<MatchType> listMatchType, @NotNull OnInitialized callback) {
        mContext = context;
        mLastScore = 0;
        setMatchList(listMatchType, callback);
    }

    /**
     * Keeps lists greedily in input order. A list is appended to mList only if it shares no egg
     * (by equals) with a list kept before it. For example, [a,b,c], [c,d,e], [f,g,h] keeps the
     * first and third. mList must be emptied by the caller first.
     */
    private void removeDuplicatedList(ArrayList<ArrayList<EggView>> tempList) {

        for ( int x = 0 ; x < tempList.size() ; ) {

            boolean isListOk = true;

            // The first list is always accepted when nothing has been kept yet.
            if ( mList.size() == 0 ) {
                mList.add(tempList.get(x));
                x++;
                continue;
            }

            ArrayList<EggView> listTest = tempList.get(x);

            for ( int y = 0 ; y < mList.size() && isListOk ; y++ ) {
                ArrayList<EggView> listRef = mList.get(y);
                boolean shouldBreak = false;

                for ( EggView view1 : listTest ) {
                    for ( EggView view2 : listRef ) {
                        if ( view1.equals(view2) ) {
                            // The strings built here are only used for the log message.
                            String strListTest = "";
                            for ( EggView view : listTest ) {
                                int[] eggId = view.getIndex();
                                strListTest += String.format("(%d,%d)", eggId[0], eggId[1]);
                            }
                            String strListRef = "";
                            for ( EggView view : listRef ) {
                                int[] eggId = view.getIndex();
                                strListRef += String.format("(%d,%d)", eggId[0], eggId[1]);
                            }
                            Log.d(LOG_TAG, String.format("List %d [%s] disqualified by %d [%s]", x, strListTest, y, strListRef));
                            isListOk = false;
                            shouldBreak = true;
                            break;
                        }
                    }
                    if ( shouldBreak )  break;
                }
            }

            if ( isListOk ) {
                mList.add(listTest);
            }
            x++;
        }
    }

    /**
     * Only a horizontal or vertical match of exactly four eggs qualifies; its first egg becomes a
     * monster. The monster's direction is set across the match, so a vertical match gives a
     * horizontal monster. Type classes outside A to H fall back to MONSTER_A.
     */
    private void addMonsterView(MatchType matchType) {

        if ((matchType.getDirection() != MatchType.DIRECTION.HORIZONTAL || matchType.getList().size() != 4) &&
                (matchType.getDirection() != MatchType.DIRECTION.VERTICAL || matchType.getList().size() != 4) ) {
            return;
        }

        boolean shouldBreak = false;

        if ( mMonsterList.size() > 0 ) {
            for (EggView view : mMonsterList) {
                // An egg already promoted by an earlier match is not promoted again.
                if (view.equals(matchType.getList().get(0))) {
                    shouldBreak = true;
                    break;
                }
            }
        }
        if ( shouldBreak) return;

        EggView view = matchType.getList().get(0);

        if ( matchType.getDirection() == MatchType.DIRECTION.VERTICAL ) {
            view.setMonsterDirection(EggView.MONSTER_DIRECTION.HORIZONTAL);
        } else if ( matchType.getDirection() == MatchType.DIRECTION.HORIZONTAL) {
            view.setMonsterDirection(EggView.MONSTER_DIRECTION.VERTICAL);
        } else {
            view.setMonsterDirection(EggView.MONSTER_DIRECTION.NONE);
        }

        mMonsterList.add(view);

        switch(view.getTypeClass()) {
            case A: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_A); break;
            case B: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_B); break;
            case C: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_C); break;
            case D: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_D); break;
            case E: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_E); break;
            case F: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_F); break;
            case G: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_G); break;
            case H: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_H); break;
            default: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_A); break;
        }
    }

    /**
     * Only SHAPE matches qualify; the first egg is promoted to the matching second-kind monster,
     * with class A as the fallback.
     */
    private void addMonster2View(MatchType matchType) {

        if ( matchType.getDirection() == MatchType.DIRECTION.SHAPE) {

            boolean shouldBreak = false;

            if ( mMonster2List.size() > 0 ) {
                for (EggView view : mMonster2List) {
                    if (view.equals(matchType.getList().get(0))) {
                        shouldBreak = true;
                        break;
                    }
                }
            }
            if (shouldBreak) return;

            EggView view = matchType.getList().get(0);
            mMonster2List.add(view);

            switch(view.getTypeClass()) {
                case A: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_A2); break;
                case B: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_B2); break;
                case C: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_C2); break;
                case D: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_D2); break;
                case E: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_E2); break;
                case F: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_F2); break;
                case G: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_G2); break;
                case H: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_H2); break;
                default: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.MONSTER_A2); break;
            }
        }
    }

    /**
     * Horizontal or vertical matches of five or more qualify; the first egg becomes an eye of its
     * type class, with class A as the fallback.
     */
    private void addEyeView(MatchType matchType) {

        if ((matchType.getDirection() != MatchType.DIRECTION.HORIZONTAL || matchType.getList().size() < 5) &&
                (matchType.getDirection() != MatchType.DIRECTION.VERTICAL || matchType.getList().size() < 5)) {
            return;
        }

        boolean shouldBreak = false;

        if ( mEyeList.size() > 0 ) {
            for (EggView view : mEyeList) {
                if (view.equals(matchType.getList().get(0))) {
                    shouldBreak = true;
                    break;
                }
            }
        }
        if (shouldBreak) return;

        EggView view = matchType.getList().get(0);
        mEyeList.add(view);

        switch (view.getTypeClass()) {
            case A: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.EYE_A); break;
            case B: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.EYE_B); break;
            case C: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.EYE_C); break;
            case D: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.EYE_D); break;
            case E: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.EYE_E); break;
            case F: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.EYE_F); break;
            case G: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.EYE_G); break;
            case H: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.EYE_H); break;
            default: mMonsterTypeHashMap.put(view, EggView.EGG_TYPE.EYE_A); break;
        }
    }

    /**
     * Sets the host callback and board before running; this is equivalent to calling both setters
     * and then start().
     */
    public void start(@NotNull OnEvent callback, @NotNull CellData cellData) {
        mCallback = callback;
        mCellData = cellData;
        start();
    }

    public void start() {
        // Does nothing unless setMatchList's background work has created mEggList and both the
        // callback and the cell data are set.
        if ( mCallback == null || mCellData == null || mEggList == null ) return;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // This sets the score baseline that the coin check in startRefillAnimation
                // compares against.
                mLastScore = mCallback.onScoreGet();
                mEffectList = new ArrayList<>();
                mAnimationCnt = 0;

                // If no runner starts anything, mAnimationCnt stays 0 and checkDisappearAnimation
                // starts the disappearance right away.
                runEffectEye2(mEggList);
                runEffectEye(mEggList);
                runEffectMonster(mEggList);
                boolean isMonster2Running = runEffectMonsterShape(mEggList);

                Log.d(LOG_TAG, String.format("start -> checkDisappearAnimation(%s)", Boolean.toString(isMonster2Running)));
                checkDisappearAnimation(isMonster2Running);
            }
        });
    }

    /**
     * On the calling thread, each match's egg list is mapped to its MatchType. Because ArrayList
     * keys compare by content, two matches with equal egg lists share one entry, and the later one
     * wins. The rest runs on an AsyncTask background thread and reports back through
     * callback.finish.
     */
    public void setMatchList(ArrayList<MatchType> matchTypeList, @NotNull OnInitialized callback) {

        ArrayList<ArrayList<EggView>> listTemp = new ArrayList<>();
        mMonsterList = new ArrayList<>();
        mMonster2List = new ArrayList<>();
        mEyeList = new ArrayList<>();
        final HashMap<ArrayList<EggView>, MatchType> hashMapMatchType = new HashMap<>();

        for ( MatchType matchType : matchTypeList ) {
            ArrayList<EggView> list = matchType.getList();
            hashMapMatchType.put(list, matchType);
            listTemp.add(list);
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // The working state is rebuilt on each call, so a MatchOperation can be reloaded
                // with a new batch.
                mList = new ArrayList<>();
                mEggList = new ArrayList<>();
                removeDuplicatedList(listTemp);

                mMatchTypeHashMap = new HashMap<>();
                mMonsterTypeHashMap = new HashMap<>();
                for ( ArrayList<EggView> list : mList ) {

                    int addNumber = 0;

                    // Register the eggs that become monsters and eyes
                    addMonsterView(hashMapMatchType.get(list));
                    addMonster2View(hashMapMatchType.get(list));
                    addEyeView(hashMapMatchType.get(list));

                    // A combination match contributes only its first egg to the disappear set.
                    // Other matches contribute all of their eggs.
                    switch (hashMapMatchType.get(list).getDirection()) {
                        case MONSTER_PLUS_MONSTER:
                        case MONSTER_PLUS_SHAPE_MONSTER:
                        case SHAPE_MONSTER_PLUS_SHAPE_MONSTER:
                            addNumber = 1;
                            break;
                        default:
                            addNumber = list.size();
                            break;
                    }

                    int cnt = 0;
                    // Every egg not yet in mEggList is mapped to this match even when it is beyond
                    // addNumber. cnt counts positions, including skipped eggs. For example, with
                    // addNumber 1 and the first egg already taken, nothing from this list is
                    // added.
                    for (EggView view : list) {
                        // Remove repeat element
                        if (!mEggList.contains(view)) {
                            mMatchTypeHashMap.put(view, hashMapMatchType.get(list));
                            if (cnt < addNumber) {
                                mEggList.add(view);
                            }
                        }
                        cnt++;
                    }
                }

                // This is called on the background thread, not the UI thread.
                callback.finish(MatchOperation.this);
            }
        });
    }

    public void setCallback(OnEvent callback) {
        mCallback = callback;
    }

    public void setCellData(CellData cellData) {
        mCellData = cellData;
    }

    /**
     * Starts the disappearance once no effect is running. With no effect eggs left, mEggList
     * disappears at once. Otherwise it proceeds only if every leftover effect egg is a plain
     * second-kind monster (not part of a combination) and no shape effect was just started. In any
     * other case it waits for a later call.
     */
    private void checkDisappearAnimation(boolean isMonster2Running) {

        Log.d(LOG_TAG, String.format("checkDisappearAnimation(%d,%d) - %d", mEffectList.size(), mEggList.size(), mAnimationCnt));
        for ( EggView view : mEffectList ) {
            Log.d(LOG_TAG, String.format("mEffectList(%d) = %s (%d,%d)", mEffectList.indexOf(view), view.getType().toString(), view.getIndex()[0], view.getIndex()[1]));
        }

        if ( mAnimationCnt != 0 ) return;
        mAnimationCnt = 0;

        if ( mEffectList.size() == 0 ) {
            Log.d(LOG_TAG, "Start DisappearAnimation() by mEffectList.size() == 0");
            new DisappearAnimation(mContext, mEggList, mMonsterList, mMonster2List, mEyeList, mDisappearAnimationEvent).start();
        } else {
            boolean allShapeMonster = true;
            for (EggView view : mEffectList) {
                if (view.getType() != EggView.EGG_TYPE.MONSTER_A2 &&
                        view.getType() != EggView.EGG_TYPE.MONSTER_B2 &&
                        view.getType() != EggView.EGG_TYPE.MONSTER_C2 &&
                        view.getType() != EggView.EGG_TYPE.MONSTER_D2 &&
                        view.getType() != EggView.EGG_TYPE.MONSTER_E2 &&
                        view.getType() != EggView.EGG_TYPE.MONSTER_F2 &&
                        view.getType() != EggView.EGG_TYPE.MONSTER_G2 &&
                        view.getType() != EggView.EGG_TYPE.MONSTER_H2) {
                    allShapeMonster = false;
                    break;
                }
                MatchType.DIRECTION direction = mMatchTypeHashMap.get(view).getDirection();
                if (direction == MatchType.DIRECTION.MONSTER_PLUS_SHAPE_MONSTER ||
                        direction == MatchType.DIRECTION.SHAPE_MONSTER_PLUS_SHAPE_MONSTER ) {
                    allShapeMonster = false;
                    break;
                }
            }

            if ( allShapeMonster && !isMonster2Running ) {
                Log.d(LOG_TAG, String.format("Start DisappearAnimation() by allShapeMonster = %s AND running = %s", Boolean.toString(allShapeMonster), Boolean.toString(isMonster2Running)));
                new DisappearAnimation(mContext, mEggList, mMonsterList, mMonster2List, mEyeList, mDisappearAnimationEvent).start();
            }
        }
    }

    /**
     * Collects trigger eggs. An egg qualifies if it is not yet triggered, is not a coin, has a
     * match type, and either belongs to a monster combination or is a first-kind monster; any egg
     * with direction NONE is skipped. All targets go to one MonsterEffect.
     */
    private void runEffectMonster(ArrayList<EggView> listMatched) {

        ArrayList<EggView> targetList = new ArrayList<>();

        for ( EggView view : listMatched ) {

            // Exclude already-have-effect egg
            if ( mEffectList.contains(view) ) continue;

            // Exclude COIN
            if ( view.getType() == EggView.EGG_TYPE.COIN ) continue;

            MatchType type = mMatchTypeHashMap.get(view);
            // An egg with no match type is logged to Crashlytics and skipped instead of stopping
            // the batch.
            if ( type == null ) {
                String strMessage = String.format("MatchType of Egg(%s) @ (%d,%d) in the list %d/%d is null in runEffectMonster()", view.getType().toString(), view.getIndex()[0], view.getIndex()[1], listMatched.indexOf(view), listMatched.size());
                Crashlytics.log(Log.ERROR, LOG_TAG, strMessage);

                continue;
            }

            // Only monsters or monster combinations trigger the effect
            if ( type.getDirection() == MatchType.DIRECTION.MONSTER_PLUS_SHAPE_MONSTER ||
                    type.getDirection() == MatchType.DIRECTION.MONSTER_PLUS_MONSTER || (
                       view.getType() == EggView.EGG_TYPE.MONSTER_A ||
                       view.getType() == EggView.EGG_TYPE.MONSTER_B ||
                       view.getType() == EggView.EGG_TYPE.MONSTER_C ||
                       view.getType() == EggView.EGG_TYPE.MONSTER_D ||
                       view.getType() == EggView.EGG_TYPE.MONSTER_E ||
                       view.getType() == EggView.EGG_TYPE.MONSTER_F ||
                       view.getType() == EggView.EGG_TYPE.MONSTER_G ||
                       view.getType() == EggView.EGG_TYPE.MONSTER_H) ) {
                if ( mMatchTypeHashMap.get(view).getDirection() == MatchType.DIRECTION.NONE ) {
                    continue;
                } else {
                    mEffectList.add(view);
                    targetList.add(view);

                    Log.d(LOG_TAG, String.format("runEffectMonster with %s", mMatchTypeHashMap.get(view).getDirection().toString()));
                }
            }
        }

        if ( targetList.size() == 0 ) return;

        // The count rises once per target because the effect's onFinish arrives once per trigger
        // egg.
        mAnimationCnt += targetList.size();

        Log.d(LOG_TAG, String.format("mAnimationCnt @ runEffectMonster(%d - %d)", mAnimationCnt, targetList.size()));

        MonsterEffect monsterEffect = new MonsterEffect(targetList, mMatchTypeHashMap);
        monsterEffect.start(mContext, mMonsterEffectEvent);
    }

    /**
     * An eye egg whose match type has a first-kind eye direction marks its whole match list as
     * triggered and adds it to the targets. All targets share one EyeEffect, so the count rises by
     * one.
     */
    private void runEffectEye(ArrayList<EggView> listMatch) {

        ArrayList<EggView> targetList = new ArrayList<>();

        for ( EggView view : listMatch ) {

            // Exclude already-have-effect egg
            if ( mEffectList.contains(view) ) continue;

            if ( view.getType() == EggView.EGG_TYPE.EYE_A ||
                 view.getType() == EggView.EGG_TYPE.EYE_B ||
                 view.getType() == EggView.EGG_TYPE.EYE_C ||
                 view.getType() == EggView.EGG_TYPE.EYE_D ||
                 view.getType() == EggView.EGG_TYPE.EYE_E ||
                 view.getType() == EggView.EGG_TYPE.EYE_F ||
                 view.getType() == EggView.EGG_TYPE.EYE_G ||
                 view.getType() == EggView.EGG_TYPE.EYE_H ) {

                MatchType matchType = mMatchTypeHashMap.get(view);
                if ( matchType == null ||
                      (matchType.getDirection() != MatchType.DIRECTION.EYE_A &&
                       matchType.getDirection() != MatchType.DIRECTION.EYE_B &&
                       matchType.getDirection() != MatchType.DIRECTION.EYE_C &&
                       matchType.getDirection() != MatchType.DIRECTION.EYE_D &&
                       matchType.getDirection() != MatchType.DIRECTION.EYE_E &&
                       matchType.getDirection() != MatchType.DIRECTION.EYE_F &&
                       matchType.getDirection() != MatchType.DIRECTION.EYE_G &&
                       matchType.getDirection() != MatchType.DIRECTION.EYE_H ) ) {
                    continue;
                }

                ArrayList<EggView> list = matchType.getList();
                for ( EggView eyeEggView : list ) {
                    mEffectList.add(eyeEggView);
                    targetList.add(eyeEggView);
                }

                Log.d(LOG_TAG, String.format("runEffectEye with %s", mMatchTypeHashMap.get(view).getDirection().toString()));
            }
        }

        if ( targetList.size() == 0 ) return;

        mAnimationCnt++;

        Log.d(LOG_TAG, String.format("mAnimationCnt @ runEffectEye(%d - %d)", mAnimationCnt, targetList.size()));

        EyeEffect eyeEffect = new EyeEffect(targetList, mMatchTypeHashMap);
        eyeEffect.start(mContext, mEyeEffectEvent);
    }

    /**
     * Registers an egg to disappear with a new one-egg MatchType in the given direction. This
     * replaces any earlier map entry, so the runners see the new direction. Coins and eggs already
     * registered are ignored.
     */
    private void updateList(EggView eggCheck, MatchType.DIRECTION direction) {

        if ( eggCheck.getType() == EggView.EGG_TYPE.COIN ) {
            Log.d(LOG_TAG, String.format("updateList(%d,%d) is COIN", eggCheck.getIndex()[0], eggCheck.getIndex()[1]));
            return;
        } else if ( mEggList.contains(eggCheck) ) {
            Log.d(LOG_TAG, String.format("updateList(%d,%d) is existed", eggCheck.getIndex()[0], eggCheck.getIndex()[1]));
            return;
        }

        mEggList.add(eggCheck);
        MatchType matchType = new MatchType();
        matchType.setDirection(direction);
        matchType.addEgg(eggCheck);
        mMatchTypeHashMap.put(eggCheck, matchType);
        Log.d(LOG_TAG, String.format("updateList(%d,%d) as %s", eggCheck.getIndex()[0], eggCheck.getIndex()[1], direction.toString()));
    }

    /**
     * Starts one MonsterShapeEffect for all second-kind monster eggs that are not yet triggered
     * and have a real direction. It returns true only if that effect was started.
     */
    private boolean runEffectMonsterShape(ArrayList<EggView> listMatch) {

        ArrayList<EggView> targetList = new ArrayList<>();

        for ( EggView view : listMatch ) {

            // Exclude already-have-effect egg
            if ( mEffectList.contains(view) ) continue;

            // Exclude nothing matched
            if ( mMatchTypeHashMap.get(view) == null || mMatchTypeHashMap.get(view).getDirection() == MatchType.DIRECTION.NONE )	continue;

            if ( view.getType() == EggView.EGG_TYPE.MONSTER_A2 ||
                 view.getType() == EggView.EGG_TYPE.MONSTER_B2 ||
                 view.getType() == EggView.EGG_TYPE.MONSTER_C2 ||
                 view.getType() == EggView.EGG_TYPE.MONSTER_D2 ||
                 view.getType() == EggView.EGG_TYPE.MONSTER_E2 ||
                 view.getType() == EggView.EGG_TYPE.MONSTER_F2 ||
                 view.getType() == EggView.EGG_TYPE.MONSTER_G2 ||
                 view.getType() == EggView.EGG_TYPE.MONSTER_H2 ) {

                mEffectList.add(view);
                targetList.add(view);

                Log.d(LOG_TAG, String.format("runEffectMonsterShape @ (%d,%d) with %s", view.getIndex()[0], view.getIndex()[1], mMatchTypeHashMap.get(view).getDirection().toString()));
            }
        }

        if ( targetList.size() == 0 ) return false;

        mAnimationCnt++;

        Log.d(LOG_TAG, String.format("mAnimationCnt @ runEffectMonsterShape(%d - %d)", mAnimationCnt, targetList.size()));

        new MonsterShapeEffect(targetList, mMatchTypeHashMap).start(mContext, mMonsterShapeEffectEvent);

        return true;
    }

    /**
     * Each eye egg with a second-kind eye direction starts its own Eye2Effect and adds one to the
     * count. Its whole match list is marked as triggered, but no target list is built.
     */
    private void runEffectEye2(ArrayList<EggView> listMatch) {

        for ( EggView view : listMatch ) {

            // Exclude already-have-effect egg
            if ( mEffectList.contains(view) ) continue;

            if ( view.getType() == EggView.EGG_TYPE.EYE_A ||
                 view.getType() == EggView.EGG_TYPE.EYE_B ||
                 view.getType() == EggView.EGG_TYPE.EYE_C ||
                 view.getType() == EggView.EGG_TYPE.EYE_D ||
                 view.getType() == EggView.EGG_TYPE.EYE_E ||
                 view.getType() == EggView.EGG_TYPE.EYE_F ||
                 view.getType() == EggView.EGG_TYPE.EYE_G ||
                 view.getType() == EggView.EGG_TYPE.EYE_H ) {

                MatchType matchType = mMatchTypeHashMap.get(view);
                if ( matchType == null || (
                     matchType.getDirection() != MatchType.DIRECTION.EYE_A2 &&
                     matchType.getDirection() != MatchType.DIRECTION.EYE_B2 &&
                     matchType.getDirection() != MatchType.DIRECTION.EYE_C2 &&
                     matchType.getDirection() != MatchType.DIRECTION.EYE_D2 &&
                     matchType.getDirection() != MatchType.DIRECTION.EYE_E2 &&
                     matchType.getDirection() != MatchType.DIRECTION.EYE_F2 &&
                     matchType.getDirection() != MatchType.DIRECTION.EYE_G2 &&
                     matchType.getDirection() != MatchType.DIRECTION.EYE_H2 ) ) {
                    continue;
                }

                ArrayList<EggView> list = matchType.getList();
                for ( EggView eyeEggView : list ) {
                    mEffectList.add(eyeEggView);
                }

                Log.d(LOG_TAG, String.format("runEffectEye2 with %s", mMatchTypeHashMap.get(view).getDirection().toString()));
                mAnimationCnt++;
                Log.d(LOG_TAG, String.format("mAnimationCnt @ runEffectEye2(%d)", mAnimationCnt));
                new Eye2Effect(mContext, view.getType()).start(mEye2EffectEvent);
            }
        }
    }

    /**
     * Reports that setMatchList has finished its background work; it is called from the background
     * thread.
     */
    public interface OnInitialized {
        void finish(MatchOperation operation);
    }

    /**
     * The host's side of the pipeline: the score, overlay views and refill direction. onFinish
     * delivers the refill result and the leftover effects, and that list may be null.
     */
    public interface OnEvent {
        void onFinish(ArrayList<EggView> listResult, ArrayList<MatchType> listEffect);
        void onScoreUpdate(int score);
        int onScoreGet();
        void onViewAdd(View view);
        void onViewRemove(View view);
		BackgroundView.ARROW_DIRECTION onRefillDirectionGet();
        void onRefillDirectionPush();
    }
}
