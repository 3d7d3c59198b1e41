/*
 * Base for fragments that let the user pick an image from the camera or a gallery and crop it.
 * showChooseImageSourceDialog opens the source dialog, whose callbacks start a camera capture
 * (after a permission check) or a gallery pick. onActivityResult then sends the result to
 * CropActivity and, once cropping succeeds, calls setImagePlaceHolder. currentImageFilePath holds
 * the working file path and survives recreation through the saved state, while
 * previousImageFilePath lets a cancelled capture or pick restore the earlier path.
 */
package com.valtavio.consumer.features.shared;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.valtavio.consumer.R;
import com.valtavio.consumer.utilities.UiUtils;
import com.valtavio.consumer.utilities.Utils;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public abstract class BaseImageUploadFragment extends BaseFragment implements ChooseImageSourceDialogFragment.ChooseImageSourceDialogListener {

	public final static String TAG = "BaseImageUploadFragment";

	public final static String ARG_KEY_PHOTO = "photo";
	public final static int REQUEST_PHOTO_CAPTURE = 100;
	public final static int REQUEST_GALLERY_IMAGE = 101;
	public final static int REQUEST_CROP_IMAGE = 102;
	public final static int REQUEST_PERMISSION_CAMERA = 2;

	/**
	 * Path of the image file in use; null means there is no image to remove.
	 */
	public String currentImageFilePath;

	/**
	 * Value of currentImageFilePath kept just before a camera or gallery request replaces it.
	 */
	private String previousImageFilePath;

	/**
	 * This is used to either set the uploadedPhoto placeholder image, or to remove the uploadedPhoto entirely.
	 */
	public abstract void setImagePlaceHolder();

	/**
	 * Returns the absolute path of a new file from Utils.createImageFile. If creating the file
	 * fails, it logs the error, shows a toast and returns null.
	 */
	public String createImageFilePath() {

		String imageFilePath = null;
		File imageFile = null;

		try {
			imageFile = Utils.createImageFile();
		}
		catch (IOException e) {
			Timber.e(e);
			UiUtils.showToast(this.requireActivity(), getString(R.string.error_photo_file));
		}

		if (imageFile != null)
			imageFilePath = imageFile.getAbsolutePath();

		return imageFilePath;
	}

	public Intent getChooseImageIntent() {

		Intent intent = new Intent();
		// Show only images, no videos or anything else
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		return Intent.createChooser(intent, getString(R.string.image_choose_source));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_PHOTO_CAPTURE:
					// The camera wrote into currentImageFilePath, so that file is the crop source
					// and no separate destination is given.
					sendToCrop(currentImageFilePath, null);
					break;
				case REQUEST_CROP_IMAGE:
					setImagePlaceHolder();
					break;
				case REQUEST_GALLERY_IMAGE:
					// sendToSavedImage clears the path before the pick, so a fresh file is
					// normally created here to receive the cropped copy of the picked content URI.
					if (currentImageFilePath == null)
						currentImageFilePath = createImageFilePath();

					if (currentImageFilePath != null)
						sendToCrop(data.getData().toString(), currentImageFilePath);

					break;
				default:
					break;
			}
		}
		else {
			// A cancelled camera or gallery request keeps the image that was set before it.
			if (requestCode == REQUEST_PHOTO_CAPTURE || requestCode == REQUEST_GALLERY_IMAGE)
				currentImageFilePath = previousImageFilePath;
			// The toast shows for every non-OK result. A cancelled crop leaves
			// currentImageFilePath as it was.
			UiUtils.showToast(this.requireActivity(), getString(R.string.error_image_cancelled));
		}
	}

	@Override
	public void onCameraClick(DialogFragment dialog) {

		// With permission already granted the camera opens at once. Otherwise the result arrives
		// in onRequestPermissionsResult, after an explanation dialog when the system says one
		// should be shown.
		if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			sendToCamera();
		}
		else {
			boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA);

			if (shouldProvideRationale) {
				DialogInterface.OnClickListener okListener = (dialog1, which) -> requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
				alertDialogBuilder.setMessage(R.string.permission_rationale_camera_take_photo)
						.setPositiveButton(R.string.ok, okListener)
						.setCancelable(true)
						.create()
						.show();
			}
			else {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
			}
		}
	}

	@Override
	public void onCancelClick(DialogFragment dialog) {

		dialog.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Restores the path written by onSaveInstanceState, so a capture in progress still finds
		// its file after recreation.
		if (savedInstanceState != null)
			currentImageFilePath = savedInstanceState.getString(ARG_KEY_PHOTO, null);
	}

	@Override
	public void onRemoveImageClick(DialogFragment dialog) {

		removeCurrentImage();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only the camera request is handled: a grant opens the camera, and a denial or an empty
		// result is only logged.
		if (requestCode == REQUEST_PERMISSION_CAMERA) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				sendToCamera();
			}
			else {
				Timber.e("Camera permission was denied");
			}
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {

		super.onSaveInstanceState(outState);

		if (currentImageFilePath != null)
			outState.putString(ARG_KEY_PHOTO, currentImageFilePath);
	}

	@Override
	public void onSavedImageClick(DialogFragment dialog) {

		sendToSavedImage();
	}

	public void removeCurrentImage() {

		currentImageFilePath = null;
		setImagePlaceHolder();
	}

	public void sendToCamera() {

		// Nothing happens when no activity can take the capture intent. If no file can be created,
		// currentImageFilePath is left null and no capture starts.
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (takePhotoIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
			// Only continue with capture if the image file was successfully created
			previousImageFilePath = currentImageFilePath;
			currentImageFilePath = createImageFilePath();

			if (currentImageFilePath != null) {
				// The camera app writes through a content URI for the new file, so the authority
				// string has to match the FileProvider the app declares.
				Uri photoUri = FileProvider.getUriForFile(requireActivity(),
						"com.valtavio.consumer.fileprovider",
						new File(currentImageFilePath));
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(takePhotoIntent, REQUEST_PHOTO_CAPTURE);
			}
		}
	}

	/**
	 * inputUri is a file path for camera shots and a content URI string for gallery picks.
	 * outputUri, when non-null, is passed as the destination path extra.
	 */
	public void sendToCrop(String inputUri, String outputUri) {

		Intent cropIntent = new Intent(requireActivity(), CropActivity.class);
		cropIntent.putExtra("source_image_path", inputUri);

		if (outputUri != null)
			cropIntent.putExtra("destination_image_path", outputUri);

		startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
	}

	public void sendToSavedImage() {

		// The current path is kept for a cancel and then cleared, so onActivityResult creates a
		// fresh file for the picked image.
		previousImageFilePath = currentImageFilePath;
		currentImageFilePath = null;
		startActivityForResult(getChooseImageIntent(), REQUEST_GALLERY_IMAGE);
	}

	public void showChooseImageSourceDialog() {

		boolean deviceHasCamera = Utils.getNumberOfCameras(this.requireActivity()) > 0;

		DialogFragment chooseImageSourceDialog;

		// The remove option is offered only when an image path is set.
		if (currentImageFilePath != null)
			chooseImageSourceDialog = ChooseImageSourceDialogFragment.newInstance(deviceHasCamera, true);
		else
			chooseImageSourceDialog = ChooseImageSourceDialogFragment.newInstance(deviceHasCamera, false);


		// The dialog casts its target fragment to its listener, so this fragment receives the
		// option callbacks.
		chooseImageSourceDialog.setTargetFragment(this, 0);
		chooseImageSourceDialog.show(requireActivity().getSupportFragmentManager(), ChooseImageSourceDialogFragment.TAG);
	}
}
