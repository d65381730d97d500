/*
 * Builds the 54 egg views of the board, gives each one a grid index, and turns touch gestures on
 * an egg into move or select callbacks to the host. The constructor creates the eggs, wraps the
 * same array in a CheckMatch and re-rolls types until no cell starts matched. The host must call
 * setSize and setPosition before touches arrive, because setPosition fills the static reference
 * tables that the gesture handler, getRefLeftTop and getCenter read. Those tables and the cell
 * size are static, so every instance shares them and the latest setPosition or setSize wins.
 */
package com.welronor.xegg.main.data;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.Utility;
import com.welronor.xegg.main.operation.CheckMatch;
import com.welronor.xegg.main.view.BackgroundView;
import com.welronor.xegg.main.view.EggView;
import com.crashlytics.android.Crashlytics;

import java.util.Random;

import org.jetbrains.annotations.NotNull;

public class CellData {
   /**
    * Egg array in creation order: rows 0, 3 and 6 hold idX -1..5, the other rows up to 7 hold
    * 0..5, and row 8 holds only 1, 3 and 5, which gives 7+6+6+7+6+6+7+6+3 = 54.
    */
   private EggView[] mEggObject = new EggView[54];
   private OnEvent mCallback = null;
   private CheckMatch mCheckMatch = null;        //Check if eggs are match
   /**
    * Indexed [idX + 1][idY] and left null until setPosition runs, so getRefLeftTop and getCenter
    * fail before then.
    */
   private static float[][] mRefViewLeft = null; //Left position of left-top corner of all eggs
   private static float[][] mRefViewTop = null;  //Top position of left-top corner of all eggs
   private static int mCellSize = 0;
   /**
    * Eggs are placed this far above their reference top, while the reference tables keep the
    * unshifted value.
    */
   private float mOffset = 0;   //vertical offset applied to egg views on initial placement
   /**
    * Ratio, left and top map background-bitmap coordinates to view coordinates as bitmap * ratio +
    * left (or top).
    */
   private float mBackgroundRatio = 1.0f;
   private int mBackgroundLeft = 0;
   private int mBackgroundTop = 0;
   private static final String LOG_TAG = "CellData";
   private Random mRandom = null;
   public static final int INIT_START_INDEX = -1;
   /**
    * These bounds frame the index search loops; a search that hits no cell ends at the MAX value,
    * which no egg has, so the later lookup returns null.
    */
   private static final int INVALID_X_INDEX_MIN = -2;
   private static final int INVALID_X_INDEX_MAX = 6;
   private static final int INVALID_Y_INDEX_MIN = -1;
   private static final int INVALID_Y_INDEX_MAX = 9;

   public interface OnEvent {
      void onAddView(EggView eggView);

      void onMoveView(EggView eggViewS, EggView eggViewT);

      void onSelectView(EggView eggView);
   }

