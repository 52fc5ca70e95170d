/*
 * Builds and shows the app's transient UI: full-width message dialogs with an okay button, top
 * banners that close themselves after a delay, a centred success or error check-mark popup, a
 * password-rule checklist anchored under a view, and a connection-status banner whose text, colour
 * and spinner can be changed later. Each window kind is held in its own field. Later calls such as
 * updateMessage, setCheck_lower, checkAll or dismiss_dialog act on the window most recently shown
 * by that kind's show method, so that method must have run first on the same instance. Delayed
 * dismissals are posted to the main looper.
 */
package com.privelor.auramaster.supporting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privelor.auramaster.R;

/**
 * Shows banners, dialogs and popups. Each instance keeps one field per window kind (dialog,
 * popUpReject, popUpReject1, popUpReject11), and showing a new one of a kind overwrites that
 * field; a new popUpReject1 window first closes the one it replaces.
 */
@SuppressLint("SetTextI18n")
public class ShowPopUp {
private static final String TAG = ShowPopUp.class.getSimpleName();
    /**
     * Banner built by the message constructors; mDismiss_popup and their 4 s timers act on it. It
     * stays null for an instance made with the no-argument constructor.
     */
    private PopupWindow popUpReject = null;
    /**
     * Red secondary line of the connection banner, set by showConnectedState and rewritten by
     * updateNotConnMessage.
     */
    private TextView not_con_textview;
    /**
     * Spinner in the connection banner whose visibility updateNotConnMessage and updateMessage1
     * change, so showConnectedState must run first.
     */
    private ProgressBar progressBar;

    /**
     * Closes the constructor banner if it is still up, so the close icon and the 4 s timer can
     * both call it and the later call does nothing. It needs popUpReject to be set, so it is not
     * for instances from the no-argument constructor.
     */
    public void mDismiss_popup() {
        if (popUpReject.isShowing())
            popUpReject.dismiss();

    }

    /**
     * Message view shared by the (String, Context) constructor, showPopUp and showConnectedState;
     * updateMessage and updateMessage1 write to whichever of these set it last.
     */
    private TextView textView;
    /**
     * Root of the connection banner, tinted by updateNotConnMessage and updateMessage1; only
     * showConnectedState sets it.
     */
    private ConstraintLayout constraintLayout;

