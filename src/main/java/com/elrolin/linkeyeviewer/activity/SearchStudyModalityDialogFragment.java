/*
 * Shows twelve modality check boxes and mirrors every change into the shared
 * DataManager.selectModalities map, keyed by the code stored as each box's tag. When the view is
 * built, the listeners are attached first and then each box is set from the map, so the map is
 * both the starting state and the result. The select-all and clear buttons write every code at
 * once. When the view is destroyed, the owner set through setSearchStudyInfoChanged is told, so it
 * can relabel its button.
 */
package com.elrolin.linkeyeviewer.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elrolin.linkeyeviewer.R;
import com.elrolin.linkeyeviewer.activity.Interface.OnSearchStudyInfoChanged;
import com.elrolin.linkeyeviewer.appshell.DataManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A simple {@link DialogFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SearchStudyModalityDialogFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SearchStudyModalityDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchStudyModalityDialogFragment extends DialogFragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;


    private View mRootView;

    /**
     * Owner notified from onDestroyView with no null check, so setSearchStudyInfoChanged must be
     * called before the dialog is shown.
     */
    private OnSearchStudyInfoChanged mOnSearchStudyInfoChanged;


    //检查类型list
    private Map<String,CheckBox> modalityCheckBoxs = new LinkedHashMap<String,CheckBox>();

    private CheckBox ctCB;
    private CheckBox mrCB;
    private CheckBox crCB;
    private CheckBox dxCB;
    private CheckBox mgCB;
    private CheckBox ptCB;
    private CheckBox usCB;
    private CheckBox xaCB;
    private CheckBox rfCB;
    private CheckBox nmCB;
    private CheckBox opCB;
    private CheckBox pxCB;

    private Button  allCheckBtn;//全选
    private Button  clearBtn;//全清
    private Button  closeBtn;//关闭


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchStudyModalityDialogFragment.
     */
    public static SearchStudyModalityDialogFragment newInstance(String param1, String param2) {
        SearchStudyModalityDialogFragment fragment = new SearchStudyModalityDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mRootView = inflater.inflate(R.layout.fragment_search_study_modality_dialog, container, false);


        // initCheckBox restores each box from the shared map every time the view is created, so
        // reopening this reused dialog shows the current selection.
        initCheckBox();
        initButton();
        return mRootView;
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Runs on every view teardown, including after closeBtn's dismiss, so the parent's label
        // refreshes from the map that the boxes just edited.
        mOnSearchStudyInfoChanged.searchStudyModalityChanged();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // As in the parent dialog, the host context must implement this class's own listener
        // interface, or attach throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setSearchStudyInfoChanged(OnSearchStudyInfoChanged OnSearchStudyInfoChanged)
    {
        mOnSearchStudyInfoChanged = OnSearchStudyInfoChanged;
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void initCheckBox()
    {
        ctCB = mRootView.findViewById(R.id.ctCB);
        // Each tag must equal its map key below, because the change listener writes to DataManager
        // under the tag.
        ctCB.setTag("CT");

        mrCB = mRootView.findViewById(R.id.mrCB);
        mrCB.setTag("MR");
        crCB = mRootView.findViewById(R.id.crCB);
        crCB.setTag("CR");
        dxCB = mRootView.findViewById(R.id.dxCB);
        dxCB.setTag("DX");
        mgCB = mRootView.findViewById(R.id.mgCB);
        mgCB.setTag("MG");
        ptCB = mRootView.findViewById(R.id.ptCB);
        ptCB.setTag("PT");
        usCB = mRootView.findViewById(R.id.usCB);
        usCB.setTag("US");
        xaCB = mRootView.findViewById(R.id.xaCB);
        xaCB.setTag("XA");
        rfCB = mRootView.findViewById(R.id.rfCB);
        rfCB.setTag("RF");
        nmCB = mRootView.findViewById(R.id.nmCB);
        nmCB.setTag("NM");
        opCB = mRootView.findViewById(R.id.opCB);
        opCB.setTag("OP");
        pxCB = mRootView.findViewById(R.id.pxCB);
        pxCB.setTag("PX");

        // The LinkedHashMap keeps this insertion order, so select-all and clear walk the boxes
        // from CT through PX as listed.
        modalityCheckBoxs.put("CT",ctCB);
        modalityCheckBoxs.put("MR",mrCB);
        modalityCheckBoxs.put("CR",crCB);
        modalityCheckBoxs.put("DX",dxCB);
        modalityCheckBoxs.put("MG",mgCB);
        modalityCheckBoxs.put("PT",ptCB);
        modalityCheckBoxs.put("US",usCB);
        modalityCheckBoxs.put("XA",xaCB);
        modalityCheckBoxs.put("RF",rfCB);
        modalityCheckBoxs.put("NM",nmCB);
        modalityCheckBoxs.put("OP",opCB);
        modalityCheckBoxs.put("PX",pxCB);

        for (Map.Entry<String, CheckBox> checkMap :  modalityCheckBoxs.entrySet()) {
            // One listener per box writes that box's new state under its tag, so the shared map
            // changes at once, before the dialog is closed.
            checkMap.getValue().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    DataManager.getInstance().selectModalities.put(compoundButton.getTag().toString(), isChecked);
                }
            });
        }

        // This restore runs after the listeners are attached, so each setChecked that changes a
        // box writes the same value back into the map. Every key in the shared map must be one of
        // the twelve codes above, since each key is looked up here and used without a check.
        Set<Map.Entry<String, Boolean>> states = DataManager.getInstance().selectModalities.entrySet();
        for (Map.Entry<String, Boolean> stateMap :  states) {
            modalityCheckBoxs.get(stateMap.getKey()).setChecked(stateMap.getValue());
        }
    }

    private void initButton()
    {
        allCheckBtn = mRootView.findViewById(R.id.allCheckBtn);
        clearBtn = mRootView.findViewById(R.id.clearCheckBtn);
        closeBtn = mRootView.findViewById(R.id.closeBtn);

        allCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set<Map.Entry<String, CheckBox>> entrySet = modalityCheckBoxs.entrySet();
                for (Map.Entry<String, CheckBox> checkMap :  entrySet) {
                    // setChecked fires the listener only when the state changes, so the explicit
                    // put still writes true for boxes that were already checked.
                    checkMap.getValue().setChecked(true);
                    DataManager.getInstance().selectModalities.put(checkMap.getKey(),true);
                }
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set<Map.Entry<String, CheckBox>> entrySet = modalityCheckBoxs.entrySet();
                for (Map.Entry<String, CheckBox> checkMap :  entrySet) {
                    // Clearing all leaves an empty selection, which the parent turns back into CT
                    // once this view is destroyed.
                    checkMap.getValue().setChecked(false);
                    DataManager.getInstance().selectModalities.put(checkMap.getKey(),false);
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing destroys the view, which triggers the owner callback in
                // onDestroyView.
                dismiss();
            }
        });
    }

}