   private EggView.OnEvent mOnEventEggView = new EggView.OnEvent() {
      private int getIndexX(float x) {
         int idX = INVALID_X_INDEX_MIN;
         // Example: left 20 and ratio 0.5 turn x = 92 into bitmap x 144; the loop then returns the
         // first idX whose cell center lies within 72 of that.
         float bitmapX = (x - mBackgroundLeft) / mBackgroundRatio;
         for (idX = INVALID_X_INDEX_MIN; idX < INVALID_X_INDEX_MAX; idX++) {
            int center = BackgroundGrid.EggCellCenterX(idX);
            if ((bitmapX >= (center - 72)) &&
                    (bitmapX <= (center + 72))) {
               break;
            }
         }
         return idX;
      }

      private int getIndexY(float y) {
         int idY = INVALID_Y_INDEX_MIN;
         float bitmapY = (y - mBackgroundTop) / mBackgroundRatio;
         for (idY = INVALID_Y_INDEX_MIN; idY < INVALID_Y_INDEX_MAX; idY++) {
            int center = BackgroundGrid.EggCellCenterY(idY);
            if ((bitmapY >= (center - 72)) &&
                    (bitmapY <= (center + 72))) {
               break;
            }
         }
         return idY;
      }

      private EggView getStartIndex(float startX, float startY) {
         // Only the touch start point decides which egg is dragged; the end point is compared
         // against that egg's box afterwards.
         int startIdX = getIndexX(startX);
         int startIdY = getIndexY(startY);
         EggView eggViewStart = CellData.getEggView(mEggObject, startIdX, startIdY);
         if (eggViewStart == null) {
            String msg = String.format("eggViewStart(%d,%d) @ %.3f,%.3f is null will be moved",
                    startIdX, startIdY, startX, startY);
            Crashlytics.log(msg);
            Log.d(LOG_TAG, msg);
         }
         return eggViewStart;
      }

      public boolean[] getMovingDirection(EggView eggViewStart, float endX, float endY) {
         boolean[] moveTo = new boolean[4];
         int startIdX = eggViewStart.getIndex()[0];
         int startIdY = eggViewStart.getIndex()[1];
         // Returns null when the egg's index lies outside the table range, and the handler then
         // drops the gesture.
         float[] refPos = CellData.getRefLeftTop(startIdX, startIdY);
         if (refPos == null) {
            String msg = String.format("CellData.onMove(%.3f,%.3f) -> refPos @ %d,%d is null",
                    endX, endY, startIdX, startIdY);
            Crashlytics.log(msg);
            Log.d(LOG_TAG, msg);
            moveTo = null;
         } else {
            Log.d(LOG_TAG, String.format("boundary = %.3f,%.3f,%.3f,%.3f",
                    refPos[0] + eggViewStart.getLeft(), refPos[1] + eggViewStart.getTop(),
                    refPos[0] + eggViewStart.getRight(), refPos[1] + eggViewStart.getBottom()));
            // Flag order is left, up, right, down; each one is true when the end point lies past
            // that edge of the start egg's box.
            moveTo[0] = (endX < refPos[0] + eggViewStart.getLeft());
            moveTo[1] = (endY < refPos[1] + eggViewStart.getTop());
            moveTo[2] = (endX > refPos[0] + eggViewStart.getRight());
            moveTo[3] = (endY > refPos[1] + eggViewStart.getBottom());
         }
         return moveTo;
      }

      private int getDirectionCount(boolean[] moveTo) {
         int cnt = 0;
         for (int index = 0; index < moveTo.length; index++) {
            Log.d(LOG_TAG, String.format("Move direction %d is %s -> %d)",
                    index, Boolean.toString(moveTo[index]), cnt));
            if (moveTo[index]) ++cnt;
         }
         return cnt;
      }

      private EggView getTargetView(int startIdX, int startIdY, boolean[] moveTo) {
         int endIdX = startIdX;
         int endIdY = startIdY;
         // Example: start (2,3) with only the down flag set gives (2,4); a cell with no egg makes
         // getEggView return null and the move is dropped.
         if (moveTo[0]) endIdX--; if (moveTo[1]) endIdY--; if (moveTo[2]) endIdX++;
         if (moveTo[3]) endIdY++;
         Log.d(LOG_TAG, String.format("Move from (%d,%d) to (%d,%d)", startIdX,
                 startIdY, endIdX, endIdY));
         return CellData.getEggView(mEggObject, endIdX, endIdY);
      }

      @Override
      public boolean onMove(float startX, float startY, float endX,
                            float endY) {
         boolean isMoved = false;
         Log.d(LOG_TAG, String.format("Move from %.3f,%.3f to %.3f,%.3f",
                 startX, startY, endX, endY));
         EggView eggViewStart = getStartIndex(startX, startY);
         if (eggViewStart != null) {
            int startIdX = eggViewStart.getIndex()[0];
            int startIdY = eggViewStart.getIndex()[1];
            boolean[] moveTo = getMovingDirection(eggViewStart, endX, endY);
            if (moveTo != null) {
               int dirCnt = getDirectionCount(moveTo);
               // A release past exactly one edge counts as a swipe; diagonal releases, with two
               // flags set, do nothing.
               if (dirCnt == 1) {
                  EggView eggViewEnd = getTargetView(startIdX, startIdY, moveTo);
                  if (eggViewEnd != null) {
                     mCallback.onMoveView(eggViewStart, eggViewEnd);
                     isMoved = true;
                  }
               }
            }
         }
         return isMoved;
      }

      @Override
      public void onSelect(float startX, float startY, float endX,
                           float endY) {
         Log.d(LOG_TAG, String.format("Select at %.3f,%.3f to %.3f,%.3f",
                 startX, startY, endX, endY));
         EggView eggViewStart = getStartIndex(startX, startY);
         if (eggViewStart != null) {
            int startIdX = eggViewStart.getIndex()[0];
            int startIdY = eggViewStart.getIndex()[1];
            boolean[] moveTo = getMovingDirection(eggViewStart, endX, endY);
            if (moveTo != null) {
               int dirCnt = getDirectionCount(moveTo);
               // A release inside the start egg's box counts as a tap on that egg.
               if (dirCnt == 0) {
                  mCallback.onSelectView(CellData.getEggView(mEggObject, startIdX, startIdY));
               }
            }
         }
      }
   };

