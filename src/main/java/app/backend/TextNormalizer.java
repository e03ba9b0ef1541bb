package app.backend;

import java.text.Normalizer;

/**
 * Turns Vietnamese text into the plain ASCII words the sound files are named by ("sẵn sàng" gives
 * "san sang"): the diacritics are dropped and đ becomes d. Digits and spaces stay.
 */
public class TextNormalizer {

    public static String normalize(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
    }
}
