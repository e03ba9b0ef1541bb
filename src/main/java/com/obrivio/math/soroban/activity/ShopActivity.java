/*
 * Runs a shop screen where diamonds buy abacus frame backgrounds and bead styles, and where bought
 * items become the active theme. onCreate loads a JSON catalogue from the asset shop.txt into
 * items, lists it through ShopAdapter with a header row at position 0, and loads the current theme
 * from AppSettings. Each ItemViewHolder handles its row's buy and use taps. Buying confirms
 * through MessageDialog, deducts diamonds and stores an unlock flag; using changes bgTheme or the
 * bead fields and calls applyTheme, which redraws the preview and writes the theme back to
 * AppSettings. The bead-cycle fields are activity state shared by every row.
 */
package com.obrivio.math.soroban.activity;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.math.soroban.R;

import app.payment.dialog.MessageDialog;
import app.backend.AppSettings;
import app.backend.AppUtils;
import app.backend.JsonHelper;
import app.backend.StringUtils;
import app.touch.TouchFeedback;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

public class ShopActivity extends BaseActivity{

    /**
     * Current theme selection; each number is spliced into a drawable name in applyTheme and also
     * persisted there.
     */
    public int bgTheme;
    public int upperBead;
    public int lowerBead;
    /**
     * Bead choice captured when a different bead row is first used, so later steps of the tap
     * cycle can restore it.
     */
    public int savedUpperBead;
    public int savedLowerBead;
    /**
     * Step 0 to 3 of the tap cycle for the bead at selectedIndex; the starting index of -1 matches
     * no catalogue position, so the first bead tap always starts a fresh cycle.
     */
    public int useCycle = 0;
    public int selectedIndex = -1;
    public TextView diamondsText;
    public ImageView bgImage;
    public ImageView upperBeadView;
    public ImageView lowerBeadView;
    public RecyclerView recyclerView;
    public ShopAdapter adapter;

    /**
     * Catalogue parsed in onCreate; adapter position p shows items[p - 1] because position 0 is
     * the header.
     */
    public ShopItem[] items;

    @Override
    public String getTitleText() {
        return "Đổi quà";
    }

    /**
     * Resolves drawables by name, e.g. bgTheme 3 gives "soroban3_bg2" and upperBead 4 gives
     * "soroban_thumb_upper_bead_4". It then mirrors each value into its AppSettings field and
     * commits it under its own key, so the choice is stored synchronously before the method
     * returns.
     */
    public final void applyTheme() {
        bgImage.setImageResource(getResources().getIdentifier("soroban" + bgTheme + "_bg2", "drawable", getPackageName()));
        upperBeadView.setImageResource(getResources().getIdentifier("soroban_thumb_upper_bead_" + upperBead, "drawable", getPackageName()));
        lowerBeadView.setImageResource(getResources().getIdentifier("soroban_thumb_lower_bead_" + lowerBead, "drawable", getPackageName()));

        AppSettings settings = AppSettings.INSTANCE;
        settings.themeBg = bgTheme;
        SharedPreferences.Editor editor = settings.getEditor();
        editor.putInt("theme_bg", bgTheme);
        editor.commit();
        settings.themeUpper = upperBead;
        SharedPreferences.Editor upperEditor = settings.getEditor();
        upperEditor.putInt("theme_upper", upperBead);
        upperEditor.commit();
        settings.themeLower = lowerBead;
        SharedPreferences.Editor lowerEditor = settings.getEditor();
        lowerEditor.putInt("theme_lower", lowerBead);
        lowerEditor.commit();
    }

