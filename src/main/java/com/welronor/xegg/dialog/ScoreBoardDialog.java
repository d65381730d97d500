/*
 * Shows a score board as a borderless dialog with a transparent window background, sized and
 * placed on the game's cell grid. It displays the score and has buttons for the effect and music
 * switches, close, Facebook, restart and quit. The effect and music buttons read their state from
 * SharedPreference in onCreate and write it back on every tap, and music taps also start or stop
 * background audio. Facebook, restart and quit are passed to the host through the OnEvent
 * callback.
 */
package com.welronor.xegg.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welronor.xegg.R;
import com.welronor.xegg.SharedPreference;
import com.welronor.xegg.Utility;
import com.welronor.xegg.dialog.view.BackgroundView;
import com.welronor.xegg.dialog.view.EnableButtonView;
import com.welronor.xegg.dialog.view.ScoreView;
import com.welronor.xegg.main.data.CellData;

import org.jetbrains.annotations.NotNull;

public class ScoreBoardDialog extends Dialog {
    private static final String LOG_TAG = "ScoreBoardDialog";
    /**
     * Host hooks for the buttons whose handling lies outside the dialog; click listeners call
     * them.
     */
    public interface OnEvent {
        void onFacebook();
        void onRestart();
        void onQuit();
    }

    /**
     * Placement in cell units; the left/top cell and the width are passed to CellData to get the
     * window origin and size.
     */
    private static final int LEFT_CELL = 0;
    private static final int TOP_CELL = 1;
    private static final int WIDTH_CELL = 6;
    private static final int HEIGHT_CELL = 8;

    private OnEvent mCallback = null;

    private int mScore = 0;
    private Activity mActivity = null;
    /**
     * Checked by the back and close handlers; set by the constructor and forced to true by restart
     * and quit.
     */
    private boolean mDismissAble = true;

    /**
     * When dismiss is false, back, the close button and a tap outside cannot dismiss the dialog;
     * only restart or quit will.
     */
    public ScoreBoardDialog(@NonNull Activity context, @NotNull OnEvent callback, int score, boolean dismiss) {
        super(context);
        mCallback = callback;
        mScore = score;
        mActivity = context;
        mDismissAble = dismiss;
        // With dismiss false, the framework ignores cancellation by the back key and by outside
        // taps.
        setCancelable(dismiss);
    }


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_score_board);
        // A transparent window background means only the layout's own drawing shows around the
        // board.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Setting Size
        float width = CellData.getCellSize() * WIDTH_CELL;
        // Height follows from BackgroundView's aspect ratio. For example, a cell size of 100 gives
        // a width of 600, and a ratio of about 1.236 gives a height of about 485 after the int
        // cast.
        float height = width / BackgroundView.getAspectRatio(mActivity);
        Log.d(LOG_TAG, String.format("Size = %.3f,%.3f", width, height));
        lp.width = (int)width;
        lp.height = (int)height;
        // Setting position
        float[] pos = CellData.getRefLeftTop(LEFT_CELL, TOP_CELL);
        Log.d(LOG_TAG, String.format("Position = %.3f,%.3f", pos[0], pos[1]));
        // LEFT|TOP gravity makes lp.x and lp.y offsets from the container's top-left. The window
        // therefore lands at the point CellData returns for cell (LEFT_CELL, TOP_CELL).
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = (int)pos[0];
        lp.y = (int)pos[1];

        // The edited attributes take effect only once they are set back on the window.
        getWindow().setAttributes(lp);

        // Set score view
        ((ScoreView) findViewById(R.id.score)).setScore(mScore);

        // Set Button type
        ((EnableButtonView)findViewById(R.id.btn_effect)).setType(EnableButtonView.TYPE.EFFECT);
        ((EnableButtonView)findViewById(R.id.btn_music)).setType(EnableButtonView.TYPE.MUSIC);
        ((EnableButtonView)findViewById(R.id.btn_close)).setType(EnableButtonView.TYPE.DISMISS);

        ((EnableButtonView)findViewById(R.id.btn_effect)).setEnable(SharedPreference.loadEffectSwitch(mActivity));
        ((EnableButtonView)findViewById(R.id.btn_music)).setEnable(SharedPreference.loadMusicSwitch(mActivity));
        ((EnableButtonView)findViewById(R.id.btn_close)).setEnable(true);

        // Assign OnClickListener
        findViewById(R.id.btn_effect).setOnClickListener(mOnClickListenerEffect);
        // Each listener looks its button up again with findViewById, so the ids here must match
        // the layout.
        findViewById(R.id.btn_music).setOnClickListener(mOnClickListenerMusic);
        findViewById(R.id.btn_close).setOnClickListener(mOnClickListenerClose);
        findViewById(R.id.btn_facebook).setOnClickListener(mOnClickListenerFacebook);
        findViewById(R.id.btn_restart).setOnClickListener(mOnClickListenerRestart);
        findViewById(R.id.btn_quit).setOnClickListener(mOnClickListenerQuit);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Logging only: once focus arrives the views are laid out, so these are real pixel sizes
        // rather than the requested ones logged in onCreate.
        Log.d(LOG_TAG, String.format("Dialog size = %d,%d", getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight()));
        Log.d(LOG_TAG, String.format("Button RESTART size = %d,%d", findViewById(R.id.btn_restart).getWidth(), findViewById(R.id.btn_restart).getHeight()));
        Log.d(LOG_TAG, String.format("Button QUIT size = %d,%d", findViewById(R.id.btn_quit).getWidth(), findViewById(R.id.btn_quit).getHeight()));
    }

    @Override
    public void onBackPressed() {
        // Repeats the dismissable check so back is ignored even if it reaches the dialog.
        if(mDismissAble)
            super.onBackPressed();
    }

    private View.OnClickListener mOnClickListenerEffect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's own enabled flag drives the toggle. The new value is shown first and
            // then saved, so the view and the preference stay in step.
            if(((EnableButtonView) findViewById(R.id.btn_effect)).getEnable()) {
                ((EnableButtonView) findViewById(R.id.btn_effect)).setEnable(false);
                SharedPreference.saveEffectSwitch(mActivity, false);
            } else {
                ((EnableButtonView) findViewById(R.id.btn_effect)).setEnable(true);
                SharedPreference.saveEffectSwitch(mActivity, true);
            }
        }
    };

    private View.OnClickListener mOnClickListenerMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(((EnableButtonView) findViewById(R.id.btn_music)).getEnable()) {
                ((EnableButtonView) findViewById(R.id.btn_music)).setEnable(false);
                SharedPreference.saveMusicSwitch(mActivity, false);
                // Music also stops or starts at once through Utility, not only on the next load of
                // the preference.
                Utility.backgroundAudioStop();
            } else {
                ((EnableButtonView) findViewById(R.id.btn_music)).setEnable(true);
                SharedPreference.saveMusicSwitch(mActivity, true);
                Utility.backgroundAudioStart(mActivity);
            }
        }
    };

    private View.OnClickListener mOnClickListenerClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mDismissAble)
                dismiss();
        }
    };

    private View.OnClickListener mOnClickListenerFacebook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog stays open while the host handles this action.
            mCallback.onFacebook();
        }
    };

    private View.OnClickListener mOnClickListenerRestart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Restart always closes the dialog, even one built non-dismissable. dismiss is called
            // before the callback, so the host is notified after the close.
            mDismissAble = true;
            dismiss();
            mCallback.onRestart();
        }
    };

    private View.OnClickListener mOnClickListenerQuit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same order as restart: close first, then notify the host.
            mDismissAble = true;
            dismiss();
            mCallback.onQuit();
        }
    };
}
