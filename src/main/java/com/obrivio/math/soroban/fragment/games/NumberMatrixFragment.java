/*
 * A 4-by-4 number-path puzzle in which the player drags from a Start cell through orthogonally
 * adjacent cells holding consecutive numbers to an End cell. onContainerReady builds the grid of
 * cell views, picks a random seven-cell solution path, numbers it upward from a random start, adds
 * short decoy branches and random filler numbers, then calls resetBoard to paint the board. The
 * touch listener maps each touch to a cell and checks the move against numbers and visited. It
 * then schedules a reset or finish runnable on soundPlayer. ItemNumberView draws each cell, and
 * all cells share one static selected view for the pulsing Start highlight.
 */
package com.obrivio.math.soroban.fragment.games;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrivio.math.soroban.R;

import app.game.GameFragment;
import app.game.ItemViewRunnable;
import app.game.MatrixFinishRunnable;
import app.game.MatrixResetRunnable;
import app.backend.ShuffledList;

import java.util.ArrayList;
import java.util.List;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

public class NumberMatrixFragment extends GameFragment {

    public LinearLayout itemsContainer;
    public View boardView;

    public int rowCount;
    public int columnCount;
    /**
     * Cells the player has entered in the current attempt; the touch handler reads it to reject
     * moves into dead ends, and resetBoard clears it.
     */
    public boolean[][] visited;

    /**
     * Ordered from the start cell at index 0 to the End cell, with one entry per number from
     * startNumber to endNumber.
     */
    public List<CellPosition> solutionPath;

    public int[][] numbers;
    /**
     * Cells the player has entered so far, beginning with the start cell after resetBoard; the
     * last entry is the current position used to judge the next move.
     */
    public List<CellPosition> playerPath = new ArrayList<>();
    public int startNumber;
    public int endNumber;

