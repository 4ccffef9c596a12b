/*
 * Runs one button handler: the trimmed email is required, and on a non-empty value Parse is asked
 * in the background to send a reset. The sent or error text goes into the status view when the
 * answer comes back.
 */
package com.zensanix.supervisor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.parse.ParseUser;

/**
 * Asks Parse to mail a password reset link to the typed email and says whether it was sent.
 */
public class ForgotPasswordFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        EditText emailText = view.findViewById(R.id.edEmailForgot);
        TextView statusText = view.findViewById(R.id.tvResetStatus);
        view.findViewById(R.id.btnSendReset).setOnClickListener(v -> {
            // Trimming makes a whitespace-only entry count as empty.
            String email = emailText.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                emailText.setError(getString(R.string.este_campo_oblig));
                return;
            }
            // The email format is not checked here; the server's answer alone picks between the
            // two messages.
            ParseUser.requestPasswordResetInBackground(email, e ->
                    statusText.setText(e == null ? R.string.reset_enviado : R.string.reset_error));
        });
        return view;
    }
}
