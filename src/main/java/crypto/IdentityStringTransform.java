/*
 * Kotlin one-argument function that returns its string unchanged; BaseCipher.decrypt runs
 * decrypted text through the shared INSTANCE.
 */
package crypto;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Returns the decrypted text unchanged.
 */
final class IdentityStringTransform extends Lambda<String> implements Function1<String, String> {
    public static final IdentityStringTransform INSTANCE = new IdentityStringTransform();

    @Override
    public String invoke(String input) {
        return input;
    }

    IdentityStringTransform() {
        super(1);
    }
}
