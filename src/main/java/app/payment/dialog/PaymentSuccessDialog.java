/*
 * Confirms a purchase or activation. When subscription is set, it shows an activation message, the
 * package title in upper case and, if an expiry is set, the expiry date. It then loads the unlock
 * animation, starts it 100 ms later, plays the update sound and calls the parent's
 * setupClickListeners. Close and positive-button clicks are handled in onClick.
 */
package app.payment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.backend.AppSettings;
import app.course.model.Entitlement;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.XamlAnimationView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentSuccessDialog extends PurchaseItemDialog implements View.OnClickListener {

    /**
     * Optional; when it is null the three text views keep their layout text.
     */
    public Entitlement subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_payment_success, container, false);
        TextView nameView = view.findViewById(R.id.text_name);
        TextView descView = view.findViewById(R.id.text_desc);
        TextView dateView = view.findViewById(R.id.text_date);

        if (subscription != null) {
            nameView.setText("Kích hoạt thành công");

            // The whole string is upper-cased, label included.
            descView.setText("Gói #package".replace("#package", subscription.title).toUpperCase());
            // expiresAt is read as milliseconds since the epoch; 0 or less shows no date.
            if (subscription.expiresAt > 0) {
                dateView.setVisibility(View.VISIBLE);

                // Locale.US keeps the day, month and year digits in ASCII whatever the device
                // locale.
                String format = AppSettings.INSTANCE.isVietnam() ? "dd-MM-yyyy" : "yyyy-MM-dd";
                SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
                String date = formatter.format(new Date(subscription.expiresAt));

                dateView.setText("Hạn sử dụng đến #time".replace("#time", date));
            }
        }

        final XamlAnimationView xamlView = view.findViewById(R.id.xaml_view);
        xamlView.loadXaml("animations/unlock.xaml");
        // Playback starts 100 ms after the XAML is loaded rather than at once.
        scheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                xamlView.playFirstStoryboard();
            }
        }, 100);

        playSounds("update");
        setupClickListeners(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_close) {
            // Close waits 200 ms before dismissing, while a positive click dismisses at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissSafely();
                }
            }, 200);
        }

        // Dialog.BUTTON_POSITIVE is -1, equal to View.NO_ID, so a click on a listened view without
        // an id also lands here.
        if (id == Dialog.BUTTON_POSITIVE) {
            dismissSafely();
        }
    }
}
