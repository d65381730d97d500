/*
 * Callback reporting the scale and top-left offset of the drawn backdrop.
 */
package com.welronor.xegg.main.view;

public class BackgroundViewInterface
{
    public interface onScaleUpdate {
        void ratio(float fRatio);
        void origin(int nX, int nY);
    }
}
