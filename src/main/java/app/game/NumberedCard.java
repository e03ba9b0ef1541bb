/*
 * Numbered twins card; game.super() supplies the enclosing fragment that the inner TwinsCard
 * needs.
 */
package app.game;

public class NumberedCard extends TwinsGameFragment.TwinsCard {
    public final int number;

    public NumberedCard(TwinsGameFragment game, int value) {
        game.super();
        this.number = value;
        this.value = value;
    }
}