    /**
     * Shows the balance held in AppSettings; called at creation and again after a purchase
     * animation ends.
     */
    public void updateDiamonds() {
        diamondsText.setText("" + AppSettings.INSTANCE.diamonds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        themeKey = "bg_theme";
        bgImage = findViewById(R.id.image_bg);

        upperBeadView = findViewById(R.id.image_upper);
        lowerBeadView = findViewById(R.id.image_lower);
        diamondsText = findViewById(R.id.text_diamonds);

        updateDiamonds();
        setupTitleBar();

        // Read the shop catalogue from the assets, joining its lines with '\n'
        String json;
        // Declared outside the try so the finally block can close it whatever happens while
        // reading.
        BufferedReader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            AssetManager assets = getAssets();
            InputStream stream;
            // A failed open leaves stream null; building the reader on it then throws, which lands
            // in the outer catch and leaves json null.
            try {
                stream = assets.open("shop.txt");
            } catch (Exception e) {
                stream = null;
            }
            reader = new BufferedReader(new InputStreamReader(stream));
            boolean firstLine = true;
            String line;
            while ((line = reader.readLine()) != null) {
                // Separators go only between lines, so lines "a" and "b" give "a\nb" with no
                // trailing newline.
                if (firstLine) {
                    firstLine = false;
                } else {
                    builder.append('\n');
                }
                builder.append(line);
            }
            json = builder.toString();
        } catch (Exception e) {
            Log.e("ContentValues", "Error opening asset shop.txt");
            json = null;
        } finally {
            AppUtils.closeQuietly(reader);
        }
        // The id, name and price keys of each JSON object fill the matching ShopItem fields
        // through their SerializedName annotations.
        items = JsonHelper.getInstance().fromJson(json, ShopItem[].class);

        recyclerView = findViewById(R.id.recycler_view);
        // A vertical grid with span count 1 lays the rows out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShopAdapter();
        recyclerView.setAdapter(adapter);

        // After loading the stored theme, applyTheme draws the preview and writes the same values
        // back unchanged.
        AppSettings settings = AppSettings.INSTANCE;
        bgTheme = settings.themeBg;
        lowerBead = settings.themeLower;
        upperBead = settings.themeUpper;
        applyTheme();

        playSounds("shopping");
    }

    /**
     * Position 0 is the header row and positions 1 to items.length are catalogue rows, which is
     * why getItemCount adds one.
     */
    public class ShopAdapter extends RecyclerView.Adapter {

        public ShopAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type from getItemViewType picks the layout and tells the holder whether to
            // look up the row views.
            ItemViewHolder viewHolder = new ItemViewHolder(inflateView(viewType == 0 ? R.layout.item_lesson_header : R.layout.item_shop, parent), viewType);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // The header row binds nothing; its holder's view fields stay null.
            if (i > 0) {
                ShopItem item = items[i - 1];
                holder.item = item;
                Resources res = ShopActivity.this.getResources();
                // Frame items use "soroban_thumb_%s", all others "soroban_bead%s": frame id 2
                // gives "soroban_thumb_2", bead id 5 gives "soroban_bead5".
                String str = StringUtils.equals(item.itemName, "frame") ? "soroban_thumb_%s" : "soroban_bead%s";
                int imageId = res.getIdentifier(String.format(str, item.itemId), "drawable", holder.itemView.getContext().getPackageName());
                // Only one of the two images is shown; INVISIBLE rather than GONE keeps the row
                // layout the same size.
                if (StringUtils.equals(item.itemName, "frame")) {
                    holder.frameView.setImageResource(imageId);
                    holder.frameView.setVisibility(View.VISIBLE);
                    holder.beadView.setVisibility(View.INVISIBLE);
                } else {
                    holder.beadView.setImageResource(imageId);
                    holder.beadView.setVisibility(View.VISIBLE);
                    holder.frameView.setVisibility(View.INVISIBLE);
                }
                holder.priceText.setText("" + item.itemPrice);
                // Unlock state picks which button shows and whether the lock is drawn; every bind
                // sets these, so a recycled holder never keeps another row's state.
                boolean unlocked = AppSettings.INSTANCE.isItemUnlocked(item);
                holder.buyButton.setVisibility(unlocked ? View.INVISIBLE : View.VISIBLE);
                holder.useButton.setVisibility(unlocked ? View.VISIBLE : View.INVISIBLE);
                holder.lockView.setAlpha(unlocked ? 0 : 1);
                // A zero-duration reset undoes any rotation and scale the purchase animation left
                // on a recycled lock view.
                holder.lockView.animate().rotation(0).scaleX(1).scaleY(1).setDuration(0).start();
            }
        }

