/*
 * Runs a local ApiServer for the whole class and points ApiRequest at it. The tests then drive the
 * payment dialogs from AboutActivity. Most of them open the buy dialog for an unpaid lesson,
 * choose a pack, fill in the order form and follow the dialogs by their tags. They check what the
 * server recorded in its orders, the description shown by the error dialog, and that the app stays
 * unpaid. waitFor mixes real sleeps with looper idling, because requests answer on a background
 * thread and report back on the main looper.
 */
package app.payment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.AboutActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.backend.ApiRequest;
import app.backend.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PaymentDialogsTest {
    /**
     * One server is shared by every test in the class, and its orders list is read to see which
     * orders reached it.
     */
    static ApiServer api;

    @BeforeClass
    public static void startApi() throws Exception {
        // Port 0 lets the server take any free port, so requests use the base URL the server
        // reports.
        api = ApiServer.start(0);
        ApiRequest.baseUrl = api.baseUrl();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    // Requests answer on a background thread and report on the main looper.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times with a 10 ms real sleep each, about three seconds, then asserts,
        // so a timeout fails the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Fragment shown(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    // A lesson past the free ones, unpaid: the buy dialog, then its "buy" button.
    static FragmentActivity openPayment() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Lesson 5 is past the free ones and unpaid here, so the action must not run. Its runnable
        // throws if it ever does.
        activity.runIfPurchased(() -> { throw new AssertionError("unpaid lesson ran"); }, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The buy button of the buy dialog opens the payment dialog.
        shown(activity, "buy dialog").getView().findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    // A phone's window with the keyboard up, 360dp high: each popup scrolls to its buttons.
    @Test
    @Config(qualifiers = "w360dp-h360dp")
    public void orderPlacedThroughTheDialogsReachesTheStandIn() throws Exception {
        FragmentActivity main = openPayment();
        LinearLayout packs = shown(main, "payment dialog").getView().findViewById(R.id.purchase_container);
        // The packs come from the server, so the test waits until both have been added.
        waitFor(() -> packs.getChildCount() == 2);
        PortraitPopupsTest.assertFits(shown(main, "payment dialog").getView());
        // The second pack is chosen, and its purchase id must reach the server as "pfull".
        packs.getChildAt(1).findViewById(R.id.pack_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View order = shown(main, "dialog_code").getView();
        type(order, R.id.text_name, "Nguyễn Văn An");
        type(order, R.id.text_phone, "0912345678");
        type(order, R.id.text_email, "an@example.com");
        type(order, R.id.text_address, "12 Phố Huế, Hà Nội");
        PortraitPopupsTest.assertFits(order);
        order.findViewById(R.id.btn_place_order).performClick();
        // Placing the order leads to the payment-method dialog, and its own place-order button
        // sends the order.
        waitFor(() -> shown(main, "dialog_payment_method") != null);
        PortraitPopupsTest.assertFits(shown(main, "dialog_payment_method").getView());
        shown(main, "dialog_payment_method").getView().findViewById(R.id.btn_place_order).performClick();
        waitFor(() -> api.orders.size() == 1);

        Map<String, String> placed = api.orders.get(0);
        assertEquals("Nguyễn Văn An", placed.get("name"));
        assertEquals("0912345678", placed.get("phone"));
        assertEquals("an@example.com", placed.get("email"));
        assertEquals("12 Phố Huế, Hà Nội", placed.get("address"));
        assertEquals("pfull", placed.get("purchase_id"));
        // No payment method was picked, so "cod" is the method that must be sent.
        assertEquals("cod", placed.get("payment_method"));
        waitFor(() -> shown(main, "dialog_done") != null);
        // A placed order alone must not make the app premium.
        assertFalse(ApiRequest.isPremium());
    }

    @Test
    public void contactFieldsTheStandInRefusesPlaceNoOrder() throws Exception {
        FragmentActivity main = openPayment();
        LinearLayout packs = shown(main, "payment dialog").getView().findViewById(R.id.purchase_container);
        waitFor(() -> packs.getChildCount() == 2);
        packs.getChildAt(0).findViewById(R.id.pack_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The form is sent with every field empty. The server's refusal must show as an error
        // dialog with the name message, and the payment-method dialog must never open.
        shown(main, "dialog_code").getView().findViewById(R.id.btn_place_order).performClick();
        waitFor(() -> shown(main, "dialog_error") != null);
        assertEquals("Vui lòng nhập họ tên", ((MessageDialog) shown(main, "dialog_error")).description);
        assertTrue(shown(main, "dialog_payment_method") == null);
        // A refused form adds nothing to the server's orders.
        assertTrue(api.orders.isEmpty());
    }

    @Test
    public void savedNameAndPhoneFillTheOrderForm() throws Exception {
        // The name and phone are set on the shared settings before the dialogs open, and they must
        // appear already filled in on the order form.
        AppSettings.INSTANCE.registerName = "Nguyễn Văn An";
        AppSettings.INSTANCE.registerPhone = "0912345678";
        FragmentActivity main = openPayment();
        LinearLayout packs = shown(main, "payment dialog").getView().findViewById(R.id.purchase_container);
        waitFor(() -> packs.getChildCount() == 2);
        packs.getChildAt(0).findViewById(R.id.pack_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View order = shown(main, "dialog_code").getView();
        assertEquals("Nguyễn Văn An", ((EditText) order.findViewById(R.id.text_name)).getText().toString());
        assertEquals("0912345678", ((EditText) order.findViewById(R.id.text_phone)).getText().toString());
    }

    // The offers request fails after the user has closed the dialog: no error dialog, no crash.
    @Test
    public void offersFailingAfterTheDialogClosedShowNothing() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Requests go to loopback port 9, so the offers request fails. The finally block puts the
        // server's URL back for the tests that follow.
        ApiRequest.baseUrl = "http://127.0.0.1:9/";
        try {
            PaymentDialog payment = new PaymentDialog();
            payment.show(about.getSupportFragmentManager(), "payment dialog");
            about.getSupportFragmentManager().executePendingTransactions();
            // The dialog is dismissed before the failing request reports back.
            payment.dismissSafely();
            about.getSupportFragmentManager().executePendingTransactions();
            // The loading dialog going away shows that the request has ended.
            waitFor(() -> shown(about, "loading") == null);
        } finally {
            ApiRequest.baseUrl = api.baseUrl();
        }
        assertTrue(shown(about, "error dialog") == null);
    }

    @Test
    public void activationCodeIsRefusedAndTheAppStaysUnpaid() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Six taps on the logo open the activation dialog.
        for (int i = 0; i < 6; i++) {
            about.findViewById(R.id.logo_image).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ActivationDialog activation = (ActivationDialog) shown(about, "activate code");
        activation.codeInput.setText("SOROBAN-2024");
        // The server refuses this code, and its message must appear in the error dialog.
        activation.getView().findViewById(R.id.button_activate).performClick();
        waitFor(() -> shown(about, "dialog_error") != null);

        assertEquals("Mã kích hoạt không hợp lệ", ((MessageDialog) shown(about, "dialog_error")).description);
        // A refused code must leave both the full-app setting and premium off.
        assertFalse(AppSettings.INSTANCE.outAppFull);
        assertFalse(ApiRequest.isPremium());
    }
}
