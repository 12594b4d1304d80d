/*
 * Shows a dialog with camera, gallery and cancel buttons. The first two report SOURCE_TYPE_CAMERA
 * or SOURCE_TYPE_GALLERY to the listener given through setListener and then dismiss. Cancel only
 * dismisses.
 */
package com.RalriNor.AndroidMobileClient.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.RalriNor.AndroidMobileClient.R;

public class ImageChooserDialog extends DialogFragment implements View.OnClickListener {

  public static final int SOURCE_TYPE_CAMERA = 0;
  public static final int SOURCE_TYPE_GALLERY = 1;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.dialog_image_chooser, null, false);
    view.findViewById(R.id.btnFromCamera).setOnClickListener(this);
    view.findViewById(R.id.btnFromGallery).setOnClickListener(this);
    view.findViewById(R.id.btnCancel).setOnClickListener(this);

    return view;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnFromCamera:
        mListener.onSourceSelected(SOURCE_TYPE_CAMERA);
        dismiss();
        break;

      case R.id.btnFromGallery:
        mListener.onSourceSelected(SOURCE_TYPE_GALLERY);
        dismiss();
        break;

      case R.id.btnCancel:
        dismiss();
        break;

      default:
        break;
    }
  }

  private ImageSourceListener mListener;

  /**
   * Returns the dialog itself for chaining. A listener must be set before either source button is
   * tapped, since onClick calls it without a null check.
   */
  public ImageChooserDialog setListener(ImageSourceListener listener) {
    mListener = listener;
    return this;
  }

  public interface ImageSourceListener {
    void onSourceSelected(int which);
  }


}
