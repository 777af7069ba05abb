/*
 * Shows a list of studies on a RecyclerView and reloads it through LKRest requests, reading the
 * rows from the shared DataManager.studyList rather than from the response object. On resume it
 * asks for today's studies, but only while no list is held. The search dialog created in onCreate
 * calls back SearchStudyDone with a new SearchStudyParam, which sends a second kind of request.
 * Tapping a row stores that study in DataManager.curStudyData before opening LinkViewerActivity.
 * DataManager.curPacsServerData must already be set when today's list is requested.
 */
package com.elrolin.linkeyeviewer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrolin.linkeyeviewer.R;
import com.elrolin.linkeyeviewer.Tools.DateTool;
import com.elrolin.linkeyeviewer.activity.Interface.OnSearchStudyDone;
import com.elrolin.linkeyeviewer.appshell.DataManager;
import com.elrolin.linkeyeviewer.model.SearchStudyParam;
import com.elrolin.linkeyeviewer.model.StudyData;
import com.elrolin.linkeyeviewer.network.LKRest;
import com.elrolin.linkeyeviewer.network.LKRestHandler;

import java.util.List;

/**
 * An activity representing a list of Studies. Touching an item
 * leads to a {@link LinkViewerActivity} representing the item details.
 */
public class StudyActivity extends AppCompatActivity implements SearchStudyDialogFragment.OnFragmentInteractionListener,
        SearchStudyModalityDialogFragment.OnFragmentInteractionListener, SearchStudyDateDialogFragment.OnFragmentInteractionListener,
        OnSearchStudyDone{

    /**
     * Replaced on every completed request, so it always wraps the studyList reference that was
     * current at that moment.
     */
    private SimpleItemRecyclerViewAdapter adapter;

    /**
     * Created once in onCreate and reused by every click on the search menu item, so the dialog
     * keeps the same callback each time it is shown.
     */
    private SearchStudyDialogFragment mSearchStudyDialogFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("检查列表");

        //检索对话框
        mSearchStudyDialogFragment = new SearchStudyDialogFragment();
        // Registers this activity so the parameters confirmed in the dialog arrive in
        // SearchStudyDone.
        mSearchStudyDialogFragment.setOnSearchStudyDone(this);

    }
    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A request goes out only while studyList is null, so coming back to this same activity
        // from the viewer keeps the adapter it already has and sends nothing.
        if (DataManager.getInstance().studyList == null) {
            getTodayStudy();
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_study_dialog, menu);

        // The action_help item of this menu serves as the button that opens the search dialog and
        // is pinned to the action bar.
        MenuItem menuItem = menu.findItem(R.id.action_help);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Shown under the tag "Search" through the support fragment manager.
                mSearchStudyDialogFragment.show(getSupportFragmentManager(), "Search");


                return true;
            }
        });

        return true;
    }


    private void getTodayStudy() {
        // Looked up before the request and kept final so the anonymous callback can use it.
        final View recyclerView = findViewById(R.id.study);

        String currentDate = DateTool.getTodayDate();
        // Both ends of the range are today's date joined by a hyphen, so the request asks for a
        // single day.
        String dateRange = currentDate + "-" + currentDate;
        // Throws if no PACS server has been chosen in DataManager before this activity resumes.
        String serverId = DataManager.getInstance().curPacsServerData.getServerId();
        SearchStudyParam param = new SearchStudyParam();
        // Patient name, patient id and modalities are sent as empty strings; only the date range
        // and server id carry values.
        param.setPatientName("");
        param.setPatientId("");
        param.setDateRange(dateRange);
        param.setModalities("");
        param.setServerId(serverId);
        // The returned instance is discarded; the call is made with this context before the static
        // getStudyList is used.
        LKRest.getInstance(this);
        LKRest.getStudyList(param, new LKRestHandler() {
            @Override
            public void onSuccess(Object responseObject) {
                // The response object is ignored; setupRecyclerView reads the rows from
                // DataManager.studyList.
                setupRecyclerView((RecyclerView) recyclerView);

            }

            @Override
            public void onFailure(String message) {
                // On failure only a short toast is shown and the list on screen is left as it was.
                Toast.makeText(StudyActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs after every completed request. It builds a new adapter over the current studyList and
     * adds the divider decoration on the first call only.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {

        adapter = new SimpleItemRecyclerViewAdapter(DataManager.getInstance().studyList);
        recyclerView.setAdapter(adapter);
        // Decorations stay on the RecyclerView when setAdapter swaps adapters, so this count check
        // keeps dividers from stacking up.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }
    }

    /**
     * Unlike getTodayStudy, a failed request here also rebuilds the list, so whatever studyList
     * holds at that time is shown again.
     */
    @Override
    public void SearchStudyDone(SearchStudyParam param) {
        LKRest.getInstance(this);
        LKRest.getStudyList(param, new LKRestHandler() {
            @Override
            public void onSuccess(Object responseObject) {
                // The view is looked up inside the callback, after the request has finished.
                View recyclerView = findViewById(R.id.study);
                setupRecyclerView((RecyclerView) recyclerView);
            }

            @Override
            public void onFailure(String message) {
                Log.d("",message);
                View recyclerView = findViewById(R.id.study);
                setupRecyclerView((RecyclerView) recyclerView);
            }
        });

    }


    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        /**
         * Keeps the list reference it was given; no copy is made here.
         */
        private final List<StudyData> mValues;


        public SimpleItemRecyclerViewAdapter( List<StudyData> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.study_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Concatenating with an empty string turns a null field into the text "null" instead
            // of throwing.
            holder.mPatientName.setText(""+ mValues.get(position).getPatientName() );
            holder.mStuDate.setText(""+ mValues.get(position).getStuDate());
            holder.mPatientId.setText(""+ mValues.get(position).getPatientId() );
            holder.mPatientSex.setText(""+ mValues.get(position).getPatientSex() );
            // The accession number and description get fixed text labels; the other fields are
            // shown bare.
            holder.mAccessionNumber.setText("AccNumber:"+ mValues.get(position).getAccessionNumber() );
            holder.mStuDescription.setText("描述:"+mValues.get(position).getStuDescription() );

            holder.mModality.setText(""+mValues.get(position).getModality() );
            // A new listener is attached on each bind, capturing this row's position.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen study is handed to LinkViewerActivity through DataManager rather
                    // than intent extras, so it must be set before startActivity.
                    DataManager.getInstance().curStudyData = mValues.get(position);
                    Context context = v.getContext();
                    Intent intent = new Intent(context, LinkViewerActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mPatientName;
            public final TextView mPatientId;
            public final TextView mPatientSex;
            public final TextView mStuDate;
            public final TextView mStuDescription;
            public final TextView mAccessionNumber;
            public final TextView mModality;




            /**
             * Looks up each TextView once per holder so onBindViewHolder only sets text.
             */
            public ViewHolder(View view) {
                super(view);
                mView = view;
                mPatientName = view.findViewById(R.id.patientName);
                mPatientId = view.findViewById(R.id.patientId);
                mPatientSex = view.findViewById(R.id.patientSex);
                mStuDate = view.findViewById(R.id.stuDate);
                mStuDescription = view.findViewById(R.id.stuDescription);
                mAccessionNumber = view.findViewById(R.id.accessionNumber);
                mModality = view.findViewById(R.id.patientModailty);
            }

            @Override
            public String toString() {
                return super.toString() + " ''";
            }
        }
    }

    /**
     * Required by the dialog fragments' listener interfaces; it does nothing here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
