/*
 * Bottom sheet confirmation built from the confirmation_addition layout with two cards. On
 * creation it applies the bottom sheet theme and takes the host activity as its CallBackListener
 * if the activity implements it. When the dialog is shown, the sheet is made non-hideable and its
 * peek height is sized to the content. Tapping the fast card dismisses the sheet and then calls
 * onCallBack on the activity.
 */
package com.privelor.auramaster.device.config.custom;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.privelor.auramaster.resource.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class ConfirmationFragmentConfig extends  BottomSheetDialogFragment{

    public static final String TAG = ConfirmationFragmentConfig.class.getSimpleName();
    /**
     * Stays null when the host activity does not implement CallBackListener.
     */
    private CallBackListener callBackListener;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: Fan control frag");
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than onCreateView.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        setHasOptionsMenu(true);

        if (getActivity() instanceof CallBackListener) {
            callBackListener= (CallBackListener) getActivity();
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Sizing is deferred to the show listener because the content's height is only known
            // once the dialog has been laid out and displayed.
            Objects.requireNonNull(getDialog()).setOnShowListener(it -> {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) it;


                //  Find views
                CoordinatorLayout coordinatorLayout = bottomSheetDialog.findViewById(R.id.bottom_coordinator);
                ConstraintLayout constraintLayout = bottomSheetDialog.findViewById(R.id.bottom_constraint);
                BottomSheetBehavior<View> sheetBehavior=BottomSheetBehavior.from(constraintLayout);
                // Non-hideable, so dragging down can collapse the sheet to its peek height but
                // cannot dismiss it.
                sheetBehavior.setHideable(false);
                if(coordinatorLayout!=null){

                    BottomSheetBehavior<View> adaptedSheetBehavior= BottomSheetBehavior.from((View) coordinatorLayout.getParent());
                    // Both behaviors get the content's measured height as their peek height, so
                    // the collapsed sheet shows the whole layout; requestLayout then applies the
                    // new height.
                    adaptedSheetBehavior.setPeekHeight(constraintLayout.getHeight());
                    sheetBehavior.setPeekHeight(constraintLayout.getHeight());
                    coordinatorLayout.getParent().requestLayout();
                }

            });

       View view = inflater.inflate(R.layout.confirmation_addition, container, false);


        CardView slow=view.findViewById(R.id.slow_card) ;
        CardView fast=view.findViewById(R.id.fast_card) ;
        slow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
          fast.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  // Dismisses the sheet first, then notifies the activity.
                  dismiss();
                 callBackListener.onCallBack();
              }
          });
        return view;

    }

}
