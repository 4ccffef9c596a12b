/*
 * Drives RegisterFragment inside MainActivity under Robolectric against the live backend.
 * openRegister creates and logs in an administrator with a lowercase name, optionally with a saved
 * photo. It then starts MainActivity and advances the main looper past the splash, so the
 * navigation host's primary fragment is the register screen. The helpers fake the device side:
 * deviceAt grants permissions and simulates a GPS fix, answer plays back the system permission
 * dialog's result, and started pops the intent the fragment launched for a result. The tests cover
 * the location permission flow, photo picking and cropping, the required-field checks, and the
 * sign-up that writes the profile, Locations, installation and a local Estado before opening
 * DrawerActivity.
 */
package com.zensanix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import app.supervisor.callbacks.CircleBitmapDrawable;

import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The register screen as the splash reaches it for a signed-in incomplete administrator. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
    /**
     * Both location permissions are requested together, FINE first and COARSE second.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Set by openRegister; every test calls it before touching these three.
     */
    private MainActivity activity;
    private RegisterFragment fragment;
    private ParseUser user;

    /**
     * Compresses a blank ARGB_8888 bitmap of w by h to PNG; the quality of 100 has no effect on
     * PNG output.
     */
    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Grants only the listed permissions; simulateLocation makes this fix, stamped with the
     * current time, the one the location manager reports.
     */
    private static void deviceAt(double lat, double lng, String... granted) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private void openRegister(boolean withPhoto) throws Exception {
        String email = Backend.unique("reg") + "@test.com";
        Backend.createUser(email, "clave123", new JSONObject().put("Administrador", true).put("nombre", "maría"));
        // Logs in through the SDK so the app sees this user as signed in when the splash runs.
        user = ParseUser.logIn(email, "clave123");
        // The photo file is saved before being set as foto, so the user row holds a saved file
        // with a URL.
        if (withPhoto) {
            ParseFile photo = new ParseFile("perfil.png", png(300, 200));
            photo.save();
            user.put("foto", photo);
            user.save();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs 1100 ms of main-looper time so the splash's delayed work has reached the register
        // destination before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The register fragment is the primary navigation fragment of the host's child manager.
        fragment = (RegisterFragment) ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_main)).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Idles first so posted launches are recorded, discards one entry of the plain
     * started-activity queue, and returns the intent of the next launch made for a result.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The user answers the system's permission dialog (no results: the request was interrupted). */
    private void answer(boolean rationale, int... results) {
        // The rationale flag decides the fragment's next step after a denial: the rationale dialog
        // when true, the settings screen when false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, rationale);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, rationale);
        // Answers the pending permission launch. An empty results array pairs with an empty names
        // array; otherwise the results are reported for FINE and COARSE in that order, with -1
        // meaning denied.
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        results.length == 0 ? new String[0] : new String[]{FINE, COARSE})
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * Checks that the location rationale dialog is showing, resets the shadow so an older dialog
     * is not mistaken for a new one, then presses the negative button.
     */
    private void rationaleAsksAgain() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permisiTitleLoc), shadowOf(dialog).getTitle().toString());
        ShadowAlertDialog.reset();
        int before = shadowOf(activity).getLastRequestedPermission().requestCode;
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request code rises by exactly 1 << 16, that is 65536, showing that a fresh
        // permission request was started.
        assertEquals(before + (1 << 16), shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void opensWithLastLocationChannelPhotoAndName() throws Exception {
        // Only FINE is granted, with the device at -0.18, -78.47; the fragment must still read
        // this last location on opening.
        deviceAt(-0.18, -78.47, FINE);
        openRegister(true);
        assertEquals(-0.18, fragment.currentLocation.getLatitude(), 1e-9);
        assertEquals(-78.47, fragment.currentLocation.getLongitude(), 1e-9);
        assertEquals(activity.getString(R.string.channel_name), activity.getSystemService(NotificationManager.class)
                .getNotificationChannel("1982").getName().toString());
        // The stored name "maría" is shown with its first letter capitalised.
        assertEquals("María", ((TextView) activity.findViewById(R.id.edName)).getText().toString());
        // The fragment adopts the user's saved photo file.
        assertEquals(user.getParseFile("foto").getUrl(), fragment.profileFile.getUrl());
        // The ic_profile placeholder must be replaced by a bitmap from the downloaded photo.
        Backend.waitFor("photo", () -> fragment.profileImage.getDrawable() instanceof BitmapDrawable
                && shadowOf(fragment.profileImage.getDrawable()).getCreatedFromResId() != R.mipmap.ic_profile);
    }

    @Test
    public void deniedLocationAsksAgainBlockedOpensSettingsGrantedReadsFix() throws Exception {
        openRegister(false);
        // Nothing is granted, so opening asks for FINE and COARSE, with COARSE at index 1.
        assertEquals(COARSE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        // A denial with rationale must bring up the rationale dialog, whose button asks again.
        answer(true, -1, -1);
        rationaleAsksAgain();
        // An interrupted request with rationale still brings the dialog back.
        answer(true);
        rationaleAsksAgain();
        // A denial without rationale means the permission is blocked, so the Settings details page
        // for this package opens.
        answer(false, -1, -1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());

        // Once both permissions are granted and a fix exists at -2.19, asking again reads that
        // fix.
        deviceAt(-2.19, -79.88, FINE, COARSE);
        fragment.requestLocationPermission();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2.19, fragment.currentLocation.getLatitude(), 1e-9);
    }

    @Test
    public void cameraOrGalleryPhotoIsCroppedShownAndSaved() throws Exception {
        // Location, camera and storage are granted up front, so no permission flow interrupts the
        // photo dialogs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openRegister(false);
        // A 400x300 PNG in external storage serves as the gallery image whose file URI the picker
        // returns.
        File file = new File(Environment.getExternalStorageDirectory(), "userId");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(400, 300));
        }
        fragment.profileImage.performClick();
        // Item 1 of the photo dialog is the gallery, launched as a chooser wrapping an ACTION_PICK
        // intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = started();
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picked URI is passed unchanged to the cropper as its source.
        assertEquals(Uri.fromFile(file), started().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE").getParcelable("CROP_IMAGE_EXTRA_SOURCE"));

        fragment.profileImage.performClick();
        // Item 0 is the camera; a cancelled capture must start nothing further.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        fragment.profileImage.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture writes to a content URI under the authority asserted next.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.supervisor.provider", photo.getAuthority());
        // A successful capture returns no data; the cropper's source must be the URI the fragment
        // passed as EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = started();
        Bundle extras = crop.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        extras.setClassLoader(CropImageOptions.class.getClassLoader());
        CropImageOptions options = extras.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        assertEquals(photo, extras.getParcelable("CROP_IMAGE_EXTRA_SOURCE"));
        // The crop is fixed to a 1:1 square with a 200 by 200 output.
        assertTrue(options.fixAspectRatio && options.aspectRatioX == 1 && options.aspectRatioY == 1);
        assertEquals(200, options.outputRequestWidth);
        assertEquals(200, options.outputRequestHeight);
        // The real crop activity runs on the crop intent, and its result is fed back to the
        // register screen.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The cropped image shows at once in a circle, while sign-up stays blocked until the
        // upload gives the file a URL.
        assertTrue(fragment.profileImage.getDrawable() instanceof CircleBitmapDrawable);
        assertFalse(fragment.signUpButton.isClickable());
        Backend.waitFor("photo saved", () -> fragment.signUpButton.isClickable() && fragment.profileFile.getUrl() != null);

        // With the session ended on the server, the same crop result, delivered straight to the
        // fragment with request code 203, makes the upload fail.
        Backend.endSession();
        fragment.onActivityResult(203, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertFalse(fragment.signUpButton.isClickable());
        // A failed upload re-enables sign-up, hides the photo spinner and shows the generic error
        // toast.
        Backend.waitFor("upload failed", () -> fragment.signUpButton.isClickable());
        assertEquals(View.GONE, fragment.picProgress.getVisibility());
        assertEquals(activity.getString(R.string.algo_salio_mal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyLinkShowsPolicy() throws Exception {
        openRegister(false);
        activity.findViewById(R.id.politicas).performClick();
        // Searches the dialog's view tree for the exact policy text; one match means the policy
        // itself is shown.
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, activity.getString(R.string.privacidad), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void signUpStopsAtEachMissingFieldWithItsMessage() throws Exception {
        openRegister(false);
        String required = activity.getString(R.string.este_campo_oblig);
        fragment.signUpButton.performClick();
        // The photo is checked first, before any field.
        assertEquals(activity.getString(R.string.falta_foto_perfil), ShadowToast.getTextOfLatestToast());
        fragment.profileFile = new ParseFile("perfil.png", png(10, 10));
        // Spaces alone count as an empty phone.
        fragment.phoneEditText.setText("  ");
        fragment.signUpButton.performClick();
        assertEquals(required, String.valueOf(fragment.phoneEditText.getError()));
        fragment.phoneEditText.setText("0991234567");
        fragment.signUpButton.performClick();
        assertEquals(required, String.valueOf(fragment.addressEditText.getError()));
        fragment.addressEditText.setText("Calle 1");
        // The old error is cleared so the next assertions see only new errors.
        fragment.addressEditText.setError(null);
        fragment.signUpButton.performClick();
        assertEquals(activity.getString(R.string.error_message_privacidad),
                String.valueOf(fragment.privacyCheckBox.getError()));
        fragment.privacyCheckBox.setChecked(true);
        fragment.signUpButton.performClick();
        // With every field filled but no place picked on the map, the address is flagged again
        // although it holds text, and the handler is still null.
        assertEquals(required, String.valueOf(fragment.addressEditText.getError()));
        assertNull(fragment.handler);
    }

    @Test
    public void signUpWithPickedPlaceSavesProfileLocationsInstallationAndOpensDrawer() throws Exception {
        // The device fix at -0.18 should go to Locations, while the picked place at -0.2 becomes
        // the home location.
        deviceAt(-0.18, -78.47, FINE);
        openRegister(true);
        fragment.phoneEditText.setText("0991234567");
        activity.findViewById(R.id.imDomicilio).performClick();
        Intent picker = started();
        assertEquals(PlacePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker returns coordinates and an address text under latitude, longitude and
        // Direccion.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", -0.2).putExtra("longitude", -78.5).putExtra("Direccion", "Av. Amazonas"));
        fragment.privacyCheckBox.setChecked(true);
        fragment.signUpButton.performClick();
        assertEquals(View.VISIBLE, fragment.registerProgress.getVisibility());
        // The main looper is advanced 3 s so the delayed steps of sign-up can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        Backend.waitFor("drawer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DrawerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The register activity finishes as the drawer opens.
        assertTrue(activity.isFinishing());
        JSONObject me = new JSONObject().put("usuarioPointer", Backend.pointer("_User", user.getObjectId()));
        JSONObject[] saved = new JSONObject[3];
        // The saves run in the background, so the backend and local store are polled for up to 20
        // s until four things exist: the home location on the user row, a Locations row, an
        // installation on the Supervisor channel, and exactly one local Estado.
        Backend.waitFor("saved", 20000, () -> {
            try {
                saved[0] = Backend.request("GET", "users/" + user.getObjectId(), null);
                saved[1] = Backend.find("Locations", me).optJSONObject(0);
                saved[2] = Backend.find("_Installation", new JSONObject().put("user", me.get("usuarioPointer")))
                        .optJSONObject(0);
                return saved[0].has("ubicacion_domicilio") && saved[1] != null && saved[2] != null
                        && String.valueOf(saved[2].opt("channels")).contains("\"Supervisor\"")
                        && ParseQuery.getQuery("Estado").fromLocalDatastore().whereEqualTo("User", user).count() == 1;
            } catch (Exception e) {
                // Wrapped so a request error fails the wait with its cause.
                throw new AssertionError(e);
            }
        });
        // The profile keeps the saved photo, the typed phone, the picked address, Estado ACTIVO
        // and AdmCompleto true.
        assertEquals(user.getParseFile("foto").getName(), saved[0].getJSONObject("foto").getString("name"));
        assertEquals("0991234567", saved[0].getString("telefono"));
        assertEquals("ACTIVO", saved[0].getString("Estado"));
        assertEquals("Av. Amazonas", saved[0].getString("domicilio"));
        assertTrue(saved[0].getBoolean("AdmCompleto"));
        assertEquals(-0.2, saved[0].getJSONObject("ubicacion_domicilio").getDouble("latitude"), 1e-9);
        // The Locations row holds the device fix, not the picked place.
        assertEquals(-0.18, saved[1].getJSONObject("location").getDouble("latitude"), 1e-9);
    }
}