    /**
     * Shows a non-cancelable dialog with the given message that closes only through its okay
     * button. The dialog goes into the shared dialog field, so dismiss_dialog closes this one or a
     * later failure dialog, whichever was shown last.
     */
    public void ShowPopUpSuccess(Context context, String message) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_bg);
        // Context.getDrawable exists from API 21, so older devices keep the default dialog
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow()
                    .setBackgroundDrawable(context.getDrawable(R.drawable.custom_dialog_background));
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitting the
        // content.
        dialog.getWindow()
                .setLayout(-1, -2);
        dialog.setCancelable(false);
        WindowManager.LayoutParams param = dialog.getWindow()
                .getAttributes();
        // The animation style is written into the window attributes before show, so it applies to
        // this dialog's opening and closing.
        param.windowAnimations = R.style.DialogAnimation;
        TextView msg = dialog.findViewById(R.id.message);
        Button btn = dialog.findViewById(R.id.btn_okay);
        msg.setText(message);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog as the success one, with the status line changed to "Sorry!"; it also replaces
     * the shared dialog field.
     */
    public void ShowPopUpFailure(Context context, String message) {
        Log.i(TAG, "ShowPopUpFailure: ");
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_bg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow()
                    .setBackgroundDrawable(context.getDrawable(R.drawable.custom_dialog_background));
        }
        dialog.getWindow()
                .setLayout(-1, -2);
        dialog.setCancelable(false);
        WindowManager.LayoutParams param = dialog.getWindow()
                .getAttributes();
        param.windowAnimations = R.style.DialogAnimation;
        TextView msg = dialog.findViewById(R.id.message);
        TextView status = dialog.findViewById(R.id.status_tv);
        ImageView statusicon = dialog.findViewById(R.id.feedback_iv);
        Button btn = dialog.findViewById(R.id.btn_okay);
        status.setText("Sorry!");
        msg.setText(message);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Closes the last dialog from ShowPopUpSuccess or ShowPopUpFailure; one of them must have run
     * first, because the field starts null.
     */
    public void dismiss_dialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    private Dialog dialog;

    /**
     * Shows the message as a full-width banner at the top of the window, offset 50 px on both
     * axes, and closes it after 4000 ms unless the close icon did so first.
     */
    public ShowPopUp(String message, Activity mActivity) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View popupView = null;
        if (inflater != null) {
            // With a null root the inflated layout gets no parent layout params, so the
            // PopupWindow's own width and height decide its size.
            popupView = inflater.inflate(R.layout.custom_dialog1, null);
            TextView mTextView1 = popupView.findViewById(R.id.dialog_message);
            mTextView1.setText(message);
            ImageView imageView = popupView.findViewById(R.id.dialog_close);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDismiss_popup();
                }
            });
        }
        popUpReject = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // Touching outside does not close the banner; only the icon or the timer does.
        popUpReject.setOutsideTouchable(false);
        popUpReject.showAtLocation(popupView, Gravity.TOP, 50, 50);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::mDismiss_popup, 4000);
    }

    private PopupWindow popUpReject1 = null;
    private PopupWindow popUpReject11 = null;
    private CheckBox check_lower;
    private CheckBox check_symbol;
    private CheckBox check_length;
    private CheckBox check_upper;
    private CheckBox check_number;

    /**
     * Same top banner as the (String, Activity) constructor, with the fixed text "Device is busy".
     */
    public ShowPopUp(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = null;
        if (inflater != null) {
            popupView = inflater.inflate(R.layout.custom_dialog1, null);

            TextView mTextView1 = popupView.findViewById(R.id.dialog_message);
            mTextView1.setText("Device is busy");
            ImageView imageView = popupView.findViewById(R.id.dialog_close);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDismiss_popup();
                }
            });
        }

        popUpReject = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        popUpReject.setOutsideTouchable(false);
        popUpReject.showAtLocation(popupView, Gravity.TOP, 50, 50);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::mDismiss_popup, 4000);
    }

    /**
     * Same banner for any Context; unlike the other constructors it keeps the message view in
     * textView, so updateMessage can change the text while the banner is up.
     */
    public ShowPopUp(String message, Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = null;
        if (inflater != null) {
            popupView = inflater.inflate(R.layout.custom_dialog1, null);

            textView = popupView.findViewById(R.id.dialog_message);
            textView.setText(message);
            ImageView imageView = popupView.findViewById(R.id.dialog_close);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDismiss_popup();
                }
            });
        }
        popUpReject = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        popUpReject.setOutsideTouchable(false);
        popUpReject.showAtLocation(popupView, Gravity.TOP, 50, 50);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::mDismiss_popup, 4000);
    }

    /**
     * Shows a centred "Successful" popup with the check animation running. It has no timer, so it
     * stays until dismissPasswordLayout or mAnim_dismiss closes it, or until another popUpReject1
     * window replaces it.
     */
    public void ShowPopUp(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context
                        .LAYOUT_INFLATER_SERVICE);
        View popupView = null;
        if (inflater != null) {
            popupView =
                    inflater
                            .inflate(R.layout.check_mark_dialog, new ConstraintLayout(context));

            TextView textView = popupView.findViewById(R.id.check_message);
            ImageView imageView = popupView.findViewById(R.id.check);
            // The cast needs the drawable on R.id.check to implement Animatable, for example an
            // animated vector; any other drawable makes it throw ClassCastException.
            Animatable animation = (Animatable) imageView.getDrawable();
            animation.start();
            textView.setText("Successful");
        }
        // Any earlier popUpReject1 window is closed before the field is overwritten, so it cannot
        // stay on screen with no field left pointing to it.
        dismissPasswordLayout();
        popUpReject1 = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        popUpReject1.setOutsideTouchable(false);
        popUpReject1.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows a centred result popup for 3 s. A message containing the lower-case word "error" gets
     * white "Error" text and the cross animation; anything else gets green "Success" text and the
     * check. For example "Network error" gives Error, while "Error 42" gives Success, because
     * contains is case-sensitive.
     */
    public void showPopUpError(Context context, String message) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = null;
        if (inflater != null) {
            popupView =
                    inflater
                            .inflate(R.layout.check_mark_dialog, new ConstraintLayout(context));
            ConstraintLayout constraintLayout = popupView.findViewById(R.id.popup_element);
            TextView textView = popupView.findViewById(R.id.check_message);
            ImageView imageView = popupView.findViewById(R.id.check);
            if (message.contains("error")) {
                constraintLayout.setBackgroundTintList(context.getColorStateList(R.color.dark_grey));
                textView.setTextColor(Color.WHITE);
                textView.setText("Error");
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.animated_vector_cross, null));
            } else {
                constraintLayout.setBackgroundTintList(context.getColorStateList(R.color.dark_grey));
                textView.setTextColor(Color.GREEN);
                textView.setText("Success");
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.check_animate, null));
            }
            Animatable animation = (Animatable) imageView.getDrawable();
            animation.start();
        }
        dismissPasswordLayout();
        popUpReject1 = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        popUpReject1.setOutsideTouchable(false);
        popUpReject1.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        // Reference to the window just shown, compared by identity when the timer fires.
        final PopupWindow shown = popUpReject1;
        android.os.Handler handler = new Handler(Looper.getMainLooper());
        // The timer closes this popup after 3 s, and clears popUpReject1 only if it still holds it.
        handler.postDelayed(() -> {
            if (popUpReject1 == shown) {
                mAnim_dismiss();
            } else {
                shown.dismiss();
            }
        }, 3000);
    }

    /**
     * Shows the password-rule checklist below v and keeps its five check boxes in fields, so the
     * setCheck_ methods and checkAll can drive it while the user types. It has no timer; a touch
     * outside or dismissPasswordLayout closes it.
     */
    public void showPasswordPopup(Context context, View v) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = null;

        if (inflater != null) {
            popupView = inflater.inflate(R.layout.password_check_layout, new ConstraintLayout(context));
            check_lower = popupView.findViewById(R.id.password_lower_char);
            check_upper = popupView.findViewById(R.id.password_capital_char);
            check_symbol = popupView.findViewById(R.id.password_special);
            check_number = popupView.findViewById(R.id.password_number);
            check_length = popupView.findViewById(R.id.password_char);

        }

        dismissPasswordLayout();
        popUpReject1 =
                new PopupWindow(
                        popupView,
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        false);
        popUpReject1.setContentView(popupView);
        // Outside touches must be enabled for ACTION_OUTSIDE events to reach the interceptor
        // below.
        popUpReject1.setOutsideTouchable(true);
        popUpReject1.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The outside touch is consumed after closing; every other event returns false so
                // the popup handles it as usual.
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismissPasswordLayout();
                    return true;
                }
                return false;
            }
        });
        // First placed with no gravity at x 0 and y equal to v's bottom within its parent, then
        // anchored below v by showAsDropDown.
        popUpReject1.showAtLocation(v, 0, 0, v.getBottom());
        popUpReject1.showAsDropDown(v);

    }

    /**
     * Shows the message as a top banner 30 px down, closed by its icon, by dismissPasswordLayout,
     * or after 2000 ms. It replaces any popUpReject1 window and keeps its message view in textView
     * for updateMessage.
     */
    public void showPopUp(Context context, View v, String message) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = null;

        if (inflater != null) {
            popupView = inflater.inflate(R.layout.custom_dialog1, new ConstraintLayout(context));

            textView = popupView.findViewById(R.id.dialog_message);
            ImageView imageView = popupView.findViewById(R.id.dialog_close);
            // The icon calls dismissPasswordLayout, which closes whatever popUpReject1 holds at
            // that moment, which may be a later window.
            imageView.setOnClickListener(view -> dismissPasswordLayout());
            textView.setText(message);
        }

        Log.i("TAG", "ShowPopUp: ");
        dismissPasswordLayout();
        popUpReject1 =
                new PopupWindow(
                        popupView,
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        false);
        popUpReject1.setContentView(popupView);
        popUpReject1.setOutsideTouchable(false);
        popUpReject1.showAtLocation(v, Gravity.TOP, 0, 30);
        final PopupWindow shown = popUpReject1;
        Handler handler = new Handler(Looper.getMainLooper());
        // The timer closes this banner only, not a popup shown after it.
        handler.postDelayed(shown::dismiss, 2000);
    }


    /**
     * Closes a showing popUpReject1 and clears the field; if the window is already closed, the
     * field keeps its reference.
     */
    public void mAnim_dismiss() {
        if (popUpReject1 != null) {
            if (popUpReject1.isShowing()) {
                popUpReject1.dismiss();
                popUpReject1 = null;
            }
        }
    }

    /**
     * Shows a connection-status banner 30 px from the top of v's window, with a main message, a
     * red secondary line and a progress spinner. It has no timer and is held in popUpReject11,
     * apart from the other kinds, so popups shown through popUpReject1 do not replace it. The
     * update methods change it in place, and dismissConnLayout closes it.
     */
    public void showConnectedState(Context context, View v, String message, String message1) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = null;

        if (inflater != null) {
            popupView = inflater.inflate(R.layout.connecteddialog, new ConstraintLayout(context));
            progressBar = popupView.findViewById(R.id.conn_progress);
            constraintLayout = popupView.findViewById(R.id.conn_popup);
            progressBar.animate();

            textView = popupView.findViewById(R.id.conn_dialog_message);
            not_con_textview = popupView.findViewById(R.id.conn_not_dialog_message);

            textView.setText(message);
            not_con_textview.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            not_con_textview.setText(message1);

        }
        Log.i("TAG", "ShowPopUp: ");
        popUpReject11 =
                new PopupWindow(
                        popupView,
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        false);
        popUpReject11.setContentView(popupView);
        popUpReject11.setOutsideTouchable(false);
        popUpReject11.showAtLocation(v, Gravity.TOP, 0, 30);
    }

    /**
     * Writes to whichever message view was stored last: the connection banner's, the showPopUp
     * banner's or the (String, Context) constructor's.
     */
    public void updateMessage(String message) {
        textView.setText(message);
    }

    /**
     * color is a colour resource id resolved through the context, and visible is a View visibility
     * constant such as View.GONE. All three views come from showConnectedState, which must have
     * run first.
     */
    public void updateNotConnMessage(Context context, String message, int color, int visible) {
        not_con_textview.setText(message);
        progressBar.setVisibility(visible);
        constraintLayout.setBackgroundTintList(ColorStateList.valueOf(context.getColor(color)));
    }

    /**
     * Same as updateNotConnMessage, but rewrites the main line instead of the red one.
     */
    public void updateMessage1(Context context, String message, int color, int visible) {
        textView.setText(message);
        progressBar.setVisibility(visible);
        constraintLayout.setBackgroundTintList(ColorStateList.valueOf(context.getColor(color)));
    }

    /**
     * Leaves popUpReject11 set after closing, so isPopupconnView can still return the closed
     * banner's view.
     */
    public void dismissConnLayout() {
        if (popUpReject11 != null) {
            if (popUpReject11.isShowing()) {
                popUpReject11.dismiss();
            }
        }
    }

    public boolean isPopupConnVisible() {
        return popUpReject11 != null && popUpReject11.isShowing();
    }
    /**
     * Returns the connection banner's content view, which is the ConstraintLayout created in
     * showConnectedState, or null before that method has run.
     */
    public View isPopupconnView(){
        return popUpReject11 == null ? null : popUpReject11.getContentView();
    }

    /**
     * Closes whichever window popUpReject1 holds, the password checklist or any other, but keeps
     * the reference, unlike mAnim_dismiss.
     */
    public void dismissPasswordLayout() {
        if (popUpReject1 != null) {
            if (popUpReject1.isShowing()) {
                popUpReject1.dismiss();

            }
        }
    }

    /**
     * Creates an instance with no window shown; the show methods are then called on it.
     */
    public ShowPopUp() {
    }

    /**
     * Returns true when popUpReject1 is null or its window is closed, and false while one is
     * showing.
     */
    public boolean isPopupVisible() {
        return popUpReject1 == null || !popUpReject1.isShowing();
    }

    /**
     * Unlike isPopupVisible this has no null check, so a popUpReject1 window must have been shown
     * first.
     */
    public boolean isPopupShowing() {
        return popUpReject1.isShowing();
    }

    /**
     * Each setter ticks or clears one rule box of the checklist from showPasswordPopup, which must
     * have run first on this instance.
     */
    public void setCheck_lower(boolean onc) {
        check_lower.setChecked(onc);
    }

    public void setCheck_upper(boolean onc) {
        check_upper.setChecked(onc);
    }

    public void setCheck_symbol(boolean onc) {
        check_symbol.setChecked(onc);
    }

    public void setCheck_number(boolean onc) {
        check_number.setChecked(onc);
    }

    public void setCheck_length(boolean onc) {
        check_length.setChecked(onc);
    }

    /**
     * True only when all five rules are ticked; && stops at the first unticked box.
     */
    public boolean checkAll() {
        return check_lower.isChecked() &&
                check_upper.isChecked() &&
                check_length.isChecked() &&
                check_symbol.isChecked() &&
                check_number.isChecked();
    }

    /**
     * Returns v's bounds in screen pixels, or null for a null view. Example: a 50 x 30 view whose
     * top-left is at screen (100, 200) gives left 100, top 200, right 150, bottom 230.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            // If getLocationOnScreen throws a NullPointerException, the method returns null
            // instead of a partly filled Rect.
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }
}