    /**
     * Restores the board for a new attempt: numbers, colours, background alpha and visited state
     * return to their initial values, and the solution path's Start and End cells get their labels
     * and gradient ends again. Requires solutionPath, numbers and visited to be built first.
     */
    public void resetBoard() {
        // Clear player path.
        playerPath.clear();
        playerPath.add(solutionPath.get(0));

        // Reset player items.
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                // The container's children are the row layouts and each row's children are the
                // cells, so row then column indexing reaches the view.
                ItemNumberView itemView = (ItemNumberView) (((ViewGroup) itemsContainer.getChildAt(row)).getChildAt(column));
                itemView.centerText.setText(String.valueOf(numbers[row][column]));
                itemView.applyColor(ItemNumberView.colorNormal);
                // Brings the background back to full opacity, which may have been animated by a
                // pulse.
                AnimationBuilder animation = ViewAnimator.animate(itemView.backgroundView);
                animation.property("alpha", 1.0F);
                animation.duration(300L);
                animation.start();
                visited[row][column] = false;
            }
        }
        // The start cell counts as entered, so the touch handler's dead-end check sees it as used.
        visited[solutionPath.get(0).row][solutionPath.get(0).column] = true;

        // Apply highlight colors to solution path.
        int number = startNumber;
        for (CellPosition position : solutionPath) {
            ItemNumberView itemView = (ItemNumberView) (((ViewGroup) itemsContainer.getChildAt(position.row)).getChildAt(position.column));
            itemView.applyColor(ItemNumberView.colorNormal);
            // Numbers are counted along the path, so the first cell matches startNumber and the
            // last matches endNumber; with start 4 the labels land on the cells for 4 and 10.
            if (number == startNumber) {
                itemView.select();
                // Step 0 of the gradient gives exactly colorStart.
                itemView.setGradientColor(0, solutionPath.size());
                itemView.bottomText.setText("Start");
            }
            if (number == endNumber) {
                itemView.setGradientColor(solutionPath.size() - 1, solutionPath.size());
                itemView.bottomText.setText("End");
            }
            number++;
        }
    }

    @Override
    public void onContainerReady() {
        playWords(0, "games/" + gameId + "/intro");

        // Size.
        columnCount = 4;
        rowCount = 4;

        int cellCount = rowCount * columnCount;
        // Seven cells fit in the 16-cell grid, so pathCount is 7.
        int pathCount = Math.min(7, cellCount);

        visited = new boolean[rowCount][columnCount];

        // startNumber is 1 to 9; with 4 the path holds 4 to 10, so endNumber is 10.
        startNumber = random.nextInt(9) + 1;
        endNumber = startNumber + pathCount - 1;

        ((ConstraintLayout.LayoutParams) boardView.getLayoutParams()).dimensionRatio = columnCount + ":" + rowCount;

        // Prepare items.
        Context context = getContext();
        // Each row has weight 1 and zero height, and each cell has weight 1 and zero width, so the
        // container divides evenly into equal cells.
        for (int i = 0; i < rowCount; i++) {
            LinearLayout itemRow = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 1;
            itemRow.setLayoutParams(layoutParams);
            itemsContainer.addView(itemRow);

            for (int j = 0; j < columnCount; j++) {
                ItemNumberView itemView = new ItemNumberView(context);
                itemView.setRowIndex(i);
                itemView.setColumnIndex(j);
                itemView.centerText.setText("");
                itemView.bottomText.setText("");
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                itemLayoutParams.weight = 1;
                itemView.setLayoutParams(itemLayoutParams);

                itemRow.addView(itemView);
            }
        }

        // Build solution path.
        int startPathRow;
        int startPathColumn;
        List<CellPosition> path;
        // Retries from a new random start cell until findPath finds a route; this local visited
        // array is scratch space and is separate from the field.
        do {
            boolean[][] visited = new boolean[rowCount][columnCount];
            startPathRow = random.nextInt(rowCount);
            startPathColumn = random.nextInt(columnCount);
            visited[startPathRow][startPathColumn] = true;
            // findPath returns only the cells after the start, so pathCount - 1 steps plus the
            // start cell added below give pathCount cells.
            path = findPath(visited, startPathRow, startPathColumn, pathCount - 1);
        } while (path == null);

        // Add start item.
        CellPosition cellPosition = new CellPosition();
        cellPosition.row = startPathRow;
        cellPosition.column = startPathColumn;
        path.add(0, cellPosition);

        solutionPath = path;

        // Create random numbers.
        int[][] generatedNumbers = new int[rowCount][columnCount];
        for (int i = 0; i < generatedNumbers.length; i++) {
            for (int j = 0; j < generatedNumbers[i].length; j++) {
                // Filler values fall in the range startNumber to endNumber inclusive; with 4 and
                // 10 that is 4 to 10.
                generatedNumbers[i][j] = startNumber + random.nextInt(endNumber - startNumber + 1);
            }
        }

        // Apply path to generated numbers and build
        // occupied list for next stage.
        int number = startNumber;
        boolean[][] occupied = new boolean[rowCount][columnCount];
        // Overwrites the path cells with consecutive numbers and marks them occupied, so branches
        // cannot grow over them.
        for (CellPosition position : path) {
            generatedNumbers[position.row][position.column] = number;
            occupied[position.row][position.column] = true;
            number++;
        }

        // Build random branches.
        int branchCount = 3;
        // Each branch grows from a random path cell into unoccupied cells and continues its
        // numbering, creating wrong turns that hold the correct next number.
        for (int i = 0; i < branchCount; i++) {
            CellPosition position = path.get(random.nextInt(path.size()));
            int pathNumber = generatedNumbers[position.row][position.column];
            int maxBranchLength = 3;
            // Branch length is 1 to 3 steps; a null result means no such walk fits and the branch
            // is skipped.
            List<CellPosition> branchPath = findPath(occupied, position.row, position.column, 1 + random.nextInt(maxBranchLength));
            if (branchPath != null) {
                pathNumber += 1;
                for (CellPosition cellPos : branchPath) {
                    // Branch numbers stop after endNumber, so no cell holds a value above the
                    // range.
                    if (pathNumber > endNumber) {
                        break;
                    }
                    occupied[cellPos.row][cellPos.column] = true;
                    generatedNumbers[cellPos.row][cellPos.column] = pathNumber;
                    pathNumber++;
                }
            }

        }

        numbers = generatedNumbers;

        resetBoard();

        itemsContainer.setOnTouchListener(new View.OnTouchListener() {

            // Per-gesture state: the last cell processed, and whether this gesture may still make
            // moves.
            int lastRow = -1;
            int lastColumn = -1;
            boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastRow = -1;
                    lastColumn = -1;
                    dragging = true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Ignore the rest of the gesture after a wrong move.
                    if (!dragging) {
                        return true;
                    }

                    // The touch position as a fraction of the container size, scaled to the grid;
                    // y = 150 on a 400-pixel-high container gives 1.5, so row 1.
                    int row = (int) (event.getY() / itemsContainer.getMeasuredHeight() * rowCount);
                    int column = (int) (event.getX() / itemsContainer.getMeasuredWidth() * columnCount);
                    if (row < 0 || row >= rowCount || column < 0 || column >= columnCount) {
                        return true;
                    }

                    Log.i("Touch", row + " " + column);

                    // A MOVE event inside the same cell is processed only once.
                    if (row != lastRow || column != lastColumn) {
                        lastRow = row;
                        lastColumn = column;

                        // No processing required if this is current player position.
                        CellPosition playerPosition = playerPath.get(playerPath.size() - 1);
                        if (playerPosition.row != row || playerPosition.column != column) {
                            // A move is valid if it goes to an adjacent cell holding the next number.
                            boolean validMove = false;

                            ItemNumberView itemView = (ItemNumberView) (((ViewGroup) itemsContainer.getChildAt(row)).getChildAt(column));
                            int number = numbers[row][column];
                            int playerNumber = numbers[playerPosition.row][playerPosition.column];
                            // Manhattan distance, so only a step up, down, left or right counts as
                            // 1; diagonals give 2.
                            int moveDistance = Math.abs(playerPosition.row - row) + Math.abs(playerPosition.column - column);

                            if (moveDistance == 1 && number == playerNumber + 1) {
                                validMove = true;
                                // Before the End number, the target cell must have at least one
                                // in-bounds orthogonal neighbour the player has not entered, or
                                // the move is rejected because it would leave no way forward.
                                if (number < endNumber) {
                                    boolean validBranchingMove = false;
                                    for (int i = -1; i < 2; i++) {
                                        for (int j = -1; j < 2; j++) {
                                            if (Math.abs(i) + Math.abs(j) == 1) {
                                                // Validate branching.
                                                int r = row + i;
                                                int c = column + j;
                                                if (r >= 0 && r < rowCount && c >= 0 && c < columnCount) {
                                                    if (!visited[r][c]) {
                                                        validBranchingMove = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (validBranchingMove) {
                                            break;
                                        }
                                    }
                                    if (!validBranchingMove) {
                                        validMove = false;
                                    }
                                }
                            }

                            if (!validMove) {
                                // Mark current number as incorrect.
                                pause();
                                playWords(0, "fail");
                                itemView.applyColor(ItemNumberView.colorError);
                                // Keeps parent views from taking over the gesture while the error
                                // is shown.
                                itemsContainer.requestDisallowInterceptTouchEvent(true);
                                // The reset is posted half a second later so the error colour and
                                // sound play first.
                                soundPlayer.postDelayed(new MatrixResetRunnable(NumberMatrixFragment.this), 500);
                                // Clears the flag so the rest of this gesture is ignored until the
                                // next ACTION_DOWN.
                                dragging = false;
                            } else {
                                visited[row][column] = true;
                                CellPosition nextPosition = new CellPosition();
                                nextPosition.row = row;
                                nextPosition.column = column;
                                playerPath.add(nextPosition);
                                // Posted with a short delay rather than run inside the touch
                                // callback.
                                soundPlayer.postDelayed(new ItemViewRunnable(NumberMatrixFragment.this, itemView), 10);
                                CellPosition nextCorrectPosition = solutionPath.get(solutionPath.size() - 1);
                                // Only reaching endNumber on the solution path's final cell
                                // finishes the game; any other correct step gets the next gradient
                                // colour.
                                if (number == endNumber && row == nextCorrectPosition.row && column == nextCorrectPosition.column) {
                                    long sentenceDuration = playWords(0, "true" + (random.nextInt(6) + 1));
                                    pause();
                                    // Finishing waits for the praise phrase plus one second.
                                    soundPlayer.postDelayed(new MatrixFinishRunnable(NumberMatrixFragment.this), sentenceDuration + 1000);
                                } else {
                                    // Correct.
                                    itemView.setGradientColor(playerPath.size() - 1, solutionPath.size());
                                    playWords(0, "true");
                                }
                            }
                        }
                    }

                    return true;
                }

                return true;
            }
        });
    }

    /**
     * Depth-first search with backtracking for a walk of exactly length orthogonal steps from
     * (row, column) through cells not marked in visited. It returns the cells in walk order,
     * excluding the start cell, or null if none exists. Cells on the returned walk stay marked in
     * visited and cells from failed tries are unmarked.
     */
    public List<CellPosition> findPath(boolean[][] visited, int row, int column, int length) {
        if (length == 0) {
            return new ArrayList<>();
        }

        // Directions are tried in shuffled order so each search gives a different walk: 0 is up, 1
        // is down, 2 is left and 3 is right.
        for (Integer value : new ShuffledList<>(new Integer[]{0, 1, 2, 3}).shuffled()) {
            int ir = row + (value == 0 ? -1 : 0) + (value == 1 ? 1 : 0);
            int ic = column + (value == 2 ? -1 : 0) + (value == 3 ? 1 : 0);
            if (ir < 0 || ir >= visited.length
                    || ic < 0 || ic >= visited[0].length
                    || visited[ir][ic]) {
                continue;
            }
            visited[ir][ic] = true;
            List<CellPosition> list = findPath(visited, ir, ic, length - 1);
            if (list != null) {
                CellPosition cellPosition = new CellPosition();
                cellPosition.row = ir;
                cellPosition.column = ic;
                list.add(0, cellPosition);
                return list;
            } else {
                // Backtracks by unmarking the cell so other branches of the search may use it.
                visited[ir][ic] = false;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(R.layout.fragment_game_number_matrix, parent, false);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setupLayoutListener(View v) {
        // onContainerReady and resetBoard use these views, so they must be looked up before those
        // run.
        super.setupLayoutListener(v);
        itemsContainer = v.findViewById(R.id.items_container);
        boardView = v.findViewById(R.id.root_view);
    }

    @Override
    public void onFirstLayout() {
        markPlaying();
    }

    /**
     * Plain row and column pair; inner non-static class, so each instance belongs to a fragment
     * instance.
     */
    public class CellPosition {
        public int row;
        public int column;
    }

    /**
     * One grid cell: a large centre number, a small bottom label, and a background with a lighter
     * highlight layer.
     */
    public static class ItemNumberView extends FrameLayout {

        public static final int colorNormal = Color.parseColor("#3D248D");
        public static final int colorStart = Color.parseColor("#FFC274");
        public static final int colorEnd = Color.parseColor("#FF6DA8");
        static final int colorSuccess = Color.parseColor("#00BC6E");
        public static final int colorError = Color.parseColor("#D04949");

        /**
         * Shared by all cells: at most one pulses at a time, and setting another cell stops the
         * previous pulse.
         */
        public static ItemNumberView selectedView;

        public TextView centerText;
        public TextView bottomText;

        public View backgroundView;
        public View highlightView;

        public int rowIndex;
        public int columnIndex;

        public ItemNumberView(Context context) {
            super(context);
            initViews();
        }

        public ItemNumberView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews();
        }

        public ItemNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews();
        }

        public void initViews() {
            // Inflated without a root and then added as the single child.
            View contentView = inflate(getContext(), R.layout.item_connect_numbers, null);
            centerText = contentView.findViewById(R.id.text_center);
            bottomText = contentView.findViewById(R.id.text_bottom);
            backgroundView = contentView.findViewById(R.id.background_view);
            highlightView = contentView.findViewById(R.id.highlight_view);

            applyColor(colorNormal);
            addView(contentView);
        }

        public int getColumnIndex() {
            return columnIndex;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public void setColumnIndex(int columnIndex) {
            this.columnIndex = columnIndex;
        }

        public void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        /**
         * The highlight uses the same hue and saturation with HSV value raised by 0.2 and capped
         * at 1; a value of 0.55 becomes 0.75.
         */
        public void applyColor(int color) {
            backgroundView.setBackgroundColor(color);
            float[] hsv = new float[3];
            Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
            hsv[2] += 0.2f;
            if (hsv[2] > 1) {
                hsv[2] = 1;
            }
            highlightView.setBackgroundColor(Color.HSVToColor(hsv));

        }

        /**
         * Interpolates each RGB channel linearly from colorStart to colorEnd; with 7 steps, step 0
         * gives colorStart, step 6 gives colorEnd and step 3 gives the midpoint.
         */
        public void setGradientColor(int step, int totalStepCount) {
            double ratio = (float) step / (totalStepCount - 1);
            double ratio2 = 1 - ratio;

            // Adding 256 and taking the remainder maps the truncated channel value into the range
            // 0 to 255.
            int dr = ((int) (Color.red(colorStart) * ratio2 + Color.red(colorEnd) * ratio) + 256) % 256;
            int dg = ((int) (Color.green(colorStart) * ratio2 + Color.green(colorEnd) * ratio) + 256) % 256;
            int db = ((int) (Color.blue(colorStart) * ratio2 + Color.blue(colorEnd) * ratio) + 256) % 256;

            applyColor(Color.argb(255, dr, dg, db));
        }

        /**
         * Fades the background out and back in over 300 ms and then restarts itself from onStop,
         * as long as this view is still the selected one.
         */
        public void pulseHighlight() {
            AnimationBuilder animation = ViewAnimator.animate(backgroundView);
            animation.property("alpha", 1.0F, 0.0F, 1.0F);
            animation.interpolator(new LinearInterpolator());
            animation.duration(300L);
            animation.onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    // Keep pulsing while this view stays selected.
                    if (selectedView == ItemNumberView.this) {
                        pulseHighlight();
                    }
                }
            });
            animation.start();
        }

        /**
         * Selecting the cell already selected does nothing, which avoids starting a second pulse
         * loop; otherwise the old cell's background is returned to full alpha.
         */
        public void select() {
            if (selectedView == this) {
                return;
            }

            if (selectedView != null) {
                AnimationBuilder animation = ViewAnimator.animate(selectedView.backgroundView);
                animation.property("alpha", 1.0F);
                animation.duration(300L);
                animation.start();
            }
            selectedView = this;
            pulseHighlight();
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // A closed board lets go of its selected cell, which ends that cell's pulse.
            if (selectedView == this) selectedView = null;
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Text scales with cell height; at 100 pixels the number is 40 px, the label 14 px,
            // and the label is raised by 6 px.
            centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (bottom - top) / 2.5f);
            bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (bottom - top) / 7);
            bottomText.setTranslationY(-(bottom - top) / 15);

        }
    }
}
