/*
 * Holds every option a slide item may carry in one flat Gson-mapped class: display text and
 * colour, path, game, timing, hand and keyboard flags, and numeric bounds and values. Keys missing
 * from the JSON leave numbers at 0, booleans false, and strings and lists null.
 */
package app.course.model.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SlideElement {
    @SerializedName("repeat")
    public int repeat;
    @SerializedName("name")
    public String name;
    @SerializedName("text")
    public String text;
    @SerializedName("type")
    public String type;
    @SerializedName("game")
    public String game;
    @SerializedName("path")
    public String path;
    @SerializedName("position")
    public String position;
    @SerializedName("textColor")
    public String textColor;
    @SerializedName("duration")
    public float duration;
    @SerializedName("sb")
    public String speechBubble;

    /** Show a hand */
    @SerializedName("hand")
    public boolean hand;
    @SerializedName("time")
    public float time;

    @SerializedName("number")
    public boolean number;
    @SerializedName("column")
    public int column;
    @SerializedName("value")
    public int value;
    /**
     * Declared as List<Object>, so Gson yields whatever JSON types appear, and numbers arrive as
     * Double.
     */
    @SerializedName("values")
    public List<Object> values;
    @SerializedName("step")
    public int step;

    /**
     * Hide keyboard
     */
    @SerializedName("hide_keyboard")
    public boolean hideKeyboard;

    @SerializedName("next_step")
    public boolean nextStep;
    @SerializedName("random")
    public boolean random;

    @SerializedName("no_random")
    public boolean noRandom;

    /**
     * Min value
     */
    @SerializedName("min")
    public int min;
    /**
     * Max value
     */
    @SerializedName("max")
    public int max;
    @SerializedName("multiple")
    public int multiple;
    @SerializedName("question")
    public int question;

    @SerializedName("value1")
    public int value1;
    @SerializedName("value2")
    public int value2;
    @SerializedName("value3")
    public int value3;

    /**
     * Joins text, value and path with single spaces; a null text or path prints as null, so text
     * Hi, value 3 and no path give "Hi 3 null".
     */
    public String toString() {
        return text + " " + value + " " + path;
    }
}
