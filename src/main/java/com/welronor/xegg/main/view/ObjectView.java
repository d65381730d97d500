/*
 * Hosts the tool views, the egg grid views and a hidden game-over view in one ConstraintLayout,
 * and turns selections reported by ToolObject and CellData into tool effects, egg swaps and match
 * processing. A swap runs SwapEggAnimation, then checkMatch. A found match starts a
 * MatchOperation, and its onFinish calls checkMatch again, so cascades repeat until a pass finds
 * nothing; input then unlocks and simulateMove looks for a hint or ends the game. The shared
 * mAllowMove flag blocks input while a chain runs. Call setOnEventListener first, setGeometry
 * before setOrigin, and onStart/onStop around hint scheduling.
 */
package com.welronor.xegg.main.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.animation.InitialAnimation;
import com.welronor.xegg.main.animation.SwapEggAnimation;
import com.welronor.xegg.main.animation.VibrateAnimation;
import com.welronor.xegg.main.data.BackgroundGrid;
import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.data.ToolObject;
import com.welronor.xegg.main.operation.GameOverEffect;
import com.welronor.xegg.main.operation.MatchOperation;
import com.welronor.xegg.main.operation.SimulateMove;
import com.welronor.xegg.main.operation.Tool1Effect;
import com.welronor.xegg.main.operation.Tool2Effect;
import com.welronor.xegg.main.operation.Tool3Effect;
import com.welronor.xegg.main.operation.Tool4Effect;
import com.welronor.xegg.main.operation.Tool5Effect;
import com.welronor.xegg.main.operation.Tool6Effect;

import java.util.ArrayList;

/**
 * This class controls the behavior of the ObjectView group which includes the following objects
 * 1. Tool View Group
 * 2. Egg View Cell Data
 */
public class ObjectView extends ConstraintLayout {

    private static final String LOG_TAG = "ObjectView";
    /**
     * Delay in milliseconds, as passed to Handler.postDelayed, both before the first hint appears
     * and between repeated hints.
     */
    private static final int HINT_INTERVAL = 5000;
    /**
     * Scale factor stored by setGeometry and reused by setOrigin; it stays 1 if setOrigin runs
     * before setGeometry, so positions are then computed at unscaled size.
     */
    private float mRatio = 1;
    private ToolObject mToolObject = null;
    private CellData mCellData = null;
    /**
     * True only until the first setOrigin call, which passes it to CellData.setPosition and uses
     * it to run the opening InitialAnimation exactly once.
     */
    private boolean mInitial = false;
    /**
     * Besides being passed to views and effects, this is cast to Activity in simulateMove when the
     * game-over path is reached, so it must be an Activity there.
     */
    private Context mContext = null;
    /**
     * Count of swaps that produced no match; it is set to zero only in the constructor, so it
     * picks the swap-back sound for every later failure too.
     */
    private int mErrorMoveCnt = 0;
    /**
     * Host listener; its methods are called without a null check, so setOnEventListener must run
     * before any score, direction, touch or dialog event fires.
     */
    private OnEvent mCallback = null;
    /**
     * Posts the delayed hint runnables; removeCallbacksAndMessages(null) on it cancels any pending
     * hint. onStop sets it to null and onStart recreates it, and simulateMove does nothing while
     * it is null.
     */
    private Handler mSimulateHandler = null;
    /**
     * Holds the Tool2 effect between its first and second egg selection; null means no two-step
     * selection is in progress.
     */
    private Tool2Effect mTool2Effect = null;
    /**
     * Input gate read by every selection and swap handler; false from construction until the
     * initial animation ends, and false again while any swap, tool effect or match chain is
     * running.
     */
    private boolean mAllowMove = false;
    /**
     * Effect view centered on the GameOverEffect center cell; kept invisible until GameOverEffect
     * plays on it.
     */
    private EggView mGameOver = null;
    /*******************************************************************************************
     **
     **---------[create] Constructor
     */
    public ObjectView(Context context) {
        super(context);
        constructor(context);
    }

