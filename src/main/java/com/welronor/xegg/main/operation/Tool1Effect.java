/*
 * Applies a one-egg tool. If the chosen egg belongs to one of the classes A to H, a match holding
 * only that egg is handed to a MatchOperation, which is started once it reports it is initialized.
 * The tool then loses one use and is unchecked. For any other egg nothing changes and start()
 * returns false.
 */
package com.welronor.xegg.main.operation;

import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.ToolView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class Tool1Effect {
    /**
     * Both are set once in the constructor. Each successful start() call takes one more use off
     * mToolView.
     */
    private ToolView                    mToolView = null;
    private EggView                     mEggView = null;

    public Tool1Effect(@NotNull ToolView toolView,
                       @NotNull EggView eggView) {
        mToolView = toolView;
        mEggView = eggView;
    }

    public boolean start(MatchOperation matchOperation) {
        // Note :
        // Check if mEggView is EGG_TYPE_CLASS (A,B,C,D,E,F,G,H),
        // Only create a MatchType with single egg matched, then give it to MatchOperation.
        // Reduce amount and reset check.
        boolean result = false;
        if (    mEggView.getTypeClass() == EggView.EGG_TYPE_CLASS.A ||
                mEggView.getTypeClass() == EggView.EGG_TYPE_CLASS.B ||
                mEggView.getTypeClass() == EggView.EGG_TYPE_CLASS.C ||
                mEggView.getTypeClass() == EggView.EGG_TYPE_CLASS.D ||
                mEggView.getTypeClass() == EggView.EGG_TYPE_CLASS.E ||
                mEggView.getTypeClass() == EggView.EGG_TYPE_CLASS.F ||
                mEggView.getTypeClass() == EggView.EGG_TYPE_CLASS.G ||
                mEggView.getTypeClass() == EggView.EGG_TYPE_CLASS.H    ) {
            ArrayList<MatchType> matchList = new ArrayList<>();
            MatchType matchType = new MatchType();
            matchType.addEgg(mEggView);
            matchList.add(matchType);
            // instance.start() is called only from the OnInitialized callback, so the operation
            // begins after setMatchList has done its setup.
            matchOperation.setMatchList(matchList, new MatchOperation.OnInitialized() {
                @Override
                public void finish(MatchOperation instance) {
                    instance.start();
                }
            });
            // reduce amount
            resetToolView();
            result = true;
        }
        return result;
    }

    private void resetToolView() {
        // The count drops by exactly one for each successful start(). Unchecking and invalidate
        // make the tool redraw unchecked.
        mToolView.adjustCount(-1);
        mToolView.setChecked(false);
        mToolView.invalidate();
    }
}
