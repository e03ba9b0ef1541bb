/*
 * Shows a grid menu of the fourteen games in gameIds and gameTitles, with a full-width header row
 * above them. onCreate sizes the grid from the screen width in dp, and onConfigurationChanged
 * recomputes the column count the same way when the window changes. GameAdapter maps adapter
 * position p to game p - 1, and each GameViewHolder keeps that index. A tap launches GameActivity
 * with the matching id after a short delay and the runIfPurchased step. The two arrays are
 * parallel, so they must keep the same length and order.
 */
package com.obrivio.math.soroban.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.AnimatedImageButton;

import app.payment.dialog.SettingsDialog;
import app.backend.StringUtils;
import app.touch.TouchFeedback;

public class GamesActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public GameAdapter adapter;
    /**
     * Current number of grid columns, never below 2. It is kept so a configuration change only
     * touches the layout manager when the count really changes.
     */
    public int columnCount;

    /**
     * Game ids, index-aligned with gameTitles. Each id also names its drawable, with dashes turned
     * into underscores and a game_ prefix, and is sent to GameActivity as the id extra.
     */
    public String[] gameIds = new String[]{
            "tap-viet-so",
            "dem-so",
            "chon-so",
            "flashcards",
            "chon-dung-so",
            "chon-dung-the",
            "day-so-0-9",
            "day-so-tang-dan",
            "doc-ten-bo-phan",
            "gat-so",
            "lat-cap-the",
            "keo-tha-bo-phan",
            "thao-tac-tay",
            "nhom-so"
    };
    public String[] gameTitles = new String[]{
            "Tập viết số",
            "Đếm số",
            "Chọn số",
            "Flashcards",
            "Chọn đúng số",
            "Chọn đúng thẻ",
            "Dãy số 0-9",
            "Dãy số tăng dần",
            "Đọc tên bộ phận",
            "Gạt số",
            "Lật cặp thẻ",
            "Kéo thả bộ phận",
            "Thao tác tay",
            "Nhóm số"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeKey = "bg_theme";
        setContentView(R.layout.activity_games);

        setupTitleBar();

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width in dp is the pixel width divided by the pixel size of 1 dp. For example, 1080 px
        // at density 2.625 gives about 411 dp.
        float dpWidth = displayMetrics.widthPixels / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // The grid gets one column per roughly 180 dp, rounded. At 411 dp that is 2.29, so 2
        // columns; at 800 dp it is 4.44, so 4. Narrow screens can round to 1 or 0, which the next
        // line raises to 2.
        final int columns = Math.round(dpWidth / 180);
        columnCount = columns < 2 ? 2 : columns;
        final GridLayoutManager layoutManager = new GridLayoutManager(this,  columnCount);
        // The span count is read from the layout manager on each call, so the header keeps
        // spanning the full row after later setSpanCount calls.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header row spans all columns
                return position == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GameAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the new screenWidthDp with the same 180 dp rule and minimum of 2 as onCreate, so
        // rotation changes the grid without rebuilding the adapter.
        int columns = Math.round(newConfig.screenWidthDp / 180.0F);
        columns = columns < 2 ? 2 : columns;
        if (columnCount != columns){
            columnCount = columns;
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanCount(columnCount);
        }
    }

    @Override
    public String getTitleText() {
        return "Trò chơi";
    }

    public class GameAdapter extends RecyclerView.Adapter<GameViewHolder> {

        @NonNull
        @Override
        public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType 1 is a game tile. Any other type builds the header and is passed on as 0,
            // so that holder does not register the item click listener.
            if (viewType == 1)
                return new GameViewHolder(inflateView(R.layout.item_game, parent), viewType);
            else
                return new GameViewHolder(inflateView(R.layout.item_game_header, parent), 0);
        }

        @Override
        public void onBindViewHolder(@NonNull GameViewHolder holder, final int position) {
            // Position 0 is the header and needs no binding. Position p shows game p - 1, so
            // position 1 is game 0 and position 14 is the last game.
            if (position > 0){
                final int gameIndex = position - 1;
                holder.gameIndex = gameIndex;
                holder.nameView.setText(gameTitles[gameIndex]);
                // Builds the drawable name from the id, so day-so-0-9 becomes game_day_so_0_9.
                // getIdentifier returns 0 when no such drawable exists, and
                // setBackgroundResource(0) then leaves the tile without a background.
                int bgId = getResources().getIdentifier("game_" + gameIds[gameIndex].replace("-", "_"), "drawable", holder.itemView.getContext().getPackageName());
                holder.contentView.setBackgroundResource(bgId);
                // Only the flashcards tile shows the settings button. The other tiles use GONE so
                // the button takes no space.
                holder.settingsButton.setVisibility(StringUtils.equals(gameIds[gameIndex], "flashcards") ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // One extra item holds the header row, so 14 games give 15 items.
            return gameIds.length + 1;
        }

    }

    public class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Index into gameIds, set in onBindViewHolder. It keeps its default for header holders.
         */
        public int gameIndex;
        public View contentView;
        public TextView nameView;
        public AnimatedImageButton settingsButton;

        public GameViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            TouchFeedback.attachPressFeedback(itemView);
            contentView = itemView.findViewById(R.id.content_view);
            nameView = itemView.findViewById(R.id.text_name);
            settingsButton = itemView.findViewById(R.id.button_settings);
            // Headers get no item click listener, so only game tiles respond to taps. The settings
            // button gets the listener whenever the inflated layout contains one.
            if (viewType != 0)
                itemView.setOnClickListener(this);
            if (settingsButton != null)
                settingsButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The settings button is checked before debounceClick, so it opens the dialog at once
            // and never starts a game.
            if (view.getId() == R.id.button_settings){
                SettingsDialog dialog = new SettingsDialog();
                dialog.show(getSupportFragmentManager(), "flashcards settings");
                return;
            }
            if (debounceClick())
                return;
            // 0.3 is passed to postDelayedSeconds. gameIndex is read inside the runnables, so it
            // takes the value bound when they run.
            postDelayedSeconds(new Runnable() {
                @Override
                public void run() {
                    // The second argument is 0 for the first three games (index 0 to 2) and 5 for
                    // the rest.
                    getActivity().runIfPurchased(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(GamesActivity.this, GameActivity.class);
                            // gameIndex is set while binding and is not the adapter position.
                            String id = getActivity().gameIds[gameIndex];
                            // The tap-viet-so tile opens GameActivity with id tap-viet-so-list
                            // instead. Every other id is passed as it is.
                            i.putExtra("id", StringUtils.equals(id, "tap-viet-so") ? "tap-viet-so-list" : id);
                            startActivity(i);
                        }
                    }, gameIndex < 3 ? 0 : 5);
                }
            }, 0.3);
        }

        /**
         * Gives the anonymous runnables a typed handle on the enclosing activity so they can reach
         * gameIds and runIfPurchased.
         */
        final GamesActivity getActivity(){
            return GamesActivity.this;
        }
    }

}
