/*
 * Configures the Checkout billing library for PurchaseManager. It supplies the public key used for
 * purchase signatures and, when a Robotmedia billing database exists for the billing context, an
 * inventory that reads from it.
 */
package app.backend;

import android.util.Base64;

import java.util.concurrent.Executor;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.RobotmediaDatabase;
import org.solovyev.android.checkout.RobotmediaInventory;

public class BillingConnectionFactory extends Billing.DefaultConfiguration {
    public final PurchaseManager store;

    public BillingConnectionFactory(PurchaseManager store) {
        this.store = store;
    }

    @Override
    public Inventory getFallbackInventory(Checkout service, Executor executor) {
        // Returning null means no fallback inventory is used.
        if (RobotmediaDatabase.exists(this.store.billing.getContext())) {
            return new RobotmediaInventory(service, executor);
        }
        return null;
    }

    // Decodes the Base64 text and XORs it with the characters of the key string.
    @Override
    public String getPublicKey() {
        String encoded = new String(Base64.decode("LiYkbCIDJT03F0UCBxkGJVgZUy0sfy4vJTI6M28iVzMiKygsIAgmbSo4ITIdG3YhCCQVSVkLVTxdaxwfPgsGOXkmHAoHKBEpKwMXYkQgLxAEFmscCChYKwNFU0QdFyJZXQotN086GAEoOBQYOitZXDwaIj4MCkcnKBQqOwQGDlkjBTwTEiVaI0QFPDcsFFUrF1wpXikFVRoHSE0cLDEMUw8aJwELFykqICMYRl4FIEoFLwsaDzYKaz0CM0QwFWknRBsdDAdWNwQ+Gw8wMiksR1YJLBFXKC0XATkfexEwCCRGQUFYJToYVhI4FycnQQIBIB8xFUQwVwQNEisrEgUJGz8RUCQwFn4bJxwVFA4eGS0YSAQOA0BGG1glABUcAw8gVAQXQF0+Exs7FUIVOTgXC1g7NxYDFzIxVDkbFU9EXQQKWysMETtYHVMGChYwEVcfOzMnNxcEGR8uTz0iFgNHG1sGXDADUgwjNkAcTxE4AkNGIhweAycIDTcdOwFbfxNYMSI8NG8iLjA=",
                0));
        char[] encodedChars = encoded.toCharArray();
        char[] keyChars = "com.tinylearn.abacus".toCharArray();
        char[] decoded = new char[encodedChars.length];
        int length = keyChars.length;
        // The key string has 20 characters, so it repeats: decoded character 20 is XORed with key
        // character 0, character 21 with key character 1, and so on. XOR with the same key
        // restores its input, so the same loop also encodes.
        for (int i = 0; i < encodedChars.length; i++) {
            decoded[i] = (char) (encodedChars[i] ^ keyChars[i % length]);
        }
        return new String(decoded);
    }
}
