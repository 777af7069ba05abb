package com.elrolin.linkeyeviewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrolin.linkeyeviewer.activity.LoginActivity;
import com.elrolin.linkeyeviewer.activity.StudyActivity;
import com.elrolin.linkeyeviewer.appshell.DataManager;

import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import linkeye.LinkEyeServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: the stand-in server of stubs/, and the app driven from its launcher. */
public final class StandIn {
    public static LinkEyeServer server;

    /**
     * Starts a fresh stand-in, points DataManager.serverURL at it and clears the process-wide state.
     * The app and the stand-in each date studies from today, so a test starting near midnight waits it out.
     */
    public static void start() throws Exception {
        long toMidnight = Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay()).toMillis();
        if (toMidnight < 15000) {
            Thread.sleep(toMidnight + 100);
        }
        server = new LinkEyeServer(0, Paths.get("stubs/linkeye.txt"));
        DataManager.getInstance().serverURL = server.address();
        DataManager.getInstance().studyList = null;
        for (String modality : DataManager.getInstance().selectModalities.keySet()) {
            DataManager.getInstance().selectModalities.put(modality, true);
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    public static LoginActivity launch() throws InterruptedException {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ((ListView) login.findViewById(R.id.serverList)).getCount() > 0);
        return login;
    }

    public static void fill(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    public static AlertDialog pressLogin(LoginActivity login) throws InterruptedException {
        Object before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a PACS server in the dialog and starts the StudyActivity the launcher asks for. */
    public static StudyActivity pickPacs(LoginActivity login, AlertDialog dialog, int which) throws InterruptedException {
        dialog.getListView().performItemClick(null, which, 0);
        Intent intent = shadowOf(login).getNextStartedActivity();
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class, intent).setup().get();
        waitFor(() -> list(study).getAdapter() != null);
        return study;
    }

    /** The launcher, the first demo site, its login and the first PACS server. */
    public static StudyActivity openStudies() throws Exception {
        LoginActivity login = launch();
        ((ListView) login.findViewById(R.id.serverList)).performItemClick(null, 0, 0);
        return pickPacs(login, pressLogin(login), 0);
    }

    public static RecyclerView list(StudyActivity study) {
        return study.findViewById(R.id.study);
    }

    /** The patient names and modalities of the rows the list shows. */
    public static List<String> rows(StudyActivity study) {
        RecyclerView list = list(study);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.patientName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.patientModailty)).getText());
        }
        return rows;
    }
}
