/*
 * Turns a given list of eggs into single-egg matches for a MatchOperation. The constructor keeps
 * only types A to H, and start() hands the list to the operation, starts it once it is initialized
 * and then uses up one tool count.
 */
package com.welronor.xegg.main.operation;

import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.ToolView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Effects for tool 4
 * **/
public class Tool4Effect
{
    private ToolView mToolView = null;
    ArrayList<MatchType> mList = null;

    /**
     * Eggs of any other type are dropped. An empty input gives an empty match list.
     */
    public Tool4Effect(@NotNull ToolView toolView, @NotNull ArrayList<EggView> list)
    {
        mList = new ArrayList<>();
        mToolView = toolView;

        // Transfer and verify eggs
        for (EggView eggView : list)
        {
            EggView.EGG_TYPE eggType = eggView.getType();
            if (eggType == EggView.EGG_TYPE.TYPE_A ||
                eggType == EggView.EGG_TYPE.TYPE_B ||
                eggType == EggView.EGG_TYPE.TYPE_C ||
                eggType == EggView.EGG_TYPE.TYPE_D ||
                eggType == EggView.EGG_TYPE.TYPE_E ||
                eggType == EggView.EGG_TYPE.TYPE_F ||
                eggType == EggView.EGG_TYPE.TYPE_G ||
                eggType == EggView.EGG_TYPE.TYPE_H)
            {
                MatchType match = new MatchType();
                match.addEgg(eggView);
                mList.add(match);
            }
        }
    }

    public void start(MatchOperation operation)
    {
        // resetToolView runs after setMatchList returns, whether or not the finish callback has
        // already started the operation.
        operation.setMatchList(mList, new MatchOperation.OnInitialized()
        {
            @Override
            public void finish(MatchOperation instance)
            {
                instance.start();
            }
        });

        resetToolView();
    }

    private void resetToolView()
    {
        mToolView.adjustCount(-1);
        mToolView.setChecked(false);
        mToolView.invalidate();
    }
}
