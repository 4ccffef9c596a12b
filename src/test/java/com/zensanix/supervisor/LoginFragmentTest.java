/*
 * Exercises MainActivity's login form: the zone chip field and its picker dialog, the local field
 * checks, and sign-in against the backend with users created per test. Before each test the
 * session is cleared, the activity is built and the main looper is advanced past the splash, so
 * the login fragment is showing. signIn fills the e-mail, password and zone chip, then taps the
 * button. dialogTitle waits for an alert, reads its title and resets the shadow. The outcomes
 * checked are field errors, the drawer for a complete administrator, the register screen for an
 * incomplete one, and error dialogs for a wrong role or wrong credentials.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.hootsuite.nachos.NachoTextView;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Zone field and dialog, field checks, sign in by role against the backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private MainActivity activity;

    @Before
    public void openLogin() {
        ParseUser.logOut();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1100 ms takes the clock past the splash; MainActivityTest shows the login destination
        // only after idling that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private void signIn(String email, String password, String zone) {
        ((EditText) activity.findViewById(R.id.edEmailLogin)).setText(email);
        ((EditText) activity.findViewById(R.id.edPasswordLogin)).setText(password);
        ((NachoTextView) activity.findViewById(R.id.edZonas))
                .setText(zone == null ? Collections.emptyList() : Collections.singletonList(zone));
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    private String dialogTitle() {
        Backend.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String title = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
        // Resetting makes the next call wait for a new dialog instead of returning this one again.
        ShadowAlertDialog.reset();
        return title;
    }

    @Test
    public void zoneFieldSuggestsZonesEditsChipAndDialogLeavesOnePick() {
        String[] zonas = activity.getResources().getStringArray(R.array.Zonas);
        NachoTextView field = activity.findViewById(R.id.edZonas);
        // The suggestion adapter holds every entry of R.array.Zonas in the same order.
        assertEquals(zonas.length, field.getAdapter().getCount());
        assertEquals(zonas[1], field.getAdapter().getItem(1));

        field.setText(Collections.singletonList(zonas[0]));
        shadowOf(Looper.getMainLooper()).idle();
        // The touch point lies just inside the padding, on the first chip. The down and up pair is
        // a tap on it, which turns the chip back into plain text: the chip list empties and the
        // text holds the zone.
        float x = field.getTotalPaddingLeft() + 2;
        float y = field.getTotalPaddingTop() + 2;
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(field.getChipValues().isEmpty());
        assertEquals(zonas[0], field.getText().toString().trim());

        field.setText(Arrays.asList(zonas[0], zonas[1]));
        // With two chips set, choosing the third entry in the dialog replaces both with that
        // single zone and closes the dialog.
        activity.findViewById(R.id.imListaZonas).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) dialog.findViewById(R.id.rvCate)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Collections.singletonList(zonas[2]), field.getChipValues());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fieldChecksShowTheirErrorAndSendNothing() throws Exception {
        String email = Backend.unique("chk") + "@test.com";
        Backend.createUser(email, "clave123", new JSONObject().put("Administrador", true));
        EditText mail = activity.findViewById(R.id.edEmailLogin);
        EditText pwd = activity.findViewById(R.id.edPasswordLogin);
        // Each case breaks one rule and keeps the rest valid: empty e-mail, e-mail without "@",
        // empty password, no zone. At the same index, marked gives the field that must carry the
        // error and messages the expected text; for example, case 1 expects email_invalido on the
        // e-mail field.
        String[][] cases = {{"", "clave123", "Zona Sur"}, {"sin-arroba", "clave123", "Zona Sur"},
                {email, "", "Zona Sur"}, {email, "clave123", null}};
        EditText[] marked = {mail, mail, pwd, activity.findViewById(R.id.edZonas)};
        int[] messages = {R.string.este_campo_oblig, R.string.email_invalido, R.string.este_campo_oblig,
                R.string.este_campo_oblig};
        for (int i = 0; i < cases.length; i++) {
            for (EditText field : marked) {
                // Errors are cleared between cases so that an error left from an earlier case
                // cannot satisfy this case's assertion.
                field.setError(null);
            }
            signIn(cases[i][0], cases[i][1], cases[i][2]);
            assertEquals("case " + i, activity.getString(messages[i]), String.valueOf(marked[i].getError()));
            // The form must still be shown, so a failed check leaves the user on the login screen.
            assertTrue(activity.findViewById(R.id.login_form).isShown());
        }
    }

    @Test
    public void completeAdministratorOpensDrawerWithZoneSavedAndStatesPinned() throws Exception {
        String email = Backend.unique("adm") + "@test.com";
        String zone = Backend.unique("Zona ");
        // AdmCompleto marks the administrator as complete; the next test omits it and is expected
        // to land on the register screen instead.
        String id = Backend.createUser(email, "clave123",
                new JSONObject().put("Administrador", true).put("AdmCompleto", true));

        signIn(email, "clave123", zone);

        Backend.waitFor("drawer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The condition needs exactly one local row per listed state class for the current user,
        // and the user's Ciudad on the server equal to the zone typed at sign-in.
        Backend.waitFor("Ciudad saved and states pinned", () -> {
            try {
                for (String state : new String[]{"EstadoVisita", "Almuerzo", "Banco", "Oficina", "Estado"}) {
                    if (ParseQuery.getQuery(state).fromLocalDatastore()
                            .whereEqualTo("User", ParseUser.getCurrentUser()).count() != 1) {
                        return false;
                    }
                }
                return zone.equals(Backend.request("GET", "users/" + id, null).optString("Ciudad"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void incompleteAdministratorGoesToRegister() throws Exception {
        String email = Backend.unique("inc") + "@test.com";
        Backend.createUser(email, "clave123", new JSONObject().put("Administrador", true).put("nombre", "ana"));

        signIn(email, "clave123", "Zona Norte");

        Backend.waitFor("register", () -> Navigation.findNavController(activity, R.id.nav_host_fragment_main)
                .getCurrentDestination().getId() == R.id.registerFragment);
        // The stored name "ana" is expected capitalised as "Ana" in the register form.
        assertEquals("Ana", ((TextView) activity.findViewById(R.id.edName)).getText().toString());
    }

    @Test
    public void nonAdministratorUnknownUserAndWrongPasswordGetTheirDialogs() throws Exception {
        String ase = Backend.unique("ase") + "@test.com";
        Backend.createUser(ase, "clave123", new JSONObject().put("Administrador", false));
        signIn(ase, "clave123", "Zona Norte");
        // A non-administrator gets the perfil_incorrecto dialog and is left signed out.
        assertEquals(activity.getString(R.string.perfil_incorrecto), dialogTitle());
        assertNull(ParseUser.getCurrentUser());

        String adm = Backend.unique("pwd") + "@test.com";
        Backend.createUser(adm, "clave123", new JSONObject().put("Administrador", true));
        // An unknown e-mail and a wrong password for an existing administrator must both give the
        // same no_existe_usuario title, with the form still shown.
        for (String[] login : new String[][]{{Backend.unique("nadie") + "@test.com", "clave123"}, {adm, "otra"}}) {
            signIn(login[0], login[1], "Zona Norte");
            assertEquals(activity.getString(R.string.no_existe_usuario), dialogTitle());
            assertTrue(activity.findViewById(R.id.login_form).isShown());
        }
    }
}
