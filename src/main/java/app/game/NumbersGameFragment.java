/*
 * Runs a drag-and-match game. Ten cards valued 0 to 9 times config.multiple fill a grid, and three
 * of those values are picked as targets. Each slot in the buttons layout shows one target and can
 * be dragged. On release, the slot is compared with the nearest grid card; if that card holds the
 * same value, the card shrinks away and the slot snaps onto it and stays there. The pair is also
 * recorded so onLayoutChanged can snap the slot again after layout changes. A wrong drop plays a
 * fail sound and sends the slot back, and the game finishes after the praise clip once every
 * target is matched.
 */
package app.game;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.MyGridLayout;

import app.backend.AppUtils;
import app.backend.SoundPlayer;
import app.backend.ViewMorph;
import app.easing.BackEase;
import app.easing.Easing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NumbersGameFragment extends GameFragment {

    public MyGridLayout gridView;
    public ViewGroup buttonsLayout;
    /**
     * The values the slots carry; each is also one of the card values.
     */
    public List<Integer> targetValues;
    public List<Integer> cardValues;
    /**
     * Number of slots dropped on their matching card; reaching targetValues.size() ends the game.
     */
    public int matchedCount=0;

    /**
     * Maps each matched slot to the grid card it sits on.
     */
    public Map<View,View> matchedPairs=new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_numbers, container, false);
    }

    @Override
    public void setupLayoutListener(View view) {
        super.setupLayoutListener(view);
        gridView = view.findViewById(R.id.gridview);
        buttonsLayout = view.findViewById(R.id.buttons_layout);
    }

    /**
     * Needs cardValues and targetValues from onContainerReady and builds one card view per value,
     * in value order.
     */
    @Override
    public void onFirstLayout() {
        markPlaying();
        List<View> answerCards = new ArrayList<>();

        for (int i = 0; i < cardValues.size(); i++) {
            View v = View.inflate(getContext(), R.layout.view_number_card_0, null);
            TextView text1 = v.findViewById(R.id.text_number);
            Integer cardValue = cardValues.get(i);
            text1.setText(cardValue + "");

            // The tag holds the card value itself, which is what a dropped slot's tag is compared
            // with.
            v.setTag(cardValue);

            v.setOnClickListener(this);
            answerCards.add(v);
            if(targetValues.contains(cardValue)){
                View cardView= v.findViewById(R.id.image_card_2);
                cardView.setVisibility(View.VISIBLE);
            }
        }
        gridView.setItems(answerCards);

    }


    @Override
    public void onLayoutChanged() {

        // Iterates over a copy of the keys and moves each matched slot by the negated offset to
        // its card again, as a match does, so slots follow cards whose position changed.
        for (Object key:matchedPairs.keySet().toArray()){
            final  View view= (View)key;
            Point offset= ViewMorph.computeOffset((View) key, matchedPairs.get(key));
            view.animate().scaleX(1.02f).scaleY(1.02f).translationXBy(-offset.x).translationYBy(-offset.y).setDuration(100).start();
        }
    }

    @Override
    public void onContainerReady() {
        // Plays intro_1 when multiple is 1 and intro_2 for any other multiple.
        playWords(0, "games/"+gameId+"/intro_"+(config.multiple==1?1:2));

        cardValues =new ArrayList<>();
        // For multiple m the card values are 0, m, 2m and so on up to 9m; with m of 5 that is 0 to
        // 45 in steps of 5.
        for (int i=0; i<10;i++){
            cardValues.add(i*config.multiple);
        }
        targetValues= AppUtils.pickRandomItems(cardValues, 3);
        // Slot i shows targetValues.get(i), so the buttons layout may hold at most three slots.
        for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
           final View slot= buttonsLayout.getChildAt(i);
            TextView text = slot.findViewById(R.id.text_number);
            text.setText(targetValues.get(i)+"");
            final View view=slot.findViewById(R.id.view_container);
            // Shrinks and hides the slot's container at once, then grows it back over 500 ms,
            // starting 1000 ms plus 500 ms per slot later: 1000, 1500 and 2000 ms for three slots.
            view.animate().scaleX(0.1f).scaleY(0.1f).alpha(0.01f).setDuration(0).start();
            BackEase backEase = new BackEase(Easing.EasingMode.EaseOut);
            backEase.amplitude = 0.4f;
            view.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setStartDelay(1000+i*500).setInterpolator(backEase).setDuration(500).start();
            slot.setTag(targetValues.get(i));
            slot.setOnTouchListener(new View.OnTouchListener() {
                float startX,startY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches with more than one pointer are consumed and do nothing.
                    if (event.getPointerCount() > 1) {
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Storing translation minus finger position makes each move set the
                        // translation to the start translation plus the finger's travel: starting
                        // from 0 at raw x 300, a move to 340 gives 40.
                        startX = slot.getTranslationX() - event.getRawX();
                        startY = slot.getTranslationY() - event.getRawY();
                        slot.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start();
                        return true;
                    }
                    float offsetX = startX + event.getRawX();
                    float offsetY = startY + event.getRawY();
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        slot.animate().translationX(offsetX).translationY(offsetY).setDuration(0).start();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Searches every grid card for the shortest offset from the slot, starting
                        // from one million so any nearer card replaces it.
                        double shortestDistance = 1000000d;
                        View shortestTarget=null;
                        Point shortestOffset=null;
                        for (int i = 0; i < gridView.getItemCount(); i++) {
                            List<? extends View> items = gridView.items;
                            View target;
                            if (items != null && i >= 0 && i < items.size()) {
                                target = gridView.items.get(i);
                            } else {
                                target = null;
                            }

                            Point offset= ViewMorph.computeOffset(slot,target);
                            // Euclidean length of the offset: an offset of 30 by 40 gives 50.
                            double distance = Math.sqrt(offset.x * offset.x + offset.y * offset.y);
                            if (distance < shortestDistance) {
                                shortestDistance = distance;
                                shortestTarget=target;
                                shortestOffset=offset;
                            }
                        }

                        // The slot's tag is its target value and the card's tag is its card value,
                        // so equal tags mean a correct drop.
                        if (((Integer)slot.getTag()).intValue()==((Integer)shortestTarget.getTag()).intValue()) {
                             //play sound, hide target layouts and card, rearrange the current slot to correct position
                            playWords(0, "true");
                            matchedPairs.put(slot,shortestTarget);
                            shortestTarget.animate().scaleX(0).scaleY(0).alpha(0).setDuration(200).start();
                            //move current card to target card match positions
                            slot.animate().scaleX(1.02f).scaleY(1.02f).translationXBy(-shortestOffset.x).translationYBy(-shortestOffset.y).setDuration(100).start();
                            matchedCount++;
                            // A matched slot stays on its card and is not counted again.
                            slot.setOnTouchListener(null);
                            if(matchedCount==targetValues.size()){
                                // The final praise is one of six clips, and finish runs after its
                                // returned length plus 200 ms plus another 1000 ms.
                                final long duration=playWords(200, "true" + (random.nextInt(6) + 1)) + 200;
                                soundPlayer.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                },duration+1000);
                            }
                        }
                        else {
                            // A wrong drop returns the slot to zero translation and normal scale;
                            // its listener stays, so it can be dragged again.
                            SoundPlayer.instance.playSound("fail");
                            slot.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(200).start();
                        }

                    }
                    // Moves and releases return false, leaving them unconsumed for the view's own
                    // touch handling.
                    return false;
                }
            });
        }
    }
}
