/*
 * Shows a bottom sheet with a Lottie success animation, an optional message and a close button.
 * newInstance puts two strings into the fragment arguments, and onCreate reads them back and
 * applies the sheet theme. onCreateView registers a show listener that expands the sheet and stops
 * it from being hidden. It then inflates the layout and shows the first argument as the message
 * when one was given.
 */
package com.privelor.auramaster;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

/**
 * A bottom sheet that shows a success animation and message.
 * Use the {@link SuccessAnimFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SuccessAnimFragment extends BottomSheetDialogFragment {

    LottieAnimationView animationView;
    private static final String TAG = SuccessAnimFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * mParam1 holds the message text shown in success_msg.
     */
    private String mParam1;
    private String mParam2;

    TextView success_msg;

    public SuccessAnimFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1, the success message.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SuccessAnimFragment.
     */
    public static SuccessAnimFragment newInstance(String param1, String param2) {
        SuccessAnimFragment fragment = new SuccessAnimFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments in the bundle survive when the system recreates the fragment, while
        // constructor fields would be lost.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why this happens in
        // onCreate rather than onCreateView.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            Log.i(TAG, "onCreate: mParam1 "+mParam1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        // The listener runs once the dialog is shown, when the views have been measured. That
        // means bottomSheet.getHeight() returns the real height for the peek settings below.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            CoordinatorLayout bottom_constraintLayout = d.findViewById(R.id.bottom_s);
            ConstraintLayout bottomSheet = d.findViewById(R.id.bottom_ux);
            // Keeping the sheet expanded and not hideable means a swipe down can't collapse it
            // away.
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior<View> sheetBehavior = BottomSheetBehavior.from(bottomSheet);
            sheetBehavior.setHideable(false);
            // When the R.id.bottom_s container exists, both its parent's behavior and the sheet's
            // behavior get a peek height equal to the full sheet. A layout pass is then requested
            // so the new height takes effect.
            if (bottom_constraintLayout != null) {
                View parent = (View) bottom_constraintLayout.getParent();
                BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(parent);
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                sheetBehavior.setPeekHeight(bottomSheet.getHeight());
                bottom_constraintLayout.getParent().requestLayout();
            }
        });
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_success_anim, container, false);
        animationView=(LottieAnimationView)view.findViewById(R.id.animation_view);
        final ImageView close = (ImageView) view.findViewById(R.id.close);
        success_msg=(TextView)view.findViewById(R.id.success_msg);
         // When no message was passed, the text from the layout stays in place.
         if(mParam1!=null)
         {
             success_msg.setText(mParam1);
             Log.i(TAG, "onCreateView: param "+mParam1);

        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closes the bottom sheet dialog.
                dismiss();
            }
        });


        showAnimation();
        return view;
    }

    private void showAnimation() {
        animationView.animate();
    }
}
