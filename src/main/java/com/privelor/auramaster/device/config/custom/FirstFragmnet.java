/*
 * Fragment form of the pairing progress screen, inflating the circularprogress layout and driving
 * it entirely from the activity's shared DataModel. Three LiveData streams feed it: a time string
 * goes to the timer text, a dynamic text string goes to an animated text switcher, and a state
 * number goes to the step progress bar labelled Scanning, Cloud and Finished. The cancel button
 * finishes the host activity rather than just removing the fragment.
 */
package com.privelor.auramaster.device.config.custom;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.resource.viewModel.DataModel;
import com.kofigyan.stateprogressbar.StateProgressBar;

public class FirstFragmnet extends Fragment {

    private StateProgressBar stateProgressBar;
    /**
     * Labels for the progress bar's three states, in display order.
     */
    String[] descriptionData = {"Scanning","Cloud","Finished"};

    TextView textView;
    DataModel dataModel;
    private TextSwitcher simpleTextSwitcher;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so every fragment in the same activity gets the same DataModel
        // instance.
        dataModel = new ViewModelProvider(requireActivity()).get(DataModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        View view= inflater.inflate(R.layout.circularprogress, container, false);
        textView=view.findViewById(R.id.timer_text);
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed, and
        // a recreated view registers fresh ones without duplicates.
        dataModel.getTime().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {

                textView.setText(s);
            }
        });

        // The switcher and progress bar fields are assigned further down, after these observers
        // are registered; this works because LiveData only delivers once the view lifecycle is
        // started, which happens after onCreateView returns.
        dataModel.getDynamic_text().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {

                simpleTextSwitcher.setText(s);
            }
        });


        dataModel.getState_number().observe(getViewLifecycleOwner(), new Observer<StateProgressBar.StateNumber>() {
            @Override
            public void onChanged(StateProgressBar.StateNumber stateNumber) {
                stateProgressBar.setCurrentStateNumber(stateNumber);

            }
        });

        stateProgressBar = (StateProgressBar) view.findViewById(R.id.your_state_progress_bar_id);
        stateProgressBar.setStateDescriptionData(descriptionData);
        simpleTextSwitcher = (TextSwitcher) view.findViewById(R.id.dynamic_text);
        // The factory must be set before any setText call, since the switcher builds its two
        // alternating TextViews from it.
        simpleTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // create a centered TextView for the switcher
                TextView myText = new TextView(requireContext());
                myText.setGravity(Gravity.CENTER);
                return myText;
            }
        });
        // Each new string slides in as the previous one slides out.
        Animation in = AnimationUtils.loadAnimation(requireContext(),
                R.anim.text_slide_in);
        Animation out = AnimationUtils.loadAnimation(requireContext(),
                R.anim.text_slide_out);

        simpleTextSwitcher.setInAnimation(in);
        simpleTextSwitcher.setOutAnimation(out);
        view.findViewById(R.id.cancel_button_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().finish();

            }
        });
        return view;
        }

    }
