package com.pellalio.vcs;

/**
 * Callbacks of VerificationCodeEditText: every text change, and the full code once all its
 * boxes are filled.
 */
public interface TextInputListener {

    void onTextChanging(CharSequence s, int start, int before, int count);

    void onPasswordEntered(CharSequence s);
}
