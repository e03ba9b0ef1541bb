package util;

import android.graphics.Color;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses SVG attribute values: sizes, colours and opacities.
 */
public class SvgValueParser {

    private static final Pattern NUMBER = Pattern.compile("^\\s*([0-9]*\\.?[0-9]+)");

    /**
     * The number before any unit ("120", "120px", "12.5pt"); null or no number gives def.
     */
    public static float parseDimension(String value, float def) {
        if (value == null) {
            return def;
        }
        Matcher matcher = NUMBER.matcher(value);
        return matcher.find() ? Float.parseFloat(matcher.group(1)) : def;
    }

    /**
     * "#RGB", "#RRGGBB", "#AARRGGBB" or a colour name. "none" gives 0, which SvgDocument draws as no
     * paint; null or an unknown value gives def.
     */
    public static Integer parseColorValue(String value, Integer def) {
        if (value == null) {
            return def;
        }
        value = value.trim();
        if (value.equalsIgnoreCase("none")) {
            return 0;
        }
        if (value.length() == 4 && value.charAt(0) == '#') {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /**
     * A number clamped to 0..1; null or no number gives def.
     */
    public static Float parseOpacity(String value, Float def) {
        if (value == null) {
            return def;
        }
        try {
            return Math.max(0f, Math.min(1f, Float.parseFloat(value.trim())));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
