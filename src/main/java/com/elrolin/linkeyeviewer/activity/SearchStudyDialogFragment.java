/*
 * Collects study search criteria in a dialog (patient name, patient ID, a date range and a
 * modality list) and hands them as a SearchStudyParam to the OnSearchStudyDone callback. The date
 * range radios fill the two date buttons with yyyy-MM-dd text computed from the current Calendar.
 * The date and modality buttons open two child dialogs, which are created once in the constructor
 * and report back through OnSearchStudyInfoChanged. Selected modalities live in the shared
 * DataManager.selectModalities map, which the modality dialog edits and initModality reads to
 * label its button. setOnSearchStudyDone must be called before the search button is pressed.
 */
package com.elrolin.linkeyeviewer.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.elrolin.linkeyeviewer.R;
import com.elrolin.linkeyeviewer.activity.Interface.OnSearchStudyDone;
import com.elrolin.linkeyeviewer.activity.Interface.OnSearchStudyInfoChanged;
import com.elrolin.linkeyeviewer.appshell.DataManager;
import com.elrolin.linkeyeviewer.model.SearchStudyParam;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

/**
 * A simple {@link DialogFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SearchStudyDialogFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SearchStudyDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchStudyDialogFragment extends DialogFragment  implements SearchStudyModalityDialogFragment.OnFragmentInteractionListener ,SearchStudyDateDialogFragment.OnFragmentInteractionListener,OnSearchStudyInfoChanged{
    /**
     * Bundle keys under which newInstance stores its two string arguments and onCreate reads them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Host activity set in onAttach and cleared in onDetach; onButtonPressed forwards to it only
     * while it is non-null.
     */
    private OnFragmentInteractionListener mListener;


    private View mRootView;


    /**
     * Receiver of the finished SearchStudyParam; searchPatientStudy calls it with no null check,
     * so it must be set before a search is run.
     */
    private OnSearchStudyDone mOnSearchStudyDone;


    private EditText patientNameET;
    private EditText patientIdET;

    /**
     * The text on these two buttons is the date range itself: searchPatientStudy reads it back and
     * only strips hyphens from it, so anything that writes it must use a hyphen-separated digit
     * form.
     */
    private Button startDateBtn;
    private Button endDateBtn;
    private Button modalitiesBtn;//检查类型


    private Button searchBtn;
    private Button cancelBtn;

    //单天
    private RadioButton todayRB;
    //最近1天
    private RadioButton oneDayRB;
    //最近一周
    private RadioButton oneWeeklyRB;
    //所有
    private RadioButton allRB;


    //检查类型dialog
    private SearchStudyModalityDialogFragment mSearchStudyModalityDialogFragment = new SearchStudyModalityDialogFragment();
    //开始结束时间diglog
    private SearchStudyDateDialogFragment mSearchStudyDateDialogFragment;


    /**
     * Both child dialogs are created once here and reused for every show. Each gets this fragment
     * as its OnSearchStudyInfoChanged, so closing the modality dialog or picking a date calls back
     * into this instance.
     */
    public SearchStudyDialogFragment() {
        mSearchStudyModalityDialogFragment.setSearchStudyInfoChanged(this);

        mSearchStudyDateDialogFragment = new SearchStudyDateDialogFragment();
        mSearchStudyDateDialogFragment.setSearchStudyInfoChanged(this);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchStudyDialogFragment.
     */
    public static SearchStudyDialogFragment newInstance(String param1, String param2) {
        // The arguments go into the fragment's Bundle, to be read back in onCreate.
        SearchStudyDialogFragment fragment = new SearchStudyDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There are no arguments when the fragment was built with the plain constructor, and the
        // two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_search_study_dialog, container, false);

        // These init calls must run after inflation because each looks up its views in mRootView.
        // They also run before onResume, which writes into the date buttons and the radios.
        initButton();
        initEditText();
        initRadioButton();

        //使触摸窗体其他地方的时候，软键盘主动隐藏
        mRootView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view,InputMethodManager.SHOW_FORCED);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // Returning false leaves the touch unconsumed, so normal handling continues after
                // the keyboard is hidden.
                return false;
            }
        });

        return mRootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentInteractionListener; any other context fails
        // at attach time with a RuntimeException.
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

    @Override
    public void onResume() {
        // Every resume resets the range to the single-day choice and relabels the modality button
        // from the shared map, so a date picked earlier is replaced whenever the dialog resumes.
        super.onResume();
        //默认选中单天
        checkRadioButton(todayRB);
        // checkRadioButton only clears the other radios, so today must be checked explicitly here.
        // On a click, the tapped radio has already checked itself.
        todayRB.setChecked(true);
        setTodayRB();
        initModality();
    }

    public void setOnSearchStudyDone(OnSearchStudyDone onSearchStudyDone) {
        mOnSearchStudyDone = onSearchStudyDone;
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

    //检查类型选择关闭时触发的事件
    @Override
    public void searchStudyModalityChanged() {
        // Called from the modality dialog's onDestroyView, so the label follows whatever boxes
        // were left checked; initModality turns an empty selection back into CT.
        initModality();
    }

    //日期选择时触发的事件
    @Override
    public void searchStudyDateChanged(String date,String dateType) {
        // The child dialog's dateType decides which button is filled; any value other than the
        // start tag fills the end button.
        if(dateType == "StartDate")
        {
            startDateBtn.setText(date);
        }
        else
        {
            endDateBtn.setText(date);
        }
    }

    //病人信息
    private void initEditText()
    {
        patientNameET = mRootView.findViewById(R.id.patientNameET);
        patientIdET = mRootView.findViewById(R.id.patientIdET);
    }

    //日期筛选
    private void initRadioButton()
    {
        // Each click clears the other radios through checkRadioButton and then rewrites both date
        // buttons for that range.
        todayRB = mRootView.findViewById(R.id.todayDateRB);
        oneDayRB = mRootView.findViewById(R.id.oneDayRB);
        oneWeeklyRB = mRootView.findViewById(R.id.oneWeelyRB);
        allRB = mRootView.findViewById(R.id.allRB);
        //单天
        todayRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRadioButton(view);
                setTodayRB();
            }
        });
        //最近1天
        oneDayRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRadioButton(view);
                setOneDayRB();
            }
        });

        //最近一周
        oneWeeklyRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRadioButton(view);
                setOneWeeklyRB();
            }
        });

        //所有
        allRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRadioButton(view);
                setAllRB();
            }
        });
    }

    //初始化按键
    private void initButton()
    {
        searchBtn = mRootView.findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchPatientStudy();
            }
        });

        startDateBtn = mRootView.findViewById(R.id.startDateBtn);
        startDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is set before show so the date callback knows which button to fill. Both
                // buttons show the one dialog under one tag, since a fragment's tag can't change.
                mSearchStudyDateDialogFragment.dateType = "StartDate";
                mSearchStudyDateDialogFragment.show(getFragmentManager(),"Date");
            }
        });

        endDateBtn = mRootView.findViewById(R.id.endDateBtn);
        endDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchStudyDateDialogFragment.dateType = "EndDate";
                mSearchStudyDateDialogFragment.show(getFragmentManager(),"Date");
            }
        });

        // The modality dialog edits DataManager.selectModalities directly; this button's label is
        // refreshed only when that dialog's view is destroyed.
        modalitiesBtn = mRootView.findViewById(R.id.modalitiesBtn);
        modalitiesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchStudyModalityDialogFragment.show(getFragmentManager(),"command");
            }
        });

        cancelBtn = mRootView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without calling mOnSearchStudyDone, so no search is issued.
                dismiss();
            }
        });

    }

    //选择为true 其他为false
    private void checkRadioButton(View id)
    {
        // Views are compared by reference. The view passed in is left unchanged, because a clicked
        // RadioButton has already checked itself.
        if(id != todayRB)
        {
            todayRB.setChecked(false);
        }

        if(id != oneDayRB)
        {
            oneDayRB.setChecked(false);
        }

        if(id != oneWeeklyRB)
        {
            oneWeeklyRB.setChecked(false);
        }

        if(id != allRB)
        {
            allRB.setChecked(false);
        }
    }


    //设置按钮单天 按钮显示日期
    private void setTodayRB()
    {
        startDateBtn.setText(getTodayDate());
        endDateBtn.setText(getTodayDate());
    }
    //设置按钮最近1天 按钮显示日期
    private void setOneDayRB()
    {
        // "Last 1 day" starts two days back: if today is day 10 of the month, the start button
        // shows day 8 and the end button shows today.
        startDateBtn.setText(getStartDays(2));
        endDateBtn.setText(getTodayDate());
    }
    //设置按钮最近一周 按钮显示日期
    private void setOneWeeklyRB()
    {
        // With day 10 as today, the start is day 3, seven days back.
        startDateBtn.setText(getStartDays(7));
        endDateBtn.setText(getTodayDate());
    }
    //设置按钮所有 按钮显示日期
    private void setAllRB()
    {
        // "All" uses a start 20 years before today, from getStartDaysByAllStudy.
        startDateBtn.setText(getStartDaysByAllStudy());
        endDateBtn.setText(getTodayDate());
    }
    //查询检查
    private void searchPatientStudy()
    {

        String patientName = patientNameET.getText().toString();
        String patientId = patientIdET.getText().toString();
        // The modalities for the query come from DataManager.getSelectModalityStr, not from the
        // button label.
        String modality = DataManager.getInstance().getSelectModalityStr();

        String startDate = startDateBtn.getText().toString();
        // Removing hyphens turns each yyyy-MM-dd label into eight digits, and the two dates are
        // joined by one hyphen, giving the form YYYYMMDD-YYYYMMDD.
        startDate = startDate.replace("-", "");
        String endDate = endDateBtn.getText().toString();
        endDate = endDate.replace("-","");
        String dateRange = startDate + "-" + endDate;

        SearchStudyParam mSearchStudyParam = new SearchStudyParam();
        mSearchStudyParam.setPatientName(patientName);
        mSearchStudyParam.setPatientId(patientId);
        mSearchStudyParam.setDateRange(dateRange);
        mSearchStudyParam.setModalities(modality);
        // Requires DataManager to have a current PACS server; its server ID is sent with the
        // query.
        mSearchStudyParam.setServerId(DataManager.getInstance().curPacsServerData.getServerId());

        mOnSearchStudyDone.SearchStudyDone(mSearchStudyParam);

        // The dialog closes only after the callback has run.
        dismiss();
    }


    private void showToastMessage(String message)
    {
    }

    private void startModalitySelectActivity()
    {
    }

    private void startStudyDateSelectActivity(String dateType)
    {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    private void initModality()
    {
        String modalities = "";
        // Each selected key is appended with a leading comma, in the map's own iteration order.
        // For example, CT and MR set to true give ",CT,MR", and substring(1) drops the first comma
        // to give "CT,MR".
        Set<Map.Entry<String, Boolean>> states = DataManager.getInstance().selectModalities.entrySet();
        for (Map.Entry<String, Boolean> stateMap :  states) {
            if(stateMap.getValue())
            {
                modalities += "," + stateMap.getKey();
            }
        }

        if(!modalities.isEmpty())
        {
            modalities = modalities.substring(1,modalities.length());
        }
        else
        {
            // With nothing selected, the label falls back to CT. Writing CT=true into the shared
            // map also makes the modality dialog show CT checked the next time it opens.
            modalities = "CT";
            DataManager.getInstance().selectModalities.put("CT",true);
        }

        modalitiesBtn.setText(modalities);
    }

    private String getTodayDate()
    {
        // Calendar months are zero-based, so one is added. Single-digit months and days get a
        // leading zero (month 3 becomes "03"), giving yyyy-MM-dd text.
        Calendar calendar = Calendar.getInstance();

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        month = month.length()<2 ? "0" + month : month;
        day = day.length()<2 ? "0" + day : day;

        return String.format("%s-%s-%s",year,month,day);
    }

    private String getStartDays(int startDay)
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year boundaries, so 7 days back from day 3 of a
        // month lands in the previous month.
        calendar.add(Calendar.DATE,-startDay);

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        month = month.length()<2 ? "0" + month : month;
        day = day.length()<2 ? "0" + day : day;

        return String.format("%s-%s-%s",year,month,day);
    }

    //所有 往前推20年
    private String getStartDaysByAllStudy()
    {
        Calendar calendar = Calendar.getInstance();
        // Adding -20 to YEAR keeps the month and day; Calendar moves a February 29 start to
        // February 28 when the target year is not a leap year.
        calendar.add(Calendar.YEAR,-20);

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        month = month.length()<2 ? "0" + month : month;
        day = day.length()<2 ? "0" + day : day;

        return String.format("%s-%s-%s",year,month,day);
    }

}
