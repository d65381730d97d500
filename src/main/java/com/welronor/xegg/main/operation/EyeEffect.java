/*
 * Runs the effect for an eye egg: the first egg given to the constructor is the eye, and the rest
 * are targets. start() gathers every board egg of the type that the eye's MatchType direction
 * points to, runs an EyeAnimation over them and plays a sound. When that animation ends, the eye's
 * match list decides the outcome. If its second entry is a monster, the gathered eggs are turned
 * into monsters of the first target's type and a TransformAnimation runs before OnEvent.onFinish;
 * otherwise onFinish is called at once. Every later step reports through the callback given to
 * start().
 */
package com.welronor.xegg.main.operation;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.animation.EyeAnimation;
import com.welronor.xegg.main.animation.TransformAnimation;
import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.view.EggView;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class EyeEffect {
    private static final String LOG_TAG = "EyeEffect";

    /**
     * Host hooks: these supply the board's eggs, add, remove and raise views, and receive the eye
     * list together with the eggs to remove.
     */
    public interface OnEvent {
        EggView[] onEggViewList();
        void onAddView(View view);
        void onRemoveView(View view);
        void onBring2TopView(View view);
        void onFinish(ArrayList<EggView> eyeList, ArrayList<EggView> removeList);
    }

    /**
     * Splits the input by position. Index 0 becomes the only eye and every later element becomes a
     * target, so a list of three gives one eye and two targets. An empty list gives neither, and
     * start() then only plays the sound. The match map is kept by reference and must hold an entry
     * for the eye.
     */
    public EyeEffect(ArrayList<EggView> list, HashMap<EggView, MatchType> matchTypeHashMap) {

        mListEye = new ArrayList<>();
        mListTarget = new ArrayList<>();

        for (int idx=0;idx<list.size();idx++) {
            if (idx==0) {
                mListEye.add(list.get(idx));
            }
            else {
                mListTarget.add(list.get(idx));
            }
        }

        mMatchTypeHashMap = matchTypeHashMap;
    }

    /**
     * Must run before any animation callback, because getMatchedList and the handlers read the
     * context and callback set here.
     */
    public void start(Context context, @NotNull OnEvent callback) {
        mContext = context;
        mCallback = callback;
        mEyeOperationList = new ArrayList<>();

        for (EggView item : mListEye) {
            ArrayList<EggView> list = getMatchedList(item);
            mEyeOperationList.add(list);

            EyeAnimation animation = new EyeAnimation(mContext, mEyeAnimationEvent, list);
            animation.start();
        }

        Utility.playAudio(mContext, R.raw.effect_n8);
    }

    /**
     * Builds the list for the EyeAnimation: the eye at index 0, then each egg from onEggViewList
     * whose type equals the target type, in the order given. The finish handler relies on the eye
     * being first.
     */
    private ArrayList<EggView> getMatchedList(EggView eye) {
        EggView.EGG_TYPE type = getTargetEggType(eye);
        ArrayList<EggView> newList = new ArrayList<>();

        newList.add(eye);

        EggView[] list = mCallback.onEggViewList();

        for (EggView item : list) {
            if (item.getType()==type) {
                newList.add(item);
            }
        }

        return newList;
    }

    /**
     * Maps the eye's direction EYE_A..EYE_H to TYPE_A..TYPE_H, so EYE_C selects TYPE_C eggs. Any
     * other direction falls back to the eye's own type. A missing MatchType for the eye causes a
     * NullPointerException.
     */
    private EggView.EGG_TYPE getTargetEggType(EggView eye) {
        MatchType mt = mMatchTypeHashMap.get(eye);
        MatchType.DIRECTION direction = mt.getDirection();
        EggView.EGG_TYPE type;

        switch (direction) {
            case EYE_A :
                type = EggView.EGG_TYPE.TYPE_A;
                break;
            case EYE_B :
                type = EggView.EGG_TYPE.TYPE_B;
                break;
            case EYE_C :
                type = EggView.EGG_TYPE.TYPE_C;
                break;
            case EYE_D :
                type = EggView.EGG_TYPE.TYPE_D;
                break;
            case EYE_E :
                type = EggView.EGG_TYPE.TYPE_E;
                break;
            case EYE_F :
                type = EggView.EGG_TYPE.TYPE_F;
                break;
            case EYE_G :
                type = EggView.EGG_TYPE.TYPE_G;
                break;
            case EYE_H :
                type = EggView.EGG_TYPE.TYPE_H;
                break;
            default :
                type = eye.getType();
        }

        return type;
    }

    // ==========================================

    private ArrayList<EggView> mListEye = null;
    private ArrayList<EggView> mListTarget = null;
    private HashMap<EggView, MatchType> mMatchTypeHashMap = null;
    private Context mContext = null;
    private OnEvent mCallback = null;
    private ArrayList<ArrayList<EggView>> mEyeOperationList = null;
    private EyeAnimation.OnEvent mEyeAnimationEvent = new EyeAnimation.OnEvent(){
        @Override
        public void onViewAdd(View view) {
            mCallback.onAddView(view);
        }

        @Override
        public void onViewRemove(View view) {
            mCallback.onRemoveView(view);
        }

        @Override
        public void onFinish(ArrayList<EggView> list) {
            // Element 0 is the eye placed there by getMatchedList. Removing it leaves only the
            // matched eggs, which are then either reported for removal or transformed.
            EggView removeEgg = list.get(0);
            list.remove(0);
            MatchType matchType = mMatchTypeHashMap.get(removeEgg);
            ArrayList<EggView> matchList = matchType.getList();

            // With no second entry there is no partner to pick a transformation, so the matched
            // eggs are reported as they are.
            if (matchList.size()<=1) {
                mCallback.onFinish(mListEye, list);
                Log.d(LOG_TAG, "(matchList.size() <= 1)");
            }
            else {
                EggView matchTarget = matchList.get(1);
                ArrayList<EggView> listMonster = null;
                ArrayList<EggView> listMonster2 = null;

                // Plain monsters produce row- or column-oriented monsters, while the *2 kinds
                // produce SHAPE monsters. Only one branch can run, so at most one
                // TransformAnimation starts, and any other type leaves both lists null. Both
                // branches use the first target as reference, so mListTarget must not be empty
                // here.
                switch (matchTarget.getType()) {
                    case MONSTER_A :
                    case MONSTER_B :
                    case MONSTER_C :
                    case MONSTER_D :
                    case MONSTER_E :
                    case MONSTER_F :
                    case MONSTER_G :
                    case MONSTER_H :
                        listMonster = transformEggViewType(list, mListTarget.get(0), removeEgg, false);
                        break;
                    case MONSTER_A2 :
                    case MONSTER_B2 :
                    case MONSTER_C2 :
                    case MONSTER_D2 :
                    case MONSTER_E2 :
                    case MONSTER_F2 :
                    case MONSTER_G2 :
                    case MONSTER_H2 :
                        listMonster2 = transformEggViewType(list, mListTarget.get(0), removeEgg, true);
                        break;
                }

                if ((listMonster == null) && (listMonster2 == null)) {
                    mCallback.onFinish(mListEye, list);
                    Log.d(LOG_TAG, "((listMonster == null) && (listMonster2 == null))");
                }
                else {
                    if (listMonster != null) {
                        // The match target joins the transformed eggs so the animation works on it
                        // too.
                        listMonster.add(matchTarget);
                        TransformAnimation animation
                                = new TransformAnimation(mContext, listMonster, mTransformAnimationEvent);
                        animation.start();
                    }
                    if (listMonster2 != null) {
                        listMonster2.add(matchTarget);
                        TransformAnimation animation
                                = new TransformAnimation(mContext, listMonster2, mTransformAnimationEvent);
                        animation.start();
                    }
                }

            }
        }

        // Runs after a TransformAnimation: it raises each reported egg above the other views, then
        // passes the eye list and those eggs to the host's onFinish.
        private TransformAnimation.OnEvent mTransformAnimationEvent = new TransformAnimation.OnEvent() {
            @Override
            public void onFinish(ArrayList<EggView> list) {
                Log.d(LOG_TAG, "mTransformAnimationEvent");

                for (EggView item : list) {
                    mCallback.onBring2TopView(item);
                }

                mCallback.onFinish(mListEye, list);
            }
        };

        // Rewrites the eggs in src in place. Each egg not equal to ref takes ref's type and a
        // monster direction and is added to the result; ref itself is neither changed nor
        // returned. In shapeMode every changed egg gets SHAPE.
        private ArrayList<EggView> transformEggViewType(ArrayList<EggView> src,
                                                        EggView ref, EggView eye, boolean shapeMode) {
            ArrayList<EggView> result = new ArrayList<>();
            int idEye[] = eye.getIndex();

            for (EggView v : src) {
                if (!v.equals(ref)) {
                    EggView.EGG_TYPE type = ref.getType();
                    v.setType(type);

                    if (shapeMode) {
                        v.setMonsterDirection(EggView.MONSTER_DIRECTION.SHAPE);
                    }
                    else {
                        // Example: with the eye at index {3,5}, an egg at {3,1} becomes HORIZONTAL
                        // and an egg at {4,5} becomes VERTICAL.
                        int id[] = v.getIndex();

                        // Eggs sharing the eye's id[0] become HORIZONTAL, all others VERTICAL.
                        if (id[0] == idEye[0]) {
                            v.setMonsterDirection(EggView.MONSTER_DIRECTION.HORIZONTAL);
                        }
                        else {
                            v.setMonsterDirection(EggView.MONSTER_DIRECTION.VERTICAL);
                        }
                    }

                    result.add(v);
                }
            }

            Log.d(LOG_TAG, String.format("transformEggViewType(%s).size = %d", ref.getType().toString(), result.size()));

            return result;
        }
    };
}
