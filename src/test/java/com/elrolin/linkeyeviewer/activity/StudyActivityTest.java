package com.elrolin.linkeyeviewer.activity;

import static com.elrolin.linkeyeviewer.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.elrolin.linkeyeviewer.R;
import com.elrolin.linkeyeviewer.appshell.DataManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {

    private StudyActivity study;

    @Before
    public void setUp() throws Exception {
        start();
        study = openStudies();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment fragment(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return study.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private View openSearch() {
        study.findViewById(R.id.action_help).performClick();
        return fragment("Search").getView();
    }

    private void search(View dialog) throws InterruptedException {
        Object before = list(study).getAdapter();
        dialog.findViewById(R.id.searchBtn).performClick();
        waitFor(() -> list(study).getAdapter() != before);
    }

    private static long queueThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    private LinkViewerActivity openViewer(int row) {
        rows(study);
        list(study).findViewHolderForAdapterPosition(row).itemView.performClick();
        return Robolectric.buildActivity(LinkViewerActivity.class, shadowOf(study).getNextStartedActivity()).setup().get();
    }

    @Test
    public void todaysStudiesAreListed() {
        assertEquals(Arrays.asList("张三 CT", "李四 MR", "王五 US"), rows(study));
    }

    @Test
    public void searchRefillsTheListAndCancelCloses() throws Exception {
        View dialog = openSearch();
        ((EditText) dialog.findViewById(R.id.patientNameET)).setText("张三");
        dialog.findViewById(R.id.oneWeelyRB).performClick();
        search(dialog);
        assertEquals(Arrays.asList("张三 CT", "张三丰 DX"), rows(study));
        assertTrue(fragment("Search") == null || !fragment("Search").isAdded());

        dialog = openSearch();
        dialog.findViewById(R.id.allRB).performClick();
        search(dialog);
        assertEquals(Arrays.asList("张三 CT", "张三丰 DX", "张三 MR"), rows(study));

        openSearch().findViewById(R.id.cancelBtn).performClick();
        assertFalse(fragment("Search") != null && fragment("Search").isAdded());
    }

    @Test
    public void chosenModalitiesLabelTheDialogAndFilterTheSearch() throws Exception {
        View dialog = openSearch();
        Button label = dialog.findViewById(R.id.modalitiesBtn);
        assertEquals("CT,MR,CR,DX,MG,PT,US,XA,RF,NM,OP,PX", label.getText().toString());

        label.performClick();
        View modalities = fragment("command").getView();
        modalities.findViewById(R.id.clearCheckBtn).performClick();
        modalities.findViewById(R.id.closeBtn).performClick();
        fragment("command");
        assertEquals("CT", label.getText().toString());

        label.performClick();
        modalities = fragment("command").getView();
        modalities.findViewById(R.id.clearCheckBtn).performClick();
        modalities.findViewById(R.id.mrCB).performClick();
        modalities.findViewById(R.id.usCB).performClick();
        modalities.findViewById(R.id.closeBtn).performClick();
        fragment("command");
        assertEquals("MR,US", label.getText().toString());

        search(dialog);
        assertEquals(Arrays.asList("李四 MR", "王五 US"), rows(study));
    }

    @Test
    public void pickedDatesFillTheStartAndEndButtons() {
        View dialog = openSearch();
        String[][] cases = {{"StartDate", "2026-01-05"}, {"EndDate", "2026-11-20"}};
        for (String[] c : cases) {
            Button button = dialog.findViewById(c[0].equals("StartDate") ? R.id.startDateBtn : R.id.endDateBtn);
            button.performClick();
            View picker = fragment("Date").getView();
            String[] ymd = c[1].split("-");
            ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(Integer.parseInt(ymd[0]),
                    Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            picker.findViewById(R.id.confirmBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], button.getText().toString());
        }
        assertEquals("2026-01-05", ((Button) dialog.findViewById(R.id.startDateBtn)).getText().toString());
    }

    @Test
    public void aRowOpensTheSignedViewerPage() throws Exception {
        long threads = queueThreads();
        LinkViewerActivity viewer = openViewer(1);
        assertEquals(threads, queueThreads());
        WebView web = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("李四"));
        HttpURLConnection altered = (HttpURLConnection) new URL(url.replaceAll("signature=.", "signature=x")).openConnection();
        assertEquals(403, altered.getResponseCode());
    }

    @Test
    public void aRefusedTokenOrAGoneServerEndsViewerAndSearchWithAFailure() throws Exception {
        DataManager.getInstance().token = "expired";
        ShadowToast.reset();
        openViewer(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络环境异常", ShadowToast.getTextOfLatestToast());

        search(openSearch());
        assertEquals(Arrays.asList(), rows(study));
        server.stop();
        search(openSearch());
    }
}
