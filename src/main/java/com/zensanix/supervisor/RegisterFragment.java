/*
 * Lets a signed-in user complete a profile: a profile photo, a phone number, a home address with
 * map coordinates, and acceptance of the privacy policy. The photo comes from the camera (request
 * 0) or the gallery (request 1) and is cropped by CropImageActivity (request 203). The cropped
 * photo is uploaded as a ParseFile. PlacePickerActivity (request 2) supplies addressLocation.
 * onSignUpClick validates the form, then after a 3 s delay saveProfile writes the fields onto
 * currentUser. onSignUpResult handles a save outcome. The static launch/refresh helpers let the
 * permission callback objects reach this fragment's methods.
 */
package com.zensanix.supervisor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import common.util.Utils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import app.supervisor.callbacks.CircleBitmapDrawable;
import app.supervisor.callbacks.RegisterSaveCallback;
import permission.fragment.PermissionFragment;
import permission.fragment.PermissionCallback;

import com.google.android.gms.location.LocationRequest;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class RegisterFragment extends PermissionFragment implements CropImageView.OnSetImageUriCompleteListener,
		CropImageView.OnCropImageCompleteListener {

	/**
	 * Captured when the fragment instance is created. onCreateView reads it without a null check,
	 * so a user must already be logged in by then.
	 */
	public ParseUser currentUser = ParseUser.getCurrentUser();

	/**
	 * Taken from the inflated view in onCreateView. Dialogs, permission checks and intents all use
	 * it, so none of them can run before onCreateView.
	 */
	public Context hostContext;

	// V i e w s
	public CircleImageView profileImage;
	public TextView nameText;
	public ProgressBar picProgress;
	public Button signUpButton;
	public CheckBox privacyCheckBox;
	public EditText phoneEditText;
	public EditText addressEditText;
	public View signUpView;
	public View registerProgress;
	public ImageView domicilioImage;
	// DATA
	public ParseFile profileFile;
	/**
	 * Set only by a place picker result. Sign-up requires it, and onSignUpResult stores it as the
	 * home location.
	 */
	public ParseGeoPoint addressLocation;
	/**
	 * Optional: fetchLastLocation fills it asynchronously, and onSignUpResult skips saving it if
	 * it is still null.
	 */
	public ParseGeoPoint currentLocation;
	/**
	 * Assigned in onCreateView. fetchLastLocation dereferences it, so that method must not run before onCreateView.
	 */
	public FusedLocationProviderClient locationClient;

	/**
	 * Created only when onSignUpClick passes validation. Each passing tap replaces it, so onDetach
	 * cancels only the most recent delayed save.
	 */
	public Handler handler;
	/**
	 * Assigned in showPhotoChooser before the camera starts. The camera writes the photo to this
	 * URI, and the request 0 result reads it back from here.
	 */
	public Uri cameraImageUri;

	/**
	 * The static helpers give callback objects a way into the fragment.
	 * launchLocationPermissionRationale is the only route from outside to the private
	 * showLocationPermissionRationale.
	 */
	public static void launchPhotoChooser(RegisterFragment fragment) {
		fragment.showPhotoChooser();
	}

	public static void launchStoragePermissionRationale(RegisterFragment fragment) {

		fragment.showStoragePermissionRationale();
	}

	public static void refreshLastLocation(RegisterFragment fragment) {

		fragment.fetchLastLocation();
	}

	public static void launchLocationPermissionRationale(RegisterFragment fragment) {

		fragment.showLocationPermissionRationale();
	}

	// Handles the camera, gallery, crop and place picker results
	@Override
	public void onActivityResult(
			int requestCode, int resultCode, Intent data) {

		// 203 is the request code both photo branches below use to start CropImageActivity. A
		// missing intent or missing result is ignored. The request codes differ, so at most one of
		// these blocks acts on a given result.
		if (requestCode ==203) {
			CropImage.ActivityResult result = data != null ? data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
			if (result != null) {
				handleCropResult(result);
			}
		}
		// 0 is the camera capture. The photo was written to cameraImageUri, so a null data intent
		// is fine here.
		// A cancelled capture wrote no photo, so nothing is cropped.
		if (requestCode ==0 && resultCode == Activity.RESULT_OK) {

			try {
				Uri imageUri = cameraImageUri;
				// A fixed 1:1 crop with RESIZE_INSIDE at 200x200 only shrinks the result. For
				// example, an 800x800 crop comes back as 200x200, while a 150x150 crop stays
				// 150x150.
				CropImageOptions options = new CropImageOptions();
				options.guidelines = CropImageView.Guidelines.ON;
				options.aspectRatioX = 1;
				options.aspectRatioY = 1;
				options.fixAspectRatio = true;

				options.outputRequestWidth = 200;
				options.outputRequestHeight = 200;
				options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;

				// now launch CropImage with the source image and the options
				options.validate();
				// The source URI and the options travel in a nested Bundle. Both photo branches
				// pack it the same way.
				Intent intent = new Intent();
				intent.setClass(hostContext, CropImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
				bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
				intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
				startActivityForResult(intent, 203);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode ==1 && data != null) {
			// This branch tests data rather than resultCode, because the picked image's URI is
			// carried in the result intent.
			Uri imageUri = Objects.requireNonNull(data).getData();

			CropImageOptions options = new CropImageOptions();
			options.guidelines = CropImageView.Guidelines.ON;

			options.outputRequestWidth = 200;
			options.outputRequestHeight = 200;
			options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
			options.aspectRatioX = 1;
			options.aspectRatioY = 1;
			options.fixAspectRatio = true;

			// now launch CropImage with the source image and the options
			options.validate();
			Intent intent = new Intent();
			intent.setClass(hostContext, CropImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
			bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
			intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
			startActivityForResult(intent, 203);
		}
		// Missing latitude or longitude extras read as 0.0. The returned address only fills the
		// field when it is empty, so text the user typed is kept, and the check icon marks that
		// coordinates were chosen.
		if (requestCode == 2 && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				double latitude = extras.getDouble("latitude");
				double longitude = extras.getDouble("longitude");
				String address = extras.getString("Direccion");
				addressLocation = new ParseGeoPoint(latitude, longitude);
				domicilioImage.setImageResource(
						R.mipmap.ic_check);
				if (TextUtils.isEmpty(addressEditText.getText()))
					addressEditText.setText(address);

			}

		}
	}

	@SuppressLint("MissingPermission")
	public final void fetchLastLocation() {
		// Either fine or coarse permission is enough; with neither, it returns without touching
		// currentLocation.
		if (ContextCompat.checkSelfPermission(hostContext, Manifest.permission.ACCESS_FINE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(hostContext, Manifest.permission.ACCESS_COARSE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED)
			return;
		// The listener is scoped to the activity. An unsuccessful task or a null result (no cached
		// fix) leaves the previous currentLocation in place.
		locationClient.getLastLocation()
				.addOnCompleteListener(requireActivity(), task -> {
					if (task.isSuccessful() && task.getResult() != null) {
						currentLocation = new ParseGeoPoint(task.getResult().getLatitude(), task.getResult().getLongitude());
					}
				});
	}

	@Override
	public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
		handleCropResult(result);
		Toast.makeText(requireContext().getApplicationContext(), "cortado", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * A null getError() means the crop succeeded: the image at getUri() is shown, compressed and uploaded.
	 * Otherwise getError() is logged and its message is shown in a toast.
	 */
	public final void handleCropResult(CropImageView.CropResult result) {
		if (result.getError() == null) {
			// Progress is hidden and the button is re-enabled when the upload ends; a failure is
			// also reported.
			picProgress.setVisibility(View.VISIBLE);
			Uri imageUri = result.getUri();
			Bitmap myBitmap;
			try {
				// The cropped file is decoded once and shown as a circular avatar. The sign-up
				// button is greyed out and made unclickable so that sign-up cannot save
				// profileFile before its upload has finished.
				myBitmap = MediaStore.Images.Media.getBitmap(hostContext.getContentResolver(), imageUri);
				CircleBitmapDrawable drawable = new CircleBitmapDrawable(myBitmap);
				profileImage.setImageDrawable(drawable);
				signUpButton.setBackgroundResource(R.drawable.button_background_pressed);
				signUpButton.setClickable(false);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				// PNG is lossless, so Bitmap.compress ignores the quality value of 30.
				myBitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);

				byte[] image = stream.toByteArray();
				profileFile = new ParseFile("perfil.png", image);
				// Runs when the upload ends, successfully or not. It hides the progress bar and
				// re-enables the button; only a failure adds the generic error toast.
				SaveCallback callback = saveException -> {
					picProgress.setVisibility(View.GONE);
					signUpButton.setBackgroundResource(R.drawable.button_background);
					signUpButton.setClickable(true);
					if (saveException != null) {
						Toast.makeText(hostContext, hostContext.getString(R.string.algo_salio_mal), Toast.LENGTH_LONG).show();
					}

				};
				profileFile.saveInBackground(callback);

			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				myBitmap = MediaStore.Images.Media.getBitmap(hostContext.getContentResolver(), imageUri);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);

			} catch (IOException e) {
				e.printStackTrace();
			}


		} else {
			// Crop errors are both logged under the tag "AIC" and shown to the user with the
			// exception message.
			Log.e("AIC", "Failed to crop image", result.getError());
			Toast.makeText(getActivity(), "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
		Toast.makeText(requireContext().getApplicationContext(), "cortado", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_register, container, false);
		hostContext = view.getContext();

		new LocationRequest().setInterval(5000L);
		new LocationRequest().setFastestInterval(3000L);

		// Created here and used later by fetchLastLocation and onDestroy.
		locationClient = LocationServices.getFusedLocationProviderClient(hostContext);
		// bind views

		profileImage = view.findViewById(R.id.PictureProfile);
		profileImage.setOnClickListener(this::onProfilePictureClick);
		signUpView = view.findViewById(R.id.signup);
		nameText = view.findViewById(R.id.edName);
		privacyCheckBox = view.findViewById(R.id.cbPrivacidad);
		signUpButton = view.findViewById(R.id.btnSignUP);
		picProgress =  view.findViewById(R.id.progressPic);

		TextView terminosText = view.findViewById(R.id.politicas);
		terminosText.setOnClickListener(this::showPrivacyPolicy);
		domicilioImage = view.findViewById(R.id.imDomicilio);

		// The place picker answers with request code 2, which is handled in onActivityResult.
		domicilioImage.setOnClickListener(v -> {
			domicilioImage.setAnimation(AnimationUtils.loadAnimation(hostContext, R.anim.button_anim));


			Intent intent = new Intent(hostContext, PlacePickerActivity.class);
			// REORDER_TO_FRONT brings an already running PlacePickerActivity forward instead of
			// stacking a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent,2);

		});
		// Get the view and bind custom views
		registerProgress = view.findViewById(R.id.register_progress_register);
		phoneEditText = view.findViewById(R.id.edMovil);
		addressEditText = view.findViewById(R.id.edDireccion);

		signUpButton.setOnClickListener(this::onSignUpClick);

		// Only fine location is checked here. When it is missing, both fine and coarse are
		// requested through RegisterPermissionCallback, whose grant path calls fetchLastLocation;
		// otherwise the location is fetched right away.
		if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED) {

			requestMissingPermissions(new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			},new RegisterPermissionCallback(this));
		}else fetchLastLocation();


		// Notification channels exist from API 26 on. Creating a channel whose ID already exists
		// does not make a duplicate; it only updates the existing channel's name and description.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String channelName = getString(R.string.channel_name);
			String channelDescription = getString(R.string.channel_description);

			String NOTIFICATION_CHANNEL_ID = "1982";

			NotificationChannel notificationChannel = new
					NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription(channelDescription);
			NotificationManager notificationManager = hostContext.getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}

		}

		// A user who already has a photo gets it shown and reused as profileFile, so sign-up does
		// not require choosing a new one. Glide falls back to ic_profile while loading and on
		// error.
		if (currentUser.getParseFile("foto") != null) {
			// Load the saved profile photo into the avatar, bound to this fragment's lifecycle
			Glide.with(this).load(Objects.requireNonNull(currentUser.getParseFile("foto")).getUrl())
					.placeholder(R.mipmap.ic_profile).error(R.mipmap.ic_profile)
					.into(profileImage);
			profileFile = currentUser.getParseFile("foto");

		}
		nameText.setText(Utils.capitalize(currentUser.getString("nombre")));

		return view;

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Flushes any batched location results held by the fused provider before the fragment goes
		// away.
		locationClient.flushLocations();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// removeCallbacksAndMessages(null) removes every pending runnable on this handler. A save
		// queued less than 3 s before detach therefore never runs.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	// Instance State
	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putBoolean("PowerSellapp", false);
	}

	public void onProfilePictureClick(View view) {
		// Both storage and camera permission are needed before the chooser opens. Otherwise the
		// rationale dialog appears, and its button requests them.
		if (hasAllPermissions(hostContext, new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA
		})) {
			showPhotoChooser();
		} else
			showStoragePermissionRationale();
	}

	public void showPrivacyPolicy(View view) {
		String privacidad = getString(R.string.privacidad);
		// The policy text is wrapped in a ScrollView so a long text can scroll inside the dialog,
		// with 50 px padding on every side.
		ScrollView scrollView = new ScrollView(hostContext);
		TextView terminostext = new TextView(hostContext);
		terminostext.setText(privacidad);
		terminostext.setTextSize(14);
		terminostext.setPadding(50, 50, 50, 50);
		scrollView.addView(terminostext);

		// Dialog parameters are set directly: title, scrolling policy text and an OK button
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostContext);
		String title = getString(R.string.politivas_privacidad);
		builder.setTitle(title);
		builder.setView(scrollView);
		DialogInterface.OnClickListener okListener = (dialog, which) -> dialog.dismiss();
		builder.setPositiveButton(android.R.string.ok, okListener);
		builder.create().show();
	}


	public void onSignUpClick(View view) {

		// The checks run in order, and only the first failure is reported. For example, no photo
		// plus an empty phone shows just the photo toast. Typed address text without picked
		// coordinates still marks the address field.
		String phone = phoneEditText.getText().toString().trim().toLowerCase();
		String address = addressEditText.getText().toString();

		if (profileFile == null) {
			Toast.makeText(requireContext().getApplicationContext(),
					getString(R.string.falta_foto_perfil),
					Toast.LENGTH_LONG)
					.show();


		} else if (TextUtils.isEmpty(phone)) {
			phoneEditText.setError(hostContext.getString(R.string.este_campo_oblig));
		} else if (TextUtils.isEmpty(address)) {
			addressEditText.setError(hostContext.getString(R.string.este_campo_oblig));
		} else if (!privacyCheckBox.isChecked()) {
			privacyCheckBox.setError(getString(R.string.error_message_privacidad));

		} else if (addressLocation == null) {
			addressEditText.setError(hostContext.getString(R.string.este_campo_oblig));

		} else {
			// The form is hidden right away, and saveProfile runs 3000 ms later with the phone and
			// address captured at tap time, so later edits are not used.
			setLoading(true);
			handler = new Handler();
			handler.postDelayed(
					() -> saveProfile(phone, address, view),
					3000);
		}
	}

	// Save Profile
	public final void saveProfile(String telefono, String address, final View view) {

		// Photo, phone and address come from the form. Estado and AdmCompleto are always written
		// with the fixed values "ACTIVO" and true.
		currentUser.put("foto", profileFile);
		currentUser.put("telefono", telefono);
		currentUser.put("Estado", "ACTIVO");
		currentUser.put("domicilio", address);
		currentUser.put("AdmCompleto", true);

		// The save outcome goes to RegisterSaveCallback, which is built with this fragment and the
		// tapped view.
		RegisterSaveCallback callback = new RegisterSaveCallback(this, view);
		currentUser.saveInBackground(callback);
	}

	/**
	 * On success the locations are stored, the installation is linked to the user with
	 * saveEventually (queued until it can reach the server), initial records are pinned, and the
	 * push subscription is made before navigating. On failure only the form returns and the error
	 * message is toasted.
	 */
	public void onSignUpResult(final View view, ParseException e) {

		if (e == null) {

			if (currentLocation != null) {

				Utils.saveLocation(currentLocation, currentUser);
			}
			Utils.saveHomeLocation(addressLocation, currentUser);

			ParseObject installation = ParseInstallation.getCurrentInstallation();
			installation.put(
					"user", currentUser);
			installation.saveEventually();

			createInitialRecords(currentUser);

			ParsePush.subscribeInBackground("Supervisor");

			setLoading(false);

			startActivity(new Intent(
					requireActivity(),
					DrawerActivity.class));
			// view's context must be a MainActivity; any other host makes this cast throw.
			MainActivity activity = (MainActivity) view.getContext();
			activity.finish();


		} else {

			setLoading(false);

			Toast.makeText(requireContext().getApplicationContext(),
					"No Registrado: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showLocationPermissionRationale() {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(hostContext);
		alertBuilder.setTitle(getString(R.string.permisiTitleLoc));
		alertBuilder.setMessage(getString(R.string.permission_write_storage_loc));

		// The dialog's only button re-requests location permission, so each denial can loop back
		// through this dialog.
		alertBuilder.setNegativeButton(getString(R.string.please_grant_permissions), (dialogInterface, i) -> {
			dialogInterface.cancel();
			requestLocationPermission();
		});

		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	public final void requestLocationPermission() {

		requestMissingPermissions(new String[]{
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION
		}, new RegisterPermissionCallback(this));
	}

	public final void requestCameraPermission() {

		// Blocked opens app settings, grant opens the chooser, and denial shows the storage
		// rationale again, whose button calls this method once more.
		requestMissingPermissions(new String[]{
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		}, new PermissionCallback() {
			@Override
			public void onPermissionBlocked() {
				openAppSettings(hostContext);
			}

			@Override
			public void onPermissionGranted() {
				launchPhotoChooser(RegisterFragment.this);
			}

			@Override
			public void onPermissionDenied() {
				launchStoragePermissionRationale(RegisterFragment.this);

			}
		});
	}

	/**
	 * pinInBackground stores each record in the local datastore only; nothing here saves them to
	 * the server. The four visit-type records start with visitaAbierta false, and Estado starts
	 * with activo true.
	 */
	public final void createInitialRecords(ParseUser user) {
		ParseObject visitStateRecord = new ParseObject("EstadoVisita");
		visitStateRecord.put("User", user);
		visitStateRecord.put("visitaAbierta", false);
		visitStateRecord.pinInBackground();

		ParseObject lunchRecord = new ParseObject("Almuerzo");
		lunchRecord.put("User", user);
		lunchRecord.put("visitaAbierta", false);
		lunchRecord.pinInBackground();

		ParseObject bankRecord = new ParseObject("Banco");
		bankRecord.put("User", user);
		bankRecord.put("visitaAbierta", false);
		bankRecord.pinInBackground();

		ParseObject officeRecord = new ParseObject("Oficina");
		officeRecord.put("User", user);
		officeRecord.put("visitaAbierta", false);
		officeRecord.pinInBackground();

		ParseObject stateRecord = new ParseObject("Estado");
		stateRecord.put("User", user);
		stateRecord.put("activo", true);
		stateRecord.pinInBackground();
	}

	public final void showPhotoChooser() {

		final CharSequence[] items = {getString(R.string.tomar_foto), getString(R.string.elegir_galeria),
				getString(R.string.cancelar)};

		AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
		builder.setTitle(getString(R.string.anadir_foto));
		builder.setItems(items, (dialog, item) -> {

			// The choice is matched by comparing the item text with the same string resources, not
			// by index.
			if (items[item].equals(getString(R.string.tomar_foto))) {

				// Handle image from camera
				String fileName = "userId";
				// The camera writes to one fixed file in external storage, so each new capture
				// overwrites the last. Read access is granted through the FileProvider content
				// URI, and the result returns with request code 0.
				File sdCard = Environment.getExternalStorageDirectory();
				File file = new File(sdCard, fileName);
				cameraImageUri = FileProvider.getUriForFile(hostContext,
						"com.example.supervisor.provider", file);

				Intent callCameraApplicationIntent = new Intent();
				callCameraApplicationIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

				callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				callCameraApplicationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityForResult(callCameraApplicationIntent, 0);

			} else if (items[item].equals(getString(R.string.elegir_galeria))) {

				// Choose existing photo
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				// A gallery pick returns with request code 1, and its image URI is carried in the
				// result intent.
				startActivityForResult(Intent.createChooser(photoPickerIntent, "Select File"), 1);
			} else if (items[item].equals(getString(R.string.cancelar))) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public final void showStoragePermissionRationale() {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(hostContext);
		alertBuilder.setTitle(getString(R.string.permisiTitle));
		alertBuilder.setMessage(getString(R.string.permission_write_storage));

		alertBuilder.setNegativeButton(getString(R.string.please_grant_permissions), (dialogInterface, i) -> {
			dialogInterface.cancel();
			requestCameraPermission();
		});

		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	public final void setLoading(boolean loading) {

		// The progress view and the form are always shown one at a time, never both.
		registerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		signUpView.setVisibility(loading ? View.GONE : View.VISIBLE);
	}

}
