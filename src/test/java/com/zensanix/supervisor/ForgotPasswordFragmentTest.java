/*
 * One Robolectric test of password reset. It creates a user with a unique email, logs out so
 * MainActivity shows login, follows the forgot link and submits that email. It then expects the
 * reset_enviado status text and an entry addressed to that email in the mail log.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The login link opens the forgot-password screen, which has the reset mail sent. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordFragmentTest {
    @Test
    public void linkOpensScreenThatSendsTheResetMail() throws Exception {
        String email = Backend.unique("olv") + "@test.com";
        Backend.createUser(email, "clave123", null);
        ParseUser.logOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main looper's clock moves 1.1 s ahead, so tasks posted with a delay of up to that
        // during startup have run before the link is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        activity.findViewById(R.id.forgot_pass).performClick();
        // Running pending main-thread tasks lets the forgot-password screen appear before its
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edEmailForgot)).setText(email);
        activity.findViewById(R.id.btnSendReset).performClick();

        TextView status = activity.findViewById(R.id.tvResetStatus);
        // The wait is for any text, and the exact message is asserted after it, so a wrong message
        // fails with its own text instead of timing out.
        Backend.waitFor("reset answer", () -> status.getText().length() > 0);
        assertEquals(activity.getString(R.string.reset_enviado), status.getText().toString());
        File mails = new File("stubs/parse-server/mail.log");
        Backend.waitFor("mail", () -> {
            try {
                // The log may not exist yet, so each poll checks for the file and rereads it
                // whole. The match is on the quoted JSON "to" field for this test's unique
                // address.
                return mails.exists() && new String(Files.readAllBytes(mails.toPath())).contains("\"to\":\"" + email + "\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
