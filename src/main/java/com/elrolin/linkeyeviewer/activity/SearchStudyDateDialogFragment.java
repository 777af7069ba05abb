package com.elrolin.linkeyeviewer.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.elrolin.linkeyeviewer.R;
import com.elrolin.linkeyeviewer.activity.Interface.OnSearchStudyInfoChanged;

/**
 * Picks one date; confirming hands it, as yyyy-MM-dd, and dateType to the search dialog.
 */
public class SearchStudyDateDialogFragment extends DialogFragment {

    //StartDate 或 EndDate
    public String dateType;

    private OnSearchStudyInfoChanged mOnSearchStudyInfoChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_study_date_dialog, container, false);
        final DatePicker datePicker = rootView.findViewById(R.id.datePicker);
        rootView.findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String date = String.format("%04d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                mOnSearchStudyInfoChanged.searchStudyDateChanged(date, dateType);
                dismiss();
            }
        });
        return rootView;
    }

    public void setSearchStudyInfoChanged(OnSearchStudyInfoChanged OnSearchStudyInfoChanged)
    {
        mOnSearchStudyInfoChanged = OnSearchStudyInfoChanged;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