    public ObjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context);
    }

    public ObjectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context);
    }

    /**
     * Shared setup for all three constructors. Field initializers such as mToolObjectEvent and
     * mCellDataEvent run after super() returns and before this call, so the listeners passed to
     * ToolObject and CellData here are already non-null.
     */
    private void constructor(Context context) {
        mInitial = true;
        mContext = context;
        mErrorMoveCnt = 0;
        // Handler() binds to the looper of the constructing thread, so hint runnables posted to it
        // later run on that thread, which is the view's thread.
        mSimulateHandler = new Handler();
        mToolObject = new ToolObject(context, mToolObjectEvent);   // Tools
        mCellData = new CellData(context, mCellDataEvent);          // CellData ... egg grid
        // The game-over view is placed at its cell center with the unscaled CELL_SIZE; setGeometry
        // later resizes it and setOrigin moves it to the scaled position.
        mGameOver = new EggView(EggView.EGG_TYPE.EFFECT_GAME_OVER,
                GameOverEffect.CENTER_ID_X, GameOverEffect.CENTER_ID_Y, mContext);
        mGameOver.setX(BackgroundGrid.EggCellCenterX(GameOverEffect.CENTER_ID_X));
        mGameOver.setY(BackgroundGrid.EggCellCenterY(GameOverEffect.CENTER_ID_Y));
        mGameOver.setLayoutParams(new ConstraintLayout.LayoutParams(
                BackgroundGrid.CELL_SIZE, BackgroundGrid.CELL_SIZE));
        mGameOver.setVisibility(INVISIBLE);
        addView(mGameOver);
    }

    /**
     *******************************************************************************************
     * @Function private getView()
     * @Description 取得目前OBJECT VIEW
     * @param
     * @return ConstraintLayout 目前OBJECT VIEW
     *******************************************************************************************
     */
    private ConstraintLayout getView() {
        // Returns this view itself; the anonymous listeners call ObjectView.this.getView() to
        // reach the layout they add child views to or remove them from.
        return this;
    }
    /*******************************************************************************************
     **
     **---------[create/implement][interface] OnEvent
     */
    public interface OnEvent {
        /**
         *******************************************************************************************
         * @Function void updateScore(int addScore)
         * @Description 更新分數
         * @param addScore : 欲增加的分數 可為0或負值
         * @return
         *******************************************************************************************
         */
        void updateScore(int addScore);

        /**
         *******************************************************************************************
         * @Function int getScore()
         * @Description 取得目前分數
         * @param
         * @return 目前分數
         *******************************************************************************************
         */
        int getScore();

        /**
         *******************************************************************************************
         * @Function BackgroundView.ARROW_DIRECTION getDirection()
         * @Description 取得目前雞蛋掉落的方向
         * @param
         * @return BackgroundView.ARROW_DIRECTION 目前雞蛋掉落的方向
         *******************************************************************************************
         */
        BackgroundView.ARROW_DIRECTION getDirection();

        /**
         *******************************************************************************************
         * @Function void pushDirection()
         * @Description 重新整理雞蛋掉落的方向指示
         * @param
         * @return
         *******************************************************************************************
         */
        void pushDirection();   // push a new direction to direction queue

        /**
         *******************************************************************************************
         * @Function void touchEnable(EggView[] eggViews, ToolView[] toolViews)
         * @Description 啟動雞蛋及工具的互動功能
         * @param eggViews 雞蛋資料內容
         * @param toolViews 工具資料內容
         * @return
         *******************************************************************************************
         */
        void touchEnable(EggView[] eggViews, ToolView[] toolViews);

        /**
         *******************************************************************************************
         * @Function void touchDisable()
         * @Description 關閉雞蛋及工具的互動功能
         * @param
         * @return
         *******************************************************************************************
         */
        void touchDisable();

        /**
         * Invoked by mGameOverEffectEvent once the game-over effect has finished playing.
         */
        void showDialog();
    }
    /*******************************************************************************************
     **
     **---------[create/implement][interface] ToolObject.OnEvent, for ToolObject
     */
    private ToolObject.OnEvent mToolObjectEvent = new ToolObject.OnEvent() {

        /**
         *******************************************************************************************
         * @Function void onAddView(ToolView toolView)
         * @Description 將toolView新增至父上(ObjectView)
         * @param toolView 欲新增至父上的TOOLVIEW
         * @return
         *******************************************************************************************
         */
        @Override
        public void onAddView(ToolView toolView) {
            // Tool views become children of this layout, so they share its coordinate space with
            // the eggs.
            ObjectView.this.getView().addView(toolView);
        }

        /**
         *******************************************************************************************
         * @Function boolean onChecked(ToolView.TOOL_TYPE type)
         * @Description 確認工具是否可使用
         * @param type : 要確認是否可使用的資料類別
         * @return boolean Tool 是否可使用 (true:可使用)
         *******************************************************************************************
         */
        @Override
        public boolean onChecked(ToolView.TOOL_TYPE type) {
            // Acceptance defaults to true; only a blocked board (mAllowMove false) rejects the
            // check. Tools other than TYPE_4 and TYPE_2 reach the switch and are accepted with no
            // extra action.
            boolean bAllowChange = true;

            if (!mAllowMove) {
                bAllowChange = false;
                Log.d(LOG_TAG, "onChecked() is not allowed");
            } else {
                // Checking a tool does not itself change mAllowMove; the gate only changes once an
                // egg is selected in onSelectView or the tool is unchecked.
                switch (type) {
                    case TYPE_4:
                        // TYPE_4 needs the host to make every egg and tool touchable, so the
                        // current egg array and tool array are handed over here; tool4Effect is
                        // later called with the chosen eggs.
                        mCallback.touchEnable(
                                mCellData.getEggObject(),
                                mToolObject.getTools());
                        break;
                    case TYPE_2:
                        break;
                }
            }
            return bAllowChange;
        }

        /**
         *******************************************************************************************
         * @Function void onUnChecked(ToolView.TOOL_TYPE type)
         * @Description 更新勾選狀態
         * @param type : 欲更新的資料類別
         * @return
         *******************************************************************************************
         */
        @Override
        public void onUnChecked(ToolView.TOOL_TYPE type) {
            // Undoes whatever the matching onChecked or onSelectView left behind: TYPE_4 hands
            // touch back from the host, and TYPE_2 drops a half-finished two-egg selection so the
            // next check starts from target one.
            switch (type) {
                case TYPE_4:
                    mCallback.touchDisable();
                    break;
                case TYPE_2:
                    if (mTool2Effect != null) {
                        mTool2Effect.reset();
                        mTool2Effect = null;
                    }
                    break;
            }
            // Runs for every tool type, so unchecking any tool always reopens the board for moves.
            mAllowMove = true;
        }
    };
    /*******************************************************************************************
     **
     **---------[create/implement][interface] CellData.OnEvent, for CellData
     */
    private CellData.OnEvent mCellDataEvent = new CellData.OnEvent() {

        /**
         *******************************************************************************************
         * @Function void onAddView(EggView eggView)
         * @Description 將EggView新增至父上(ObjectView)
         * @param eggView 欲新增至父上的EGGVIEW
         * @return
         *******************************************************************************************
         */
        @Override
        public void onAddView(EggView eggView) {
            // Egg views are added to this same layout, which is why tool, egg and effect views can
            // be reordered against each other with bringToFront.
            ObjectView.this.getView().addView(eggView);
        }

        /**
         *******************************************************************************************
         * @Function void onSelectView(EggView eggView)
         * @Description 選取指定EggView
         * @param eggView 欲選取的EGGVIEW
         * @return
         *******************************************************************************************
         */
        @Override
        public void onSelectView(EggView eggView) {
            // Single-egg selections only matter while a tool is checked; with no tool checked the
            // loop finds nothing and the selection is ignored.
            if (mAllowMove) {
                ToolView[] listToolView = mToolObject.getTools();
                // tool task
                for (ToolView toolView : listToolView) {
                    // Only the first checked tool in getTools order is applied, because the break
                    // after the switch leaves the loop.
                    if (toolView.getChecked()) {
                        // A fresh MatchOperation is wired to mMatchOperationEvent, so when an
                        // effect hands it the affected eggs, the end of that match flows back
                        // through onFinish, which reopens the board.
                        MatchOperation matchOperation = new MatchOperation(mContext);
                        matchOperation.setCallback(mMatchOperationEvent);
                        matchOperation.setCellData(mCellData);
                        switch (toolView.getType()) {
                            case TYPE_1:
                                Tool1Effect tool1Effect = new Tool1Effect(toolView, eggView);
                                // start returns true when the effect began, which keeps the board
                                // blocked until the match chain ends; false leaves moves allowed.
                                mAllowMove = (!tool1Effect.start(matchOperation));
                                break;
                            case TYPE_2:
                                // TYPE_2 takes two selections. The first selection creates the
                                // effect and records target one. The second either starts the
                                // effect (board blocked) or resets it (board open), and in both
                                // cases clears mTool2Effect so the next use starts over.
                                if (mTool2Effect == null) {
                                    mTool2Effect = new Tool2Effect(
                                            mContext, toolView, mTool2EffectEvent);
                                    mTool2Effect.setTarget1(eggView);
                                } else {
                                    if (mTool2Effect.setTarget2(eggView)) {
                                        mTool2Effect.start();
                                        mAllowMove = false;
                                    } else {
                                        mTool2Effect.reset();
                                        mAllowMove = true;
                                    }
                                    mTool2Effect = null;
                                }
                                break;
                            case TYPE_3:
                                // The TYPE_3 effect always blocks the board here; it reports added
                                // and removed views through mTool3EffectEvent and finishes through
                                // the shared matchOperation.
                                new Tool3Effect(mContext, mTool3EffectEvent,
                                        mCellData.getEggObject()).start(toolView, eggView, matchOperation);
                                mAllowMove = false;
                                break;
                            case TYPE_5:
                                // When TYPE_5 cannot start, the tool is unchecked here so the
                                // player is not left with a checked tool that did nothing.
                                Tool5Effect tool5Effect = new Tool5Effect(mContext, toolView, eggView, mTool5EffectEvent);
                                if (tool5Effect.start(matchOperation)) {
                                    mAllowMove = false;
                                } else {
                                    mAllowMove = true;
                                    toolView.setChecked(false);
                                }
                                break;
                            case TYPE_6:
                                // TYPE_6 runs without a match operation and leaves the board open.
                                new Tool6Effect(mContext, toolView).start(eggView);
                                mAllowMove = true;
                                break;
                        }
                        break;
                    }
                }
            } else {
                Log.d(LOG_TAG, "onSelectView() is not allowed");
            }
        }

        /**
         *******************************************************************************************
         * @Function void onMoveView(EggView eggView1, EggView eggView2)
         * @Description 註冊移動EGG動作事件
         * @param eggView1 : 欲移動的EGG
         * @param eggView2 : 要互換的EGG
         * @return
         *******************************************************************************************
         */
        @Override
        public void onMoveView(final EggView eggView1, final EggView eggView2) {
            // The gate is closed before anything else so a second move arriving during this swap
            // is rejected; each early exit below must reopen it.
            if (mAllowMove) {
                mAllowMove = false;

                // A checked tool means eggs are being picked for that tool, so a two-egg move is
                // refused and the gate reopened.
                for (ToolView toolView : mToolObject.getTools()) {
                    if (toolView.getChecked()) {
                        Log.d(LOG_TAG,
                                String.format("onMoveView() is not allowed due to %s is selected",
                                        toolView.getType().toString()));
                        mAllowMove = true;
                        return;
                    }
                }

                if ((eggView1 != null) && (eggView2 != null)) {
                    // Swapped eggs continue in mSwapAnimationEvent.onFinished, which decides
                    // between keeping the swap and swapping back.
                    new SwapEggAnimation(mContext, eggView1, eggView2,
                            mSwapAnimationEvent, R.raw.initial_n14).start();
                }
            } else {
                Log.d(LOG_TAG, "onMoveView() is not allowed");
            }
        }

        /**
         *******************************************************************************************
         * @Function private SwapEggAnimation.OnEvent mSwapAnimationEvent
         * @Description 註冊交換EGG動畫事件
         * @param
         * @return
         *******************************************************************************************
         */
        private SwapEggAnimation.OnEvent mSwapAnimationEvent = new SwapEggAnimation.OnEvent() {
            /**
             * @Function private SwapEggAnimation.OnEvent mSwapAnimationEventRecover
             * @Description 註冊交換EGG動畫恢復事件
             * @param
             * @return 
             */
            private SwapEggAnimation.OnEvent mSwapAnimationEventRecover = new SwapEggAnimation.OnEvent() {
                // Used only for the swap-back animation; once the eggs are back in place, the
                // board reopens.
                @Override
                public void onFinished(EggView eggView1, EggView eggView2) {
                    mAllowMove = true;
                }
            };

            @Override
            public void onFinished(EggView eggView1, EggView eggView2) {
                // eggView1 goes to index 0 and eggView2 to index 1; the special-pair checks in
                // checkMatch read exactly these two positions.
                ArrayList<EggView> listEggView = new ArrayList<>();
                listEggView.add(eggView1);
                listEggView.add(eggView2);

                // no match: swap the eggs back
                if (!checkMatch(listEggView, true, null)) {
                    // With the counter at 1 the first sound plays (1 < 2); from the second failed
                    // swap on, the counter is 2 or more and the other sound plays.
                    mErrorMoveCnt ++;
                    new SwapEggAnimation(mContext, eggView1, eggView2, mSwapAnimationEventRecover,
                            (mErrorMoveCnt<2)? R.raw.error_n13 : R.raw.error_n19).start();
                }
            }
        };
    };
    /*******************************************************************************************
     **
     **---------[create/implement][interface] InitialAnimation.OnEvent, for initial event
     */
    private InitialAnimation.OnEvent mInitialAnimationEvent = new InitialAnimation.OnEvent() {

        /**
         *******************************************************************************************
         * @Function private InitialAnimation.OnEvent mInitialAnimationEvent
         * @Description 註冊初始動畫事件
         * @param
         * @return
         *******************************************************************************************
         */
        @Override
        public void onFinish() {
            // Runs once, after the opening animation: the hint search is started, input is opened,
            // and every egg is redrawn at its final place.
            simulateMove();
            mAllowMove = true;

            for (EggView eggView : mCellData.getEggObject()){
                eggView.invalidate();
            }
        }
    };
    /*******************************************************************************************
     **
     **---------[create/implement][interface] MatchOperation.OnEvent, for matchoperation
     */
    private MatchOperation.OnEvent mMatchOperationEvent = new MatchOperation.OnEvent() {

        /**
         *******************************************************************************************
         * @Function void onScoreUpdate(int scoreGet)
         * @Description 分數更新
         * @param scoreGet : 要更新的分數
         * @return
         *******************************************************************************************
         */
        @Override
        public void onScoreUpdate(int scoreGet) {
            // Score changes from matches pass straight to the host; per the host interface the
            // amount may be zero or negative.
            mCallback.updateScore(scoreGet);
        }

        /**
         *******************************************************************************************
         * @Function int onScoreGet()
         * @Description 取得分數
         * @param
         * @return int 目前的分數
         *******************************************************************************************
         */
        @Override
        public int onScoreGet() {
            return mCallback.getScore();
        }

        /**
         *******************************************************************************************
         * @Function BackgroundView.ARROW_DIRECTION onRefillDirectionGet()
         * @Description 取得目前的雞蛋路徑
         * @param
         * @return BackgroundView.ARROW_DIRECTION 目前的雞蛋路徑
         *******************************************************************************************
         */
        @Override
        public BackgroundView.ARROW_DIRECTION onRefillDirectionGet() {
            // Refill direction is owned by the host; matches read it through this callback and
            // advance it through onRefillDirectionPush.
            return mCallback.getDirection();
        }

        /**
         *******************************************************************************************
         * @Function onRefillDirectionPush()
         * @Description 推入新的雞蛋路徑
         * @param
         * @return
         *******************************************************************************************
         */
        @Override
        public void onRefillDirectionPush() {
            mCallback.pushDirection();
        }

        /**
         *******************************************************************************************
         * @Function void onViewAdd(View view)
         * @Description 新增view至父上
         * @param view : 要新增至父上的view
         * @return
         *******************************************************************************************
         */
        @Override
        public void onViewAdd(View view) {
            // Temporary views created during a match, added here and later removed through
            // onViewRemove.
            ObjectView.this.getView().addView(view);
        }

        /**
         *******************************************************************************************
         * @Function void onViewRemove(View view)
         * @Description 由父上移除view
         * @param view : 要由父上移除新增
         * @return
         *******************************************************************************************
         */
        @Override
        public void onViewRemove(View view) {
            ObjectView.this.getView().removeView(view);
        }

        /**
         *******************************************************************************************
         * @Function void onFinish(ArrayList<EggView> listEggView, ArrayList<MatchType> listMatchType)
         * @Description 完成並啟動FINISH動畫執行
         * @param listEggView : EGG 資料內容
         * @param listMatchType : 要執行得MATCH TYPE
         * @return
         *******************************************************************************************
         */
        @Override
        public void onFinish(ArrayList<EggView> listEggView, ArrayList<MatchType> listMatchType) {
            // Logs the sizes of both lists, printing NULL for a missing list, to trace each step
            // of a cascade.
            Log.d(LOG_TAG, String.format("mMatchOperationEvent.onFinish(%s,%s)",
                    (listEggView == null)? "NULL" : Integer.toString(listEggView.size()),
                    (listMatchType == null)? "NULL" : Integer.toString(listMatchType.size())));
            // Cascade step: the eggs and leftover match types from the finished operation are
            // checked again without swap rules. A match starts another MatchOperation with this
            // same listener; only when a pass finds nothing is the board reopened.
            if (!checkMatch(listEggView, false, listMatchType)) {
                mAllowMove = true;
            }
        }
    };

    /**
     *******************************************************************************************
     * @Function private boolean checkMatch(ArrayList<EggView> listEggView, boolean bSwap, ArrayList<MatchType> listRemain)
     * @Description 檢查雞蛋是否有可以組合的單位
     * @param listEggView : EGG 資料內容
     * @param bSwap : 是否為交換動作
     * @param listRemain : 尚待執行的MATCH TYPE
     * @return boolean 是否有組合
     *******************************************************************************************
     */
    private boolean checkMatch(ArrayList<EggView> listEggView, boolean bSwap, ArrayList<MatchType> listRemain) {
        // Any pending hint is cancelled first because the board is about to change and a stale
        // hint would point at moved eggs.
        if (mSimulateHandler != null) {
            mSimulateHandler.removeCallbacksAndMessages(null);
        }

        // Leftover types from listRemain are copied into a new list, so the caller's list is not
        // modified here.
        ArrayList<MatchType> listMatchType = new ArrayList<>();
        if (listRemain != null) {
            for (MatchType matchType : listRemain) {
                Log.d(LOG_TAG, String.format("checkMatch() with %s", matchType.getDirection().toString()));
                listMatchType.add(matchType);
            }
        }

        // SWAP common match checking
        if (bSwap) {
            MatchType matchType = checkMonsterPlusMonster(listEggView);
            // contains relies on MatchType equality to avoid queuing the same combination twice
            // alongside leftover types.
            if ((matchType != null) && (!listMatchType.contains(matchType))) {
                listMatchType.add(matchType);
            }

            matchType = checkMonsterPlusShapeMonster(listEggView);
            if ((matchType != null) && (!listMatchType.contains(matchType))) {
                listMatchType.add(matchType);
            }

            matchType = checkEyePlusEgg(listEggView);
            if ((matchType != null) && (!listMatchType.contains(matchType))) {
                listMatchType.add(matchType);
            }

            matchType = checkShapeMonsterPlusShapeMonster(listEggView);
            if ((matchType != null) && (!listMatchType.contains(matchType))) {
                listMatchType.add(matchType);
            }

            matchType = checkEyePlusEye(listEggView);
            if ((matchType != null) && (!listMatchType.contains(matchType))) {
                listMatchType.add(matchType);
            }
        }

        // Ordinary line matches are only looked for when no leftover or special type was found;
        // each egg's grid index is tested through CellData.isMatched, and a NONE direction means
        // no line there.
        if (listMatchType.size() == 0) {
            for (EggView eggView : listEggView) {
                int[] index = eggView.getIndex();
                MatchType matchType = mCellData.isMatched(index[0], index[1]);
                if ((matchType.getDirection() != MatchType.DIRECTION.NONE) &&
                        (!listMatchType.contains(matchType))) {
                    listMatchType.add(matchType);
                    Log.d(LOG_TAG, String.format("EGG @ (%d,%d) matched with %s", index[0], index[1],
                            matchType.getDirection().toString()));
                }
            }
        }
        // check "COIN"
        ArrayList<EggView> listEggViewCoin = checkCoin(listEggView);
        for (EggView eggView : listEggViewCoin) {
            MatchType matchType = new MatchType();
            matchType.addEgg(eggView);
            if (!listMatchType.contains(matchType))
                listMatchType.add(matchType);
        }

        // MatchOperation reports readiness through OnInitialized, and only then is it started with
        // the shared listener, so its end returns through mMatchOperationEvent.onFinish.
        if (listMatchType.size() > 0) {
            new MatchOperation(mContext, listMatchType, new MatchOperation.OnInitialized() {
                @Override
                public void finish(MatchOperation matchOperation) {
                    matchOperation.start(mMatchOperationEvent, mCellData);
                }
            });
        } else {
            // Nothing to process, so the board is settled and the hint search starts again.
            simulateMove();
        }
        // Callers treat false as "board settled": the swap path swaps back, and the cascade and
        // Tool2 paths reopen input.
        return listMatchType.size() > 0;
    }

    /**
     *******************************************************************************************
     * @Function private MatchType checkEyePlusEgg(ArrayList<EggView> listEggView)
     * @Description 檢查第一個及第二個的雞蛋圖示是否為EYE及一般圖示的組合
     * @param listEggView : EGG 資料內容
     * @return MatchType : 回傳符合的類別內容
     *******************************************************************************************
     */
    private MatchType checkEyePlusEgg(ArrayList<EggView> listEggView) {
        // Exactly one of the first two eggs must be an eye. The eye is always added first, and the
        // other egg's letter picks the single-step eye direction. Example: EYE_C at 0 and TYPE_F
        // at 1 give isEye {true,false}, eggs [EYE_C, TYPE_F], direction EYE_F.
        boolean[] isEye = new boolean[]{false, false};
        MatchType matchType = null;

        for (int i=0;i<2;i++) {
            EggView eggView = listEggView.get(i);
            if ((eggView.getType() == EggView.EGG_TYPE.EYE_A) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_B) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_C) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_D) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_E) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_F) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_G) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_H)) {
                isEye[i] = true;
            }
        }
        Log.d(LOG_TAG, String.format("checkEyePlusEgg() -> %s,%s", Boolean.toString(isEye[0]), Boolean.toString(isEye[1])));
        // Both eyes are handled by checkEyePlusEye and no eye at all is not an eye combination, so
        // both cases yield null here.
        if ((isEye[0] && isEye[1]) || ((!isEye[0]) && (!isEye[1]))) {
            matchType = null;
        } else {
            matchType = new MatchType();
            if (isEye[0]) {
                matchType.addEgg(listEggView.get(0));
                matchType.addEgg(listEggView.get(1));
                matchType.setDirection(getEyeDirection(listEggView.get(1).getType(), false));
            }
            if (isEye[1]) {
                matchType.addEgg(listEggView.get(1));
                matchType.addEgg(listEggView.get(0));
                matchType.setDirection(getEyeDirection(listEggView.get(0).getType(), false));
            }
            // A partner whose type is not in getEyeDirection's switch, such as COIN, maps to NONE
            // and cancels the match.
            if (matchType.getDirection() == MatchType.DIRECTION.NONE) {
                matchType = null;
            }
        }
        return matchType;
    }

    /**
     *******************************************************************************************
     * @Function private MatchType.DIRECTION getEyeDirection(EggView.EGG_TYPE eggType, boolean bEyePlusEye)
     * @Description 取得傳入的圖示類別所對應的組合單位
     * @param eggType : 欲取得對應組合單位的圖示類別
     * @param bEyePlusEye : true 取得EYE+EYE的組合單位
     * @return MatchType.DIRECTION : 回傳對應的組合單位
     *******************************************************************************************
     */
    private MatchType.DIRECTION getEyeDirection(EggView.EGG_TYPE eggType, boolean bEyePlusEye) {
        // Types outside the listed letter groups keep the NONE default, which callers treat as no
        // combination.
        MatchType.DIRECTION out = MatchType.DIRECTION.NONE;

        switch (eggType) {
            case TYPE_A:
            case MONSTER_A:
            case MONSTER_A2:
            case EYE_A:
                // bEyePlusEye selects the *2 variant used when two eyes are swapped together. Plain,
                // monster, shape-monster and eye types that share a letter all map to the same
                // direction.
                out = (bEyePlusEye)? MatchType.DIRECTION.EYE_A2 : MatchType.DIRECTION.EYE_A;
                break;
            case TYPE_B:
            case MONSTER_B:
            case MONSTER_B2:
            case EYE_B:
                out = (bEyePlusEye)? MatchType.DIRECTION.EYE_B2 : MatchType.DIRECTION.EYE_B;
                break;
            case TYPE_C:
            case MONSTER_C:
            case MONSTER_C2:
            case EYE_C:
                out = (bEyePlusEye)? MatchType.DIRECTION.EYE_C2 : MatchType.DIRECTION.EYE_C;
                break;
            case TYPE_D:
            case MONSTER_D:
            case MONSTER_D2:
            case EYE_D:
                out = (bEyePlusEye)? MatchType.DIRECTION.EYE_D2 : MatchType.DIRECTION.EYE_D;
                break;
            case TYPE_E:
            case MONSTER_E:
            case MONSTER_E2:
            case EYE_E:
                out = (bEyePlusEye)? MatchType.DIRECTION.EYE_E2 : MatchType.DIRECTION.EYE_E;
                break;
            case TYPE_F:
            case MONSTER_F:
            case MONSTER_F2:
            case EYE_F:
                out = (bEyePlusEye)? MatchType.DIRECTION.EYE_F2 : MatchType.DIRECTION.EYE_F;
                break;
            case TYPE_G:
            case MONSTER_G:
            case MONSTER_G2:
            case EYE_G:
                out = (bEyePlusEye)? MatchType.DIRECTION.EYE_G2 : MatchType.DIRECTION.EYE_G;
                break;
            case TYPE_H:
            case MONSTER_H:
            case MONSTER_H2:
            case EYE_H:
                out = (bEyePlusEye)? MatchType.DIRECTION.EYE_H2 : MatchType.DIRECTION.EYE_H;
                break;
        }
        return out;
    }

    /**
     *******************************************************************************************
     * @Function private MatchType checkEyePlusEye(ArrayList<EggView> listEggView)
     * @Description 檢查第一個及第二個的雞蛋圖示是否為EYE組合
     * @param listEggView : EGG 資料內容
     * @return MatchType : 回傳符合的類別內容
     *******************************************************************************************
     */
    private MatchType checkEyePlusEye(ArrayList<EggView> listEggView) {
        // Both of the first two eggs must be eyes. The first egg's letter picks the paired
        // variant. Example: EYE_B at 0 and EYE_G at 1 give direction EYE_B2, with eggs in list
        // order.
        boolean[] isEye = new boolean[]{false, false};

        for (int i=0;i<2;i++) {
            EggView eggView = listEggView.get(i);
            if ((eggView.getType() == EggView.EGG_TYPE.EYE_A) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_B) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_C) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_D) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_E) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_F) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_G) ||
                    (eggView.getType() == EggView.EGG_TYPE.EYE_H)) {
                isEye[i] = true;
            }
        }
        Log.d(LOG_TAG, String.format("checkEyePlusEye() -> %s,%s", Boolean.toString(isEye[0]), Boolean.toString(isEye[1])));
        if (isEye[0] && isEye[1]) {
            MatchType matchType = new MatchType();
            matchType.addEgg(listEggView.get(0));
            matchType.addEgg(listEggView.get(1));
            matchType.setDirection(getEyeDirection(listEggView.get(0).getType(), true));
            if (mSimulateHandler != null) {
                mSimulateHandler.removeCallbacksAndMessages(null);
            }
            return matchType;
        } else {
            return null;
        }
    }

    /**
     *******************************************************************************************
     * @Function private MatchType checkMonsterPlusMonster(ArrayList<EggView> listEggView)
     * @Description 檢查第一個及第二個的雞蛋圖示是否為MONSTER組合
     * @param listEggView : EGG 資料內容
     * @return MatchType : 回傳符合的類別內容
     *******************************************************************************************
     */
    private MatchType checkMonsterPlusMonster(ArrayList<EggView> listEggView) {
        // Matches any two plain monsters regardless of letter, for example MONSTER_A with
        // MONSTER_H; shape monsters (the *2 types) do not qualify.
        if (((listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_A) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_B) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_C) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_D) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_E) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_F) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_G) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_H)) &&
                ((listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_A) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_B) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_C) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_D) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_E) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_F) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_G) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_H))
                ){
            // The combination carries both eggs in list order with the fixed MONSTER_PLUS_MONSTER
            // direction; letters play no part in the result.
            MatchType matchType = new MatchType();
            matchType.addEgg(listEggView.get(0));
            matchType.addEgg(listEggView.get(1));
            matchType.setDirection(MatchType.DIRECTION.MONSTER_PLUS_MONSTER);
            Log.d(LOG_TAG, "checkMonsterPlusMonster() -> true");
            return matchType;
        } else {
            Log.d(LOG_TAG, "checkMonsterPlusMonster() -> false");
            return null;
        }
    }

    /**
     *******************************************************************************************
     * @Function private MatchType checkShapeMonsterPlusShapeMonster(ArrayList<EggView> listEggView)
     * @Description 檢查第一個及第二個的雞蛋圖示是否為SHAPE MONSTER組合
     * @param listEggView : EGG 資料內容
     * @return MatchType : 回傳符合的類別內容
     *******************************************************************************************
     */
    private MatchType checkShapeMonsterPlusShapeMonster(ArrayList<EggView> listEggView) {
        // Like checkMonsterPlusMonster but for the *2 shape monster types; any two letters
        // combine.
        if (((listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_A2) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_B2) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_C2) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_D2) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_E2) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_F2) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_G2) ||
                (listEggView.get(0).getType() == EggView.EGG_TYPE.MONSTER_H2)) &&
                ((listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_A2) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_B2) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_C2) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_D2) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_E2) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_F2) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_G2) ||
                        (listEggView.get(1).getType() == EggView.EGG_TYPE.MONSTER_H2))
                ) {
            MatchType matchType = new MatchType();
            matchType.addEgg(listEggView.get(0));
            matchType.addEgg(listEggView.get(1));
            matchType.setDirection(MatchType.DIRECTION.SHAPE_MONSTER_PLUS_SHAPE_MONSTER);
            Log.d(LOG_TAG, "checkShapeMonsterPlusShapeMonster() -> true");
            return matchType;
        } else {
            Log.d(LOG_TAG, "checkShapeMonsterPlusShapeMonster() -> false");
            return null;
        }
    }

    /**
     *******************************************************************************************
     * @Function private MatchType checkMonsterPlusShapeMonster(ArrayList<EggView> listEggView)
     * @Description 檢查第一個及第二個的雞蛋圖示是否為MONSTER及SHAPE MONSTER組合
     * @param listEggView : EGG 資料內容
     * @return MatchType : 回傳符合的類別內容
     *******************************************************************************************
     */
    private MatchType checkMonsterPlusShapeMonster(ArrayList<EggView> listEggView) {
        // One egg must be a plain monster and the other a shape monster, in either order; the eggs
        // are still added in list order, so the plain monster may come second.
        MatchType matchType;
        boolean[] isMonster = new boolean[]{false, false};
        boolean[] isShapeMonster = new boolean[]{false, false};

        for (int i=0;i<2;i++) {
            EggView eggView = listEggView.get(i);
            if ((eggView.getType() == EggView.EGG_TYPE.MONSTER_A) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_B) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_C) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_D) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_E) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_F) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_G) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_H)) {
                isMonster[i] = true;
            }
            if ((eggView.getType() == EggView.EGG_TYPE.MONSTER_A2) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_B2) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_C2) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_D2) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_E2) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_F2) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_G2) ||
                    (eggView.getType() == EggView.EGG_TYPE.MONSTER_H2)) {
                isShapeMonster[i] = true;
            }
        }
        Log.d(LOG_TAG, String.format("checkMonsterPlusShapeMonster() -> %s,%s : %s,%s",
                Boolean.toString(isMonster[0]), Boolean.toString(isMonster[1]),
                Boolean.toString(isShapeMonster[0]), Boolean.toString(isShapeMonster[1])));
        if ((isMonster[0] && isShapeMonster[1]) ||
                (isMonster[1] && isShapeMonster[0])) {
            matchType = new MatchType();
            matchType.addEgg(listEggView.get(0));
            matchType.addEgg(listEggView.get(1));
            matchType.setDirection(MatchType.DIRECTION.MONSTER_PLUS_SHAPE_MONSTER);
            Log.d(LOG_TAG, String.format("checkMonsterPlusShapeMonster() -> Add MatchType(%s)",
                    matchType.getDirection().toString()));
        } else {
            matchType = null;
        }
        return matchType;
    }

    /**
     *******************************************************************************************
     * @Function checkCoin(ArrayList<EggView> listEggView)
     * @Description 檢查指定的位置上的COIN
     * 1.COIN在(-1,0)上，表示增加工具1
     * 2.COIN在(-1,3)上，表示增加工具2
     * 3.COIN在(-1,6)上，表示增加工具3
     * 4.COIN在(1,8)上，表示增加工具4
     * 5.COIN在(3,8)上，表示增加工具6
     * 6.COIN在(5,8)上，表示增加工具5
     * 其他位置的COIN不列入回傳
     * @param listEggView : EGG 資料內容
     * @return ArrayList<EggView> : 回傳位於指定位置的COIN
     *******************************************************************************************
     */
    private ArrayList<EggView> checkCoin(ArrayList<EggView> listEggView) {
        // Only coins sitting on the six collection cells listed in the header are returned; every
        // such coin also adds one use to its tool as a side effect, even before any match runs.
        ArrayList<EggView> listEggViewCoin = new ArrayList<>();
        for (EggView eggView : listEggView) {
            if (eggView.getType() == EggView.EGG_TYPE.COIN)
                listEggViewCoin.add(eggView);
        }

        if (listEggViewCoin.size() != 0) {
            // Coins on other cells are collected here and removed after the loop, because removing
            // from listEggViewCoin inside its own for-each would throw
            // ConcurrentModificationException.
            ArrayList<EggView> listEggViewRemove = new ArrayList<>();
            for (EggView eggView : listEggViewCoin) {
                int[] index = eggView.getIndex();
                Log.d(LOG_TAG, String.format("COIN @ (%d,%d)", index[0], index[1]));
                if ((index[0]==-1) && (index[1] == 0)) {
                    mToolObject.getTool(ToolView.TOOL_TYPE.TYPE_1).adjustCount(1);
                }
                else if ((index[0]==-1) && (index[1] == 3)) {
                    mToolObject.getTool(ToolView.TOOL_TYPE.TYPE_2).adjustCount(1);
                }
                else if ((index[0]==-1) && (index[1] == 6)) {
                    mToolObject.getTool(ToolView.TOOL_TYPE.TYPE_3).adjustCount(1);
                }
                else if ((index[0]==1) && (index[1] == 8)) {
                    mToolObject.getTool(ToolView.TOOL_TYPE.TYPE_4).adjustCount(1);
                }
                else if ((index[0]==3) && (index[1] == 8)) {
                    mToolObject.getTool(ToolView.TOOL_TYPE.TYPE_6).adjustCount(1);
                }
                else if ((index[0]==5) && (index[1] == 8)) {
                    mToolObject.getTool(ToolView.TOOL_TYPE.TYPE_5).adjustCount(1);
                }
                else {
                    listEggViewRemove.add(eggView);
                }
            }
            for (EggView eggView : listEggViewRemove) {
                listEggViewCoin.remove(eggView);
            }
        }

        return listEggViewCoin;
    }

    /*******************************************************************************************
     **
     **---------[create/implement][interface] Tool2Effect.OnEvent, for Tool2Effect
     */
    private Tool2Effect.OnEvent mTool2EffectEvent = new Tool2Effect.OnEvent() {

        /**
         *******************************************************************************************
         * @Function void onBring2TopView(View view)
         * @Description 將指定的VIEW移動到最上層的位置
         * @param view : 指定的VIEW
         * @return
         *******************************************************************************************
         */
        @Override
        public void onBring2TopView(View view) {
            // Moves the view above its siblings in this layout and requests a redraw so the new
            // order shows at once.
            view.bringToFront();
            view.invalidate();
        }
        @Override
        public void onFinish(ArrayList<EggView> listEggView) {
            // After a Tool2 swap the affected eggs are checked without swap rules; if nothing
            // matches, the board reopens here, otherwise the match chain reopens it.
            if (!checkMatch(listEggView, false, null)) {
                mAllowMove = true;
            }
        }
    };

    /*******************************************************************************************
     **
     **---------[create/implement][interface] Tool3Effect.OnEvent, for Tool3Effect
     */
    private Tool3Effect.OnEvent mTool3EffectEvent = new Tool3Effect.OnEvent() {

        /**
         *******************************************************************************************
         * @Function void onAddView(View view)
         * @Description 將指定的VIEW新增至父上
         * @param view : 指定的VIEW
         * @return
         *******************************************************************************************
         */
        @Override
        public void onAddView(View view) {
            // Views created by the TYPE_3 effect live in this layout for the duration of the
            // effect.
            ObjectView.this.getView().addView(view);
        }

        /**
         *******************************************************************************************
         * @Function void onRemoveView(View view)
         * @Description 將指定的VIEW由父上移除
         * @param view : 指定的VIEW
         * @return
         *******************************************************************************************
         */
        @Override
        public void onRemoveView(View view) {
            ObjectView.this.getView().removeView(view);
        }
    };

    /*******************************************************************************************
     **
     **---------[create/implement][interface] Tool5Effect.OnEvent, for Tool5Effect
     */
    private Tool5Effect.OnEvent mTool5EffectEvent = new Tool5Effect.OnEvent() {

        /**
         *******************************************************************************************
         * @Function void onAddView(FireballView fireBall)
         * @Description 將指定的FIREBALLVIEW新增至父上
         * @param fireBall : 指定的FIREBALLVIEW
         * @return
         *******************************************************************************************
         */
        @Override
        public void onAddView(FireballView fireBall) {
            // Fireball views are children of this layout while the TYPE_5 effect runs and are
            // removed through onRemoveView.
            ObjectView.this.getView().addView(fireBall);
        }

        /**
         *******************************************************************************************
         * @Function  void onRemoveView(FireballView fireBall)
         * @Description 將指定的FIREBALLVIEW由父上移除
         * @param fireBall : 指定的FIREBALLVIEW
         * @return
         *******************************************************************************************
         */
        @Override
        public void onRemoveView(FireballView fireBall) {
            ObjectView.this.getView().removeView(fireBall);
        }

        /**
         *******************************************************************************************
         * @Function void onBring2TopView(View view)
         * @Description 設定指定的VIEW在堆疊的最上層
         * @param view : 指定的VIEW
         * @return
         *******************************************************************************************
         */
        @Override
        public void onBring2TopView(View view) {
            view.bringToFront();
            view.invalidate();
        }

        /**
         *******************************************************************************************
         * @Function int[] onBoundaryX(int idY)
         * @Description 取得傳入的Y軸陣列中X陣列的最大及最小值
         * @param idY : Y軸陣列
         * @return 回傳最大及最小值
        *******************************************************************************************
         */
        @Override
        public int[] onBoundaryX(int idY) {
            // The bounds are computed from the live egg array of CellData each time, so they
            // follow the current board.
            return CellData.getBoundaryIdX(mCellData.getEggObject(), idY);
        }

        /**
         *******************************************************************************************
         * @Function int[] onBoundaryY(int idX)
         * @Description 取得傳入的X軸陣列中Y陣列的最大及最小值
         * @param idX : X軸陣列
         * @return 回傳最大及最小值
         *******************************************************************************************
         */
        @Override
        public int[] onBoundaryY(int idX) {

            return CellData.getBoundaryIdY(mCellData.getEggObject(), idX);
        }

        /**
         *******************************************************************************************
         * @Function EggView getEggView(int idX, int idY)
         * @Description 取得指定位置的雞蛋
         * @param idX, idY : 雞蛋的位置
         * @return 傳回指定的雞蛋
         *******************************************************************************************
         */
        @Override
        public EggView getEggView(int idX, int idY) {
            // Lookup by grid index in the current egg array, the same helper the hint code uses.
            return CellData.getEggView(mCellData.getEggObject(), idX, idY);
        }
    };

    /**
     * Runs the TYPE_4 tool on the eggs given by the caller. If no TYPE_4 tool view exists, nothing
     * happens and the gate is left as it was; otherwise the board is blocked until the match chain
     * ends through mMatchOperationEvent.onFinish.
     */
    public void tool4Effect(ArrayList<EggView> listEggView) {
        ToolView toolLocate = null;
        for (ToolView toolView : mToolObject.getTools()) {
            if (toolView.getType() == ToolView.TOOL_TYPE.TYPE_4) {
                toolLocate = toolView;
                break;
            }
        }
        if (toolLocate != null) {
            MatchOperation matchOperation = new MatchOperation(mContext);
            matchOperation.setCallback(mMatchOperationEvent);
            matchOperation.setCellData(mCellData);
            new Tool4Effect(toolLocate, listEggView).start(matchOperation);
            mAllowMove = false;
        }

    }
    /**
     *******************************************************************************************
     * @Function void setGeometry(float ratio)
     * @Description 設定背景網格比例大小
     * @param ratio : 欲調整的大小
     * @return
     *******************************************************************************************
     */
    public void setGeometry(float ratio) {
        // newSize is truncated toward zero by the int cast; for example, with a cell size of 100
        // and a ratio of 1.5 it is 150, and with a ratio of 0.333 it is 33.
        mRatio = ratio;
        int newSize = (int)(BackgroundGrid.CELL_SIZE*ratio);
        mToolObject.setSize(newSize);
        mCellData.setSize(newSize);

        // change size of mGameOver
        Rect rectGameOver = Utility.scaleWithRatio(mGameOver.getImageRect(), newSize, newSize);
        mGameOver.setLayoutParams(new ConstraintLayout.LayoutParams(
                rectGameOver.width() , rectGameOver.height()));
    }

    /**
     *******************************************************************************************
     * @Function void setOrigin(int left, int top)
     * @Description 設定指定的位置
     * @param left : X座標
     * @param top : Y座標
     * @return
     *******************************************************************************************
     */
    public void setOrigin(int left, int top) {
        // Uses the ratio stored by setGeometry, so geometry must be set first for the scaled
        // layout to line up.
        mToolObject.setPosition(mRatio, left, top);
        mCellData.setPosition(mRatio, left, top, mInitial);

        // set mGameOver to center
        float[] originGameOver = CellData.getRefLeftTop(GameOverEffect.CENTER_ID_X, GameOverEffect.CENTER_ID_Y);
        mGameOver.setX(originGameOver[0]);
        mGameOver.setY(originGameOver[1]);

        // Only the first call animates the eggs in; its completion opens the board and starts the
        // first hint search, and later calls just reposition.
        if (mInitial) {
            new InitialAnimation(mContext, 0, mCellData.getViewOffset(),
                    mCellData.getEggObject(), mInitialAnimationEvent).start();
        }

        mInitial = false;
    }

    public void setOnEventListener(OnEvent onEvent) {
        // Replaces any earlier listener; there is a single host at a time.
        mCallback = onEvent;
    }

    /**
     *******************************************************************************************
     * @Function private void simulateMove()
     * @Description 註冊取得可以移動的模擬事件
     * @param
     * @return
     *******************************************************************************************
     */
    private void simulateMove() {
        // Skipped entirely while stopped. Otherwise any pending hint is cancelled, and the move
        // search runs on AsyncTask's background executor, so the UI thread is not held while the
        // board is scanned.
        if (mSimulateHandler != null) {
            mSimulateHandler.removeCallbacksAndMessages(null);
            AsyncTask.execute(new Runnable() {

                /**
                 *******************************************************************************************
                 * @Function void run()
                 * @Description 模擬可行的移動並排程提示使用者
                 * @param
                 * @return
                 *******************************************************************************************
                 */
                @Override
                public void run() {
                    SimulateMove simulateMove = new SimulateMove(mContext, mCellData.getEggObject());
                    // A non-null result holds grid indices as int[]{x, y} for the eggs of a
                    // playable move, which are shaken as a hint.
                    final ArrayList<int[]> listIndex = simulateMove.simulate();
                    if (listIndex != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<EggView> listEggView = new ArrayList<>();
                                for (int[] id : listIndex) {
                                    Log.d(LOG_TAG, String.format("Hint the user %d,%d", id[0], id[1]));
                                    listEggView.add(CellData.getEggView(mCellData.getEggObject(), id[0], id[1]));
                                }
                                new VibrateAnimation(listEggView, null).start(VibrateAnimation.DIRECTION.HORIZONTAL);
                                Utility.playAudio(mContext, R.raw.initial_n1);
                                // re-run hint user
                                if (mSimulateHandler != null) {
                                    mSimulateHandler.removeCallbacksAndMessages(null);
                                    mSimulateHandler.postDelayed(this, HINT_INTERVAL);
                                }
                            }
                        };
                        // The handler is read once and checked again because onStop may null it
                        // while the background search is running.
                        Handler handler = mSimulateHandler;
                        if (handler != null) {
                            handler.postDelayed(runnable, HINT_INTERVAL);
                        }
                    } else {
                        Log.d(LOG_TAG, "No move moving available");

                        // With no playable move, a coin one cell inside a collection cell can
                        // still be hinted. The first such coin found wins, and the return skips
                        // the game-over check.
                        for (EggView eggViewCoin : mCellData.getEggObject()) {
                            if (eggViewCoin.getType() == EggView.EGG_TYPE.COIN) {
                                final int[] id = eggViewCoin.getIndex();
                                if (((id[0] == 0) && (id[1] == 0)) ||
                                        ((id[0] == 0) && (id[1] == 3)) ||
                                        ((id[0] == 0) && (id[1] == 6)) ||
                                        ((id[0] == 1) && (id[1] == 7)) ||
                                        ((id[0] == 3) && (id[1] == 7)) ||
                                        ((id[0] == 5) && (id[1] == 7))) {

                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            ArrayList<EggView> listEggView = new ArrayList<>();
                                            Log.d(LOG_TAG, String.format("Hint the user %d,%d", id[0], id[1]));
                                            listEggView.add(CellData.getEggView(mCellData.getEggObject(), id[0], id[1]));
                                            // The extra egg is the collection cell beside the
                                            // coin. For example, a coin at (0,3) shakes (0,3) and
                                            // (-1,3), the cell checkCoin credits to TYPE_2; a coin
                                            // at (5,7) shakes (5,7) and (5,8).
                                            if (id[0] == 0)
                                                listEggView.add(CellData.getEggView(mCellData.getEggObject(), id[0] - 1, id[1]));
                                            if (id[1] == 7)
                                                listEggView.add(CellData.getEggView(mCellData.getEggObject(), id[0], id[1] + 1));
                                            new VibrateAnimation(listEggView, null).start(VibrateAnimation.DIRECTION.HORIZONTAL);
                                            Utility.playAudio(mContext, R.raw.initial_n1);
                                            // re-run hint user
                                            if (mSimulateHandler != null) {
                                                mSimulateHandler.removeCallbacksAndMessages(null);
                                                mSimulateHandler.postDelayed(this, HINT_INTERVAL);
                                            }
                                        }
                                    };
                                    Handler handler = mSimulateHandler;
                                    if (handler != null) {
                                        handler.postDelayed(runnable, HINT_INTERVAL);
                                    }
                                    return;
                                }
                            }
                        }
                        Log.d(LOG_TAG, "No coin available");

                        // The game only ends when no move, no hintable coin and no tool use
                        // remain; with any tool count left, no hint is scheduled and the player
                        // must use a tool.
                        int count = 0;
                        for (ToolView toolView : mToolObject.getTools()) {
                            count += toolView.getCount();
                        }
                        if (count <= 0) {
                            Log.d(LOG_TAG, "No tools available");
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new GameOverEffect(mContext, mGameOver).
                                            start(mGameOverEffectEvent);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     *******************************************************************************************
     * @Function public void onStart()
     * @Description 啟動模擬任務
     * @param
     * @return
     *******************************************************************************************
     */
    public void onStart() {
        // Recreates the handler after onStop. Handler() binds to the calling thread's looper, so
        // this must be called on the UI thread for hints to run there.
        if (mSimulateHandler == null) {
            mSimulateHandler = new Handler();
        }
        // Starts a fresh search at once instead of waiting for the next board change.
        simulateMove();

    }

    /**
     *******************************************************************************************
     * @Function public void onStop()
     * @Description 取消模擬任務
     * @param
     * @return
     *******************************************************************************************
     */
    public void onStop() {
        // Cancels pending hints, and nulling the handler also stops running hints from
        // rescheduling themselves and makes simulateMove a no-op until onStart.
        if (mSimulateHandler != null) {
            mSimulateHandler.removeCallbacksAndMessages(null);
            mSimulateHandler = null;
        }
    }

    /*******************************************************************************************
     **
     **---------[create/implement][interface] GameOverEffect.OnEvent, for GameOverEffect
     */
    private GameOverEffect.OnEvent mGameOverEffectEvent = new GameOverEffect.OnEvent() {
        @Override
        public void onFinished() {
            // The end of the game-over animation is the host's cue to show its dialog.
            mCallback.showDialog();
        }
    };
}
