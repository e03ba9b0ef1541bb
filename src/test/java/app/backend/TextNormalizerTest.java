/*
 * Checks that normalizing Vietnamese text drops tone and vowel marks and turns đ/Đ into d/D, while
 * digits, spaces, case and mixed tokens such as "mot2" stay as they are.
 */
package app.backend;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextNormalizerTest {

    @Test
    public void spokenWordsBecomeSoundFileNames() {
        assertEquals("san sang", TextNormalizer.normalize("sẵn sàng"));
        assertEquals("dung 20 mot2 tram", TextNormalizer.normalize("đúng 20 mot2 trăm"));
        assertEquals("Dat hat duoi", TextNormalizer.normalize("Đặt hạt dưới"));
    }
}
