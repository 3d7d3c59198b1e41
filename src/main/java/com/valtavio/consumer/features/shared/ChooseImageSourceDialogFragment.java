/*
 * Dialog that lists image-source options and passes the chosen one to its target fragment.
 * newInstance stores the camera and remove flags both in fields and in the arguments bundle.
 * onCreate reads them back and casts the target fragment to the listener, and onCreateDialog picks
 * one of four option lists from the two flags. The position of each option in the chosen string
 * array must match the case number in its click handler.
 */
package com.valtavio.consumer.features.shared;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.valtavio.consumer.R;

public class ChooseImageSourceDialogFragment extends DialogFragment {

	public final static String TAG = "ChooseImageSourceDialogFragment";

	public final static String ARG_KEY_HAS_CAMERA = "has_camera";
	public final static String ARG_KEY_CAN_REMOVE_IMAGE = "can_remove_image";

	public boolean phoneHasCamera;
	public boolean canRemoveImage;
	public ChooseImageSourceDialogListener listener;

	public interface ChooseImageSourceDialogListener {

		void onCameraClick(DialogFragment dialog);

		void onCancelClick(DialogFragment dialog);

		void onRemoveImageClick(DialogFragment dialog);

		void onSavedImageClick(DialogFragment dialog);
	}

	/**
	 * Going through the setters puts both flags into the arguments, so they survive when the
	 * system recreates the dialog without calling newInstance.
	 */
	public static ChooseImageSourceDialogFragment newInstance(boolean phoneHasCamera, boolean canRemoveImage) {

		ChooseImageSourceDialogFragment dialogFragment = new ChooseImageSourceDialogFragment();
		dialogFragment.setPhoneHasCamera(phoneHasCamera);
		dialogFragment.setCanRemoveImage(canRemoveImage);

		return dialogFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// Each flag falls back to the current field value when its key is missing.
			phoneHasCamera = args.getBoolean(ARG_KEY_HAS_CAMERA, phoneHasCamera);
			canRemoveImage = args.getBoolean(ARG_KEY_CAN_REMOVE_IMAGE, canRemoveImage);
		}

		// Verify that the target fragment implements the callback interface
		try {
			// Keep the listener so we can send events to the target fragment
			listener = (ChooseImageSourceDialogListener) getTargetFragment();
		}
		catch (ClassCastException e) {
			// The target fragment doesn't implement the interface, throw exception
			throw new ClassCastException(getTargetFragment()
					+ " must implement " + TAG + ".ChooseImageSourceDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

		// Four lists cover each mix of camera present or absent and image removable or not. Camera
		// and remove entries appear only when their flag is true, which shifts the indexes of the
		// later entries.
		if (phoneHasCamera) {
			if (canRemoveImage) {
				builder.setItems(getResources().getStringArray(R.array.image_string_array_with_remove),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// An AlertDialog closes itself when a list item is tapped, so the
								// handlers only forward the choice.
								switch (which) {
									// Camera
									case 0:
										listener.onCameraClick(ChooseImageSourceDialogFragment.this);
										break;
									// Saved picture
									case 1:
										listener.onSavedImageClick(ChooseImageSourceDialogFragment.this);
										break;
									// Index 2 is the remove entry of this four-item list.
									case 2:
										listener.onRemoveImageClick(ChooseImageSourceDialogFragment.this);
										break;
									// Cancel
									case 3:
										listener.onCancelClick(ChooseImageSourceDialogFragment.this);
								}
							}
						});
			}
			else {    // can't remove
				// Without the remove entry, cancel moves up to index 2.
				builder.setItems(getResources().getStringArray(R.array.image_string_array),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								switch (which) {
									// Camera
									case 0:
										listener.onCameraClick(ChooseImageSourceDialogFragment.this);
										break;
									// Saved picture
									case 1:
										listener.onSavedImageClick(ChooseImageSourceDialogFragment.this);
										break;
									// Cancel
									case 2:
										listener.onCancelClick(ChooseImageSourceDialogFragment.this);
								}
							}
						});
			}
		}
		else {    // no camera
			if (canRemoveImage) {
				// Without a camera entry every option moves down one place, so saved picture
				// becomes index 0.
				builder.setItems(getResources().getStringArray(R.array.image_string_array_no_camera_with_remove),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									// Saved picture
									case 0:
										listener.onSavedImageClick(ChooseImageSourceDialogFragment.this);
										break;
									// Remove photo
									case 1:
										listener.onRemoveImageClick(ChooseImageSourceDialogFragment.this);
										break;
									// Index 2 is cancel in the no-camera list that has a remove
									// entry.
									case 2:
										listener.onCancelClick(ChooseImageSourceDialogFragment.this);
								}
							}
						});
			}
			else {    // can't remove
				// With neither camera nor remove entries, only saved picture (0) and cancel (1)
				// remain.
				builder.setItems(getResources().getStringArray(R.array.image_string_array_no_camera),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									// Saved picture
									case 0:
										listener.onSavedImageClick(ChooseImageSourceDialogFragment.this);
										break;
									// Cancel
									case 1:
										listener.onCancelClick(ChooseImageSourceDialogFragment.this);
								}
							}
						});
			}
		}

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Writes the flag into the existing arguments bundle, or attaches a new bundle only when none
	 * exists, so onCreate can read it back after recreation.
	 */
	public void setCanRemoveImage(boolean canRemoveImage) {

		this.canRemoveImage = canRemoveImage;
		Bundle args = getArguments();

		if (args == null)
			args = new Bundle();

		args.putBoolean(ARG_KEY_CAN_REMOVE_IMAGE, this.canRemoveImage);

		if (getArguments() == null)
			this.setArguments(args);
	}

	/**
	 * Works like setCanRemoveImage for the camera flag. When both setters are called, they share
	 * one bundle, since the second finds the arguments the first attached.
	 */
	public void setPhoneHasCamera(boolean phoneHasCamera) {

		this.phoneHasCamera = phoneHasCamera;
		Bundle args = getArguments();

		if (args == null)
			args = new Bundle();

		args.putBoolean(ARG_KEY_HAS_CAMERA, this.phoneHasCamera);

		if (getArguments() == null)
			this.setArguments(args);
	}
}
