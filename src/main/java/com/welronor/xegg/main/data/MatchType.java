/*
 * Holds the result of one match check: the kind of match found, starting as NONE, and the eggs
 * that belong to it.
 */
package com.welronor.xegg.main.data;

import com.welronor.xegg.main.view.EggView;

import java.util.ArrayList;

public class MatchType {
   public enum DIRECTION {
      /**
       * Callers such as the initial board check in CellData treat NONE as no match; every other
       * value names a match kind.
       */
      NONE, HORIZONTAL, VERTICAL, SHAPE,
      MONSTER_PLUS_MONSTER, MONSTER_PLUS_SHAPE_MONSTER, SHAPE_MONSTER_PLUS_SHAPE_MONSTER, SHAPE_MONSTER_BY_EYE,
      EYE_A, EYE_B, EYE_C, EYE_D, EYE_E, EYE_F, EYE_G, EYE_H,
      EYE_A2, EYE_B2, EYE_C2, EYE_D2, EYE_E2, EYE_F2, EYE_G2, EYE_H2
   }

   private DIRECTION mDirection = DIRECTION.NONE;
   private ArrayList<EggView> mList = null;

   public MatchType() {
      mDirection = DIRECTION.NONE;
      mList = new ArrayList<>();
      mList.clear();
   }

   public void setDirection(DIRECTION direction) {
      mDirection = direction;
   }

   public DIRECTION getDirection() {
      return mDirection;
   }

   public void addEgg(EggView eggView) {
      mList.add(eggView);
   }

   /**
    * Returns the stored list itself, so changes a caller makes to it show up in this object.
    */
   public ArrayList<EggView> getList() {
      return mList;
   }
}
