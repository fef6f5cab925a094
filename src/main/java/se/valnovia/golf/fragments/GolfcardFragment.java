/*
 * Shows the user's golf card as active or inactive, according to UserUtils. onCreate sends an
 * analytics screen view, onAttach keeps the host activity, and onCreateView binds the views and
 * then fills them in bindValues. A valid card shows the masked customer number and a log-out
 * button. Otherwise the number row is hidden and the button reads log in. Both buttons send the
 * host MainActivity back to login.
 */
package se.valnovia.golf.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import se.valnovia.golf.R;
import se.valnovia.golf.activities.MainActivity;
import se.valnovia.golf.application.ValnoviaGolf;
import se.valnovia.golf.custom_views.Roboto_Bold_Text_View;
import se.valnovia.golf.custom_views.Roboto_Regular_Text_View;
import se.valnovia.golf.utils.UserUtils;

public class GolfcardFragment extends BaseFragment {

    ImageView mActiveCard;
    ImageView mInactiveCard;
    LinearLayout mGolfcardStatusActiveContainer;
    LinearLayout mGolfcardStatusInactiveContainer;
    Roboto_Regular_Text_View mStatusText;
    Roboto_Regular_Text_View mCustomerNumber;
    Roboto_Bold_Text_View mButton;
    LinearLayout mCustomerNumberContainer;

    /**
     * Kept from onAttach for the button handlers, which cast it to MainActivity.
     */
    private Activity activity;

    public static GolfcardFragment newInstance() {
        return new GolfcardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent once each time the fragment is created, under the screen name held in a string
        // resource.
        String name = getResources().getString(R.string.google_analytics_tracking_golfcard);
        // Assumes the application class is ValnoviaGolf; any other throws ClassCastException.
        ValnoviaGolf application = (ValnoviaGolf) getActivity().getApplication();
        application.sendGoogleAnalyticsScreenView(name);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Adds nothing beyond the default saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_golfcard, container, false);
        ButterKnife.bind(this, rootView);
        // Must run after ButterKnife.bind, since it writes to the bound view fields.
        bindValues();
        return rootView;
    }

    private void bindValues() {
        if (UserUtils.getInstance().golfCardValid()) {
            mActiveCard.setVisibility(View.VISIBLE);
            mGolfcardStatusActiveContainer.setVisibility(View.VISIBLE);
            String customerNumber = UserUtils.getInstance().getCustomerNumber();
            String customerNumberEncrypted = "";
            // Masks all but the last four characters: "12345678" becomes "****5678"; a shorter
            // number, such as a sub-provider's code "LDG", is masked whole.
            int shown = customerNumber.length() < 4 ? 0 : 4;
            // Adds one asterisk for each hidden character, length minus shown times. The substring
            // then appends the visible tail, which is empty when shown is 0.
            for (int i = 1; i <= customerNumber.length() - shown; i++) {
                customerNumberEncrypted += "*";
            }
            customerNumberEncrypted += customerNumber.substring(customerNumber.length() - shown);
            mCustomerNumber.setText(customerNumberEncrypted);
            mStatusText.setText(getString(R.string.golfcard_fragment_card_active_text));
            mButton.setText(getString(R.string.log_out));
            // Same popToLogin action as the inactive branch, only with log-out text on the button.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).popToLogin();
                }
            });
        } else {
            mInactiveCard.setVisibility(View.VISIBLE);
            mGolfcardStatusInactiveContainer.setVisibility(View.VISIBLE);
            // Only the active branch fills the number row, so it is hidden here.
            mCustomerNumberContainer.setVisibility(View.GONE);
            mStatusText.setText(getString(R.string.golfcard_fragment_card_inactive_text));
            mButton.setText(getString(R.string.log_in));
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).popToLogin();
                }
            });
        }
    }

}
