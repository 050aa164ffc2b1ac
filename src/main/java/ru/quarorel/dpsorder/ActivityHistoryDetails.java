/*
 * Shows one order's number and status, both passed in as intent extras through the generated
 * ActivityHistoryDetails_ builder. updateStatus can change the status text while the screen is
 * open.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.utils.Utils;

@EActivity(R.layout.activity_history_details)
public class ActivityHistoryDetails extends Activity {

    @Extra
    int number;
    @Extra
    int status;

    @ViewById
    TextView order_number;
    @ViewById
    TextView order_status;

    @AfterViews
    void initDetails() {
        order_number.setText(getString(R.string.order_number, number));
        updateStatus(status);
    }

    public void updateStatus(int status) {
        order_status.setText(Utils.getStatusText(this, status));
    }
}
