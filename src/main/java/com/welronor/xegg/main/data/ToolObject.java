/*
 * Creates the six tool buttons, places them in one row on the background and makes them behave
 * like a radio group, where at most one is checked. Taps go through mToolViewEvent, which updates
 * every tool and tells the host through OnEvent; the host can refuse a check.
 */
package com.welronor.xegg.main.data;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.view.ViewGroup;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.view.ToolView;

import org.jetbrains.annotations.NotNull;

public class ToolObject {
   /**
    * TOOL_COUNT is a compile-time constant, so its use here before its declaration is valid.
    */
   private ToolView[] mTools = new ToolView[TOOL_COUNT];
   private OnEvent mCallback = null;
   private Context mContext = null;

   private static final int TOOL_COUNT = 6;

   public interface OnEvent {
      void onAddView(ToolView toolView);
      boolean onChecked(ToolView.TOOL_TYPE toolType);
      void onUnChecked(ToolView.TOOL_TYPE toolType);
   }

   private ToolView.OnEvent mToolViewEvent = new ToolView.OnEvent() {
      @Override
      public void onSelected(ToolView toolView) {
         // Stays true unless the host refuses a check; that decides whether the click sound plays.
         boolean bResult = true;
         for (ToolView tool : mTools) {
            if (tool.equals(toolView)) {
               // A checked tool is unchecked on a second tap; an unchecked one is offered to the
               // host only while its count is above zero.
               if (tool.getChecked()) {
                  tool.setChecked(false);
                  mCallback.onUnChecked(tool.getType());
               } else if (tool.getCount() > 0) {
                  bResult = mCallback.onChecked(tool.getType());
                  if (bResult) tool.setChecked(true);
               }
            } else {
               // Every other tool is unchecked, and the host is told only about the ones that were
               // checked.
               if (tool.getChecked()) mCallback.onUnChecked(tool.getType());
               tool.setChecked(false);
            }
            tool.invalidate();
         }
         if (bResult) Utility.playAudio(mContext, R.raw.effect_n10);
      }
   };

   public ToolObject(Context context, @NotNull OnEvent onEvent) {
      mCallback = onEvent;
      mContext = context;
      for (int index = 0; index < TOOL_COUNT; index++) {
         // Builds the enum names TYPE_1 to TYPE_6 from the loop index.
         mTools[index] = new ToolView(ToolView.TOOL_TYPE.valueOf(String.format("TYPE_%d",
                 index + 1)), mToolViewEvent, context);
         mTools[index].setLayoutParams(new ViewGroup.LayoutParams(
                 ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
         ));
         mCallback.onAddView(mTools[index]);
      }
   }

   public void setSize(int cellSize) {
      for (int index = 0; index < TOOL_COUNT; index++) {
         Rect src = mTools[index].getImageRect();
         Rect dest = Utility.scaleWithRatio(src, cellSize, cellSize);
         mTools[index].setLayoutParams(new ConstraintLayout.LayoutParams(
                 dest.width(), dest.height()
         ));
      }
   }

   public void setPosition(float ratio, int left, int top) {
      // The first tool's left-top corner is the yellow tool center minus half a cell, scaled and
      // shifted into view coordinates.
      float viewLeft = BackgroundGrid.TOOL_YELLOW_CENTER_X * ratio - BackgroundGrid.CELL_SIZE * ratio / 2 + left;
      float viewTop = BackgroundGrid.TOOL_CENTER_Y * ratio - BackgroundGrid.CELL_SIZE * ratio / 2 + top;
      // Example: with ratio 0.5 each tool sits 75 pixels right of the previous one.
      float step = 150 * ratio;
      for (ToolView toolView : mTools) {
         toolView.setX(viewLeft);
         toolView.setY(viewTop);
         viewLeft += step;
      }
   }

   public ToolView[] getTools() {
      return mTools;
   }

   /**
    * Returns the first tool of this type, or null if none matches.
    */
   public ToolView getTool(ToolView.TOOL_TYPE toolType) {
      ToolView tool = null;
      for (ToolView view : mTools) {
         if (view.getType() == toolType) {
            tool = view;
            break;
         }
      }
      return tool;
   }
}