   /**
    * Order matters: CheckMatch needs the filled array, and avoidLine needs CheckMatch. Passing
    * false makes assignEggForDebug change nothing.
    */
   public CellData(Context context, @NotNull OnEvent onEvent) {
      mCallback = onEvent;
      mRandom = new Random();
      createEggView(context);
      mCheckMatch = new CheckMatch(mEggObject);
      avoidLine();
      assignEggForDebug(false);
   }

   private void createEggView(Context context) {
      int idX = INIT_START_INDEX;
      int idY = 0;
      for (int index = 0; index < mEggObject.length; index++) {
         // Picks one of the first EGG_TYPE_CNT_INIT letters and builds the enum name TYPE_<letter>
         // from it.
         char rnd = (char) ('A' + mRandom.nextInt(EggView.EGG_TYPE_CNT_INIT));
         mEggObject[index] = new EggView(EggView.EGG_TYPE.valueOf("TYPE_" + rnd),
                 idX, idY, context);
         mEggObject[index].setLayoutParams(new ConstraintLayout.LayoutParams(100, 100));
         mEggObject[index].setOnEvent(mOnEventEggView);
         // The host adds each view as soon as it exists, before it has a size or a position.
         mCallback.onAddView(mEggObject[index]);
         //Set next index for idX and idY
         int step = (idY == 8) ? 2 : 1;
         idX += step;
         if (idX >= INVALID_X_INDEX_MAX) {
            // Moves to the next row once idX reaches 6; the start column of that row decides the
            // row shapes listed on the array field.
            switch (++idY) {
               case 0:
               case 3:
               case 6:
                  idX = -1;
                  break;
               case 8:
                  idX = 1;
                  break;
               default:
                  idX = 0;
                  break;
            }
         }
      }
   }

   //Re-roll egg types so the initial board has no match
   private void avoidLine() {
      // Each egg is re-rolled until the match check at its own cell reports NONE.
      for (EggView eggView : mEggObject) {
         int[] id = eggView.getIndex();
         MatchType matchType = mCheckMatch.isMatched(id[0], id[1]);
         while (matchType.getDirection() != MatchType.DIRECTION.NONE) {
            char rnd = (char) ('A' + mRandom.nextInt(EggView.EGG_TYPE_CNT_INIT));
            eggView.setType(EggView.EGG_TYPE.valueOf("TYPE_" + rnd));
            matchType = mCheckMatch.isMatched(id[0], id[1]);
         }
      }
   }

   public void setSize(int cellSize) {
      // Also stored statically for getCellSize and getCenter.
      mCellSize = cellSize;
      for (EggView eggView : mEggObject) {
         Rect src = eggView.getImageRect();
         // Each egg's image rect is scaled with Utility.scaleWithRatio into a cellSize by cellSize
         // box, and the result becomes its layout size.
         Rect dest = Utility.scaleWithRatio(src, cellSize, cellSize);
         eggView.setLayoutParams(new ConstraintLayout.LayoutParams(dest.width(), dest.height()));
      }
   }

