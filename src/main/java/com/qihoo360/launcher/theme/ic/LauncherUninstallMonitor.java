/*
 * Shows, as soon as the activity is created, a dialog with a multiple-choice list of survey
 * reasons and a free-text message box. The ticked state lives in selections, one Boolean per
 * reason, which the adapter reads each time it draws a row. The static accessors give the listener
 * classes, which receive this activity, the selections, the adapter, the typed message and the
 * chosen answer. confirmUninstall starts the uninstall of this activity's own package.
 */
package com.qihoo360.launcher.theme.ic;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo360.launcher.theme.zc520536liu.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CheckItemClickListener;
import unnamed.UninstallConfirmListener;
import unnamed.UninstallSkipListener;
import unnamed.Utils;

/**
 * The uninstall survey, shown once the launcher is removed: the user ticks reasons, may type a
 * message, and confirms (this theme is uninstalled too) or skips. Either answer sends the feedback.
 */
public class LauncherUninstallMonitor extends Activity {
    /**
     * Request code passed with the uninstall request in confirmUninstall.
     */
    private static final int UNINSTALL_REQUEST = 1;

    /**
     * One entry per reason, index matching the adapter position; all start false. The rows show
     * this list, not the ListView's own checked state.
     */
    private final List<Boolean> selections = new ArrayList<Boolean>();
    private BaseAdapter adapter;
    private EditText messageView;
    /** 1 for confirm, 0 for skip. */
    private int feedbackChoice;

    // Accessors used by the helper classes in the unnamed package
    public static List<Boolean> getSelections(LauncherUninstallMonitor monitor) {
        return monitor.selections;
    }

    public static BaseAdapter getAdapter(LauncherUninstallMonitor monitor) {
        return monitor.adapter;
    }

    public static String getFeedbackMessage(LauncherUninstallMonitor monitor) {
        return monitor.messageView.getText().toString();
    }

    public static void setFeedbackChoice(LauncherUninstallMonitor monitor, int choice) {
        monitor.feedbackChoice = choice;
    }

    public static int getLiteChoice(LauncherUninstallMonitor monitor) {
        return monitor.feedbackChoice;
    }

    public static void confirmUninstall(LauncherUninstallMonitor monitor) {
        Utils.startUninstall(monitor, monitor.getPackageName(), UNINSTALL_REQUEST);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // selections is filled to the same length as reasons before the adapter exists, so
        // selections.get(position) in getView never goes out of range.
        String[] reasons = getResources().getStringArray(R.array.survey_reasons);
        for (int i = 0; i < reasons.length; i++) {
            selections.add(false);
        }

        View view = getLayoutInflater().inflate(R.layout.uninstall_survey, null);
        ListView list = (ListView) view.findViewById(R.id.survey_reasons);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, reasons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
                // The check mark is set again from selections on every draw, so a recycled
                // convertView never keeps the tick of the row it showed before.
                row.setChecked(selections.get(position));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new CheckItemClickListener(this));
        messageView = (EditText) view.findViewById(R.id.survey_message);

        // The dialog cannot be cancelled, so the back key does not close it and the user has to
        // press confirm or skip.
        new AlertDialog.Builder(this)
                .setTitle(R.string.survey_title)
                .setView(view)
                .setPositiveButton(R.string.survey_confirm, new UninstallConfirmListener(this))
                .setNegativeButton(R.string.survey_skip, new UninstallSkipListener(this))
                .setCancelable(false)
                .show();
    }
}