        @Override
        public int getItemCount() {
            return items.length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Holds one row's views and handles its button taps; item is replaced on each bind and read
     * when a button is clicked.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ShopItem item;
        public ImageView frameView;
        public ImageView beadView;
        public TextView priceText;
        public ImageView lockView;
        public View buyButton;
        public View useButton;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            // Header holders skip the lookups, so only catalogue rows get click listeners and
            // press feedback.
            if (viewType != 0) {
                frameView = itemView.findViewById(R.id.image_frame);
                beadView = itemView.findViewById(R.id.image_bead);
                priceText = itemView.findViewById(R.id.text_price);
                lockView = itemView.findViewById(R.id.image_lock);
                buyButton = itemView.findViewById(R.id.btn_buy);
                buyButton.setOnClickListener(this);
                useButton = itemView.findViewById(R.id.btn_use);
                useButton.setOnClickListener(this);

                TouchFeedback.attachPressFeedbackAll(new View[]{buyButton, useButton});
            }
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();

            // Taps on an already unlocked item do nothing. Affordability is checked at tap time:
            // price 50 with 40 diamonds shows the alert dialog instead of the confirmation.
            if (id == R.id.btn_buy) {
                if (!AppSettings.INSTANCE.isItemUnlocked(item)) {
                    boolean unlocked = false;
                    if (item.itemPrice <= AppSettings.INSTANCE.diamonds) {
                        unlocked = true;
                    }

                    if (unlocked) {
                        int resId = getResources().getIdentifier(String.format(StringUtils.equals(item.itemName, "frame") ? "soroban_thumb_%s" : "soroban_bead%s", item.itemId), "drawable", itemView.getContext().getPackageName());
                        // Confirmation dialog shows the item's own image and its price.
                        MessageDialog dialog = new MessageDialog();
                        dialog.setLogoResource(resId);
                        dialog.showConfirm = true;
                        dialog.title = "Đổi quà";
                        dialog.description = "Đổi " + item.itemPrice + " kim cương lấy " + (StringUtils.equals(item.itemName,"frame") ? "khung" : "hạt") + " bàn tính này?";
                        dialog.listener = new MessageDialog.MessageDialogListener() {
                            @Override
                            public void onConfirm() {
                                AppSettings settings = AppSettings.INSTANCE;
                                // The balance is read again at confirm time and rechecked, e.g.
                                // price 30 with 100 diamonds stores flag "item" + name + id (name
                                // "bead", id 4 gives "itembead4") and leaves 70.
                                int diamonds = settings.diamonds;
                                boolean unlocked = false;
                                if (item.itemPrice <= diamonds) {
                                    unlocked = true;
                                    SharedPreferences.Editor editor = settings.getEditor();
                                    editor.putBoolean("item" + item.itemName + item.itemId, true);
                                    editor.commit();

                                    settings.diamonds = diamonds - item.itemPrice;
                                    SharedPreferences.Editor diamondsEditor = settings.getEditor();
                                    diamondsEditor.putInt("diamonds", settings.diamonds);
                                    diamondsEditor.commit();
                                }

                                if (unlocked) {
                                    playSounds("update");
                                    // Shake the lock, then scale it up while fading it out
                                    AnimationBuilder shake = ViewAnimator.animate(lockView);
                                    // Seventeen rotation keyframes swing between +20 and -20
                                    // degrees over 1400 ms at constant speed.
                                    shake.property("rotation", 0, 20, -20, 20, -20, 20, -20, 20, -20, 20, -20, 20, -20, 20, -20, 20, -20);
                                    shake.duration(1400L);
                                    shake.interpolator(new LinearInterpolator());
                                    // The second step starts after the shake ends: the lock grows
                                    // to 3x and fades to alpha 0 in 200 ms.
                                    AnimationBuilder vanish = shake.thenAnimate(lockView);
                                    float[] scale = {3};
                                    vanish.property("scaleX", scale);
                                    vanish.property("scaleY", scale);
                                    vanish.property("alpha", 0);
                                    vanish.duration(200L);
                                    vanish.onStop(new AnimationListener.Stop() {
                                        @Override
                                        public void onStop() {
                                            // Buttons swap and the balance refreshes only once the
                                            // lock has vanished, so the row turns into a use row
                                            // after the animation.
                                            updateDiamonds();
                                            buyButton.setVisibility(View.INVISIBLE);
                                            useButton.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    vanish.start();
                                }
                            }

                            @Override
                            public void onResult(int i) {

                            }
                        };

                        dialog.show(getSupportFragmentManager(), "not enough diamonds");
                    } else {
                        // Information-only dialog with no confirm button, an alert icon and the
                        // required price in its text.
                        MessageDialog dialog = new MessageDialog();
                        dialog.showConfirm = false;
                        dialog.title = "Đổi quà";
                        dialog.setLogoResource(R.drawable.icon_alert);
                        dialog.description = String.format("Con cần đủ %d kim cương để đổi %s này.\r\nCon hãy hoàn thành tốt bài học để được thưởng thêm kim cương!", item.itemPrice, StringUtils.equals(item.itemName, "frame") ? "bộ khung" : "loại hạt");
                        dialog.show(getSupportFragmentManager(), "not enough diamonds");
                    }
                }
            }

            if (id == R.id.btn_use) {
                // A frame replaces only the background; the bead cycle state is left as it is.
                if (item.itemName.equals("frame")) {
                    bgTheme = item.itemId;
                    applyTheme();
                } else {
                    // Finds the tapped item's index by reference; idx stays 0 if no entry is the
                    // same object.
                    int idx = 0;
                    for (int i = 0; i < items.length; i++) {
                        if (items[i] == item) {
                            idx = i;
                            break;
                        }
                    }

                    // Repeated taps on the same bead cycle: upper, lower, both, then the previous beads
                    if (idx != selectedIndex) {
                        // A different bead saves the beads now in effect, which may already
                        // include an earlier bead, and restarts the cycle at 0.
                        selectedIndex = idx;
                        savedUpperBead = upperBead;
                        savedLowerBead = lowerBead;
                        useCycle = 0;
                    } else {
                        // With saved beads upper 1 and lower 2, tapping bead 5 again and again
                        // gives (5,2), (1,5), (5,5), (1,2), then (5,2) once more.
                        useCycle = (useCycle + 1) % 4;
                    }

                    if (useCycle == 0) {
                        upperBead = item.itemId;
                        lowerBead = savedLowerBead;
                    }

                    if (useCycle == 1) {
                        upperBead = savedUpperBead;
                        lowerBead = item.itemId;
                    }

                    if (useCycle == 2) {
                        upperBead = item.itemId;
                        lowerBead = upperBead;
                    }

                    if (useCycle == 3) {
                        upperBead = savedUpperBead;
                        lowerBead = savedLowerBead;
                    }

                    applyTheme();
                }
            }
        }
    }

    /**
     * One catalogue entry built by JSON parsing. Name "frame" marks a frame and any other name is
     * handled as a bead; itemId goes into drawable names and the unlock key, and itemPrice is in
     * diamonds.
     */
    public class ShopItem {

        @SerializedName("id")
        public int itemId;

        @SerializedName("name")
        public String itemName;

        @SerializedName("price")
        public int itemPrice;
    }
}