   public void setPosition(float ratio, int left, int top, boolean offset) {
      mBackgroundRatio = ratio;
      mBackgroundLeft = left;
      mBackgroundTop = top;
      // The offset spans from cell row -1 to cell row 8, scaled to view pixels, so each egg starts
      // that far above its place.
      mOffset = offset ? (BackgroundGrid.EggCellCenterY(8) -
              BackgroundGrid.EggCellCenterY(INVALID_Y_INDEX_MIN)) * mBackgroundRatio : 0;
      Log.d(LOG_TAG, String.format("offset = %.3f", mOffset));
      //7 x 9 table indexed by idX + 1 and idY; cells without an egg reuse a neighbour's position
      mRefViewLeft = new float[7][9];
      mRefViewTop = new float[7][9];
      for (EggView eggView : mEggObject) {
         int[] id = eggView.getIndex();
         // The cell's left-top corner is its bitmap center minus 72, scaled and shifted into view
         // coordinates.
         float viewLeft = (BackgroundGrid.EggCellCenterX(id[0]) - 72) *
                 mBackgroundRatio + mBackgroundLeft;
         float viewTop = (BackgroundGrid.EggCellCenterY(id[1]) - 72) *
                 mBackgroundRatio + mBackgroundTop;
         mRefViewLeft[id[0] + 1][id[1]] = viewLeft;
         mRefViewTop[id[0] + 1][id[1]] = viewTop;
         eggView.setX(viewLeft);
         eggView.setY(viewTop - mOffset);
      }
      // Column -1 has eggs only in rows 0, 3 and 6, so its empty rows copy the left value of the
      // egg above in the same column.
      mRefViewLeft[0][1] = mRefViewLeft[0][0];
      mRefViewLeft[0][2] = mRefViewLeft[0][0];
      mRefViewLeft[0][4] = mRefViewLeft[0][3];
      mRefViewLeft[0][5] = mRefViewLeft[0][3];
      mRefViewLeft[0][7] = mRefViewLeft[0][6];
      mRefViewLeft[0][8] = mRefViewLeft[0][6];
      // In row 8 the empty columns 0, 2 and 4 copy the left value from row 7 of the same column.
      mRefViewLeft[1][8] = mRefViewLeft[1][7];
      mRefViewLeft[3][8] = mRefViewLeft[3][7];
      mRefViewLeft[5][8] = mRefViewLeft[5][7];
      // Empty cells take their top value from a neighbouring egg in the same row.
      mRefViewTop[0][1] = mRefViewTop[1][1];
      mRefViewTop[0][2] = mRefViewTop[1][2];
      mRefViewTop[0][4] = mRefViewTop[1][4];
      mRefViewTop[0][5] = mRefViewTop[1][5];
      mRefViewTop[0][7] = mRefViewTop[1][7];
      mRefViewTop[0][8] = mRefViewTop[2][8];
      mRefViewTop[1][8] = mRefViewTop[2][8];
      mRefViewTop[3][8] = mRefViewTop[4][8];
      mRefViewTop[5][8] = mRefViewTop[6][8];
   }

   public EggView[] getEggObject() {
      return mEggObject;
   }

   public float getViewOffset() {
      return mOffset;
   }

   /**
    * Linear search returning the first egg with this index, or null when none has it, as with the
    * out-of-range values of the touch search.
    */
   public static EggView getEggView(EggView[] eggViews, int idX, int idY) {
      EggView eggViewRef = null;
      for (EggView eggView : eggViews) {
         int[] id = eggView.getIndex();
         if ((id[0] == idX) && (id[1] == idY)) {
            eggViewRef = eggView;
            break;
         }
      }
      return eggViewRef;
   }

   public MatchType isMatched(int idX, int idY) {
      return mCheckMatch.isMatched(idX, idY);
   }

   /**
    * A null direction leaves the egg unchanged. Otherwise the egg gets a new type and is moved
    * just outside the end of its column or row that the eggs come from.
    */
   public void resetEggView(EggView eggView, BackgroundView.ARROW_DIRECTION direction, boolean bOnlyCoin, int score) {
      if (direction != null) {
         char rnd;
         // Higher scores widen the pool of egg letters; the thresholds and pool sizes come from
         // EggView.
         if (score < EggView.SCORE_EGG_TYPE_F) rnd = (char) ('A' + mRandom.nextInt(EggView.EGG_TYPE_CNT_INIT));
         else if (score < EggView.SCORE_EGG_TYPE_G) rnd = (char) ('A' + mRandom.nextInt(EggView.EGG_TYPE_CNT_200));
         else if (score < EggView.SCORE_EGG_TYPE_H) rnd = (char) ('A' + mRandom.nextInt(EggView.EGG_TYPE_CNT_500));
         else rnd = (char) ('A' + mRandom.nextInt(EggView.EGG_TYPE_CNT_1000));
         // With bOnlyCoin set, the egg becomes a coin and the random letter is not used.
         eggView.setType(bOnlyCoin ? EggView.EGG_TYPE.COIN : EggView.EGG_TYPE.valueOf("TYPE_" + rnd));
         int[] id = eggView.getIndex();
         switch (direction) {
            case TOP_TO_BOTTOM:
               // Example: column 2 holds rows 0..7, so its lowest idY is 0 and the egg moves to
               // row -1, above the board.
               eggView.setIndex(id[0], getBoundaryIdY(mEggObject, id[0])[0] - 1);
               break;
            case LEFT_TO_RIGHT:
               eggView.setIndex(getBoundaryIdX(mEggObject, id[1])[0] - 1, id[1]);
               break;
            case BOTTOM_TO_TOP:
               eggView.setIndex(id[0], getBoundaryIdY(mEggObject, id[0])[1] + 1);
               break;
            case RIGHT_TO_LEFT:
               eggView.setIndex(getBoundaryIdX(mEggObject, id[1])[1] + 1, id[1]);
               break;
         }
         id = eggView.getIndex();
         float viewLeft = (BackgroundGrid.EggCellCenterX(id[0]) - 72) *
                 mBackgroundRatio + mBackgroundLeft;
         float viewTop = (BackgroundGrid.EggCellCenterY(id[1]) - 72) *
                 mBackgroundRatio + mBackgroundTop;
         eggView.setX(viewLeft);
         // Unlike setPosition, no view offset is subtracted here.
         eggView.setY(viewTop);
         eggView.setVisibility(View.VISIBLE);
         eggView.invalidate();
         Log.d(LOG_TAG, String.format("Reset view(%d,%d) to %s at (%.3f,%.3f)",
                 id[0], id[1], eggView.getType().toString(), eggView.getX(), eggView.getY()));
      }
   }

