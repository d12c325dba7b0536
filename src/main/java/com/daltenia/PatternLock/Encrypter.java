package com.daltenia.PatternLock;

import android.content.Context;

import java.util.List;

/**
 * Turns a pattern into the stored characters and back, used instead of SHA-1 when an encrypter
 * class is set (AlpSettings.Security.getEncrypterClass or the "encrypterClass" meta-data).
 */
public interface Encrypter {

    char[] encrypt(Context context, List<LockPatternView.Cell> pattern);

    List<LockPatternView.Cell> decrypt(Context context, char[] encryptedPattern);
}