   /**
    * Returns {min idX, max idX} of the eggs in row idY, or null if that row has none; row 8 gives
    * {1, 5}.
    */
   public static int[] getBoundaryIdX(EggView[] eggViews, int idY) {
      int[] id = new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE};
      for (EggView eggView : eggViews) {
         int[] idRef = eggView.getIndex();
         if (idRef[1] == idY) {
            if (idRef[0] < id[0]) id[0] = idRef[0];
            if (idRef[0] > id[1]) id[1] = idRef[0];
         }
      }
      // A single egg sets both ends, so the two sentinels are replaced together or not at all.
      if ((id[0] == Integer.MAX_VALUE) || (id[1] == Integer.MIN_VALUE)) id = null;
      return id;
   }

   /**
    * Same as getBoundaryIdX, but for the idY span of column idX.
    */
   public static int[] getBoundaryIdY(EggView[] eggViews, int idX) {
      int[] id = new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE};
      for (EggView eggView : eggViews) {
         int[] idRef = eggView.getIndex();
         if (idRef[0] == idX) {
            if (idRef[1] < id[0]) id[0] = idRef[1];
            if (idRef[1] > id[1]) id[1] = idRef[1];
         }
      }
      if ((id[0] == Integer.MAX_VALUE) || (id[1] == Integer.MIN_VALUE)) id = null;
      return id;
   }

   public static float[] getRefLeftTop(int idX, int idY) {
      float[] leftTop = null;
      // Accepts only the 7 x 9 table range, idX -1..5 and idY 0..8; anything else is logged and
      // gives null.
      if ((idX >= -1) && (idX < 6) && (idY >= 0) && (idY <= 8)) {
         leftTop = new float[]{mRefViewLeft[idX + 1][idY], mRefViewTop[idX + 1][idY]};
      } else Crashlytics.log(String.format("getRefLeftTop(%d,%d) out of range", idX, idY));
      return leftTop;
   }

   private void assignEggForDebug(boolean bFlag) {
      // The constructor passes false, so only a true flag places the monster types at cells (1,3),
      // (3,4) and (2,4).
      if (bFlag) {
         for (EggView eggView : mEggObject) {
            int[] idx = eggView.getIndex();
            if (((idx[0] == 1) && (idx[1] == 3)) || ((idx[0] == 3) && (idx[1] == 4)))
               eggView.setType(EggView.EGG_TYPE.MONSTER_D);
            if ((idx[0] == 2) && (idx[1] == 4)) {
               eggView.setType(EggView.EGG_TYPE.MONSTER_D2);
            }
         }
      }
   }

   public static int getCellSize() {
      return mCellSize;
   }

   /**
    * Method - the center for the given index.
    */
   public static float[] getCenter(int idX, int idY) {
      // No range check here, unlike getRefLeftTop; mCellSize / 2 is integer division, so a cell
      // size of 101 adds 50.
      return new float[]{
              mRefViewLeft[idX + 1][idY] + mCellSize /2,
              mRefViewTop[idX + 1][idY] + mCellSize /2
      };
   }
}
